/*
 * Drives a MediaCodec with two worker threads. init creates the codec through the subclass and
 * moves the extractor to the music start time; start then obtains an input and an output handler,
 * and startForResume loops on the input thread, feeding extractor samples into the codec until
 * stopped. Output is pulled one buffer per call by frameAvailable or initOutput, which paces each
 * frame against the wall clock, hands it to the callback and renders it. Pause, seek, end and loop
 * flags are shared between the threads under mPauseAsyn, whose wait/notifyAll also parks the input
 * loop while paused or after end of stream. Seeking drops frames earlier than the target, and
 * seek2 blocks its caller until the output side reaches that target.
 */
package com.galviza.lannetro.duet.decode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Process;

import com.galviza.lannetro.duet.extractor.MediaExtractorWrapper;
import com.galviza.lannetro.duet.muxer.OnProcess;
import com.galviza.lannetro.duet.utils.DurationUtils;
import com.galviza.lannetro.duet.utils.HandlerManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 解码基础类
 *
 */
public abstract class MediaBaseDecode implements IDecode {

    /**
     * 创建MediaCodec对象
     */
    public abstract MediaCodec createMediaCodec();

    /**
     * Microseconds that each dequeueInputBuffer and dequeueOutputBuffer call waits, so one step
     * returns after at most 10 ms when no buffer is ready.
     */
    public static final long TIMEOUT_US = 10000;

    private MediaExtractorWrapper mExtractor;//提取器
    public HandlerManager.HandlerProxy mOutHandler;//输出线程

    private MediaCodec mMediaCodec;//解码器

    private HandlerManager.HandlerProxy mInputHandler;//输入线程

    private boolean mIsStart;//开始标志
    /**
     * When set, the end of a seek only marks the seek done and skips onSeekStop's pause-list
     * adjustment; the flag is cleared on that frame.
     */
    private boolean mIsResumeForStart;

    private long mStartTime;
    private long mPauseTime;
    private long mInvalidTime;
    private long mInitTime;
    private long mCurTime;
    private long mEndTime;

    private boolean mIsSeek;//是否正在seek
    /**
     * Set when a seek finishes; the next time the output side meets a pause or end it notifies
     * mSeekAsyn instead of recording a pause time.
     */
    private boolean mIsSeekDone;//seek是否完成
    private boolean mIsEnd;//是否结束
    private long mSeekTime;//seek到的时间
    private boolean mIsPause;//暂停标志
    /**
     * Set true on start, resume and seek; the first non-empty output frame clears it after running
     * the start-time and init logic.
     */
    private boolean mFirstFrame;//首帧
    private boolean mIsloop;//循环播放
    private boolean mIsSkipFrame;
    /**
     * Set once by the first non-empty output frame; initOutput loops until it is true.
     */
    private boolean mIsInit;
    private long mMusicStartTime;//音乐开始时间
    private long mMusicEndTime;//音乐结束时间
    private int mTps;//帧间间隔
    /**
     * Divisor for the progress percent, read from the extractor while mStartPresentationTimeUs is
     * 0.
     */
    private long mDuration;
    private OnProcess mOnProcess;
    private long mStartPresentationTimeUs;

    private int colorFormat;
    private int videoWidth;
    private int videoHeight;
    private long duration;

    private IDecodeCallback decodeCallback;

    /**
     * The extractor must be given here or through setMExtractor before init, because init's reset
     * seeks it.
     */
    public MediaBaseDecode(MediaExtractorWrapper mExtractor) {
        this.mExtractor = mExtractor;
    }

    public final MediaExtractorWrapper getMExtractor() {
        return mExtractor;
    }

    public final void setMExtractor(MediaExtractorWrapper mExtractor) {
        this.mExtractor = mExtractor;
    }

    @Override
    public IDecodeCallback getDecodeCallback() {
        return decodeCallback;
    }

