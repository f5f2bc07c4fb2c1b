/*
 * Source of one track's format and samples with timestamps; the decoder treats a negative
 * readBuffer result as end of input.
 */
package com.galviza.lannetro.mv.extractor;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface IExtractor {
    int getTrack();

    MediaFormat getFormat();

    int readBuffer(ByteBuffer byteBuffer);

    long getCurrentTimestamp();

    long seek(long pos);

    void stop();

    long getSampleFlag();

    void setStartPosition(long startPos);
}
