/*
 * Holds the fixed settings of one duet job: the layout type, the two input file paths, the
 * requested output size and the listener for progress, failure and finish events. ProcessHandler
 * reads it throughout. A width or height of 0 makes it fall back to a default size, and the duet
 * type serves both as a DuetType index and, compared with 2, as the picture-in-picture switch.
 */
package com.galviza.lannetro.media.process;

public class ProcessInfo {
    /**
     * 合拍排版方式
     * 0 竖屏合拍(左右)
     * 1 横屏合拍(上下)
     * 2 画中画
     */
    private final int mDuetType;
    /**
     * 相机录制视频文件路径
     */
    private final String mCameraFile;
    /**
     * 合拍视频文件路径
     */
    private final String mVideoFile;
    /**
     * 输出宽
     */
    private final int mVideoWidth;
    /**
     * 输出高
     */
    private final int mVideoHeight;
    /**
     * 合拍状态监听
     */
    private final OnProcessListener mOnProcessListener;

    public ProcessInfo(int duetType, String cameraFile, String videoFile,
            int videoWidth, int videoHeight,OnProcessListener listener){
        mDuetType = duetType;
        mCameraFile = cameraFile;
        mVideoFile = videoFile;
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        mOnProcessListener = listener;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public int getDuetType() {
        return mDuetType;
    }

    public String getCameraFile() {
        return mCameraFile;
    }

    public String getVideoFile() {
        return mVideoFile;
    }

    public OnProcessListener getProcessListener() {
        return mOnProcessListener;
    }

    /**
     * Width and height are left out of this text.
     */
    @Override
    public String toString() {
        return "DuetMediaInfo{" +
                "mDuetType=" + mDuetType +
                ", mCameraFile='" + mCameraFile + '\'' +
                ", mVideoFile='" + mVideoFile + '\'' +
                ", mIMediaCodecListener=" + mOnProcessListener +
                '}';
    }
}
