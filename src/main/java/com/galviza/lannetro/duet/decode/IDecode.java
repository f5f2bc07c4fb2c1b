/*
 * Contract for a decoder: callers set a callback and format, size and duration values, call init
 * then start, pull output through frameAvailable, and steer playback with pause, resume and stop.
 */
package com.galviza.lannetro.duet.decode;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public interface IDecode {

    interface IDecodeCallback {

        void onDecodeBack(MediaCodec.BufferInfo bufferInfo, ByteBuffer buffer);

        void onDecodeEnd(long time);
    }

    IDecodeCallback getDecodeCallback();

    void setDecodeCallback(IDecodeCallback decodeCallback);

    int getColorFormat();

    void setColorFormat(int colorFormat);

    int getVideoWidth();

    void setVideoWidth(int videoWidth);

    int getVideoHeight();

    void setVideoHeight(int videoHeight);

    long getDuration();

    void setDuration(long duration);

    void init();

    void start();

    void startForResume();

    void stop();

    void frameAvailable();

    void pause();

    void resume();
}
