/*
 * Video encoder built on MediaCodec that sets up a codec from shared codec parameters and drains
 * its encoded output into a MediaMuxerEngine. The no-argument createMediaCodec() gathers the
 * parameters and sets the shared MIME type, then createMediaCodec(CodecParam) configures and
 * starts the codec and, in surface mode, hands its input Surface to the callback. start(isEncode)
 * then runs the drain loop on the calling thread. It registers the muxer track when the output
 * format appears, passes each output buffer to onEncodeBack, and on end of stream reports the last
 * timestamp and releases. A counter locked on mFrameAysn goes up in addFrame and down per output
 * buffer; when mIsNeedFrame is set, a non-final drain stops once that counter reaches zero.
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

import kotlin.math.MathKt;

import java.nio.ByteBuffer;

public class MediaVideoEncoder extends BaseEncoder {

    private MediaMuxerEngine mediaMuxerEngine;
    private String TAG;
    private int frameInterval;
    private Surface surface;
    /**
     * Chooses the input mode: true gives COLOR_FormatSurface and an input Surface from the codec,
     * false gives COLOR_FormatYUV420Planar with no Surface.
     */
    private boolean isSurface;
    private IEncoderCallback encoderCallback;
    /**
     * When true, a non-final start() returns as soon as the pending-frame count is zero or less.
     */
    private boolean mIsNeedFrame;
    /**
     * Pending-frame count, raised by addFrame and lowered once per output buffer, codec-config
     * buffers included; nothing keeps it from going negative.
     */
    private int mFrame;
    /**
     * Lock for every read and write of mFrame, since addFrame and the drain loop may run on
     * different threads.
     */
    private Object mFrameAysn;

    public MediaVideoEncoder(MediaMuxerEngine mediaMuxerEngine) {
        super(mediaMuxerEngine);
        this.mediaMuxerEngine = mediaMuxerEngine;
        this.TAG = "MediaVideoEncoder";
        this.frameInterval = 33000;
        this.isSurface = true;
        this.mFrameAysn =  new Object();
    }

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


    public boolean isSurface() {
        return this.isSurface;
    }

    /**
     * Overloads setSurface(Surface): a boolean picks the input mode and does not touch the stored
     * Surface. It must be set before createMediaCodec, which reads it to pick the color format.
     */
    public void setSurface(boolean isSurface) {
        this.isSurface = isSurface;
    }

    public final boolean getMIsNeedFrame() {
        return this.mIsNeedFrame;
    }

    public final void setMIsNeedFrame(boolean mIsNeedFrame) {
        this.mIsNeedFrame = mIsNeedFrame;
    }

    @Override
    public HandlerManager.HandlerProxy createHandler() {
        // The handler is looked up by the name "videoOut" from the HandlerManager singleton, so
        // anything else asking for that name gets the same one.
        HandlerManager.HandlerProxy handler = HandlerManager.getInstance().getHandler("videoOut");
        return handler;
    }

    @Override
    public MediaCodec createMediaCodec() {
        // A missing shared parameter set falls back to a default CodecParam; either way width and
        // height are replaced with this encoder's own.
        CodecParam codecParam = IRecordManager.INSTANCE.getCodecParam();

        if (codecParam == null){
            codecParam = new CodecParam();
        }
        codecParam.setWidth(this.getWidth());
        codecParam.setHeight(this.getHeight());
        // The MIME type lives on the companion, so it is shared by all BaseVideoEncoder users;
        // createMediaCodec(CodecParam) reads it back from there.
        BaseVideoEncoder.Companion.setMIME_TYPE(codecParam.getVideoType());

        this.createMediaCodec(codecParam);

        return this.getMediaCodec();
    }

    /**
     * Call once per frame submitted, so that a drain with mIsNeedFrame set keeps going until that
     * frame's output comes out.
     */
    public final void addFrame() {
        synchronized (mFrameAysn) {
            mFrame++;
            Log.i(getTAG(), "addFrame:" + mFrame);
        }
    }

    private final void deleteFrame() {
        synchronized (mFrameAysn) {
            mFrame--;
            Log.i(getTAG(), "deleteFrame:" + mFrame);
        }
    }

    @Override
    public void start(boolean isEncode) {
        if (isEncode) {
            // For the final drain, input is closed first so the codec flushes and sends a buffer
            // marked end-of-stream.
            signalEndOfInputStream();
        }
        Log.i(getTAG(), "startRecord:" + isEncode);
        // Uses the output buffer array, where a dequeued index picks the entry; the array is
        // fetched again when the codec reports it changed.
        ByteBuffer[] encoderOutputBuffers = null;
        if (getMediaCodec() != null) {
            encoderOutputBuffers = getMediaCodec().getOutputBuffers();
        }
        ByteBuffer outputBuffer = null ;
        int index = 0;
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        if (getMediaCodec() != null) {
            while (!Thread.interrupted() && !this.getStop()) {
                if (mIsNeedFrame && !isEncode){
                    // Stop draining when no queued frame is waiting to be encoded
                    synchronized (mFrameAysn) {
                        Log.i(getTAG(), "startRecord:" + mFrame);
                        if (mFrame <= 0){
                            return;
                        }
                    }
                }
                // Waits up to 10000 microseconds (10 ms) for output; negative results are
                // MediaCodec info codes.
                index = getMediaCodec().dequeueOutputBuffer(bufferInfo, 10000);
                Log.i(getTAG(), index+":" + Thread.currentThread().getName());
                switch (index) {
                    // INFO_OUTPUT_BUFFERS_CHANGED: the array is fetched again so later indexes
                    // point at the current buffers.
                    case -3:
                        encoderOutputBuffers = getMediaCodec().getOutputBuffers();
                        break;
                    // INFO_OUTPUT_FORMAT_CHANGED: the format is registered as a muxer track and
                    // the muxer is started. The method returns in both modes, so a non-final drain
                    // ends here and the next start() call goes on draining.
                    case -2:
                        this.setTrackIndex(this.getMediaMuxerEngine().addFormat(this.getMediaCodec().getOutputFormat()));
                        this.getMediaMuxerEngine().start();
                        if (isEncode) {
                            if (this.getEncoderCallback() != null) {
                                 this.getEncoderCallback().onEncoderCancel();
                            }
                            setStop(true);
                            Log.i(getTAG(), "end of stream video");
                            release();
                        }
                        return;

                    // INFO_TRY_AGAIN_LATER: a non-final drain returns to its caller. A final drain
                    // releases only if no track was ever added (index -1); otherwise it keeps
                    // polling for end of stream.
                    case -1:
                        if (isEncode) {
                            if (this.getTrackIndex() == -1) {
                                setStop(true);
                                Log.i(getTAG(), "end of stream video");
                                release();
                                return;
                            }
                        } else {
                            return;
                        }
                        break;
                    default:
                        // Decremented before the config check, so codec-config buffers also lower
                        // the count.
                        deleteFrame();

                        outputBuffer = encoderOutputBuffers[index];

                        // A codec-config buffer gets its size set to zero, so its bytes are not
                        // passed on as sample data; the muxer got that setup from the output
                        // format.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            Log.d(getTAG(), "onEncodeOut: BUFFER_FLAG_CODEC_CONFIG");
                            bufferInfo.size = 0;
                        }

                        Log.i(getTAG(), bufferInfo + ".size");

                        // The buffer is handed on before releaseOutputBuffer, because its contents
                        // must not be read once it goes back to the codec.
                        this.onEncodeBack(outputBuffer, bufferInfo, index);
                        if (getMediaCodec() != null) {
                            getMediaCodec().releaseOutputBuffer(index, false);
                        }
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0){
                            Log.i(getTAG(), "keyframe");
                        }
                        // End of stream: the callback gets the last timestamp, and the stop flag
                        // is set before release so the loop cannot go around again.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            if (this.getEncoderCallback() != null){
                                this.getEncoderCallback().onEncoderFinish(getLastPts());
                            }
                            setStop(true);
                            Log.i(getTAG(), "end of stream video");
                            release();
                            return;
                        }
                }
            }
        }
        return;
    }

    /**
     * Configures and starts an encoder for the current MIME type. A failure is caught and printed,
     * and the codec and surface are released and cleared, so callers must check getMediaCodec()
     * and getSurface() for null.
     */
    public final void createMediaCodec(CodecParam codecParam) {
        try {

            MediaCodecInfo codecInfo = MCUtils.Companion.selectVideoCodec(BaseVideoEncoder.Companion.getMIME_TYPE());
            // With no matching codec the method returns early, leaving the codec null and never
            // calling onEncoderInit.
            if (codecInfo == null) {
                Log.e(getTAG(), "Unable to find an appropriate codec for " + BaseVideoEncoder.Companion.getMIME_TYPE());
                return;
            }
            // Both dimensions are rounded to multiples of 16 before the format is built.
            MediaFormat videoFormat = MediaFormat.createVideoFormat(BaseVideoEncoder.Companion.getMIME_TYPE(), this.round(codecParam.getWidth()), this.round(codecParam.getHeight()));
            // The string keys are the values of the MediaFormat bitrate, frame-rate,
            // i-frame-interval and color-format keys.
            videoFormat.setInteger("bitrate", codecParam.getBitrate());
            videoFormat.setInteger("frame-rate", codecParam.getFramerate());
            videoFormat.setInteger("i-frame-interval", codecParam.getIFrame());
            if (this.isSurface()) {
                videoFormat.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            } else {
                videoFormat.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            }


            // The encoder is created by type, so codecInfo above only serves as a check that one
            // exists.
            this.setMediaCodec(MediaCodec.createEncoderByType(BaseVideoEncoder.Companion.getMIME_TYPE()));
            // The supported width and height ranges are only logged; they are not checked against
            // the format.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaCodecInfo.VideoCapabilities videoCapabilities1 = this.getMediaCodec().getCodecInfo().getCapabilitiesForType(BaseVideoEncoder.Companion.getMIME_TYPE()).getVideoCapabilities();
                Range<Integer> supportedWidths = videoCapabilities1.getSupportedWidths();
                MediaCodecInfo.VideoCapabilities videoCapabilities = this.getMediaCodec().getCodecInfo().getCapabilitiesForType(BaseVideoEncoder.Companion.getMIME_TYPE()).getVideoCapabilities();
                Range<Integer> supportedHeights = videoCapabilities.getSupportedHeights();
                Log.i(this.getTAG(), supportedHeights + ":" + supportedWidths);
            }

            // Must run before configure, since configure reads any bitrate mode it adds to the
            // format.
            this.checkBitrateMode(videoFormat);

            MediaCodec mediaCodec = this.getMediaCodec();
            if (mediaCodec != null) {
                mediaCodec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            }
            // createInputSurface is called after configure and before start, the order MediaCodec
            // requires; in buffer mode the callback gets whatever Surface was already stored.
            if (this.isSurface()) {
                this.setSurface(mediaCodec != null ? mediaCodec.createInputSurface() : null);
            }
            IEncoderCallback callback = this.getEncoderCallback();
            if (callback != null) {
                callback.onEncoderInit(this.getSurface());
            }
            MediaCodec mediaCodec1 = this.getMediaCodec();
            if (mediaCodec1 != null) {
                mediaCodec1.start();
            }
            Log.i(this.getTAG(), "start");
        } catch (Exception e) {
            // Clearing the codec and Surface here means a later start() finds a null codec and
            // returns without looping.
            e.printStackTrace();
            MediaCodec failedCodec = this.getMediaCodec();
            if (failedCodec != null) {
                failedCodec.release();
                this.setMediaCodec(null);
            }
            if (this.getSurface() != null) {
                this.getSurface().release();
                this.setSurface(null);
            }
        }

    }

    // Rounds to the nearest multiple of 16
    public final int round(int value) {
        // Example: 1080 / 16 = 67.5, which roundToInt makes 68, giving 1088; 720 stays 720.
        return MathKt.roundToInt((float) value / 16.0F) * 16;
    }

    /**
     * Modes 0, 1 and 2 are the encoder bitrate modes CQ, VBR and CBR. Only CQ is ever written to
     * the format, when supported; VBR and CBR are just logged, so without CQ support the codec's
     * default mode stays.
     */
    private final void checkBitrateMode(MediaFormat videoFormat) {
        if (getMediaCodec() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaCodecInfo.CodecCapabilities capabilities = this.getMediaCodec().getCodecInfo().getCapabilitiesForType(BaseVideoEncoder.Companion.getMIME_TYPE());
                MediaCodecInfo.EncoderCapabilities encoderCapabilities = capabilities.getEncoderCapabilities();
                if (encoderCapabilities.isBitrateModeSupported(0)) {
                    videoFormat.setInteger("bitrate-mode", 0);
                    Log.i(getTAG(), "initMediaCodec: cq");
                }
                if (encoderCapabilities.isBitrateModeSupported(1)) {
                    Log.i(getTAG(), "initMediaCodec: vbr");
                }
                if (encoderCapabilities.isBitrateModeSupported(2)) {
                    Log.i(getTAG(), "initMediaCodec: cbr");
                }
            }
        }
    }


}