    @Override
    public void setDecodeCallback(IDecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    @Override
    public int getColorFormat() {
        return colorFormat;
    }

    @Override
    public void setColorFormat(int colorFormat) {
        this.colorFormat = colorFormat;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public final HandlerManager.HandlerProxy getMOutHandler() {
        return mOutHandler;
    }

    public final void setMOutHandler(HandlerManager.HandlerProxy mOutHandler) {
        this.mOutHandler = mOutHandler;
    }

    protected boolean getMFirstFrame() {
        return mFirstFrame;
    }

    protected void setMFirstFrame(boolean first) {
        this.mFirstFrame = first;
    }

    protected final long getMSeekTime() {
        return mSeekTime;
    }

    protected final void setMSeekTime(long mSeekTime) {
        this.mSeekTime = mSeekTime;
    }

    protected final MediaCodec getMMediaCodec() {
        return mMediaCodec;
    }

    protected final void setMMediaCodec(MediaCodec mMediaCodec) {
        this.mMediaCodec = mMediaCodec;
    }

    protected final boolean getMIsStart() {
        return mIsStart;
    }

    protected final void setMIsStart(boolean mIsStart) {
        this.mIsStart = mIsStart;
    }

    protected final Object getMStartAsyn() {
        return mStartAsyn;
    }

    protected final boolean getMIsResumeForStart() {
        return mIsResumeForStart;
    }

    protected final void setMIsResumeForStart(boolean mIsResumeForStart) {
        this.mIsResumeForStart = mIsResumeForStart;
    }

    protected final Object getMPauseAsyn() {
        return mPauseAsyn;
    }

    protected String getTAG() {
        return TAG;
    }

    private AtomicInteger mInputNum = new AtomicInteger(0);

    /**
     * Monitor for seek completion: seek2 waits on it, and the output side notifies it when a seek
     * reaches its target or when a paused decoder has just finished a seek.
     */
    private final Object mSeekAsyn = new Object();

    /**
     * Set by seek2 and cleared under mSeekAsyn once the output side finishes the seek.
     */
    private boolean mSeek2Pending;

    /**
     * Stack of pause marks pushed by onRealStop; onSeekStop pops the latest and restores
     * mPauseTime from the one below it, or from mInitTime when empty.
     */
    private List<Long> mPauseList = new ArrayList<>();

    /**
     * Measures the interval between output frames for frame skipping; both seeks reset it.
     */
    private DurationUtils mDurationUtils = new DurationUtils();

    /**
     * While true, the first decoded frame sets mIsPause, so the decoder halts after one frame
     * until resume is called.
     */
    private boolean mFirstPause = true;

    /**
     * Guards mIsStart and keeps stop's release from overlapping the input loop's check of that
     * flag.
     */
    private final Object mStartAsyn = new Object();
    /**
     * Guards the pause, seek, end and loop flags and is the wait/notify channel that parks and
     * wakes both worker threads.
     */
    private final Object mPauseAsyn = new Object();

    private final String TAG = "MediaBaseDecode";

    public final long getMCurTime() {
        return mCurTime;
    }

    public final void setMCurTime(long mCurTime) {
        this.mCurTime = mCurTime;
    }

    public final long getMMusicStartTime() {
        return mMusicStartTime;
    }

    public final void setMMusicStartTime(long mMusicStartTime) {
        this.mMusicStartTime = mMusicStartTime;
    }

    public final long getMMusicEndTime() {
        return mMusicEndTime;
    }

    public final void setMMusicEndTime(long mMusicEndTime) {
        this.mMusicEndTime = mMusicEndTime;
    }

    public final int getMTps() {
        return mTps;
    }

    public final void setMTps(int mTps) {
        this.mTps = mTps;
    }

    public boolean getMIsloop() {
        return mIsloop;
    }

    public void setMIsloop(boolean mIsloop) {
        // Written under mPauseAsyn because onEnd reads it under the same lock.
        synchronized (mPauseAsyn) {
            this.mIsloop = mIsloop;
        }
    }


    /**
     * When true, each output frame is held back until its presentation time, counted from
     * mStartTime, has passed on the wall clock.
     */
    private boolean mIsDelay = true;

    public boolean getMIsDelay() {
        return mIsDelay;
    }

    public void setMIsDelay(boolean mIsDelay) {
        this.mIsDelay = mIsDelay;
    }

    /**
     * 解码类实现初始化
     */
    @Override
    public void init() {
        // Must run before start; reset then moves the extractor to mMusicStartTime, which is 0
        // unless set earlier.
        mMediaCodec = createMediaCodec();
        reset();
    }

    /**
     * 添加进度回调
     */
    public final void setProcessCallback(OnProcess process) {
        mOnProcess = process;
    }

    @Override
    public void start() {
        // Each call takes two names from the static counter; e.g. with num at 0 the handlers are
        // decoder_input0 and decoder_output1 and num ends at 2.
        mInputHandler = HandlerManager.getInstance().getHandler("decoder_input" + (num++));
        mOutHandler = HandlerManager.getInstance().getHandler("decoder_output" + (num++));
        startForResume();
    }

    @Override
    public void startForResume() {
        synchronized (mStartAsyn) {
            mIsStart = true;
        }
        // The loop keeps this local codec reference rather than rereading the field on each step.
        MediaCodec mediaCodec = mMediaCodec;
        if (mediaCodec != null) {
            mediaCodec.start();
            mInputHandler.post(() -> {
                    /*
                    输入
                     */
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                // Marks the next output frame as first so the clock origin is recomputed after a
                // start.
                setMFirstFrame(true);
                // Each pass checks mIsStart under mStartAsyn so stop ends the loop, then blocks in
                // onPause while paused; an exception from one input step is printed and the loop
                // goes on.
                while (true) {
                    synchronized (mStartAsyn) {

                        if (!mIsStart) {

                            return;
                        }
                    }
                    onPause();
                    try {
                        //将视频   音频帧送入解码器
                        decodeOnInput(mediaCodec, mExtractor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        }
    }

    @Override
    public void stop() {
        synchronized (mStartAsyn) {
            mIsStart = false;
            release();
        }
        synchronized (mPauseAsyn) {
            mPauseAsyn.notifyAll();//释放暂停锁
        }
    }

    /**
     * Waits once, not in a loop, so any notifyAll on mPauseAsyn (resume, stop, seek or loop
     * restart) lets the input thread continue.
     */
    protected void onPause() {
        synchronized (mPauseAsyn) {
            if (mIsPause) {
                try {
                    mPauseAsyn.wait();//暂停
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void frameAvailable() {
        MediaCodec mediaCodec = mMediaCodec;
        if (mediaCodec != null) {
            try {
                decodeOnOutput(mediaCodec);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void resume() {
        synchronized (mPauseAsyn) {
            if (mIsEnd) {
                return;
            }
        }

        setMFirstFrame(true);

        synchronized (mPauseAsyn) {
            mIsPause = false;
            mPauseAsyn.notifyAll();//通知暂停，继续执行
        }
    }

    @Override
    public void pause() {
        synchronized (mPauseAsyn) {
            mIsPause = true;
        }
    }

    /**
     * Stops the codec before releasing it, then frees both handler threads, which exist only after
     * start.
     */
    protected void release() {
        MediaCodec mediaCodec = mMediaCodec;
        if (mediaCodec != null) {
            mediaCodec.stop();
        }
        MediaCodec mediaCodec2 = mMediaCodec;
        if (mediaCodec2 != null) {
            mediaCodec2.release();
        }
        mInputHandler.releaseHandler();
        mOutHandler.releaseHandler();
    }

    /**
     * 从提取器读取一帧数据送入解码器
     */
    final void decodeOnInput(MediaCodec mediaCodec, MediaExtractorWrapper mediaExtractor) {
        ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
        // 拿到输入索引
        int dequeueInputBufferIndex = mediaCodec.dequeueInputBuffer(TIMEOUT_US);
        // With no free input buffer within the timeout the method returns and the loop retries.
        if (dequeueInputBufferIndex >= 0) {
            // 获取到input buffers，mediaExtractor从文件中读取数据保存到bytebuffer当中
            int readSampleData = mediaExtractor.readSampleData(inputBuffers[dequeueInputBufferIndex]);
            //小于0 代表所有数据已读取完成  readSampleCount
            if (readSampleData > 0 && (mMusicEndTime == 0 || mediaExtractor.getSampleTime() <= mMusicEndTime)) {
                long sampleTime = mediaExtractor.getSampleTime();
                // 讲视频数据放入队列当中
                mediaCodec.queueInputBuffer(dequeueInputBufferIndex, 0, readSampleData, sampleTime, 0);
                if (mStartPresentationTimeUs == 0) {
                    mDuration = mediaExtractor.getMDuration();
                }
                if (mOnProcess != null) {
                    // Percent of the duration reached; e.g. sampleTime 2500000 of mDuration
                    // 10000000 reports 25.
                    int size = (int) (sampleTime * 100f / mDuration);
                    mOnProcess.onProcess(size);//回调进度
                }

                // Advance only after queueing so the next call reads the following sample.
                mediaExtractor.advance();
            } else {
                // An empty end-of-stream buffer is queued, then the input thread parks until a
                // seek, loop restart, resume or stop notifies, so it does not queue again after
                // the end.
                mediaCodec.queueInputBuffer(dequeueInputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                synchronized (mPauseAsyn) {
                    try {
                        mPauseAsyn.wait();//wait seek
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Pulls output on the caller's thread until the first non-empty frame sets mIsInit; with
     * mFirstPause that frame also sets mIsPause, leaving the decoder paused on it.
     */
    public final void initOutput() {
        MediaCodec mediaCodec = mMediaCodec;
        if (mediaCodec != null) {
            do {
                decodeOnOutput(mediaCodec);
            } while (!mIsInit);
        }
    }

    /**
     * 解码
     */
    private void decodeOnOutput(MediaCodec mediaCodec) {
        // Entering while paused or ended parks the output thread: a just-finished seek first wakes
        // seek waiters, otherwise onRealStop records the pause; wait releases the lock until
        // resume, seek, stop or loop restart notifies.
        synchronized (mPauseAsyn) {
            if (mIsPause || mIsEnd) {
                if (mIsSeekDone) {
                    mIsSeekDone = false;
                    synchronized (mSeekAsyn) {
                        mSeekAsyn.notifyAll();
                    }
                } else {
                    onRealStop();//更新一些标识
                }
                try {
                    mPauseAsyn.wait();

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Get the index of the output buffer that contains decoded data
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        //拿到输出缓冲区的索引
        ByteBuffer[] outByteBuffer = mediaCodec.getOutputBuffers();
        int outputIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
        // Negative values are status codes from the codec; the default branch handles a real
        // buffer index.
        switch (outputIndex) {
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                //此事件不处理
                MediaFormat mediaFormat = mediaCodec.getOutputFormat();
                break;
            case MediaCodec.INFO_TRY_AGAIN_LATER:

                break;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                outByteBuffer = mediaCodec.getOutputBuffers();
                break;
            default:
                if (bufferInfo.size > 0) {
                    // On the first non-empty frame after start, resume or seek, the clock origin
                    // is recomputed unless seeking; the very first such frame also sets mIsInit
                    // and, with mFirstPause, requests a pause, checked again under the lock so
                    // only one caller does it.
                    if (getMFirstFrame()) {
                        if (!mIsSeek) {
                            onRealStart();
                        }
                        setMFirstFrame(false);
                        if (!mIsInit) {
                            synchronized (mPauseAsyn) {
                                if (!mIsInit) {
                                    mIsInit = true;
                                    if (mFirstPause) {
                                        mIsPause = true;

                                    }
                                }
                            }
                        }
                    }
                }
                synchronized (mPauseAsyn) {
                    if (mIsSeek) {
                        // During a seek, frames are rendered and dropped until one whose timestamp
                        // reaches mSeekTime, or the end of stream arrives.
                        if (isSeek(bufferInfo)) {
                            mediaCodec.releaseOutputBuffer(outputIndex, true);
                            return;
                        } else {
                            // The frame that ends the seek is released and rendered below but not
                            // passed to onDecodeOut.
                            mIsSeek = false;
                            synchronized (mSeekAsyn) {
                                mSeek2Pending = false;
                                mSeekAsyn.notifyAll();
                            }
                            if (mIsResumeForStart) {
                                mIsResumeForStart = false;
                                mIsSeekDone = true;
                            } else {
                                onSeekStop();
                            }
                        }
                    } else {
                        if (getMIsDelay() && bufferInfo.size > 0) {
                            // An origin of 0 means none yet, so the first paced frame sets it to
                            // now.
                            if (mStartTime == 0) {
                                mStartTime = System.currentTimeMillis();
                            }
                            decodeDelay(bufferInfo, mStartTime);//延迟处理
                        }
                        if (bufferInfo.size > 0) {
                            // Handed over before the buffer is released, since its contents belong
                            // to the codec after release.
                            onDecodeOut(outputIndex, bufferInfo, outByteBuffer[outputIndex]);
                        }
                    }
                }
                // Only positive times are kept, so an end-of-stream buffer stamped 0 leaves the
                // last real frame time for onEnd.
                if (bufferInfo.presentationTimeUs > 0) {
                    mCurTime = bufferInfo.presentationTimeUs;
                    mEndTime = bufferInfo.presentationTimeUs;
                }
                // 解编后释放输出缓冲区，释放后才能继续使用
                if (mIsSkipFrame && mTps > 0) {//丢帧
                    long end = mDurationUtils.end("onFrameAvailable");
                    mDurationUtils.start();
                    // E.g. with mTps 40, a frame 30 after the previous is rendered, one 50 after
                    // is released unrendered, and one more than 10000 after is rendered.
                    if (mTps > end || 10000 < end) {//间隔小于tps或者超过10000时渲染，否则丢帧
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // The render timestamp is in nanoseconds, hence the microsecond time
                            // times 1000.
                            mediaCodec.releaseOutputBuffer(outputIndex, bufferInfo.presentationTimeUs * 1000);//更新surfaceView
                        } else {
                            mediaCodec.releaseOutputBuffer(outputIndex, true);
                        }
                    } else {
                        mediaCodec.releaseOutputBuffer(outputIndex, false);
                    }
                } else {
                    // 更新surfaceview
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mediaCodec.releaseOutputBuffer(outputIndex, bufferInfo.presentationTimeUs * 1000);//更新surfaceView
                    } else {
                        mediaCodec.releaseOutputBuffer(outputIndex, true);
                    }
                }
        }
        // All decoded frames have been rendered, we can stop playing now
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            synchronized (mPauseAsyn) {
                // Once mIsEnd is set the next decodeOnOutput call parks until a seek or loop
                // restart clears it.
                mIsEnd = true;
            }
            onEnd(mEndTime);
        }
    }

    /**
     * E.g. with mSeekTime 3000000, a frame at 2960000 keeps the seek going, while one at 3000000
     * or an end-of-stream buffer ends it.
     */
    public boolean isSeek(MediaCodec.BufferInfo bufferInfo) {
        return (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0
                && bufferInfo.presentationTimeUs < mSeekTime;
    }

    /**
     * mInitTime is fixed at the first start; once a pause was recorded, mInvalidTime becomes the
     * total paused time. E.g. init 1000, pause at 4000 stores 4000, resume at 6000 gives
     * mInvalidTime 2000 and origin 3000, so content time 3000 plays at once.
     */
    private void onRealStart() {
        if (mInitTime == 0) {
            mInitTime = System.currentTimeMillis();
        }
        if (mPauseTime > 0) {
            mInvalidTime = System.currentTimeMillis() - mPauseTime;
        }

        mStartTime = mInitTime + mInvalidTime;
    }

    private void onRealStop() {
        // Stores the pause moment minus the pause already accumulated, so onRealStart's
        // subtraction yields the new total; e.g. after 2000 paused, pausing at 8000 stores 6000.
        mPauseTime = System.currentTimeMillis() - mInvalidTime;
        mPauseList.add(mPauseTime);
    }

    /**
     * Discards the latest pause mark and restores the one before it, or mInitTime when none
     * remain, then marks the seek done so the next paused output step wakes seek waiters.
     */
    private void onSeekStop() {
        if (mPauseList.size() > 0) {
            mPauseList.remove(mPauseList.size() - 1);
        }
        if (mPauseList.size() > 0) {
            mPauseTime = mPauseList.get(mPauseList.size() - 1);
        } else {
            mPauseTime = mInitTime;
        }
        mIsSeekDone = true;
    }

    /**
     * Overridable hook; by default it forwards the decoded buffer to the callback when one is set.
     */
    protected void onDecodeOut(int outputIndex, MediaCodec.BufferInfo bufferInfo, ByteBuffer byteBuffer) {

        IDecodeCallback decodeBack = getDecodeCallback();
        if (decodeBack != null) {
            decodeBack.onDecodeBack(bufferInfo, byteBuffer);
        }
    }

    private void onEnd(long time) {
        IDecodeCallback decodeBack = getDecodeCallback();
        if (decodeBack != null) {
            decodeBack.onDecodeEnd(time);
        }

        // When looping, the extractor returns to the music start, flush discards queued buffers,
        // the input thread parked after end is woken and mIsEnd is cleared; otherwise mIsEnd stays
        // set and the output thread parks.
        synchronized (mPauseAsyn) {
            if (getMIsloop()) {
                reset();
                MediaCodec mediaCodec = mMediaCodec;
                if (mediaCodec != null) {
                    mediaCodec.flush();
                }
                mPauseAsyn.notifyAll();//通知输入
                mIsEnd = false;
            }
        }
    }

    private void reset() {
        mExtractor.seek(mMusicStartTime);//移到音频开始时间
    }

    /**
     * Returns defaultValue when the format is null or the lookup throws.
     */
    protected int getInteger(MediaFormat mediaFormat, String key, int defaultValue) {
        int mediaKey = defaultValue;
        try {
            if (mediaFormat == null) {
                return mediaKey;
            }
            mediaKey = mediaFormat.getInteger(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaKey;
    }

    public void setSpeed() {

    }

    /**
     * Fixed defaults of one channel at 44100 Hz that subclasses may override.
     */
    public int getAudioChannels() {
        return 1;
    }

    public int getAudioSampleRate() {
        return 44100;
    }


    private void decodeDelay(MediaCodec.BufferInfo buffer, long start) {
        // E.g. a frame at 2000000 us with 1500 ms elapsed since start sleeps 500 ms; a late frame
        // is not delayed.
        long sleep = (buffer.presentationTimeUs / 1000) - (System.currentTimeMillis() - start);//延迟时间 = 当前帧的时间 - 播放时间
        if (sleep > 0) {
            try {
                Thread.sleep(sleep);//解码延迟
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public final void seek(long time) {
        // Requests for the current time or a negative time are ignored. The extractor moves first,
        // then under mPauseAsyn the codec is flushed, the target set and parked threads woken;
        // mCurTime takes the extractor's reported position until output frames update it.
        if (time == mCurTime || time < 0) {
            return;
        }
        mExtractor.seek(time);
        synchronized (mPauseAsyn) {

            mDurationUtils.reset();
            mIsSeek = true;
            mSeekTime = time;
            MediaCodec mediaCodec = mMediaCodec;
            if (mediaCodec != null) {
                mediaCodec.flush();
            }
            mInputNum.set(0);
            mIsEnd = false;

            setMFirstFrame(true);
            this.mPauseAsyn.notifyAll();
            long sampleTime = mExtractor.getSampleTime();
            mCurTime = sampleTime;


        }
    }

    /**
     * Unlike seek, it neither moves the extractor nor flushes the codec. The caller blocks until
     * the output thread clears mSeek2Pending on reaching the target, so it must not be called on
     * that thread; the flag is set before waking threads and the wait loops on it, so an early or
     * spurious notify does not end the wait.
     */
    protected void seek2(long time) {
        if (time < 0) {
            return;
        }
        synchronized (mPauseAsyn) {
            mDurationUtils.reset();
            synchronized (mSeekAsyn) {
                mSeek2Pending = true;
            }
            mIsSeek = true;
            mSeekTime = time;
            mInputNum.set(0);
            mIsEnd = false;

            setMFirstFrame(true);

            this.mPauseAsyn.notifyAll();
            long sampleTime = mExtractor.getSampleTime();
            mCurTime = sampleTime;
        }
        synchronized (mSeekAsyn) {
            try {
                while (mSeek2Pending) {
                    mSeekAsyn.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Exposes the static counter that start uses to name handler threads.
     */
    public static final class Companion {
        private Companion() {
        }

        public final int getNum() {
            return MediaBaseDecode.num;
        }

        public final void setNum(int i) {
            MediaBaseDecode.num = i;
        }

    }

    public static final Companion Companion = new Companion();

    private static int num = 0;
}
