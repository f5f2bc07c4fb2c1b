/*
 * Wraps a MediaCodec decoder that feeds samples from an IExtractor on its own input thread and
 * drains output on the caller's thread. prepare() must run first: it checks the file, builds the
 * extractor, reads the duration, and creates and starts the codec, reporting each failed step
 * through onFailed with its own negative code. start() then posts a loop that queues input buffers
 * until end of stream or stop, while each frameAvailable() call blocks until one output buffer is
 * released. The volatile stop flag is shared by both threads and is also raised on output end of
 * stream. release() tears down the codec, the extractor and the thread.
 */
package com.galviza.lannetro.mv.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.galviza.lannetro.mv.extractor.IExtractor;
import com.galviza.lannetro.media.log.LogHelper;
import com.galviza.lannetro.media.utils.FileUtil;

import java.nio.ByteBuffer;

public abstract class MvBaseDecoder implements IDecoder {
    private final String TAG = MvBaseDecoder.class.getSimpleName();

    private final String mFilePath;
    private final MediaCodec.BufferInfo mBufferInfo;
    /**
     * Written by stop(), release(), the input loop on error and frameAvailable() on output EOS,
     * and read from both threads, hence volatile.
     */
    private volatile boolean mIsStopRequested = false;

    protected MediaCodec mMediaCodec = null;
    protected IExtractor mExtractor = null;
    protected ByteBuffer mInputBuffers = null;
    protected long mDuration = 0;
    /**
     * End position, set only in initParams, where it defaults to the duration computed there.
     */
    private long mEndPos = 0;
    /**
     * Set only on the input thread once the end-of-stream input buffer is queued.
     */
    private boolean mIsEOS = false;

    protected int mVideoWidth = 0;
    protected int mVideoHeight = 0;
    protected int mFps = 0;

    protected Handler mInputHandler;
    protected OnDecodeListener mOnDecodeListener;

