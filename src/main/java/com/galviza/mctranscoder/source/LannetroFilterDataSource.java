package com.galviza.mctranscoder.source;

import android.media.MediaExtractor;

import com.galviza.filter.VideoFilter;
import com.galviza.mctranscoder.engine.TrackType;

import java.util.ArrayList;
import java.util.List;

/**
 * A file DataSource for one clip of an edited project: the part [startTime, startTime + duration]
 * (ms) of the file, with the clip's filters, colour filter, background and placement that the
 * video transcoder applies while drawing. clipOffsetTime is where the clip starts on the output
 * timeline (ms). Timestamps are given relative to the clip start; the frames from the key frame
 * before it are negative, to be decoded but not encoded.
 */
public class LannetroFilterDataSource extends FilePathDataSource {

    private final long mStartTimeUs;
    private final long mEndTimeUs;
    private final long mClipOffsetTime;
    private final String mColorFilter;
    private final List<VideoFilter> mVideoFilters;

    private String mBackgroundBitmap;
    private boolean mBackgroundEnableBlur;
    private String mBackgroundAnimatedDir;
    private float mPlaySpeed = 1.0f;
    private int mBackgroundWidth;
    private int mBackgroundHeight;
    private float mPositionX;
    private float mPositionY;
    private float mScale = 1.0f;
    private float mRotation;

    public LannetroFilterDataSource(String path) {
        this(path, 0, -1, 0, null, null);
    }

    public LannetroFilterDataSource(String path, long startTime, long duration, long clipOffsetTime,
                                    String colorFilter, List<VideoFilter> videoFilters) {
        super(path);
        mStartTimeUs = Math.max(0, startTime) * 1000;
        mEndTimeUs = duration > 0 ? mStartTimeUs + duration * 1000 : Long.MAX_VALUE;
        mClipOffsetTime = clipOffsetTime;
        mColorFilter = colorFilter;
        mVideoFilters = videoFilters == null ? new ArrayList<>() : videoFilters;
    }

    @Override
    protected void onTrackSelected(TrackType type) {
        if (mStartTimeUs > 0) {
            getExtractor().seekTo(mStartTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }
    }

    @Override
    public long getDurationUs() {
        long full = super.getDurationUs();
        if (mEndTimeUs == Long.MAX_VALUE) {
            return full < 0 ? -1 : full - mStartTimeUs;
        }
        return full < 0 ? mEndTimeUs - mStartTimeUs : Math.min(full, mEndTimeUs) - mStartTimeUs;
    }

    @Override
    public boolean canReadTrack(TrackType type) {
        return !isDrained() && super.canReadTrack(type);
    }

    @Override
    public void readTrack(Chunk chunk) {
        super.readTrack(chunk);
        chunk.timestampUs = chunk.timestampUs - mStartTimeUs;
    }

    @Override
    public boolean isDrained() {
        if (super.isDrained()) {
            return true;
        }
        long sampleTime = getExtractor().getSampleTime();
        return sampleTime >= 0 && sampleTime > mEndTimeUs;
    }

    public List<VideoFilter> getVideoFilters() {
        return mVideoFilters;
    }

    public String getColorFilter() {
        return mColorFilter;
    }

    public long getClipOffsetTime() {
        return mClipOffsetTime;
    }

    public String getBackgroundBitmap() {
        return mBackgroundBitmap;
    }

    public void setBackgroundBitmap(String backgroundBitmap) {
        mBackgroundBitmap = backgroundBitmap;
    }

    public boolean isBackgroundEnableBlur() {
        return mBackgroundEnableBlur;
    }

    public void setBackgroundEnableBlur(boolean enableBlur) {
        mBackgroundEnableBlur = enableBlur;
    }

    public String getBackgroundAnimatedDir() {
        return mBackgroundAnimatedDir;
    }

    public void setBackgroundAnimatedDir(String dir) {
        mBackgroundAnimatedDir = dir;
    }

    public float getPlaySpeed() {
        return mPlaySpeed;
    }

    public void setPlaySpeed(float playSpeed) {
        mPlaySpeed = playSpeed;
    }

    public int getBackgroundWidth() {
        return mBackgroundWidth;
    }

    public void setBackgroundWidth(int width) {
        mBackgroundWidth = width;
    }

    public int getBackgroundHeight() {
        return mBackgroundHeight;
    }

    public void setBackgroundHeight(int height) {
        mBackgroundHeight = height;
    }

    public float getPositionX() {
        return mPositionX;
    }

    public float getPositionY() {
        return mPositionY;
    }

    public void setPosition(float x, float y) {
        mPositionX = x;
        mPositionY = y;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public float getRotation() {
        return mRotation;
    }

    public void setRotation(float rotation) {
        mRotation = rotation;
    }
}
