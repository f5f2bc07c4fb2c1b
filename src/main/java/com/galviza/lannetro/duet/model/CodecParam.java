/*
 * Holds the video encoder settings with defaults of AVC, 720 by 1280, 30 frames per second and a
 * bitrate of 4 MiB per second. Plain getters and setters expose each value.
 */
package com.galviza.lannetro.duet.model;

/**
 * Video encoder settings of a duet recording.
 */
public class CodecParam {
    private String videoType = "video/avc";
    private int width = 720;
    private int height = 1280;
    /**
     * 4 × 1024 × 1024 = 4,194,304.
     */
    private int bitrate = 4 * 1024 * 1024;
    private int framerate = 30;
    private int iFrame = 1;

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getFramerate() {
        return framerate;
    }

    public void setFramerate(int framerate) {
        this.framerate = framerate;
    }

    public int getIFrame() {
        return iFrame;
    }

    public void setIFrame(int iFrame) {
        this.iFrame = iFrame;
    }
}
