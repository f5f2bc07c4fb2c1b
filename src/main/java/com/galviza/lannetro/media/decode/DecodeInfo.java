/*
 * Mutable holder for the stream details passed to IDecoderListener.onPrepared. Units follow the
 * decoder that filled it: VideoDecoder gives the duration in seconds and AudioDecoder in
 * milliseconds. An audio decoder leaves width, height and fps at 0.
 */
package com.galviza.lannetro.media.decode;

public class DecodeInfo {
    /**
     * Seconds for video and milliseconds for audio, as copied from BaseDecoder.mDuration.
     */
    private long mDuration;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mFps;

    public DecodeInfo(long duration, int videoWidth, int videoHeight, int fps) {
        mDuration = duration;
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        mFps = fps;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        mVideoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        mVideoHeight = videoHeight;
    }

    public int getFps() {
        return mFps;
    }

    public void setFps(int fps) {
        mFps = fps;
    }

    @Override
    public String toString() {
        return "DecodeInfo{" +
                "mDuration=" + mDuration +
                ", mVideoWidth=" + mVideoWidth +
                ", mVideoHeight=" + mVideoHeight +
                ", mFps=" + mFps +
                '}';
    }
}
