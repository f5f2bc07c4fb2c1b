/*
 * Holds a path with a start time and an end time. The path starts as an empty string, and its
 * setter throws NullPointerException on null through checkNotNullParameter, so getMPath never
 * returns null. DURATION is static and is read or written through the Companion, so a change
 * applies to every instance.
 */
package com.galviza.lannetro.duet.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

@Metadata
public final class SubSection {

    public static final Companion Companion = new Companion(null);

    /**
     * Default 10000000; shared by all instances and changed through Companion.setDURATION.
     */
    private static long DURATION = 10000000L;

    private String mPath = "";

    private long mStartTime;

    private long mEndTime;

    public final String getMPath() {
        return this.mPath;
    }

    public final void setMPath(String path) {
        // Rejects null before assigning, so the field keeps its last non-null value.
        Intrinsics.checkNotNullParameter(path, "<set-?>");
        this.mPath = path;
    }

    public final long getMStartTime() {
        return this.mStartTime;
    }

    public final void setMStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public final long getMEndTime() {
        return this.mEndTime;
    }

    public final void setMEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    @Metadata
    public static final class Companion {
        private Companion() {}

        /**
         * Only delegates to the private no-argument constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final long getDURATION() {
            return DURATION;
        }

        public final void setDURATION(long duration) {
            DURATION = duration;
        }
    }
}
