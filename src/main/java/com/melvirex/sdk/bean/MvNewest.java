/*
 * Gson-mapped Serializable bean holding a count and the newest MV id, with a shared static EMPTY
 * instance that the Kotlin-style Companion can read and replace.
 */
package com.melvirex.sdk.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

import java.io.Serializable;

@Keep
@Metadata
public class MvNewest implements Serializable {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Starts with count 0 and id 0; because it is mutable and shared, calling setters on the
     * instance returned by getEMPTY changes it for every other reader.
     */
    private static MvNewest EMPTY = new MvNewest(0, 0);

    @SerializedName("count")
    private int count;
    @SerializedName("newest_mv_id")
    private int newestMvId = -1;

    public final int getCount() {
        return this.count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public MvNewest(int count, int newestMvId) {
        this.count = count;
        this.newestMvId = newestMvId;
    }

    public final int getNewestMvId() {
        return this.newestMvId;
    }

    public final void setNewestMvId(int newestMvId) {
        this.newestMvId = newestMvId;
    }

    @Metadata
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final MvNewest getEMPTY() {
            return MvNewest.EMPTY;
        }

        public final void setEMPTY(MvNewest newest) {
            // Passing null throws here, so this setter never leaves EMPTY null.
            Intrinsics.checkParameterIsNotNull(newest, "<set-?>");
            MvNewest.EMPTY = newest;
        }
    }
}
