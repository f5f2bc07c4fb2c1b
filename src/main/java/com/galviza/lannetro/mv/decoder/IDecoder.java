/*
 * Contract for a media decoder that is prepared, started and polled frame by frame, then stopped
 * and released.
 */
package com.galviza.lannetro.mv.decoder;

import android.media.MediaFormat;

public interface IDecoder {
    void start();

    void stop();

    void release();

    MediaFormat getMediaFormat();

    int getWidth();

    int getHeight();

    long getDuration();

    int getTrack();

    boolean prepare();

    boolean frameAvailable();
}
