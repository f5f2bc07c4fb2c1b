package com.galviza.lannetro.media.decode;

import android.media.MediaFormat;

/**
 * Expected order: prepare, start, then frameAvailable or checkFrameAvailable, and stop before
 * release.
 */
public interface IDecoder {
    /**
     * start decoder thread
     */
    void start();

    /**
     * check if decode data available
     */
    void checkFrameAvailable();

    /**
     * stop decoder thread
     */
    void stop();

    /**
     * release decoder
     */
    void release();

    int getWidth();

    int getHeight();

    long getDuration();

    MediaFormat getMediaFormat();

    int getTrack();

    boolean prepare();

    void frameAvailable();

}
