/*
 * Counts frames in windows of at least one second and, as each window closes, turns the count into
 * a rounded frames-per-second value that getFrameRate returns. All methods share the instance
 * lock, so the counter and rate are read and written under one monitor.
 */
package com.galviza.lannetro.media.utils;

/**
 * Measures the frame rate from the frames counted over the last second.
 */
public class FrameRator {
    private static final long WINDOW_MS = 1000;

    private long mStartTime;
    private int mFrames;
    private int mFrameRate;
    private boolean mRunning;

    public synchronized void start() {
        mRunning = true;
        // Restarts the window but keeps the last computed rate until a new window closes.
        mStartTime = System.currentTimeMillis();
        mFrames = 0;
    }

    public synchronized void stop() {
        mRunning = false;
    }

    public synchronized void addFrameStamp() {
        if (!mRunning) {
            return;
        }
        mFrames++;
        long now = System.currentTimeMillis();
        long elapsed = now - mStartTime;
        if (elapsed >= WINDOW_MS) {
            // E.g. 31 frames over 1033 ms gives round(31000 / 1033) = 30.
            mFrameRate = Math.round(mFrames * 1000f / elapsed);
            mStartTime = now;
            mFrames = 0;
        }
    }

    public synchronized int getFrameRate() {
        return mFrameRate;
    }
}
