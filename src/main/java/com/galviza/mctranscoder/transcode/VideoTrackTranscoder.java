/*
 * Decodes video frames onto a GL-backed output surface, draws each kept frame with the source's
 * filters and placement, and hands it to the encoder through the encoder's input surface with an
 * interpolated timestamp. The encoder never receives byte buffers. The base class is expected to
 * call onConfigureDecoder before onCodecsStarted and needStartTransitionDecoder, since those use
 * the decoder output surface created there. A second decoder can be run for a transition clip. It
 * is started with startTransitionDecoder, pumped with feedTransitionDecoder and
 * drainTransitionDecoder, and torn down with stopTransitionDecoder. Its frames go to a separate
 * surface whose texture id is passed to the decoder output surface whenever a frame arrives.
 */
package com.galviza.mctranscoder.transcode;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.galviza.mctranscoder.TranscoderOptions;
import com.galviza.mctranscoder.engine.TrackType;
import com.galviza.mctranscoder.internal.Logger;
import com.galviza.mctranscoder.internal.MediaCodecBuffers;
import com.galviza.mctranscoder.sink.DataSink;
import com.galviza.mctranscoder.source.DataSource;
import com.galviza.mctranscoder.source.FilePathDataSource;
import com.galviza.mctranscoder.source.LannetroFilterDataSource;
import com.galviza.mctranscoder.time.TimeInterpolator;
import com.galviza.mctranscoder.transcode.internal.TransVideoProcessor;
import com.galviza.mctranscoder.transcode.internal.TransitionDecoderOutput;
import com.galviza.mctranscoder.transcode.internal.VideoDecoderOutput;
import com.galviza.mctranscoder.transcode.internal.VideoEncoderInput;
import com.galviza.mctranscoder.transcode.internal.VideoFrameDropper;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A {@link TrackTranscoder} that uses a {@link android.media.MediaCodec} decoder and
 * a {@link android.media.MediaCodec} encoder to transcode frames from a {@link DataSource}
 * into a {@link DataSink}, changing their size if needed.
 */
public class VideoTrackTranscoder extends BaseTrackTranscoder {

    private static final String TAG = VideoTrackTranscoder.class.getSimpleName();
    private static final Logger LOG = new Logger(TAG);

    /**
     * Reused by every drainTransitionDecoder call, so it only holds the most recent dequeued
     * buffer's info.
     */
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private final TimeInterpolator mTimeInterpolator;
    /**
     * Read once at construction; onConfigureDecoder checks that the decoder format reports the
     * same rotation.
     */
    private final int mSourceRotation;
    private final int mExtraRotation;
    // Keep track of decoder and encoder drain state.
    private static final int DRAIN_STATE_NONE = 0;
    /**
     * SHOULD_RETRY_IMMEDIATELY means the caller can call again without waiting, for example after
     * an output format change. CONSUMED means a buffer was queued or dequeued. NONE means nothing
     * happened.
     */
    private static final int DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY = 1;
    private static final int DRAIN_STATE_CONSUMED = 2;

    private DataSource mDataSource;
    /**
     * Reused for every transition read. Its buffer is pointed at the codec's input buffer before
     * each read, so the data is written straight into the codec.
     */
    private final DataSource.Chunk mDataChunk;
    private MediaCodec mTransitionDecoder;
    private boolean mIsExtractorEOS;
    /**
     * Both flags are cleared by stopTransitionDecoder, so the next transition starts with feeding
     * and draining enabled.
     */
    private boolean mIsDecoderEOS;
    private MediaCodecBuffers mTransitionDecoderBuffers;
    private boolean mTransitionDecoderStarted;
    private long mTransitionOffset;
    private DataSource mTransitionDataSource;
    private TransitionDecoderOutput mTransitionOutputSurface;

    private VideoDecoderOutput mDecoderOutputSurface;
    private VideoEncoderInput mEncoderInputSurface;

    private MediaCodec mEncoder;

    private VideoFrameDropper mFrameDropper;
    /**
     * Stays -1 until startTransitionDecoder creates the transition surface and reads its texture.
     */
    private int mTransitionTextureId = -1;
    private TranscoderOptions mOptions;

