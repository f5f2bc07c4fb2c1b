/*
 * Builds and starts the video encoder for a recording, taking codec parameters from IRecordManager
 * or falling back to a default CodecParam. The MIME type is a static field shared by every
 * instance, and each createMediaCodec call replaces it with the configured type. The codec is set
 * up in a fixed order: select the codec, build the format, choose the bitrate mode, configure,
 * create the input surface if needed, notify the callback, then start. Any exception along the way
 * releases the codec and clears it, so createMediaCodec returns null.
 */
package com.galviza.lannetro.duet.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.util.Range;
import android.view.Surface;

import com.galviza.lannetro.duet.model.CodecParam;
import com.galviza.lannetro.duet.muxer.MediaMuxerEngine;
import com.galviza.lannetro.duet.recoder.IRecordManager;
import com.galviza.lannetro.duet.utils.HandlerManager;
import com.galviza.lannetro.duet.utils.MCUtils;

/**
 * @ClassName BaseVideoEncoder
 * @Description 视频编码基类
 */
public class BaseVideoEncoder extends BaseEncoder {

    /**
     * Starts as AVC, but createMediaCodec overwrites it for all instances, and the Companion
     * accessors read and write this same field.
     */
    private static String MIME_TYPE = "video/avc";

    public static final Companion Companion = new Companion();

    /**
     * Static holder that lets callers read or replace the shared MIME type without an instance.
     */
    public final static class Companion {
        private Companion() {
        }

        public final String getMIME_TYPE() {
            return BaseVideoEncoder.MIME_TYPE;
        }

        public final void setMIME_TYPE(String mimeType) {
            BaseVideoEncoder.MIME_TYPE = mimeType;
        }
    }

    /**
     * The constructor hands the engine to the superclass and also keeps its own copy, which the
     * overridden accessors return.
     */
    private MediaMuxerEngine mediaMuxerEngine;

    private String TAG;

    private Surface surface;

    private IEncoderCallback encoderCallback;

    private int frameInterval;

    /**
     * Chooses surface input (true, the default) or YUV420 planar buffer input. It only takes
     * effect if it is set before createMediaCodec runs.
     */
    private boolean mIsSurface;

    @Override
    public MediaMuxerEngine getMediaMuxerEngine() {
        return this.mediaMuxerEngine;
    }

    @Override
    public void setMediaMuxerEngine(MediaMuxerEngine mediaMuxerEngine) {
        this.mediaMuxerEngine = mediaMuxerEngine;
    }

    @Override
    public String getTAG() {
        return this.TAG;
    }

    @Override
    public void setTAG(String tag) {
        this.TAG = tag;
    }

