/*
 * Maps timestamps per track. The type is passed, so each track can follow its own rule.
 */
package com.galviza.mctranscoder.time;

import com.galviza.mctranscoder.engine.TrackType;

/**
 * Maps the timestamp of a sample read from the input to the timestamp written to the output.
 */
public interface TimeInterpolator {
    long interpolate(TrackType type, long time);
}
