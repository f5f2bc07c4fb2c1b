/*
 * Estimates frame rate by counting calls to benchmarkFPS, one per frame, and every 15 calls
 * dividing the time since the previous 15-call boundary into a per-frame average. The result, as
 * frames per second and milliseconds per frame, goes to the optional FpsCallback on the calling
 * thread and to the log.
 */
package com.galviza.lannetro.duet.utils;

import android.util.Log;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

@Metadata
public final class FpsUtils {
    private static final String TAG = "FpsUtils";
    private static final float NANO_IN_ONE_MILLI_SECOND = 1000000.0f;
    private static final float TIME = 15;
    public static final Companion Companion = new Companion(null);
    /**
     * Counts frames in the current window from 0 up to TIME; a float holds these small whole
     * numbers exactly, so the == test against TIME matches.
     */
    private float mCurrentFrameCnt;
    /**
     * System.nanoTime() taken at the end of the last completed window; it is 0 until the first
     * window ends.
     */
    private long mLastOneHundredFrameTimeStamp;
    
    private FpsCallback mCallback;

    
    /**
     * Returns the callback that receives the measured FPS
     *
     * @return callback
     */
    public final FpsCallback getMCallback() {
        return mCallback;
    }

    
    /**
     * Sets the callback that receives the measured FPS
     *
     * @param mCallback callback
     */
    public final void setMCallback(FpsCallback mCallback) {
        this.mCallback = mCallback;
    }

    
    public final void benchmarkFPS() {
            mCurrentFrameCnt++;
            if (mCurrentFrameCnt == TIME) {
                mCurrentFrameCnt = 0f;
                long tmp = System.nanoTime();
                // Example: 15 frames spanning 250,000,000 ns average about 16,666,667 ns each, so
                // fps is 60 and time is about 16.67 ms.
                float fps = (float)1000000000 / ((float)(tmp - mLastOneHundredFrameTimeStamp) / TIME);
                float time = ((float)(tmp - mLastOneHundredFrameTimeStamp) / TIME) / NANO_IN_ONE_MILLI_SECOND;
                mLastOneHundredFrameTimeStamp = tmp;
                    FpsCallback callback = mCallback;
                    if (callback != null) {
                        callback.onFpsBack(fps, time);
                    }

                Log.i(TAG, "benchmarkFPS: "+fps+"::"+time+"::"+Thread.currentThread());
                }

            }

    @Metadata
    public interface FpsCallback {
        void onFpsBack(float fps, float frameTime);

    }

    @Metadata
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
