/*
 * Hands out a MediaCodec's input and output ByteBuffers by index, asking the codec on each call.
 */
package com.galviza.mctranscoder.internal;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * Input and output buffers of a started MediaCodec.
 */
public class MediaCodecBuffers {
    private final MediaCodec mMediaCodec;

    public MediaCodecBuffers(MediaCodec mediaCodec) {
        mMediaCodec = mediaCodec;
    }

    public ByteBuffer getInputBuffer(int index) {
        // Input buffers are cleared, so the caller can write from position 0 up to capacity. A
        // null from the codec is returned as it is.
        ByteBuffer result = mMediaCodec.getInputBuffer(index);
        if (result != null) {
            result.clear();
        }
        return result;
    }

    public ByteBuffer getOutputBuffer(int index) {
        return mMediaCodec.getOutputBuffer(index);
    }

    public void onOutputBuffersChanged() {
        // Buffers are fetched per index, nothing is cached.
    }
}
