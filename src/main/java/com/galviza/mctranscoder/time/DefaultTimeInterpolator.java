/*
 * Identity mapping: each track's timestamp is returned as given, so the output timing equals the
 * input timing.
 */
package com.galviza.mctranscoder.time;

import com.galviza.mctranscoder.engine.TrackType;

/**
 * Keeps the input timestamps.
 */
public class DefaultTimeInterpolator implements TimeInterpolator {
    @Override
    public long interpolate(TrackType type, long time) {
        return time;
    }
}
