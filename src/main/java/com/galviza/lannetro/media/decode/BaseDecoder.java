/*
 * Runs one MediaCodec decode of a single track. prepare checks the file, builds the extractor
 * through the subclass hooks, reads the duration, creates and starts the codec, and reports
 * onPrepared. start posts a loop to a private HandlerThread that feeds codec input from the
 * extractor until input end of stream or a stop request, reporting progress along the way. Output
 * is drained on the caller's thread, one buffer per frameAvailable call, and that drain also
 * detects output end of stream. Both sides share the volatile stop flag, so stop or output end of
 * stream ends both the feed loop and the drain.
 */
package com.galviza.lannetro.media.decode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.galviza.lannetro.media.extractor.IExtractor;
import com.galviza.lannetro.media.log.LogHelper;
import com.galviza.lannetro.media.utils.FileUtil;
import com.galviza.lannetro.media.utils.RenderEnum;

import java.nio.ByteBuffer;

public abstract class BaseDecoder implements IDecoder {
    private final String TAG = "BaseDecoder";
    protected MediaCodec mMediaCodec;
    protected IExtractor mExtractor;
    protected ByteBuffer mInputBuffers;
    /**
     * Reused for every dequeueOutputBuffer call, and getCurTimeStamp reads whatever the last
     * dequeue wrote into it.
     */
    private final MediaCodec.BufferInfo mBufferInfo;
    /**
     * Written from the caller's thread by stop, release and output end of stream, and polled by
     * the input loop on the HandlerThread, hence volatile.
     */
    private volatile boolean mIsStopRequested = false;
    /**
     * Set in milliseconds by initParams, and VideoDecoder then overwrites it in seconds.
     */
    protected long mDuration = 0;
    private long mEndPos = 0;
    /**
     * Set only by the input loop once the input end-of-stream flag is queued. It is never reset,
     * so a start after that posts a loop that exits at once.
     */
    private boolean mIsEOS = false;
    private final String mFilePath;
    protected RenderEnum mRender;
    protected int mVideoWidth = 0;
    protected int mVideoHeight = 0;
    protected int mFps = 0;
    protected long mStartPresentationTimeUs = 0;
    protected long mEndPresentationTimeUs = 0;
    /**
     * Goes true on the first dequeued output buffer, which ends the checkFrameAvailable busy wait.
     */
    protected volatile boolean mFrameAvailable = false;
    protected final IDecoderListener mIDecoderListener;
    protected Handler mDequeueInputHandler;

    abstract IExtractor initExtractor(String filePath);

    abstract void initSpecParams(MediaFormat format);

    abstract boolean initRender();

    abstract boolean configCodec(MediaCodec codec, MediaFormat format);

    abstract boolean check();

    public abstract int readBuffer(ByteBuffer byteBuffer);