    /**
     * An instance is handed to TransitionDecoderOutput. The one built in startTransitionDecoder
     * forwards mTransitionTextureId to the decoder output surface.
     */
    public interface TransitionDecoderListener {
        void onFrameAvailable();
    }

    /**
     * The options supply the output width and height, which are used both for the encoder format
     * and for sizing the decoder output surface.
     */
    public VideoTrackTranscoder(DataSource dataSource,
                                DataSink dataSink,
                                TimeInterpolator timeInterpolator,
                                int extraRotation,
                                TranscoderOptions options) {
        super(dataSource, dataSink, TrackType.VIDEO);
        mTimeInterpolator = timeInterpolator;

        mSourceRotation = dataSource.getOrientation();
        mExtraRotation = extraRotation;
        mDataChunk = new DataSource.Chunk();
        mDataSource = dataSource;
        mOptions = options;
    }

    /**
     * The base class configures the encoder after this call, so the encoder always gets the
     * options' output size, whatever the source size is.
     */
    @Override
    protected void onConfigureEncoder(MediaFormat format, MediaCodec encoder) {
        format.getInteger(MediaFormat.KEY_WIDTH);
        format.getInteger(MediaFormat.KEY_HEIGHT);
        format.setInteger(MediaFormat.KEY_WIDTH, mOptions.getOutputWidth());
        format.setInteger(MediaFormat.KEY_HEIGHT, mOptions.getOutputHeight());
        super.onConfigureEncoder(format, encoder);
    }

    @Override
    protected void onStartEncoder(MediaFormat format, MediaCodec encoder) {
        // A MediaCodec input surface must be created after configure and before start. Frames
        // drawn onto it reach the encoder directly, which is why onFeedEncoder has nothing to
        // queue.
        mEncoderInputSurface = new VideoEncoderInput(encoder.createInputSurface());
        super.onStartEncoder(format, encoder);
    }

    @Override
    protected void onConfigureDecoder(MediaFormat format, MediaCodec decoder) {
        // A format without the rotation key counts as 0. Any mismatch with the data source's
        // orientation aborts configuration.
        int inputRotation =
                format.containsKey("rotation-degrees")
                ? format.getInteger("rotation-degrees") : 0;

        if (inputRotation != mSourceRotation) {
            throw new RuntimeException("Unexpected difference in rotation."
                    + " DataSource:" + mSourceRotation
                    + " MediaFormat:" + inputRotation);
        }

        // Hard code the rotation to zero.
        // This way, the frames we get out of the decoder are already rotated, and we
        // don't have to care about it anymore. Just like they were normal frames!
        format.setInteger("rotation-degrees", 0);
        // The output size comes first, then the decoded frame size taken from the format.
        mDecoderOutputSurface = new VideoDecoderOutput(
                mOptions.getOutputWidth(),
                mOptions.getOutputHeight(),
                format.getInteger(MediaFormat.KEY_WIDTH),
                format.getInteger(MediaFormat.KEY_HEIGHT));

        // Filter, background and placement settings apply only to a LannetroFilterDataSource. Any
        // other source keeps the surface defaults.
        if (null != mDataSource && mDataSource instanceof LannetroFilterDataSource) {
            LannetroFilterDataSource lannetroDataSource = (LannetroFilterDataSource)mDataSource;
            mDecoderOutputSurface.setVideoFilters(lannetroDataSource.getVideoFilters());
        }

        if (null != mDataSource && mDataSource instanceof LannetroFilterDataSource) {
            LannetroFilterDataSource lannetroDataSource = (LannetroFilterDataSource)mDataSource;
            mDecoderOutputSurface.setColorPath(lannetroDataSource.getColorFilter());
        }

        if (null != mDataSource && mDataSource instanceof LannetroFilterDataSource) {
            LannetroFilterDataSource lannetroDataSource = (LannetroFilterDataSource)mDataSource;
            // These values are read from the source only when it is a LannetroFilterDataSource.
            mDecoderOutputSurface.setClipStartTime(lannetroDataSource.getClipOffsetTime());
            mDecoderOutputSurface.setBackgroundEnableBlur(lannetroDataSource.isBackgroundEnableBlur());
            mDecoderOutputSurface.setBackgroundBitmap(lannetroDataSource.getBackgroundBitmap());
            mDecoderOutputSurface.setBackgroundAnimatedDir(lannetroDataSource.getBackgroundAnimatedDir());
        }

        if (null != mDataSource && mDataSource instanceof LannetroFilterDataSource) {
            LannetroFilterDataSource lannetroDataSource = (LannetroFilterDataSource) mDataSource;
            mDecoderOutputSurface.setPlaySpeed(lannetroDataSource.getPlaySpeed());
            mDecoderOutputSurface.setBackgroundWidth(lannetroDataSource.getBackgroundWidth());
            mDecoderOutputSurface.setBackgroundHeight(lannetroDataSource.getBackgroundHeight());
            mDecoderOutputSurface.setVideoRotation(lannetroDataSource.getRotation());
            mDecoderOutputSurface.setVideoPositionX(lannetroDataSource.getPositionX());
            mDecoderOutputSurface.setVideoPositionY(lannetroDataSource.getPositionY());
            mDecoderOutputSurface.setVideoScale(lannetroDataSource.getScale());
        }

        mDecoderOutputSurface.setVideoProcessor(new TransVideoProcessor());
        // The combined rotation wraps at 360; for example, source 90 plus extra 270 gives 0.
        mDecoderOutputSurface.setRotation((mSourceRotation + mExtraRotation) % 360);
        // Because the decoder renders to this surface, its output buffers carry no readable bytes.
        // A frame reaches the surface only when its buffer is released with render set to true.
        decoder.configure(format, mDecoderOutputSurface.getSurface(), null, 0);
    }

