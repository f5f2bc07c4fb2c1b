// Stand-in for mobile-ffmpeg (renamed com.galviza.mobileffmpeg): Statistics.
package com.galviza.mobileffmpeg;

/**
 * Progress of an FFmpeg command: time is the position reached in the output, in milliseconds;
 * bitrate in kbit/s.
 */
public class Statistics {
    private int videoFrameNumber;
    private float videoFps;
    private long size;
    private int time;
    private double bitrate;
    private double speed;

    public Statistics() {
    }

    public int getVideoFrameNumber() {
        return videoFrameNumber;
    }

    public void setVideoFrameNumber(int videoFrameNumber) {
        this.videoFrameNumber = videoFrameNumber;
    }

    public float getVideoFps() {
        return videoFps;
    }

    public void setVideoFps(float videoFps) {
        this.videoFps = videoFps;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public double getBitrate() {
        return bitrate;
    }

    public void setBitrate(double bitrate) {
        this.bitrate = bitrate;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }
}
