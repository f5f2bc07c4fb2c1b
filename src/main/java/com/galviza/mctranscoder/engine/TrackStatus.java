/*
 * Decides per track whether the output gets it; only PASS_THROUGH and COMPRESSING count as
 * transcoding, which the engine uses to pick tracks to write.
 */
package com.galviza.mctranscoder.engine;

/**
 * What happens to a track in a transcode.
 */
public enum TrackStatus {
    /** The input has no such track. */
    ABSENT,
    /** The track is dropped from the output. */
    REMOVING,
    /** The track is copied without decoding. */
    PASS_THROUGH,
    /** The track is decoded and encoded again. */
    COMPRESSING;

    /** True when the output gets this track. */
    public boolean isTranscoding() {
        switch (this) {
            case PASS_THROUGH:
            case COMPRESSING:
                return true;
            default:
                return false;
        }
    }
}
