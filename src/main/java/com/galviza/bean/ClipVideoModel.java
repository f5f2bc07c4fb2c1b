/*
 * A plain data holder for the placement of one clip's video (index, position, video and background
 * sizes, scale, rotation, per-axis scale ratios and background blur or image). It can only be made
 * through the nested Builder, because the constructor is private. The Builder changes a single
 * instance and build returns that same instance, so any setter called after build changes the
 * model already handed out.
 */
package com.galviza.bean;

public class ClipVideoModel {

    /**
     * Position defaults to 0.5 on both axes, and each scale factor defaults to 1.0f, unless the
     * Builder sets them.
     */
    public float translateX = 0.5f;
    public float translateY = 0.5f;
    public int bgWidth;
    public int bgHeight;
    public int index;
    public int videoWidth;
    public int videoHeight;
    public float videoScale = 1.0f;
    /**
     * Starts at -1 and keeps that value unless rotation() is called.
     */
    public float videoRotation = -1;
    public boolean enableBgBlur;
    public String bgBmp;
    public float horScaleRatio = 1.0f;
    public float verScaleRatio = 1.0f;

    /**
     * Private, so code outside this class can only get an instance through Builder.build().
     */
    private ClipVideoModel() {

    }

    @Override
    public String toString() {
        return "ClipVideoModel{" +
                "index=" + index +
                ", translateX=" + translateX +
                ", translateY=" + translateY +
                ", bgWidth=" + bgWidth +
                ", bgHeight=" + bgHeight +
                ", videoWidth=" + videoWidth +
                ", videoHeight=" + videoHeight +
                ", videoScale=" + videoScale +
                ", videoRotation=" + videoRotation +
                ", enableBgBlur=" + enableBgBlur +
                ", bgBmp='" + bgBmp + '\'' +
                ", horScaleRatio=" + horScaleRatio +
                ", verScaleRatio=" + verScaleRatio +
                '}';
    }

    public static class Builder {

        /**
         * Created with the Builder, so each Builder owns exactly one model for its whole life.
         */
        private ClipVideoModel mClipVideo = new ClipVideoModel();

        public Builder clipIndex(int index) {
            mClipVideo.index = index;
            return this;
        }

        /**
         * Each setter writes straight into the shared model and returns the Builder, so calls can
         * be chained in any order and a later call overwrites an earlier one.
         */
        public Builder position(float translateX, float translateY) {
            mClipVideo.translateX = translateX;
            mClipVideo.translateY = translateY;
            return this;
        }

        public Builder backgroundSize(int bgWidth, int bgHeight) {
            mClipVideo.bgWidth = bgWidth;
            mClipVideo.bgHeight = bgHeight;
            return this;
        }

        public Builder scale(float scale) {
            mClipVideo.videoScale = scale;
            return this;
        }

        public Builder videoSize(int width, int height) {
            mClipVideo.videoWidth = width;
            mClipVideo.videoHeight = height;
            return this;
        }

        public Builder background(boolean enableBlur, String bgBmp) {
            mClipVideo.enableBgBlur = enableBlur;
            mClipVideo.bgBmp = bgBmp;
            return this;
        }

        public Builder rotation(float rotation) {
            mClipVideo.videoRotation = rotation;
            return this;
        }

        public Builder videoScaleRatio(float horScale, float verScale) {
            mClipVideo.horScaleRatio = horScale;
            mClipVideo.verScaleRatio = verScale;
            return this;
        }

        /**
         * Returns the same object on every call, not a copy; a second Builder is needed for a
         * second model.
         */
        public ClipVideoModel build() {
            return mClipVideo;
        }
    }
}
