package com.melvirex.sdk.bean;

import androidx.annotation.Keep;

import f.f.b.g_2;
import f.n;

import java.io.Serializable;

@Keep
@n
public final class NotifyPermanentEntity implements Serializable {
    private int newestMvCount;
    private int pendingDownloadCount;
    public static final Companion Companion = new Companion((g_2) null);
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

    @n
    public static final class Companion {
        private Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }

        public final NotifyPermanentEntity getEMPTY() {
            return NotifyPermanentEntity.EMPTY;
        }
    }
}
