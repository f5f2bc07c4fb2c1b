/*
 * Holds one process-wide pair of projection and view matrices, guarded by the class lock.
 * Renderers set them through setCamera and setProjectOrtho or computeMatrix, and read them back
 * combined through getFinalMatrix. The two calcVideoScale methods are pure helpers that compute
 * quad scale factors for fitting a video into a background.
 */
package com.galviza.renderer.gles.core;

import android.opengl.Matrix;

/**
 * Camera (view) and projection matrices shared by the video renderers, and the scale that fits a
 * video into a background.
 */
public class MatrixState {
    private static final float[] sProjMatrix = new float[16];
    private static final float[] sVMatrix = new float[16];

    static {
        // Both start as identity, so getFinalMatrix returns identity until a setter runs.
        Matrix.setIdentityM(sProjMatrix, 0);
        Matrix.setIdentityM(sVMatrix, 0);
    }

    private MatrixState() {
    }

    public static synchronized void setCamera(float cx, float cy, float cz,
                                              float tx, float ty, float tz,
                                              float upx, float upy, float upz) {
        Matrix.setLookAtM(sVMatrix, 0, cx, cy, cz, tx, ty, tz, upx, upy, upz);
    }

    public static synchronized void setProjectOrtho(float left, float right, float bottom, float top,
                                                    float near, float far) {
        Matrix.orthoM(sProjMatrix, 0, left, right, bottom, top, near, far);
    }

    /**
     * Orthographic projection that shows a video of videoWidth x videoHeight entirely inside a
     * view of viewWidth x viewHeight (letterbox), with the near/far planes of setCamera's eye at
     * z = 4.
     */
    public static synchronized void computeMatrix(int viewWidth, int viewHeight, int videoWidth, int videoHeight) {
        // Math.max guards against a zero height. Example: a 1080x1920 view (ratio 0.5625) with a
        // 1920x1080 video (ratio 1.78) takes the first branch with h = 3.16. Then y spans
        // -3.16..3.16 while x spans -1..1.
        float viewRatio = (float) viewWidth / Math.max(1, viewHeight);
        float videoRatio = (float) videoWidth / Math.max(1, videoHeight);
        if (videoRatio > viewRatio) {
            float h = videoRatio / viewRatio;
            Matrix.orthoM(sProjMatrix, 0, -1, 1, -h, h, 3, 7);
        } else {
            float w = viewRatio / videoRatio;
            Matrix.orthoM(sProjMatrix, 0, -w, w, -1, 1, 3, 7);
        }
    }

    /** projection x view */
    public static synchronized float[] getFinalMatrix() {
        // A new array is made on each call, so a caller may keep or change it without touching the
        // shared matrices.
        float[] mvp = new float[16];
        Matrix.multiplyMM(mvp, 0, sProjMatrix, 0, sVMatrix, 0);
        return mvp;
    }

    /**
     * Scale of a full-canvas quad (x, y) that shows a video of videoWidth x videoHeight inside a
     * background of bgWidth x bgHeight without distortion, times scale.
     */
    public static float[] calcVideoScaleRatio(int bgWidth, int bgHeight, int videoWidth, int videoHeight, float scale) {
        float sx = 1f;
        float sy = 1f;
        // Any size of zero or less leaves both factors at 1, giving (scale, scale). Example: a
        // 1080x1920 background (0.5625) with a 1920x1080 video (1.78) shrinks y to 0.5625 / 1.78 =
        // 0.32 while x stays 1.
        if (bgWidth > 0 && bgHeight > 0 && videoWidth > 0 && videoHeight > 0) {
            float bgRatio = (float) bgWidth / bgHeight;
            float videoRatio = (float) videoWidth / videoHeight;
            if (videoRatio > bgRatio) {
                sy = bgRatio / videoRatio;
            } else {
                sx = videoRatio / bgRatio;
            }
        }
        return new float[]{sx * scale, sy * scale};
    }

    /**
     * Like calcVideoScaleRatio for a video turned by 90 or 270 degrees: the caller passes the
     * turned size, and the result is given along the axes of the unturned quad.
     */
    public static float[] calcVideoScaleLandscapeRatio(int bgWidth, int bgHeight, int videoWidth, int videoHeight, float scale) {
        float[] fit = calcVideoScaleRatio(bgWidth, bgHeight, videoWidth, videoHeight, scale);
        // Example with scale 1: a 1080x1920 background and a turned size of 1080x1920 give fit (1,
        // 1) and ratio 0.5625, so the result is (1.78, 0.5625). A background height of zero or
        // less uses ratio 1, which only swaps the two factors.
        float ratio = bgHeight > 0 ? (float) bgWidth / bgHeight : 1f;
        return new float[]{fit[1] / ratio, fit[0] * ratio};
    }
}