    @Override
    public Surface getSurface() {
        return this.surface;
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public IEncoderCallback getEncoderCallback() {
        return this.encoderCallback;
    }

    @Override
    public void setEncoderCallback(IEncoderCallback encoderCallback) {
        this.encoderCallback = encoderCallback;
    }

    @Override
    public int getFrameInterval() {
        return this.frameInterval;
    }

    @Override
    public void setFrameInterval(int frameInterval) {
        this.frameInterval = frameInterval;
    }

    public boolean getMIsSurface() {
        return this.mIsSurface;
    }

    public void setMIsSurface(boolean isSurface) {
        this.mIsSurface = isSurface;
    }

    public BaseVideoEncoder(MediaMuxerEngine mediaMuxerEngine) {
        super(mediaMuxerEngine);
        this.mediaMuxerEngine = mediaMuxerEngine;
        this.TAG = "BaseVideoEncoder";
        this.frameInterval = 33000;
        this.mIsSurface = true;
    }

    @Override
    public HandlerManager.HandlerProxy createHandler() {
        // Uses the handler registered under "videoOut" in HandlerManager, which is separate from
        // the audio encoder's handlers.
        HandlerManager.HandlerProxy handler = HandlerManager.getInstance().getHandler("videoOut");
        return handler;
    }

    @Override
    public MediaCodec createMediaCodec() {
        CodecParam codecParam = IRecordManager.INSTANCE.getCodecParam();
        // A missing global parameter set falls back to CodecParam's defaults instead of failing.
        if (codecParam == null) {
            codecParam = new CodecParam();
        }
        // Changing the static field here also changes what every other instance and
        // Companion.getMIME_TYPE see.
        MIME_TYPE = codecParam.getVideoType();
        createMediaCodec(codecParam);
        // Returns null if no matching codec was found or setup threw, because the catch clears the
        // codec.
        return getMediaCodec();
    }

    /**
     * 创建硬编码器
     */
    private final void createMediaCodec(CodecParam param) {
        MediaFormat videoFormat;
        try {
            MediaCodecInfo codecInfo = MCUtils.Companion.selectVideoCodec(MIME_TYPE);
            // With no codec for the type, nothing is created or configured and the stored codec is
            // left as it was.
            if (codecInfo == null) {
                Log.e(getTAG(), "Unable to find an appropriate codec for " + MIME_TYPE);
                return;
            }
            videoFormat = MediaFormat.createVideoFormat(MIME_TYPE, param.getWidth(), param.getHeight());
            // These string keys are the values of MediaFormat's bit rate, frame rate and I-frame
            // interval constants.
            videoFormat.setInteger("bitrate", param.getBitrate());
            videoFormat.setInteger("frame-rate", param.getFramerate());
            videoFormat.setInteger("i-frame-interval", param.getIFrame());
            // COLOR_FormatSurface is required for createInputSurface to work. In buffer mode the
            // caller must instead supply YUV420 planar frames.
            if (getMIsSurface()) {
                videoFormat.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            } else {
                videoFormat.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            }

            MediaCodec mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            this.setMediaCodec(mediaCodec);
            // On API 21 and above the supported width and height ranges are read only so they can
            // be logged. The requested size is not compared against them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaCodec = this.getMediaCodec();
                if (mediaCodec == null) {
                    throw new NullPointerException();
                }

                MediaCodecInfo.CodecCapabilities capabilities = mediaCodec.getCodecInfo().getCapabilitiesForType(MIME_TYPE);
                MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                Range<Integer> widthRange = videoCapabilities.getSupportedWidths();
                mediaCodec = this.getMediaCodec();
                if (mediaCodec == null) {
                    throw new NullPointerException();
                }

                capabilities = mediaCodec.getCodecInfo().getCapabilitiesForType(MIME_TYPE);
                videoCapabilities = capabilities.getVideoCapabilities();
                Range<Integer> heightRange = videoCapabilities.getSupportedHeights();
                Log.i(this.getTAG(), String.valueOf(heightRange) + ":" + widthRange);
            }

            // The bitrate mode must be written into the format before configure, because configure
            // consumes the format.
            this.checkBitrateMode(videoFormat);
            MediaCodec codec = this.getMediaCodec();
            if (codec != null) {
                // configure has to run before createInputSurface, and both before start, as
                // MediaCodec requires.
                codec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            }

            if (this.getMIsSurface()) {
                mediaCodec = this.getMediaCodec();
                this.setSurface(mediaCodec != null ? mediaCodec.createInputSurface() : null);
            }

            // The callback receives the surface before start so a producer can attach to it. In
            // buffer mode that surface is whatever was set before, possibly null.
            IEncoderCallback callback = this.getEncoderCallback();
            if (callback != null) {
                callback.onEncoderInit(this.getSurface());
            }

            mediaCodec = this.getMediaCodec();
            if (mediaCodec != null) {
                mediaCodec.start();
            }

            Log.i(this.getTAG(), "start");
        } catch (Exception e) {
            e.printStackTrace();
            MediaCodec failedCodec = this.getMediaCodec();
            if (failedCodec != null) {
                failedCodec.release();
            }
            this.setMediaCodec(null);
        }
    }

    /**
     * CQ  表示完全不控制码率,尽最大可能保证图像质量
     */
    private final void checkBitrateMode(MediaFormat format) {
        // Values 0, 1 and 2 are MediaCodecInfo.EncoderCapabilities' CQ, VBR and CBR modes. Only CQ
        // is ever written into the format; VBR and CBR support is merely logged, so when CQ is
        // unsupported the codec keeps its default mode. Nothing is done below API 21 or when no
        // codec exists.
        if (this.getMediaCodec() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaCodec mediaCodec = this.getMediaCodec();
                if (mediaCodec == null) {
                    throw new NullPointerException();
                }

                MediaCodecInfo.CodecCapabilities capabilities = mediaCodec.getCodecInfo().getCapabilitiesForType(MIME_TYPE);
                MediaCodecInfo.EncoderCapabilities enCapabilities = capabilities.getEncoderCapabilities();
                if (enCapabilities.isBitrateModeSupported(0)) {
                    format.setInteger("bitrate-mode", 0);
                    Log.i(this.getTAG(), "initMediaCodec: cq");
                }

                if (enCapabilities.isBitrateModeSupported(1)) {
                    Log.i(this.getTAG(), "initMediaCodec: vbr");
                }

                if (enCapabilities.isBitrateModeSupported(2)) {
                    Log.i(this.getTAG(), "initMediaCodec: cbr");
                }
            }

        }
    }
}
