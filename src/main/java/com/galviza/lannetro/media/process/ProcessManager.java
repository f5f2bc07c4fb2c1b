/*
 * Creates a duet job from Builder values and owns its handler thread. Building the manager already
 * starts work, because the ProcessHandler constructor posts its own init. onStop asks the job to
 * finish and write the file, and release posts the thread's teardown.
 */
package com.galviza.lannetro.media.process;

import android.content.Context;

/**
 * 功能描述：负责对MediaCodec合拍创建和销毁
 *
 * 创建后必须使用release()对创建对象释放资源
 */
public class ProcessManager {
    /**
     * 合拍处理线程
     */
    private ProcessHandler mProcessHandler;
    /**
     * 记录合拍资源封装
     */
    private ProcessInfo mProcessInfo;

    /**
     * 合拍管理执行
     * @param builder 合拍参数
     */
    public ProcessManager(Builder builder){
        mProcessInfo = new ProcessInfo(builder.duetType,builder.cameraFile,
                builder.videoFile,builder.videoWidth,builder.videoHeight,builder.mediaCodecListener);
        mProcessHandler = new ProcessHandler(builder.context,mProcessInfo);
    }

    public void onStop(){
        mProcessHandler.onStop();
    }

    /**
     * After release the handler reference is null, so onStop must come before it. A stop posted
     * first is still handled before the release.
     */
    public void release() {
        if (null != mProcessHandler){
            mProcessHandler.release();
            mProcessHandler = null;
        }

        if (null != mProcessInfo) {
            mProcessInfo = null;
        }
    }

    /**
     * 创建合拍Builder
     */
    public static class Builder{
        public Context context;
        /**
         * 合拍排版方式，0:手动调整竖屏排版，1:手动调整横屏排版，2:自动调整画中画
         */
        public int duetType;
        /**
         * 合拍视频宽
         */
        public int videoWidth;
        /**
         * 合拍视频高
         */
        public int videoHeight;
        /**
         * 录制视频文件地址
         */
        public String cameraFile;
        /**
         * 合拍视频文件地址
         */
        public String videoFile;
        /**
         * 合拍同步数据回调
         */
        public OnProcessListener mediaCodecListener;

        /**
         * Keeps only the application context, so the long-running job does not keep the caller's
         * own context alive.
         */
        public Builder(Context context){
            this.context = context.getApplicationContext();
        }

        public Builder setDuetType(int duetType) {
            this.duetType = duetType;
            return this;
        }

        /**
         * Width and height left at 0 make the handler use its default output size for the chosen
         * duet type.
         */
        public Builder setVideoWidth(int videoWidth){
            this.videoWidth = videoWidth;
            return this;
        }

        public Builder setVideoHeight(int videoHeight){
            this.videoHeight = videoHeight;
            return this;
        }

        public Builder setCameraFile(String cameraFile) {
            this.cameraFile = cameraFile;
            return this;
        }

        public Builder setVideoFile(String videoFile) {
            this.videoFile = videoFile;
            return this;
        }

        public Builder setCodecListener(OnProcessListener mediaCodecListener) {
            this.mediaCodecListener = mediaCodecListener;
            return this;
        }

        /**
         * Each call creates a new manager and so starts a new job thread.
         */
        public ProcessManager build(){
            return new ProcessManager(this);
        }
    }
}