    @Override
    protected void onCodecsStarted(MediaFormat inputFormat,
                                   MediaFormat outputFormat,
                                   MediaCodec decoder,
                                   MediaCodec encoder) {
        super.onCodecsStarted(inputFormat, outputFormat, decoder, encoder);
        // KEY_FRAME_RATE must be present in both formats, or getInteger throws before the dropper
        // is built.
        mFrameDropper = VideoFrameDropper.newDropper(
                inputFormat.getInteger(MediaFormat.KEY_FRAME_RATE),
                outputFormat.getInteger(MediaFormat.KEY_FRAME_RATE));
        mEncoder = encoder;
        // Scale and crop if the aspect ratio does not match.
        int rotation = (mSourceRotation + mExtraRotation) % 360;
        // At 90 or 270 degrees, the output width and height are swapped, so the aspect ratios are
        // compared in the same orientation as the input.
        boolean flip = rotation % 180 != 0;
        float inputWidth = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
        float inputHeight = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        float inputAspectRatio = inputWidth / inputHeight;
        float outputWidth = outputFormat.getInteger(flip ?
                MediaFormat.KEY_HEIGHT :
                MediaFormat.KEY_WIDTH);
        float outputHeight = outputFormat.getInteger(flip ?
                MediaFormat.KEY_WIDTH :
                MediaFormat.KEY_HEIGHT);
        float outputAspectRatio = outputWidth / outputHeight;

        float scaleX = 1, scaleY = 1;
        // Only the axis where the input is relatively wider is scaled. For example, input
        // 1920x1080 (1.78) into output 1080x1080 (1.0) gives scaleX 1.78 and scaleY 1, so the
        // frame overflows horizontally. Input 1920x1080 rotated 90 into output 1080x1920 compares
        // 1.78 with 1920/1080, giving 1 and 1.
        if (inputAspectRatio > outputAspectRatio) {
            scaleX = inputAspectRatio / outputAspectRatio;
        } else if (inputAspectRatio < outputAspectRatio) {
            scaleY = outputAspectRatio / inputAspectRatio;
        }
        mDecoderOutputSurface.setScale(scaleX, scaleY);
    }

    @Override
    public void release() {
        // The surfaces are released before the base class releases the codecs. The transition
        // decoder and its surface are released only by stopTransitionDecoder.
        if (mDecoderOutputSurface != null) {
            mDecoderOutputSurface.release();
            mDecoderOutputSurface = null;
        }
        if (mEncoderInputSurface != null) {
            mEncoderInputSurface.release();
            mEncoderInputSurface = null;
        }
        super.release();
        mEncoder = null;
    }

