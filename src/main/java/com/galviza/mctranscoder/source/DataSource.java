/*
 * Encoded input read as interleaved samples. The caller selects tracks, asks canReadTrack which
 * track owns the next sample, and reads it into a Chunk whose buffer it supplies, until isDrained.
 * releaseTrack and release end the use.
 */
package com.galviza.mctranscoder.source;

import android.media.MediaFormat;

import com.galviza.mctranscoder.engine.TrackType;

import java.nio.ByteBuffer;

/**
 * Provides the encoded samples of an input, one track at a time or interleaved.
 */
public interface DataSource {

    /** Rotation of the video in degrees (0, 90, 180, 270). */
    int getOrientation();

    /** Duration in microseconds, or -1 when unknown. */
    long getDurationUs();

    /** Format of the track, or null when the input has none of that type. */
    MediaFormat getTrackFormat(TrackType type);

    /**
     * Only selected tracks are offered by canReadTrack and readTrack.
     */
    void selectTrack(TrackType type);

    /** True when the next sample belongs to the given (selected) track. */
    boolean canReadTrack(TrackType type);

    void readTrack(Chunk chunk);

    /** Timestamp of the last sample read, in microseconds. */
    long getReadUs();

    /** True when every selected track has been read to its end. */
    boolean isDrained();

    void releaseTrack(TrackType type);

    void release();

    /**
     * A sample read from the input.
     */
    class Chunk {
        /**
         * The caller sets buffer. readTrack fills bytes, isKeyFrame and timestampUs for the sample
         * just read.
         */
        public ByteBuffer buffer;
        public boolean isKeyFrame;
        public long timestampUs;
        public int bytes;
    }
}
