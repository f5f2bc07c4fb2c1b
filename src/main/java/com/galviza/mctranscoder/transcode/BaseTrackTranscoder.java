/*
 * Pumps one track through a decoder and an encoder without blocking, with every codec call using a
 * zero timeout. setUp selects the track and starts the encoder before the decoder. Each transcode
 * call works back to front: it drains the encoder into the sink, drains the decoder into the
 * subclass, lets the subclass feed the encoder, and finally feeds source samples to the decoder.
 * It reports whether anything moved. End of stream passes from the source, through the decoder, to
 * the encoder, and the track counts as finished only once the encoder's end-of-stream buffer has
 * been seen.
 */
package com.galviza.mctranscoder.transcode;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.galviza.mctranscoder.engine.TrackStatus;
import com.galviza.mctranscoder.engine.TrackType;
import com.galviza.mctranscoder.internal.MediaCodecBuffers;
import com.galviza.mctranscoder.sink.DataSink;
import com.galviza.mctranscoder.source.DataSource;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A TrackTranscoder with a MediaCodec decoder and a MediaCodec encoder. Subclasses configure the
 * codecs and move the decoded frames to the encoder; this class feeds the decoder from the
 * DataSource and writes the encoder output to the DataSink.
 *
 * The transition hooks do nothing here; the video transcoder runs a second decoder for the clip
 * that a transition blends in.
 */
public abstract class BaseTrackTranscoder implements TrackTranscoder {

    /**
     * Stage results. NONE means nothing moved, SHOULD_RETRY_IMMEDIATELY means a format, buffer or
     * config event was handled and output may already wait, and CONSUMED means one buffer was
     * moved.
     */
    private static final int DRAIN_STATE_NONE = 0;
    private static final int DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY = 1;
    private static final int DRAIN_STATE_CONSUMED = 2;

    private final DataSource mDataSource;
    /**
     * Reused for every decoder input sample. Its buffer is swapped for the codec's input buffer
     * before each read.
     */
    private final DataSource.Chunk mDataChunk;
    private final DataSink mDataSink;
    private final TrackType mTrackType;

    /**
     * Shared by decoder and encoder draining. Each dequeue overwrites it, so its values hold only
     * until the next dequeue.
     */
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private MediaCodec mDecoder;
    private MediaCodec mEncoder;
    private MediaCodecBuffers mDecoderBuffers;
    private MediaCodecBuffers mEncoderBuffers;
    private boolean mDecoderStarted;
    private boolean mEncoderStarted;
    /**
     * First encoder output format. It is set once, and encoder data arriving before it throws.
     */
    private MediaFormat mActualOutputFormat;

    /**
     * End-of-stream flags along the chain: the source's end queued to the decoder, the decoder's
     * end seen, and the encoder's end seen.
     */
    private boolean mIsDecoderEOS;
    private boolean mIsEncoderEOS;
    private boolean mIsExtractorEOS;

    /** Added to every output timestamp (position of this source on the output timeline). */
    private long mOutputOffsetUs;
    /**
     * Updated only for samples that carry data and are written.
     */
    private long mLastOutputUs;

    protected BaseTrackTranscoder(DataSource dataSource, DataSink dataSink, TrackType trackType) {
        mDataSource = dataSource;
        mDataSink = dataSink;
        mTrackType = trackType;
        mDataChunk = new DataSource.Chunk();
    }

    /**
     * Applies to encoder samples drained after the call. Example: an offset of 4,000,000 turns
     * encoder time 500,000 into 4,500,000.
     */
    public void setOutputOffsetUs(long offsetUs) {
        mOutputOffsetUs = offsetUs;
    }

    /** Output time of the last written sample, offset included. */
    public long getLastOutputUs() {
        return mLastOutputUs;
    }