    @Override
    protected void onDrainDecoder(MediaCodec decoder,
                                  int bufferIndex,
                                  ByteBuffer bufferData,
                                  long presentationTimeUs,
                                  boolean endOfStream) throws InterruptedException {
        if (endOfStream) {
            // With surface input, end of stream is signalled on the encoder itself. The decoder's
            // end-of-stream buffer is returned without rendering.
            mEncoder.signalEndOfInputStream();
            decoder.releaseOutputBuffer(bufferIndex, false);
        } else {
            // The timestamp is mapped through the interpolator first, so the dropper decides on
            // output time. Frames before the clip start (negative time) are only decoded.
            presentationTimeUs = mTimeInterpolator.interpolate(TrackType.VIDEO, presentationTimeUs);
            // For example, if the interpolator maps a frame to -5000, it is released unrendered. A
            // frame at or after zero is kept only if the dropper accepts it for the output frame
            // rate.
            if (presentationTimeUs >= 0 && mFrameDropper.shouldRenderFrame(presentationTimeUs)) {
                // The order matters: releasing with render pushes the frame to the decoder
                // surface. drawFrame then draws it, and onFrame stamps the encoder surface with
                // the interpolated time.
                decoder.releaseOutputBuffer(bufferIndex, true /* render */);
                mDecoderOutputSurface.drawFrame();
                mEncoderInputSurface.onFrame(presentationTimeUs);
            } else {
                decoder.releaseOutputBuffer(bufferIndex, false /* render */);
            }
        }
    }

    @Override
    protected boolean onFeedEncoder(MediaCodec encoder, MediaCodecBuffers encoderBuffers, long timeoutUs) {
        // Returns false because encoder input arrives through its surface, so there is never a
        // buffer to queue.
        return false;
    }

    public boolean needStartTransitionDecoder() {
        // This delegates to the decoder output surface, so it only works after onConfigureDecoder
        // has created it.
        return mDecoderOutputSurface.needStartTransitionDecoder();
    }

