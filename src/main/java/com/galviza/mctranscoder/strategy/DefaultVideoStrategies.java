/*
 * Holds static factories for preset video strategies, and its private constructor blocks
 * instances.
 */
package com.galviza.mctranscoder.strategy;

/**
 * Ready-made video strategies.
 */
public class DefaultVideoStrategies {

    private DefaultVideoStrategies() {
    }

    /** The project's output: exactly width x height (even numbers), 30 fps, a key frame each second. */
    public static DefaultVideoStrategy lannetroResolution(int width, int height) {
        // No bit rate is set, so createOutputFormat estimates one from the size and the frame
        // rate.
        return DefaultVideoStrategy.exact(width, height)
                .frameRate(DefaultVideoStrategy.DEFAULT_FRAME_RATE)
                .keyFrameInterval(DefaultVideoStrategy.DEFAULT_KEY_FRAME_INTERVAL)
                .build();
    }
}