    @Override
    public final void setUp(MediaFormat desiredOutputFormat) {
        // Selected first, so the source starts offering this track's samples. A source's selection
        // hook may also seek here.
        mDataSource.selectTrack(mTrackType);
        try {
            mEncoder = MediaCodec.createEncoderByType(desiredOutputFormat.getString(MediaFormat.KEY_MIME));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The encoder is configured and started before the decoder exists. Both steps are
        // overridable hooks.
        onConfigureEncoder(desiredOutputFormat, mEncoder);
        onStartEncoder(desiredOutputFormat, mEncoder);

        MediaFormat inputFormat = mDataSource.getTrackFormat(mTrackType);
        if (inputFormat == null) {
            // A source without this track type fails here, and the encoder, already started, is
            // freed only by release().
            throw new IllegalArgumentException("Input format is null!");
        }
        try {
            mDecoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        onConfigureDecoder(inputFormat, mDecoder);
        onStartDecoder(inputFormat, mDecoder);
        // Runs once, after both codecs have started, and receives both formats.
        onCodecsStarted(inputFormat, desiredOutputFormat, mDecoder, mEncoder);
    }

    protected void onConfigureEncoder(MediaFormat format, MediaCodec encoder) {
        // The default passes no surface and no crypto, only the encode flag.
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    protected void onStartEncoder(MediaFormat format, MediaCodec encoder) {
        encoder.start();
        // These flags tell release() which codecs must be stopped before they are freed.
        mEncoderStarted = true;
        mEncoderBuffers = new MediaCodecBuffers(encoder);
    }

    protected abstract void onConfigureDecoder(MediaFormat format, MediaCodec decoder);

    protected void onStartDecoder(MediaFormat format, MediaCodec decoder) {
        decoder.start();
        mDecoderStarted = true;
        mDecoderBuffers = new MediaCodecBuffers(decoder);
    }

    protected void onCodecsStarted(MediaFormat inputFormat, MediaFormat outputFormat,
                                   MediaCodec decoder, MediaCodec encoder) {
    }

    @Override
    public final boolean isFinished() {
        // Only the encoder's end of stream ends the track. An ended source or decoder alone does
        // not.
        return mIsEncoderEOS;
    }

    @Override
    public void release() {
        if (mDecoder != null) {
            // Only started codecs are stopped. Each field is then nulled, so a repeat call skips
            // it.
            if (mDecoderStarted) {
                mDecoder.stop();
                mDecoderStarted = false;
            }
            mDecoder.release();
            mDecoder = null;
        }
        if (mEncoder != null) {
            if (mEncoderStarted) {
                mEncoder.stop();
                mEncoderStarted = false;
            }
            mEncoder.release();
            mEncoder = null;
        }
        // Unselects the track on the source, so its samples stop being offered.
        mDataSource.releaseTrack(mTrackType);
    }

    @Override
    public final boolean transcode(boolean forceInputEos) throws InterruptedException {
        boolean busy = false;
        int status;
        // The transition decoder is started or stopped when the need changes. With the base hooks,
        // both conditions are false.
        if (needStartTransitionDecoder() && !getTransitionStarted()) {
            startTransitionDecoder();
        } else if (!needStartTransitionDecoder() && getTransitionStarted()) {
            stopTransitionDecoder();
        }
        if (getTransitionStarted()) {
            // The transition chain is pumped drain-first, before the main stages.
            while (drainTransitionDecoder(0) != DRAIN_STATE_NONE) {
                busy = true;
            }
            while (feedTransitionDecoder(0, false) != DRAIN_STATE_NONE) {
                busy = true;
            }
        }
        // Encoder output is emptied first, which frees encoder buffers before new frames are fed
        // in.
        while (drainEncoder(0) != DRAIN_STATE_NONE) {
            busy = true;
        }
        // Retried only after a format or buffer change. A real buffer returns CONSUMED, which ends
        // the loop, so at most one decoded buffer is handed on per call before the encoder is fed.
        do {
            status = drainDecoder(0);
            if (status != DRAIN_STATE_NONE) {
                busy = true;
            }
        } while (status == DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY);
        // Repeats while the subclass reports progress.
        while (feedEncoder(0)) {
            busy = true;
        }
        // Source samples go in last, as many as there are free decoder input buffers.
        while (feedDecoder(0, forceInputEos) != DRAIN_STATE_NONE) {
            busy = true;
        }
        // False means no stage moved anything in this call.
        return busy;
    }

    /**
     * Does nothing by default, so decoder format changes are ignored unless a subclass handles
     * them.
     */
    protected void onDecoderOutputFormatChanged(MediaCodec decoder, MediaFormat format) {
    }

    protected void onEncoderOutputFormatChanged(MediaCodec encoder, MediaFormat format) {
        if (mActualOutputFormat != null) {
            // The first format has already gone to the sink, and the sink keeps the first format
            // it gets, so a second change is an error.
            throw new RuntimeException("Audio output format changed twice.");
        }
        mActualOutputFormat = format;
        // The sink may start its muxer here, and write the samples it held back.
        mDataSink.setTrackFormat(mTrackType, mActualOutputFormat);
    }

    private int feedDecoder(long timeoutUs, boolean forceInputEos) {
        // Once end of stream has been queued, nothing more is fed.
        if (mIsExtractorEOS) {
            return DRAIN_STATE_NONE;
        }
        // On a drained source, or when the caller forces an end, an empty buffer flagged
        // END_OF_STREAM is queued. With no free input buffer, the next call tries again.
        if (mDataSource.isDrained() || forceInputEos) {
            int result = mDecoder.dequeueInputBuffer(timeoutUs);
            if (result < 0) {
                return DRAIN_STATE_NONE;
            }
            mIsExtractorEOS = true;
            mDecoder.queueInputBuffer(result, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return DRAIN_STATE_NONE;
        }
        // The next sample belongs to another track, so it is left for that track's reader and this
        // call feeds nothing.
        if (!mDataSource.canReadTrack(mTrackType)) {
            return DRAIN_STATE_NONE;
        }
        // A buffer is dequeued only once the sample is known to be this track's, so no input
        // buffer is held idle.
        int result = mDecoder.dequeueInputBuffer(timeoutUs);
        if (result < 0) {
            return DRAIN_STATE_NONE;
        }
        // The sample is read straight into the cleared codec buffer at offset 0, which matches the
        // 0 offset queued below.
        mDataChunk.buffer = mDecoderBuffers.getInputBuffer(result);
        mDataSource.readTrack(mDataChunk);
        // The source's sync flag becomes the codec's key-frame flag.
        mDecoder.queueInputBuffer(result, 0, mDataChunk.bytes, mDataChunk.timestampUs,
                mDataChunk.isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        return DRAIN_STATE_CONSUMED;
    }

    private boolean feedEncoder(long timeoutUs) {
        return onFeedEncoder(mEncoder, mEncoderBuffers, timeoutUs);
    }

    private int drainDecoder(long timeoutUs) throws InterruptedException {
        // Once the end-of-stream buffer has been handed on, no more dequeues happen.
        if (mIsDecoderEOS) {
            return DRAIN_STATE_NONE;
        }
        int result = mDecoder.dequeueOutputBuffer(mBufferInfo, timeoutUs);
        switch (result) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return DRAIN_STATE_NONE;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                // The subclass receives the new decoded format, and the retry picks up any frame
                // that is already waiting.
                onDecoderOutputFormatChanged(mDecoder, mDecoder.getOutputFormat());
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                // Buffers are fetched by index, so this notice needs only a retry.
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            default:
                break;
        }
        boolean isEos = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        boolean hasSize = mBufferInfo.size > 0;
        if (isEos) {
            mIsDecoderEOS = true;
        }
        if (isEos || hasSize) {
            // The base never releases the buffer in this branch, so the subclass owns the buffer
            // at this index.
            onDrainDecoder(mDecoder, result, mDecoderBuffers.getOutputBuffer(result),
                    mBufferInfo.presentationTimeUs, isEos);
        } else {
            // An empty buffer without the end flag carries nothing, so it goes back to the decoder
            // here.
            mDecoder.releaseOutputBuffer(result, false);
        }
        return DRAIN_STATE_CONSUMED;
    }

    private int drainEncoder(long timeoutUs) {
        if (mIsEncoderEOS) {
            return DRAIN_STATE_NONE;
        }
        int result = mEncoder.dequeueOutputBuffer(mBufferInfo, timeoutUs);
        switch (result) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return DRAIN_STATE_NONE;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                onEncoderOutputFormatChanged(mEncoder, mEncoder.getOutputFormat());
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                mEncoderBuffers.onOutputBuffersChanged();
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            default:
                break;
        }
        if (mActualOutputFormat == null) {
            // Every real encoder buffer must come after the format event, because the sink needs
            // the format first.
            throw new RuntimeException("Could not determine actual output format.");
        }
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mIsEncoderEOS = true;
            // The end-of-stream info is zeroed to size 0, offset 0 and time 0, so the size check
            // below skips writing it, and only the flags remain.
            mBufferInfo.set(0, 0, 0, mBufferInfo.flags);
        }
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // The muxer takes the codec config from the output format.
            mEncoder.releaseOutputBuffer(result, false);
            return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }
        if (mBufferInfo.size > 0) {
            // Moves from source time onto the output timeline. Example: with an offset of
            // 3,000,000, encoder time 40,000 is written at 3,040,000.
            mBufferInfo.presentationTimeUs += mOutputOffsetUs;
            mLastOutputUs = mBufferInfo.presentationTimeUs;
            // The codec's buffer and the shared info are both reused once this returns, so a sink
            // that keeps a sample must copy it.
            mDataSink.writeTrack(mTrackType, mEncoderBuffers.getOutputBuffer(result), mBufferInfo);
        }
        // Every buffer that is not config is returned here, whether written or not, so the encoder
        // can reuse it.
        mEncoder.releaseOutputBuffer(result, false);
        return DRAIN_STATE_CONSUMED;
    }

    /**
     * Receives each decoder buffer that has data or the end flag, by index, with its bytes and
     * time, and must release it.
     */
    protected abstract void onDrainDecoder(MediaCodec decoder, int bufferIndex, ByteBuffer bufferData,
                                           long presentationTimeUs, boolean endOfStream)
            throws InterruptedException;

    /**
     * Should return true while it makes progress, since transcode calls it until it returns false.
     */
    protected abstract boolean onFeedEncoder(MediaCodec encoder, MediaCodecBuffers encoderBuffers,
                                             long timeoutUs);

    /** True when a transition clip has to be decoded next to this one. */
    public boolean needStartTransitionDecoder() {
        // The base never needs a transition, so the transition stages never run.
        return false;
    }

    public void startTransitionDecoder() {
    }

    public void stopTransitionDecoder() {
    }

    public boolean getTransitionStarted() {
        // Returning false makes transcode skip the transition stages.
        return false;
    }

    public int feedTransitionDecoder(long timeoutUs, boolean mustWait) {
        // These use the same codes as the main stages, and NONE ends transcode's loop at once.
        return DRAIN_STATE_NONE;
    }

    public int drainTransitionDecoder(long timeoutUs) {
        return DRAIN_STATE_NONE;
    }

    /** Tells the sink what happens to this track (called by the engine). */
    public void setTrackStatus(TrackStatus status) {
        // Should come before the encoder's format reaches the sink, since the sink decides at that
        // point which tracks to wait for.
        mDataSink.setTrackStatus(mTrackType, status);
    }
}
