/*
 * Contract shared by the audio and video encoders: lifecycle calls, frame size and color format,
 * input surface, muxer engine, event callback and raw-buffer input. DefaultImpls holds static
 * empty bodies for the optional operations (single-frame start, flush, encode, initMusic,
 * setInputData), which implementers can delegate to when they do not support them.
 */
package com.galviza.lannetro.duet.encoder;

import android.view.Surface;

import com.galviza.lannetro.duet.muxer.MediaMuxerEngine;

import java.nio.ByteBuffer;

public interface IEncoder {

    public void init();

    public void start();

    public void start(boolean singleFrame);

    public void flush();

    public void stop();

    public int getColorFormat();

    public void setColorFormat(int colorFormat);

    public int getWidth();

    public void setWidth(int width);

    public int getHeight();

    public void setHeight(int height);

    public Surface getSurface();

    public void setSurface(Surface surface);

    public MediaMuxerEngine getMediaMuxerEngine();

    public void setMediaMuxerEngine(MediaMuxerEngine mediaMuxerEngine);

    public IEncoderCallback getEncoderCallback();

    public void setEncoderCallback(IEncoderCallback encoderCallback);

    /**
     * Takes length bytes from buffer with a timestamp in microseconds. MediaAudioEncoder passes a
     * null buffer with length 0 to mark end of stream.
     */
    public void encode(ByteBuffer buffer, int length, long ptsUs);


    public void initMusic(String filePath);

    public void setInputData(byte[] inputData);

    public final static class DefaultImpls {
        public static void start(IEncoder iEncoder, boolean singleFrame) {

        }

        public static void flush(IEncoder iEncoder) {

        }

        public static void encode(IEncoder iEncoder, ByteBuffer buffer, int length, long ptsUs) {

        }

        public static void initMusic(IEncoder iEncoder, String filePath) {
        }

        public static void setInputData(IEncoder iEncoder, byte[] inputData) {
        }
    }
}
