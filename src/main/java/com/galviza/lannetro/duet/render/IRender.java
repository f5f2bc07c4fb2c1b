/*
 * Declares an OpenGL renderer tied to an EglCore. It carries the EGL core and context, an encoder
 * callback and the preview size. Its draw methods take a texture transform matrix and a texture
 * id, and either draw to the current surface or draw into an offscreen buffer and return that
 * buffer's id. Size callbacks for the display, camera and video let an implementation size its
 * filters and buffers. DefaultImpls holds fallback bodies: they draw nothing, the buffer methods
 * return -1 and saveFrameBuffer returns null.
 */
package com.galviza.lannetro.duet.render;

import android.opengl.EGLContext;

import com.galviza.lannetro.tool.opengl.gles.EglCore;
import com.galviza.lannetro.duet.encoder.IEncoderCallback;
import com.galviza.lannetro.duet.model.MixVideoArea;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

import java.nio.ByteBuffer;

@Metadata
public interface IRender {
    EglCore getMEglCore();

    void setMEglCore(EglCore eglCore);

    IEncoderCallback getMCallback();

    void setMCallback(IEncoderCallback callback);

    EGLContext getMEglContext();

    void setMEglContext(EGLContext eglContext);

    int getMPreviewWidth();

    void setMPreviewWidth(int previewWidth);

    int getMPreviewHeight();

    void setMPreviewHeight(int previewHeight);

    /**
     * Returns -1 in the fallback, which means no video buffer.
     */
    int getVideoBuffer();

    void onVideoSize(int videoWidth, int videoHeight);

    void init();

    void makeCurrent();

    void setVideoArea(MixVideoArea videoArea);

    void setRotation(int rotation);

    void setMusicPath(String path);

    void swapBuffer();

    /**
     * Draws nothing in the fallback.
     */
    void drawMix(int previewWidth, int previewHeight);

    void draw(float[] matrix, int textureId);

    void drawVideo(float[] matrix, int textureId);

    void drawVideo(int textureId);

    void drawFace(float[] matrix, int textureId);

    void drawCamera(float[] matrix, int textureId);

    /**
     * In these draw overloads frameTime is a timestamp for the frame; the fallbacks name it pts
     * and ignore it.
     */
    void draw(float[] matrix, int width, int height, long frameTime);

    void draw(float[] matrix, int textureId, long frameTime);

    void draw(byte[] byteArray, long frameTime);

    void release();

    void onSizeChange(int previewWidth, int previewHeight);

    void onDisplaySizeChanged(int previewWidth, int previewHeight);

    void onCameraSize(int cameraWidth, int cameraHeight);

    /**
     * Id of the most recent offscreen buffer; the fallback returns -1.
     */
    int getBufferID();

    /**
     * These three return the id of the buffer they drew into, or -1 from the fallbacks, so callers
     * should test for -1 before drawing that id.
     */
    int drawCameraBuffer(float[] matrix, int textureId);

    int drawFaceBuffer(float[] matrix, int textureId);

    int drawVideoBuffer(float[] matrix, int textureId);

    /**
     * May return null; the fallback always does.
     */
    ByteBuffer saveFrameBuffer(float[] matrix, int textureId);

    /**
     * Fallbacks that check non-null array arguments and do nothing else; the int-returning ones
     * answer -1.
     */
    @Metadata
    public final static class DefaultImpls {
        public static void init(IRender render) {
        }

        public static void onVideoSize(IRender render, int videoWidth, int videoHeight) {
        }

        public static void setVideoArea(IRender render, MixVideoArea videoArea) {
        }

        public static void setRotation(IRender render, int rotation) {
        }

        public static void setMusicPath(IRender render, String path) {
        }

        public static void drawMix(IRender render, int previewWidth, int previewHeight) {
        }

        /**
         * Only the matrix is checked; bufferId is ignored.
         */
        public static void drawFace(IRender render, float[] matrix, int bufferId) {
            Intrinsics.checkNotNullParameter(matrix, "matrix");
        }

        public static void drawVideo(IRender render, int headTexId) {
        }

        public static void drawVideo(IRender render, float[] matrix, int textureId) {
            Intrinsics.checkNotNullParameter(matrix, "matrix");
        }

        public static void drawCamera(IRender render, float[] matrix, int cameraTexId) {
            Intrinsics.checkNotNullParameter(matrix, "matrix");
        }

        public static void onDisplaySizeChanged(IRender render, int width, int height) {
        }

        /**
         * -1 is the "no buffer" answer shared by every buffer fallback here.
         */
        public static int drawCameraBuffer(IRender render, float[] videoMatrix, int cameraTexId) {
            Intrinsics.checkNotNullParameter(videoMatrix, "videoMatrix");
            return -1;
        }

        public static int getBufferID(IRender render) {
            return -1;
        }

        public static int drawFaceBuffer(IRender render, float[] videoMatrix, int cameraTexId) {
            Intrinsics.checkNotNullParameter(videoMatrix, "videoMatrix");
            return -1;
        }

        public static int drawVideoBuffer(IRender render, float[] videoMatrix, int cameraTexId) {
            Intrinsics.checkNotNullParameter(videoMatrix, "videoMatrix");
            return -1;
        }

        public static int getVideoBuffer(IRender render) {
            return -1;
        }

        public static void draw(IRender render, float[] matrix, int width, int height, long pts) {
            Intrinsics.checkNotNullParameter(matrix, "matrix");
        }

        /**
         * Callers must handle the null this returns.
         */
        public static ByteBuffer saveFrameBuffer(IRender render, float[] videoMatrix, int cameraTexId) {
            Intrinsics.checkNotNullParameter(videoMatrix, "videoMatrix");
            return null;
        }

        public static void draw(IRender render, byte[] byteArray, long pts) {
            Intrinsics.checkNotNullParameter(byteArray, "byteArray");
        }

        public static void draw(IRender render, float[] matrix, int cameraTexId, long pts) {
            Intrinsics.checkNotNullParameter(matrix, "matrix");
        }
    }
}
