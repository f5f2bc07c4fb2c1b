/*
 * Decides for each decoded frame whether to keep it, so that the kept frames approach the output
 * rate. Each instance carries running state, so it must see every frame of one track in order.
 */
package com.galviza.mctranscoder.transcode.internal;

import com.galviza.mctranscoder.internal.Logger;

/**
 * Drops decoded frames when the input frame rate is higher than the output one.
 */
public abstract class VideoFrameDropper {
    private static final Logger LOG = new Logger("VideoFrameDropper");

    private VideoFrameDropper() {
    }

    /** True when the frame with this timestamp (us) is to be encoded. */
    public abstract boolean shouldRenderFrame(long presentationTimeUs);

    public static VideoFrameDropper newDropper(int inputFrameRate, int outputFrameRate) {
        return new Dropper(inputFrameRate, outputFrameRate);
    }

    /**
     * Keeps a frame whenever the time since the last kept frame reaches one output frame
     * interval, measured in input frames.
     */
    private static class Dropper extends VideoFrameDropper {
        private final double mInFrameRateReciprocal;
        private final double mOutFrameRateReciprocal;
        private double mFrameRateReciprocalSum;
        private int mFrameCount;

        private Dropper(int inputFrameRate, int outputFrameRate) {
            // Rates below 1 are clamped to 1, so a zero rate never divides by zero.
            mInFrameRateReciprocal = 1.0d / Math.max(1, inputFrameRate);
            mOutFrameRateReciprocal = 1.0d / Math.max(1, outputFrameRate);
            LOG.i("inFrameRate=" + inputFrameRate + " outFrameRate=" + outputFrameRate);
        }

        @Override
        public boolean shouldRenderFrame(long presentationTimeUs) {
            // Each frame adds one input interval, and a frame is kept when the sum passes one
            // output interval, which is then subtracted. At 60 in and 30 out, frame 1 is always
            // kept (sum 1/60). Frame 2 makes 2/60, not above 1/30, so it is dropped. Frame 3 makes
            // 3/60 and is kept, and the sum falls back to 1/60, so every other frame is kept.
            mFrameRateReciprocalSum += mInFrameRateReciprocal;
            if (mFrameCount++ == 0) {
                return true;
            } else if (mFrameRateReciprocalSum > mOutFrameRateReciprocal) {
                mFrameRateReciprocalSum -= mOutFrameRateReciprocal;
                return true;
            } else {
                return false;
            }
        }
    }
}
