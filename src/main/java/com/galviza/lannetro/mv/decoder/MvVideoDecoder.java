/*
 * Video form of the base decoder: it requires an output Surface and reads width, height, duration
 * and frame rate from the track format. It then configures the codec to render decoded frames
 * straight onto that Surface, so initRender has nothing to set up.
 */
package com.galviza.lannetro.mv.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.galviza.lannetro.mv.extractor.IExtractor;
import com.galviza.lannetro.mv.extractor.MvVideoExtractor;
import com.galviza.lannetro.media.log.LogHelper;

public class MvVideoDecoder extends MvBaseDecoder {
    private final String TAG = MvVideoDecoder.class.getSimpleName();

    private final Surface mOutputSurface;

    public MvVideoDecoder(Surface surface, String path, OnDecodeListener listener) {
        super(path, listener);
        this.mOutputSurface = surface;
    }

    @Override
    boolean check() {
        LogHelper.d(TAG, "check: ");
        return mOutputSurface != null;
    }

    @Override
    IExtractor initExtractor(String path) {
        LogHelper.d(TAG, "initExtractor: ");
        return new MvVideoExtractor(path);
    }

    @Override
    void initSpecParams(MediaFormat format) {
        mVideoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
        mVideoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        // Overwrites the base duration in whole seconds, so 12,500,000 µs gives 12, while the base
        // end position keeps 12500 ms.
        mDuration = format.getLong(MediaFormat.KEY_DURATION) / 1000000;
        try {
            // getInteger throws when the format has no frame rate, so 30 is used in that case.
            mFps = format.getInteger(MediaFormat.KEY_FRAME_RATE);
        } catch (Exception e) {
            mFps = 30;
        }
        LogHelper.d(TAG, "initSpecParams mVideoWidth: " + mVideoWidth + " mVideoHeight: " + mVideoHeight + " mDuration : " + mDuration + " Fps: " + mFps);
    }

    @Override
    boolean initRender() {
        LogHelper.d(TAG, "initRender: ");
        return true;
    }

    @Override
    boolean configCodec(MediaCodec codec, MediaFormat format) {
        LogHelper.d(TAG, "configCodec: configure");
        // With no crypto and flag 0 the codec acts as a decoder and writes frames to the Surface.
        codec.configure(format, mOutputSurface, null, 0);
        return true;
    }
}