    public MvBaseDecoder(String mFilePath, OnDecodeListener listener) {
        this.mFilePath = mFilePath;
        this.mOnDecodeListener = listener;
        mBufferInfo = new MediaCodec.BufferInfo();

        // Each decoder owns one looper thread for input, started here so runOnInputThread can post
        // at once; release() quits it.
        HandlerThread inputThread = new HandlerThread(TAG, android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        inputThread.start();
        this.mInputHandler = new Handler(inputThread.getLooper());
    }

    @Override
    public void start() {
        LogHelper.d(TAG, "start: ");
        // Clearing the flag lets a start() after stop() post a fresh input loop.
        mIsStopRequested = false;
        runOnInputThread(() -> {
            // The whole input side runs as one posted loop that feeds samples until input EOS,
            // stop() or an input error. A later start() after EOS does nothing, because mIsEOS is
            // never reset.
            while (!mIsEOS && !mIsStopRequested) {
                try {
                    mIsEOS = dequeueInputDecoder();
                } catch (Exception e) {
                    e.printStackTrace();
                    // An input failure also ends output, because frameAvailable() then returns
                    // true at once.
                    mIsStopRequested = true;
                    break;
                }
            }
        });
    }

    @Override
    public void stop() {
        LogHelper.d(TAG, "stop: ");
        mIsStopRequested = true;
    }

    @Override
    public void release() {
        LogHelper.d(TAG, "release: ");
        // Raising the flag first makes the input loop and any frameAvailable() wait exit at their
        // next check.
        mIsStopRequested = true;
        if (mMediaCodec != null) {
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
        }
        if (mExtractor != null) {
            mExtractor.stop();
            mExtractor = null;
        }
        if (mInputHandler != null) {
            // Pending posted loops are dropped before the looper quits, so none of them starts
            // after release.
            mInputHandler.removeCallbacksAndMessages(null);
            mInputHandler.getLooper().quitSafely();
            mInputHandler = null;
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
        // Needs prepare() to have built the extractor; before that mExtractor is null and this
        // throws NullPointerException.
        return mExtractor.getFormat();
    }

    @Override
    public int getTrack() {
        return mExtractor.getTrack();
    }

    /* @region: initialize start */
    @Override
    public boolean prepare() {
        LogHelper.d(TAG, "prepare");
        // Failure codes run -3, -7, -8, -9, -10 and -11 in step order, so the listener can tell
        // which step failed.
        if (mFilePath.isEmpty() || !FileUtil.isFileExists(mFilePath)) {
            LogHelper.d(TAG, "prepare: file not exist : " + mFilePath);
            onFailed(-3);
            return false;
        }

        if (!check()) {
            LogHelper.d(TAG, "prepare: check fail");
            onFailed(-7);
            return false;
        }

        mExtractor = initExtractor(mFilePath);

        if (mExtractor == null || mExtractor.getFormat() == null) {
            LogHelper.d(TAG, "prepare: check mExtractor fail");
            onFailed(-8);
            return false;
        }

        // The duration has to be read before the codec is set up, and both steps need the
        // extractor's format.
        if (!initParams()) {
            LogHelper.d(TAG, "prepare: initParams fail");
            onFailed(-9);
            return false;
        }

        if (!initCodec()) {
            LogHelper.d(TAG, "prepare: initCodec fail");
            onFailed(-10);
            return false;
        }

        if (!initRender()) {
            LogHelper.d(TAG, "prepare: initRender fail");
            onFailed(-11);
            return false;
        }

        return true;
    }

    @Override
    public boolean frameAvailable() {
        // Returns true when decoding is over, either stopped or at output end of stream, and false
        // when one frame was just released.
        if (mIsStopRequested) {
            LogHelper.d(TAG, "decode EOS");
            return mIsStopRequested;
        }

        // Despite its name, outputDone being true keeps the loop going; it turns false after the
        // first real buffer, so each call handles at most one buffer.
        boolean outputDone = true;
        boolean doRender = false;
        // This blocks in 1 ms polls until one real output buffer arrives or a stop is requested.
        // Status codes such as format changed are negative and just retry.
        while (outputDone && !mIsStopRequested) {
            int decoderStatus = dequeueOutputDecoder();
            if (decoderStatus < 0) {
                continue;
            }

            LogHelper.d(TAG, "surface decoder given buffer " + decoderStatus
                    + " (size = " + mBufferInfo.size + ")");
            // An empty buffer, such as the final EOS one, is released without rendering.
            doRender = (mBufferInfo.size != 0);
            outputDone = false;

            mMediaCodec.releaseOutputBuffer(decoderStatus, doRender);
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                LogHelper.d(TAG, "output EOS");
                mIsStopRequested = true;
            }
        }

        return mIsStopRequested;
    }

    private boolean initParams() {
        try {
            MediaFormat format = mExtractor.getFormat();
            // KEY_DURATION is in microseconds, so 5,000,000 becomes 5000 ms here; a missing key
            // throws and prepare() fails with -9.
            mDuration = format.getLong(MediaFormat.KEY_DURATION) / 1000;
            if (mEndPos == 0) {
                mEndPos = mDuration;
            }
            initSpecParams(format);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean initCodec() {
        try {
            String codecType = mExtractor.getFormat().getString(MediaFormat.KEY_MIME);
            LogHelper.d(TAG, "initCodec codec type: " + codecType);
            // The decoder is chosen by the track's MIME type, and an unsupported type throws,
            // which makes this return false.
            mMediaCodec = MediaCodec.createDecoderByType(codecType);
            boolean isConfigured = configCodec(mMediaCodec, mExtractor.getFormat());
            if (!isConfigured) {
                LogHelper.d(TAG, "initCodec configCodec: ");
                return false;
            }
            // Starting inside prepare() means buffers can be dequeued as soon as start() posts the
            // input loop.
            mMediaCodec.start();
            return true;
        } catch (Exception e) {
            LogHelper.d(TAG, "initCodec exception: " + e.getMessage());
            return false;
        }
    }
    /* @endRegion: initialize end */


    /* @region: decode start */
    private boolean dequeueInputDecoder() {
        // Waits up to 1000 µs for a free input buffer; if none is free, it returns false and the
        // loop tries again.
        int inputIndex = mMediaCodec.dequeueInputBuffer(1000);
        if (inputIndex >= 0) {
            // API 21 and later fetch the buffer by index, while older releases index into the
            // buffer array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mInputBuffers = mMediaCodec.getInputBuffer(inputIndex);
            } else {
                mInputBuffers = mMediaCodec.getInputBuffers()[inputIndex];
            }

            ByteBuffer inputBuffer = mInputBuffers;
            int inputSize = mExtractor.readBuffer(inputBuffer);
            // A negative read marks end of input: an empty buffer flagged END_OF_STREAM is queued,
            // and true ends the input loop.
            if (inputSize < 0) {
                mMediaCodec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                LogHelper.d(TAG, "sent input EOS");
                return true;
            }

            long pts = mExtractor.getCurrentTimestamp();
            mMediaCodec.queueInputBuffer(inputIndex, 0, inputSize, pts, 0);
        }
        return false;
    }

    private int dequeueOutputDecoder() {
        int decoderStatus = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 1000);
        if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
            LogHelper.d(TAG, "no output from decoder available");
        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            LogHelper.d(TAG, "decoder output buffers changed");
        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat newFormat = mMediaCodec.getOutputFormat();
            LogHelper.d(TAG, "decoder output format changed: " + newFormat);
        } else if (decoderStatus < 0) {
            onFailed(-12);
            throw new RuntimeException(
                    "unexpected result from decoder.dequeueOutputBuffer: " + decoderStatus);
        }

        // Informational statuses come back negative so frameAvailable() retries; non-negative
        // values are output buffer indices, with mBufferInfo filled in.
        return decoderStatus;
    }
    /* @endRegion: decode end */


    /* @region: some callback and abstract methods start */
    protected void onFailed(int errorCode) {
        if (mOnDecodeListener != null) {
            mOnDecodeListener.onFailed(errorCode);
        }
    }

    /**
     * Subclass precondition, run before the extractor exists; false fails prepare() with -7.
     */
    abstract boolean check();

    abstract IExtractor initExtractor(String path);

    abstract void initSpecParams(MediaFormat format);

    abstract boolean initRender();

    /**
     * Must configure but not start the codec, because initCodec starts it after a true result.
     */
    abstract boolean configCodec(MediaCodec codec, MediaFormat format);

    protected void runOnInputThread(Runnable runnable) {
        // Once release() has nulled the handler, posts are dropped silently.
        if (mInputHandler != null) {
            mInputHandler.post(runnable);
        }
    }
    /* @endRegion: some callback and abstract methods end */
}