    public BaseDecoder(IDecoderListener decoderListener, String filePath, RenderEnum render) {
        mIDecoderListener = decoderListener;
        mFilePath = filePath;
        mRender = render;
        mBufferInfo = new MediaCodec.BufferInfo();
        // Each decoder owns one input thread at urgent audio priority. It is started here, before
        // prepare, and only release quits it.
        HandlerThread handlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_URGENT_AUDIO);
        handlerThread.start();
        mDequeueInputHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void start() {
        LogHelper.d(TAG, "start: ");
        // Clearing the flag lets a start after stop resume feeding, as long as input end of stream
        // has not been reached.
        mIsStopRequested = false;
        // The input loop ends after an exception, so onFailed is reported once.
        runOnDequeueInputThread(() -> {
            while (!mIsEOS && !mIsStopRequested) {
                try {
                    mIsEOS = dequeueInputDecoder();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mIDecoderListener != null) {
                        mIDecoderListener.onFailed();
                    }
                    break;
                }
            }
        });
    }

    /**
     * Busy-waits, draining output until the first frame has been produced or decoding stops.
     */
    @Override
    public void checkFrameAvailable() {
        while (!mFrameAvailable && !mIsStopRequested) {
            frameAvailable();
        }
    }

    @Override
    public void stop() {
        LogHelper.d(TAG, "stop: ");
        mIsStopRequested = true;
    }

    /**
     * The input thread is stopped and joined first, then the codec and the extractor are
     * released.
     */
    @Override
    public void release() {
        LogHelper.d(TAG, "release: ");
        mIsStopRequested = true;
        if (null != mDequeueInputHandler) {
            // The thread is captured before the handler reference is dropped, so it can still be
            // joined after its looper quits.
            Thread inputThread = mDequeueInputHandler.getLooper().getThread();
            // The stop flag set above makes a running feed loop return, and quitSafely then ends
            // the looper after the messages already due.
            mDequeueInputHandler.getLooper().quitSafely();
            mDequeueInputHandler.removeCallbacksAndMessages(null);
            mDequeueInputHandler = null;
            // A join from the input thread itself would never return, so it is skipped there.
            // Joining first keeps the codec from being released while the loop may still be
            // queuing input.
            if (inputThread != Thread.currentThread()) {
                try {
                    inputThread.join();
                } catch (InterruptedException e) {
                    // Restores the interrupt status rather than swallowing it, and release then
                    // goes on to free the codec and extractor.
                    Thread.currentThread().interrupt();
                }
            }
        }
        if (null != mMediaCodec) {
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
        }
        if (null != mExtractor) {
            mExtractor.stop();
            mExtractor = null;
        }
    }

    @Override
    public int getWidth() {
        return mVideoWidth;
    }

    @Override
    public int getHeight() {
        return mVideoHeight;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public MediaFormat getMediaFormat() {
        return mExtractor.getFormat();
    }

    @Override
    public int getTrack() {
        return mExtractor.getTrack();
    }

    @Override
    public boolean prepare() {
        LogHelper.d(TAG, "prepare");
        // Each failed step reports onFailed once and returns false, and later steps don't run. The
        // order matters: initCodec reads the MIME type from the extractor's format, and initRender
        // relies on values set by initSpecParams.
        if (mFilePath.isEmpty() || !FileUtil.isFileExists(mFilePath)) {
            LogHelper.d(TAG, "prepare: file not exist : " + mFilePath);
            onFailed();
            return false;
        }

        if (!check()) {
            LogHelper.d(TAG, "prepare: check fail");
            onFailed();
            return false;
        }

        mExtractor = initExtractor(mFilePath);
        if (mExtractor == null || mExtractor.getFormat() == null) {
            LogHelper.d(TAG, "prepare: check mExtractor fail");
            onFailed();
            return false;
        }

        if (!initParams()) {
            LogHelper.d(TAG, "prepare: initParams fail");
            onFailed();
            return false;
        }

        if (!initCodec()) {
            LogHelper.d(TAG, "prepare: initCodec fail");
            onFailed();
            return false;
        }

        if (!initRender()) {
            LogHelper.d(TAG, "prepare: initRender fail");
            onFailed();
            return false;
        }

        if (mIDecoderListener != null) {
            // For audio, width, height and fps are still 0 here, since only VideoDecoder sets
            // them.
            mIDecoderListener.onPrepared(mRender, new DecodeInfo(mDuration, mVideoWidth, mVideoHeight, mFps));
        }
        return true;
    }

    @Override
    public void frameAvailable() {
        // Returns without touching the codec once a stop is requested or output end of stream has
        // been seen.
        if (mIsStopRequested) {
            LogHelper.d(TAG, "decode EOS");
            return;
        }
        int idx = dequeueOutputDecoder();
        // Negative results here are the try-again, buffers-changed and format-changed codes, which
        // are skipped. Any other negative value has already thrown in dequeueOutputDecoder.
        if (idx >= 0) {
            mFrameAvailable = true;
            LogHelper.d(TAG, "surface decoder given buffer " + idx + " (size=" + mBufferInfo.size + ")");
            // Only positive timestamps are kept, so an end-of-stream buffer carrying 0 leaves the
            // last real frame time for onFinished.
            if (mBufferInfo.presentationTimeUs > 0) {
                mEndPresentationTimeUs = mBufferInfo.presentationTimeUs;
            }
            // check if decode finished
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                LogHelper.d(TAG, "output EOS");
                mIsStopRequested = true;
                if (mIDecoderListener != null) {
                    mIDecoderListener.onFinished(mRender, mEndPresentationTimeUs);
                }
            }
            // render the decoded frame to the output surface
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // This overload takes a render time in nanoseconds, so the microsecond timestamp
                // is scaled by 1000; for example, 40000 us becomes 40000000 ns.
                mMediaCodec.releaseOutputBuffer(idx, mBufferInfo.presentationTimeUs * 1000);
            } else {
                // Before Lollipop, an empty buffer such as a bare end-of-stream one is released
                // without rendering.
                boolean doRender = (mBufferInfo.size != 0);
                mMediaCodec.releaseOutputBuffer(idx, doRender);
            }
        }
    }

    public long getCurTimeStamp() {
        // Converts the last output timestamp from microseconds to milliseconds, so 1500000 becomes
        // 1500.
        return mBufferInfo.presentationTimeUs / 1000;
    }

    public long getCurrentTimestamp() {
        return mExtractor.getCurrentTimestamp();
    }

    public long getSampleFlag() {
        return mExtractor.getSampleFlag();
    }

    private boolean initParams() {
        boolean ret;
        try {
            MediaFormat format = mExtractor.getFormat();
            // KEY_DURATION is in microseconds. Any exception here, including one from a subclass
            // initSpecParams, makes initParams return false and prepare fail.
            mDuration = format.getLong(MediaFormat.KEY_DURATION) / 1000;
            // mEndPos defaults to the full duration when no end position has been set.
            if (mEndPos == 0L) {
                mEndPos = mDuration;
            }
            initSpecParams(format);
            ret = true;
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    private boolean initCodec() {
        // Exceptions from creating, configuring or starting the codec are all caught below and
        // turned into a false return.
        try {
            String decodeType = mExtractor.getFormat().getString(MediaFormat.KEY_MIME);
            LogHelper.d(TAG, "initCodec codec type: " + decodeType);
            mMediaCodec = MediaCodec.createDecoderByType(decodeType);
            if (!configCodec(mMediaCodec, mExtractor.getFormat())) {
                LogHelper.d(TAG, "initCodec configCodec: ");
                return false;
            }
            mMediaCodec.start();
            return true;
        } catch (Exception e) {
            LogHelper.d(TAG, "initCodec exception: " + e.getMessage());
        }
        return false;
    }

    private boolean dequeueInputDecoder() {
        // Waits at most 1000 microseconds for a free input buffer. If none comes back, the method
        // returns false and the loop simply tries again.
        int inputIndex = mMediaCodec.dequeueInputBuffer(1000);
        if (inputIndex >= 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mInputBuffers = mMediaCodec.getInputBuffer(inputIndex);
            } else {
                mInputBuffers = mMediaCodec.getInputBuffers()[inputIndex];
            }
            ByteBuffer buffer = mInputBuffers;
            int sampleSize = mExtractor.readBuffer(buffer);
            LogHelper.d(TAG, "pushBufferToDecoder sampleSize: " + sampleSize);
            // A negative size from the extractor means no more samples. An empty buffer flagged
            // end of stream is queued, and returning true stops the feed loop.
            if (sampleSize < 0) {
                mMediaCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                LogHelper.d(TAG, "sent input EOS");
                return true;
            } else {
                long pts = mExtractor.getCurrentTimestamp();
                mMediaCodec.queueInputBuffer(inputIndex, 0, sampleSize, pts, 0);
                // The first queued timestamp becomes the origin for progress.
                if (mStartPresentationTimeUs == 0) {
                    mStartPresentationTimeUs = pts;
                }
                if (mIDecoderListener != null) {
                    // Treats mDuration as seconds. For a 10 s video whose current sample is
                    // 5000000 us past the first, 100 * 5000000 / (1000000 * 10) gives 50.
                    int progress = (int) (100.0F * (pts - mStartPresentationTimeUs) / (1000000L * mDuration));
                    mIDecoderListener.onProgress(mRender, progress);
                    LogHelper.d(TAG, "decode progress: " + progress);
                }
            }
        }
        return false;
    }

    private int dequeueOutputDecoder() {
        int outputIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 1000);
        // Only real buffer indexes and the three informational codes are returned. Any other
        // negative value reports onFailed and throws out of frameAvailable.
        if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            LogHelper.d(TAG, "no output from decoder available");
        } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            LogHelper.d(TAG, "decoder output buffers changed");
        } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat newFormat = mMediaCodec.getOutputFormat();
            LogHelper.d(TAG, "decoder output format changed: " + newFormat);
        } else if (outputIndex < 0) {
            onFailed();
            throw new RuntimeException("unexpected result from decoder.dequeueOutputBuffer: " + outputIndex);
        }
        return outputIndex;
    }

    protected void onFailed() {
        if (mIDecoderListener != null) {
            mIDecoderListener.onFailed();
        }
    }

    /**
     * Posts are dropped silently once release has cleared the handler.
     */
    protected void runOnDequeueInputThread(Runnable runnable) {
        if (null != mDequeueInputHandler) {
            mDequeueInputHandler.post(runnable);
        }
    }

}
