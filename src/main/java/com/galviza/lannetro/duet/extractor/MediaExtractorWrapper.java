/*
 * Wraps an Android MediaExtractor that is opened on one file path and bound to one track, chosen
 * as the last track whose mime type starts with the given prefix. The constructor opens the
 * source, picks and selects that track, then caches width, height, duration and frame rate from
 * its format. Callers then repeat readSampleData, getSampleTime or getSampleFlags, and advance,
 * may seek, and must call release when finished. Any failure in the constructor is rethrown
 * unchanged, including checked exceptions.
 */
package com.galviza.lannetro.duet.extractor;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.galviza.lannetro.duet.utils.MCUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.Metadata;

import java.nio.ByteBuffer;

/**
 * 设置数据源track format等
 */
@Metadata
public final class MediaExtractorWrapper {
    private static String TAG ="MediaExtractorEngine";
    public static final Companion Companion = new Companion(null);
    private MediaExtractor mMediaExtractor;
    /**
     * Index of the chosen track, or -1 when no track's mime matched.
     */
    private int mSelectTrack;
    /**
     * Width, height, duration and fps stay 0 unless initInfo reads them from the chosen track's
     * format.
     */
    private int mWidth;
    private int mHeight;
    private MediaFormat mMediaFormat;
    private long mDuration;
    private int mFps;

    public MediaExtractorWrapper(String path, String myme)  {
        try {
            // Null arguments fail here, before any extractor is created, and the names reported
            // are "mPath" and "mMeme".
            Intrinsics.checkNotNullParameter(path, "mPath");
            Intrinsics.checkNotNullParameter(myme, "mMeme");
            this.mMediaExtractor = new MediaExtractor();
            this.mSelectTrack = -1;
            this.mMediaExtractor.setDataSource(path);
            this.mSelectTrack = selectTrack(mMediaExtractor,myme);
            // Once the track is selected, readSampleData and advance only return samples from this
            // track.
            this.mMediaExtractor.selectTrack(this.mSelectTrack);
            // Must run after selectTrack, because initInfo reads the mMediaFormat that selectTrack
            // stores.
            initInfo();
        } catch (Throwable throwable) {
            // Rethrows the original throwable, so a checked IOException from setDataSource escapes
            // without a throws clause.
            throw sneakyThrow(throwable);
        }
    }

    public final MediaFormat getMMediaFormat() {
        return this.mMediaFormat;
    }

    public final void setMMediaFormat(MediaFormat mediaFormat) {
        this.mMediaFormat = mediaFormat;
    }

    public final int getMSelectTrack() {
        return this.mSelectTrack;
    }

    /**
     * Changes only the stored index and does not reselect a track on the extractor; the other
     * setters likewise change cached values only.
     */
    public final void setMSelectTrack(int i) {
        this.mSelectTrack = i;
    }

    public final int getMWidth() {
        return this.mWidth;
    }

    public final void setMWidth(int i) {
        this.mWidth = i;
    }

    public final int getMHeight() {
        return this.mHeight;
    }

    public final void setMHeight(int i) {
        this.mHeight = i;
    }

    public final long getMDuration() {
        return this.mDuration;
    }

    public final void setMDuration(long j) {
        this.mDuration = j;
    }

    public final int getMFps() {
        return this.mFps;
    }

    public final void setMFps(int i) {
        this.mFps = i;
    }

    /**
     *  读取当前时间点的帧数据
     */
    public final int readSampleData(ByteBuffer byteBuffer) {
        MediaExtractor mediaExtractor = this.mMediaExtractor;
        if (byteBuffer == null) {
            // A null buffer raises a NullPointerException here, before the extractor is called.
            Intrinsics.throwNpe();
        }
        // Writes the current sample at offset 0 and returns its size in bytes, or -1 when no
        // samples are left.
        return mediaExtractor.readSampleData(byteBuffer, 0);
    }

    /**
     * 当前的timestamp
     */
    public final long getSampleTime() {
        // Presentation time of the current sample in microseconds, or -1 once the end is reached.
        return this.mMediaExtractor.getSampleTime();
    }

    /**
     *  读下一帧
     */
    public final void advance() {
        this.mMediaExtractor.advance();
    }

    /**
     *  释放extracotr
     */
    public final void release() {
        this.mMediaExtractor.release();
    }

    /**
     *  跳跃到指定位置
     */
    public final void seek(long j) {
        Log.i(TAG, "seek: "+j+":"+getSampleTime());
        // Mode 0 is SEEK_TO_PREVIOUS_SYNC, so with key frames at 1,000,000 and 2,000,000 µs,
        // seek(1500000) lands on 1,000,000.
        this.mMediaExtractor.seekTo(j,0);
    }


    /**
     * 选定指定的track
     */
    private int selectTrack(MediaExtractor mediaExtractor, String mimeType) {
        int count = mediaExtractor.getTrackCount();
        int selectTrack = -1;
        // Every track is scanned and each match overwrites the previous one. For example, with
        // prefix "video/" and tracks audio/mp4a-latm and video/avc, the result is 1 and that
        // track's format is kept.
        for (int i = 0; i < count; i++) {
            MediaFormat mf = mediaExtractor.getTrackFormat(i);
            Intrinsics.checkNotNullExpressionValue(mf, "extractor.getTrackFormat(i)");
            String mime = mf.getString("mime");
            Log.i(TAG, "selectTrack: " + mime);
            // Throws if a track's format has no mime entry.
            Intrinsics.checkNotNullExpressionValue(mime, "mime");
            if (StringsKt.startsWith(mime, mimeType, false)) {
                this.mMediaFormat = mf;
                selectTrack = i;
            }
        }
        return selectTrack;
    }

    /**
     * 指定时间点的flags
     */
    public final int getSampleFlags() {
        // Bit flags for the current sample, for example SAMPLE_FLAG_SYNC on key frames.
        return this.mMediaExtractor.getSampleFlags();
    }

    public final MediaFormat getMediaFormat(){
        return mMediaFormat;
    }

    /**
     * 获取MediaFormat 信息
     */
    private void initInfo() {
        MediaFormat format = this.mMediaFormat;
        // The format is null when no track matched, and then every cached value stays 0.
        if (format != null) {
            Log.i(TAG, "mediaformat");
            this.mWidth = MCUtils.Companion.getInteger(format, "width", this.mWidth);
            this.mHeight = MCUtils.Companion.getInteger(format, "height", this.mHeight);
            // Duration is in microseconds, and 0 is passed as the fallback, as it is for
            // frame-rate.
            this.mDuration = MCUtils.Companion.getLong(format, "durationUs", 0L);
            this.mFps = MCUtils.Companion.getInteger(format, "frame-rate", 0);
        }
    }

    /**
     * Rethrows any throwable (including checked ones) without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the same throwable object is thrown. The declared
        // return type only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }

    /**
     * Stands in for a Kotlin companion object, exposing the shared static TAG through a getter and
     * a setter.
     */
    @Metadata
    public static final class Companion {
        private Companion() { }

        /**
         * The marker is ignored; the static field passes null here.
         */
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final String getTAG() {
            return MediaExtractorWrapper.TAG;
        }

        public final void setTAG(String str) {
            Intrinsics.checkNotNullParameter(str, "<set-?>");
            MediaExtractorWrapper.TAG = str;
        }
    }
}