    public void startTransitionDecoder() {
        String filePath = mDecoderOutputSurface.getTransitionFile();
        // The transition file and offset are both taken from the decoder output surface at the
        // moment of starting.
        mTransitionOffset = mDecoderOutputSurface.getTransitionOffset();
        mTransitionDataSource = new FilePathDataSource(filePath);

        // transition decoder create surface, bind texture.
        mTransitionOutputSurface = new TransitionDecoderOutput(new TransitionDecoderListener() {
            @Override
            public void onFrameAvailable() {
                // The id is the one read from this same surface just after construction.
                mDecoderOutputSurface.setTransitionTextureId(mTransitionTextureId);
            }
        });

        if (null != mTransitionOutputSurface) {
            mTransitionTextureId = mTransitionOutputSurface.getTexture();
        }

        MediaFormat inputFormat =
                mTransitionDataSource.getTrackFormat(TrackType.VIDEO);

        // A file without a video track fails here with IllegalArgumentException. An IOException
        // from codec creation is rethrown as IllegalStateException.
        if (inputFormat == null) {
            throw new IllegalArgumentException("Input format is null!");
        } else {
            try {
                mTransitionDecoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // The track has to be selected before canReadTrack and readTrack in
            // feedTransitionDecoder can return its samples.
            mTransitionDataSource.selectTrack(TrackType.VIDEO);
            mTransitionDecoder.configure(inputFormat, mTransitionOutputSurface.getSurface(), null, 0);
            mTransitionDecoder.start();
            LOG.v("Transition decoder start: " + System.currentTimeMillis());
            // Both started flags are set only after start succeeds. The surface's flag lets it
            // know that transition frames may arrive.
            mDecoderOutputSurface.setTransitionDecoderStarted(true);
            mTransitionDecoderStarted = true;
            mTransitionDecoderBuffers = new MediaCodecBuffers(mTransitionDecoder);
        }
    }

    @Override
    public boolean getTransitionStarted() {
        return mTransitionDecoderStarted;
    }

    public void stopTransitionDecoder() {
        // This does nothing when no transition decoder exists. Otherwise, stop is called only if
        // start was reached, and release is always called.
        if (null != mTransitionDecoder) {
            if (mTransitionDecoderStarted) {
                mTransitionDecoder.stop();
                mTransitionDecoderStarted = false;
            }

            mTransitionDecoder.release();
            mTransitionDecoder = null;
            mIsExtractorEOS = false;
            mIsDecoderEOS = false;

            if (null != mTransitionOutputSurface) {
                mTransitionOutputSurface.release();
                mTransitionOutputSurface = null;
            }

            LOG.v("Transition decoder stop: " + System.currentTimeMillis());
            mDecoderOutputSurface.setTransitionDecoderStarted(false);
        }
    }

    @Override
    public int feedTransitionDecoder(long timeoutUs, boolean mustWait) {
        // Once the end-of-stream buffer has been queued, later calls return NONE without touching
        // the codec.
        if (mIsExtractorEOS) {
            return DRAIN_STATE_NONE;
        }

        // When the file is drained, or the caller passes mustWait, an empty end-of-stream buffer
        // is queued instead of data. If no input buffer frees up within the timeout, NONE is
        // returned and the flag stays unset, so a later call retries.
        if (mTransitionDataSource.isDrained() || mustWait) {
            int index = mTransitionDecoder.dequeueInputBuffer(timeoutUs);
            if (index < 0) {
                return DRAIN_STATE_NONE;
            }
            mIsExtractorEOS = true;
            mTransitionDecoder.queueInputBuffer(index,
                    0,
                    0,
                    0,
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return DRAIN_STATE_NONE;
        }

        // Feed source data.
        if (!mTransitionDataSource.canReadTrack(TrackType.VIDEO)) {
            return DRAIN_STATE_NONE;
        }

        final int index = mTransitionDecoder.dequeueInputBuffer(timeoutUs);
        if (index < 0) {
            return DRAIN_STATE_NONE;
        }

        // readTrack fills the chunk's byte count, timestamp and key-frame flag, which the next
        // line passes to the codec.
        mDataChunk.buffer = mTransitionDecoderBuffers.getInputBuffer(index);
        mTransitionDataSource.readTrack(mDataChunk);

        mTransitionDecoder.queueInputBuffer(index, 0, mDataChunk.bytes, mDataChunk.timestampUs, mDataChunk.isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        return DRAIN_STATE_CONSUMED;
    }

    // Returns one of the DRAIN_STATE_* values.
    @Override
    public int drainTransitionDecoder(long timeoutUs) {
        // After the end-of-stream buffer has been drained, every call returns NONE.
        if (mIsDecoderEOS) {
            return DRAIN_STATE_NONE;
        }

        int result = mTransitionDecoder.dequeueOutputBuffer(mBufferInfo, timeoutUs);
        switch (result) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return DRAIN_STATE_NONE;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                // The new transition output format is handed to the same base handler used for the
                // main decoder.
                onDecoderOutputFormatChanged(mTransitionDecoder, mTransitionDecoder.getOutputFormat());
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            default:
                // Fall through.
        }

        // End of stream and frame data are tested separately. An end-of-stream buffer marks the
        // decoder done even if it carries no data.
        boolean isEos = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        boolean isFrameToRender = mBufferInfo.size > 0;
        if (isEos) {
            mIsDecoderEOS = true;
        }

        if (isEos || isFrameToRender) {
            onDrainTransitionDecoder(mTransitionDecoder,
                    result,
                    mTransitionDecoderBuffers.getOutputBuffer(result),
                    mBufferInfo.presentationTimeUs,
                    isEos);
        }
        // CONSUMED is returned for any real buffer index, whether or not it was passed on.
        return DRAIN_STATE_CONSUMED;
    }

    private void onDrainTransitionDecoder(MediaCodec decoder,
                                          int bufferIndex,
                                          ByteBuffer bufferData,
                                          long presentationTimeUs,
                                          boolean endOfStream) {
        // The buffer is always released with render set to true, including the end-of-stream one.
        // updateFrame then takes the rendered frame into the transition texture.
        decoder.releaseOutputBuffer(bufferIndex, true /* render */);
        mTransitionOutputSurface.updateFrame();
    }
}
