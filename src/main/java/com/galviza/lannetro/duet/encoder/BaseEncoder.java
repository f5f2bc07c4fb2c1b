/*
 * Holds the state every duet encoder shares: the MediaCodec, the handler its work runs on, the
 * muxer and its track index, the frame size and colour format, a stop flag with a monitor to wake
 * waiters, and the last written timestamp. The expected order is init(), which asks the subclass
 * for the codec and handler, then start(), then stop(), which only raises the flag and notifies,
 * then release(). Encoded output reaches the muxer through onEncodeBack, and the last written time
 * it records keeps getPTSUs from going backwards. Several interface methods simply delegate to
 * IEncoder's shared defaults.
 */
package com.galviza.lannetro.duet.encoder;

import android.media.MediaCodec;
import android.view.Surface;

import com.galviza.lannetro.duet.muxer.MediaMuxerEngine;
import com.galviza.lannetro.duet.utils.HandlerManager;

import java.nio.ByteBuffer;

/**
 * Common state of the duet encoders: the MediaCodec, its work thread, the muxer track, the size
 * and colour format, and the stop flags. Subclasses create the codec and drain it into the muxer.
 */
public abstract class BaseEncoder implements IEncoder {

    /**
     * A single static instance, so its stop count is shared by every encoder in the process.
     */
    public static final Companion Companion = new Companion();

    private MediaMuxerEngine mediaMuxerEngine;
    private MediaCodec mediaCodec;
    private HandlerManager.HandlerProxy handler;
    /**
     * -1 means no muxer track yet, and onEncodeBack drops every sample until a non-negative index
     * is set.
     */
    private int trackIndex = -1;
    private int width;
    private int height;
    private int colorFormat;
    /**
     * Volatile because stop() may be called from a thread other than the one that reads the flag
     * through getStop.
     */
    private volatile boolean stop;
    /**
     * Monitor that stop() notifies, so a thread waiting on getStopAsync() wakes up and sees the
     * raised flag.
     */
    private final Object stopAsync = new Object();
    private long lastPts;
    private long startPts;
    private boolean time;

    protected BaseEncoder(MediaMuxerEngine mediaMuxerEngine) {
        this.mediaMuxerEngine = mediaMuxerEngine;
    }

    public abstract MediaCodec createMediaCodec();

    public abstract HandlerManager.HandlerProxy createHandler();

    public abstract String getTAG();

    public abstract void setTAG(String tag);

    public abstract int getFrameInterval();

    public abstract void setFrameInterval(int frameInterval);

    @Override
    public void init() {
        // The codec is created before the handler; start() does nothing while mediaCodec is still
        // null, so init must come first.
        mediaCodec = createMediaCodec();
        handler = createHandler();
    }

    @Override
    public void start() {
        if (mediaCodec != null) {
            mediaCodec.start();
        }
    }

    @Override
    public void start(boolean singleFrame) {
        IEncoder.DefaultImpls.start(this, singleFrame);
    }

    @Override
    public void flush() {
        IEncoder.DefaultImpls.flush(this);
    }

    @Override
    public void stop() {
        // The flag is set before notifyAll, so any thread woken by the monitor already reads stop
        // as true.
        stop = true;
        synchronized (stopAsync) {
            stopAsync.notifyAll();
        }
    }

    protected void release() {
        if (mediaCodec != null) {
            // MediaCodec.stop throws IllegalStateException on a codec that was never started; that
            // exception is swallowed so release still runs.
            try {
                mediaCodec.stop();
            } catch (IllegalStateException ignored) {
                // not started
            }
            mediaCodec.release();
            // Clearing the field turns a second release, start or signalEndOfInputStream into a
            // no-op.
            mediaCodec = null;
        }
    }

    public void signalEndOfInputStream() {
        if (mediaCodec != null) {
            mediaCodec.signalEndOfInputStream();
        }
    }

    @Override
    public void encode(ByteBuffer buffer, int length, long ptsUs) {
        IEncoder.DefaultImpls.encode(this, buffer, length, ptsUs);
    }

    @Override
    public void initMusic(String filePath) {
        IEncoder.DefaultImpls.initMusic(this, filePath);
    }

    @Override
    public void setInputData(byte[] inputData) {
        IEncoder.DefaultImpls.setInputData(this, inputData);
    }

    /** Writes an encoded sample to the muxer track and remembers its time. */
    protected void onEncodeBack(ByteBuffer buffer, android.media.MediaCodec.BufferInfo bufferInfo, int index) {
        // Samples with size 0, or those arriving with no muxer or before a track index is set, are
        // dropped silently and do not update lastPts.
        if (bufferInfo.size > 0 && mediaMuxerEngine != null && trackIndex >= 0) {
            // Position and limit are narrowed to offset..offset+size, so only the valid bytes of
            // the codec buffer are written.
            buffer.position(bufferInfo.offset);
            buffer.limit(bufferInfo.offset + bufferInfo.size);
            mediaMuxerEngine.writeSampleData(trackIndex, buffer, bufferInfo);
            lastPts = bufferInfo.presentationTimeUs;
        }
    }

    /** Whether timestamps are taken from the clock (true) or from the frames. */
    public boolean getTime() {
        return time;
    }

    public void setTime(boolean time) {
        this.time = time;
    }

    /** Presentation time now, in microseconds, never going back. */
    public long getPTSUs() {
        // Example: nanoTime 5,000,000,000 gives 5,000,000 µs; if lastPts is already 5,000,100,
        // that larger value is returned, so timestamps never decrease.
        long result = System.nanoTime() / 1000L;
        if (result < lastPts) {
            result = lastPts;
        }
        return result;
    }

    public MediaMuxerEngine getMediaMuxerEngine() {
        return mediaMuxerEngine;
    }

    public void setMediaMuxerEngine(MediaMuxerEngine mediaMuxerEngine) {
        this.mediaMuxerEngine = mediaMuxerEngine;
    }

    public MediaCodec getMediaCodec() {
        return mediaCodec;
    }

    public void setMediaCodec(MediaCodec mediaCodec) {
        this.mediaCodec = mediaCodec;
    }

    public HandlerManager.HandlerProxy getHandler() {
        return handler;
    }

    public void setHandler(HandlerManager.HandlerProxy handler) {
        this.handler = handler;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int getColorFormat() {
        return colorFormat;
    }

    @Override
    public void setColorFormat(int colorFormat) {
        this.colorFormat = colorFormat;
    }

    public boolean getStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public Object getStopAsync() {
        return stopAsync;
    }

    public long getLastPts() {
        return lastPts;
    }

    public void setLastPts(long lastPts) {
        this.lastPts = lastPts;
    }

    public long getStartPts() {
        return startPts;
    }

    public void setStartPts(long startPts) {
        this.startPts = startPts;
    }

    /** How many encoders have stopped, so the muxer closes after the last one. */
    public static final class Companion {
        private int stopNum;

        Companion() {
        }

        public int getStopNum() {
            return stopNum;
        }

        public void setStopNum(int stopNum) {
            this.stopNum = stopNum;
        }
    }
}
