/*
 * Contract for the receiver of encoded tracks. The transcoder reports each track's status and then
 * its final format, writes samples with their BufferInfo, and the owner ends with stop and then
 * release.
 */
package com.galviza.mctranscoder.sink;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.galviza.mctranscoder.engine.TrackStatus;
import com.galviza.mctranscoder.engine.TrackType;

import java.nio.ByteBuffer;

/**
 * Receives the encoded output tracks.
 */
public interface DataSink {

    void setOrientation(int orientation);

    void setTrackStatus(TrackType type, TrackStatus status);

    /** The final format of a track, known once its encoder has started. */
    void setTrackFormat(TrackType type, MediaFormat format);

    void writeTrack(TrackType type, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo);

    void stop();

    void release();
}
