/*
 * Paces a loop to a fixed frame rate by sleeping in limit() until each frame's due time. Due times
 * are counted from the first call after construction or after resetLimit().
 */
package com.galviza.utils;

/**
 * Frame pacing: limit() sleeps so that frames come no faster than the target rate;
 * resetLimit() starts the pacing anew (after a pause or seek).
 */
public class FPSUtil {
    private static final int DEFAULT_FPS = 30;

    private final long mFrameIntervalMs;
    private long mStartTime;
    private long mFrameCount;

    public FPSUtil() {
        this(DEFAULT_FPS);
    }

    public FPSUtil(int fps) {
        // Integer division: 30 fps gives 33 ms between frames.
        mFrameIntervalMs = 1000L / Math.max(1, fps);
    }

    public void limit() {
        long now = System.currentTimeMillis();
        if (mStartTime == 0) {
            mStartTime = now;
        }
        mFrameCount++;
        // Due times count from the start, not from the last frame. A late frame is not waited for,
        // and the frames after it run without sleeping until they catch up.
        long due = mStartTime + mFrameCount * mFrameIntervalMs;
        if (due > now) {
            try {
                Thread.sleep(due - now);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void resetLimit() {
        mStartTime = 0;
        mFrameCount = 0;
    }
}
