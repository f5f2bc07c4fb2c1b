/*
 * Serializable pair of counters, the newest MV count and the pending download count, with a shared
 * EMPTY instance whose counts start at 0 and which is exposed through the Companion.
 */
package com.melvirex.sdk.bean;

import androidx.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Metadata;

import java.io.Serializable;

@Keep
@Metadata
public final class NotifyPermanentEntity implements Serializable {
    /**
     * There are no field initializers; both counts come only from the constructor arguments.
     */
    private int newestMvCount;
    private int pendingDownloadCount;
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Unlike MvNewest.EMPTY, this reference is final and the Companion has no setter, yet the
     * public setters still let any caller change the shared instance's counts for everyone.
     */
    private static final NotifyPermanentEntity EMPTY = new NotifyPermanentEntity(0, 0);

    public final int getNewestMvCount() {
        return this.newestMvCount;
    }

    public final void setNewestMvCount(int newestMvCount) {
        this.newestMvCount = newestMvCount;
    }

    public final int getPendingDownloadCount() {
        return this.pendingDownloadCount;
    }

    public final void setPendingDownloadCount(int pendingDownloadCount) {
        this.pendingDownloadCount = pendingDownloadCount;
    }

    public NotifyPermanentEntity(int newestMvCount, int pendingDownloadCount) {
        this.newestMvCount = newestMvCount;
        this.pendingDownloadCount = pendingDownloadCount;
    }

    @Metadata
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final NotifyPermanentEntity getEMPTY() {
            return NotifyPermanentEntity.EMPTY;
        }
    }
}
