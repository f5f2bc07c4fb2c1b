/*
 * Decodes a video track straight onto a Surface. check requires the surface, the codec is
 * configured to render into it, and frame size, fps and duration are read from the track format.
 * Input feeding and output draining come unchanged from BaseDecoder.
 */
package com.galviza.lannetro.media.decode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.galviza.lannetro.media.extractor.IExtractor;
import com.galviza.lannetro.media.extractor.VideoExtractor;
import com.galviza.lannetro.media.log.LogHelper;
import com.galviza.lannetro.media.utils.RenderEnum;

import java.nio.ByteBuffer;

public class VideoDecoder extends BaseDecoder {

    private final String TAG = "VideoDecoder";

    private final Surface mOutputSurface;

    public VideoDecoder(Surface surface, IDecoderListener decoderListener, String filePath, RenderEnum render) {
        super(decoderListener, filePath, render);
        mOutputSurface = surface;
    }

    @Override
    boolean check() {
        LogHelper.d(TAG, "check: ");
        return mOutputSurface != null;
    }

    @Override
    IExtractor initExtractor(String path) {
        LogHelper.d(TAG, "initExtractor: ");
        return new VideoExtractor(path);
    }

    @Override
    void initSpecParams(MediaFormat format) {
        mVideoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
        mVideoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        // Overwrites the millisecond duration set by BaseDecoder with whole seconds, so 12345678
        // us becomes 12, the unit the base progress formula expects.
        mDuration = format.getLong(MediaFormat.KEY_DURATION) / 1000000;
        try {
            // Streams without a frame-rate key fall back to 25 fps. A missing width, height or
            // duration instead throws and fails prepare.
            mFps = format.getInteger(MediaFormat.KEY_FRAME_RATE);
        } catch (Exception exception) {
            mFps = 25;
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
        codec.configure(format, mOutputSurface, null, 0);
        return true;
    }

    @Override
    public int readBuffer(ByteBuffer byteBuffer) {
        // Returns 0 and reads nothing, because the feed loop reads through the extractor directly.
        return 0;
    }
}
