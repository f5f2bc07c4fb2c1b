/*
 * Mutable set of encoder settings for one video recording: output path, size, bit rate, length
 * limit, speed mode and an EGL context, plus fixed constants for the H.264 MIME type, frame rate
 * and key-frame interval. Nothing here checks or clamps a value; every setter stores what it is
 * given.
 */
package com.galviza.lannetro.media.video;

import android.opengl.EGLContext;

import com.galviza.lannetro.media.model.SpeedMode;

/**
 * Settings of a video recording.
 */
public class VideoParams {
    public static final String MIME_TYPE = "video/avc";
    public static final int FRAME_RATE = 30;
    public static final int I_FRAME_INTERVAL = 1;

    private String videoPath;
    private int videoWidth = 720;
    private int videoHeight = 1280;
    /**
     * Defaults to 4 * 1024 * 1024 = 4,194,304.
     */
    private int bitRate = 4 * 1024 * 1024;
    /**
     * Stays 0 until setMaxDuration is called.
     */
    private long maxDuration;
    private SpeedMode speedMode = SpeedMode.MODE_NORMAL;
    /**
     * Only a reference to the EGL context is kept; nothing here creates or releases it.
     */
    private EGLContext eglContext;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    /**
     * Sets both sides at once, e.g. setVideoSize(1080, 1920) replaces the 720x1280 default.
     */
    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    public SpeedMode getSpeedMode() {
        return speedMode;
    }

    public void setSpeedMode(SpeedMode speedMode) {
        this.speedMode = speedMode;
    }

    public EGLContext getEglContext() {
        return eglContext;
    }

    public void setEglContext(EGLContext eglContext) {
        this.eglContext = eglContext;
    }
}
