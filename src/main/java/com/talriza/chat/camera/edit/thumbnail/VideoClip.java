/*
 * Holds one video clip's source path, timing, playback speed, mute flag and track placement as
 * plain fields with accessors. Equality and hashing are built from the path, timing and placement
 * fields. Hashing uses a subset of the fields equality compares, so clips that are equal always
 * hash alike.
 */
package com.talriza.chat.camera.edit.thumbnail;

import android.text.TextUtils;

/**
 * Video clip with its playback properties and track position.
 */
public class VideoClip {
    private String path;
    private long startTime;

    private long duration;

    //other properties
    private float playSpeed = 1.0f;
    private boolean muted = false;

    //track info
    private int trackIndex;
    private int layer;
    private int order;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public float getPlaySpeed() {
        return playSpeed;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * Equality compares path, track index, duration, start time, layer, order and play speed, but
     * leaves out the mute flag.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        VideoClip vci = (VideoClip) obj;
        return TextUtils.equals(path, vci.path) && trackIndex == vci.trackIndex &&
                duration == vci.duration && startTime == vci.startTime
                && layer == vci.layer && order == vci.order
                && playSpeed == vci.playSpeed;
    }

    /**
     * The hash adds the path's hash to weighted placement terms, and uses 0 for the path part when
     * the path is null. For example, trackIndex 1, startTime 0, duration 2500, layer 0 and order 3
     * give 2 + (2500/1000 = 2)*3 + 0 + 15 = 23.
     */
    @Override
    public int hashCode() {
        if (path == null) {
            return trackIndex * 2 + (int) ((startTime + duration) / 1000) * 3 +
                    layer * 4 + order * 5;
        }
        return path.hashCode() + trackIndex * 2 + (int) ((startTime + duration) / 1000) * 3 +
                layer * 4 + order * 5;
    }

    @Override
    public String toString() {
        return "mPath:" + path + " mStartTime:" + startTime +
                " mDuration:" + duration + " mPlaySpeed:" + playSpeed;
    }
}
