/*
 * Declares the contract for a preview source that owns a SurfaceTexture and its texture, receives
 * new-frame notifications as a SurfaceTexture.OnFrameAvailableListener, and draws through an
 * IRender either to the screen or into a buffer. Accessors expose the render, transform matrix,
 * texture ID, timestamp and byte array. The draw methods take a texture ID, and the buffer
 * variants also take a transform matrix. DefaultImpls supplies static fallback bodies, each taking
 * the preview as its first argument.
 */
package com.galviza.lannetro.duet.preview;

import android.graphics.SurfaceTexture;

import com.galviza.lannetro.duet.render.IRender;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

import java.nio.ByteBuffer;

@Metadata
public interface IPreview extends SurfaceTexture.OnFrameAvailableListener {
    IRender getIPreviewRender();

    void setIPreviewRender(IRender iPreviewRender);

    float[] getMTmpMatrix();

    void setMTmpMatrix(float[] mTmpMatrix);

    int getMTextureID();

    void setMTextureID(int mTextureID);

    long getMTimestamp();

    void setMTimestamp(long mTimestamp);

    byte[] getByteArray();

    void setByteArray(byte[] byteArray);

    void updateTex();

    void release();

    void draw(int width, int height);

    void drawVideo(int textureId);

    void drawCamera(int textureId);

    void drawMix(int textureId, float[] videoMatrix, int videoTextureId);

    SurfaceTexture getMSurfaceTexture();

    void setMSurfaceTexture(SurfaceTexture mSurfaceTexture);

    int drawVideoBuffer(float[] videoMatrix, int textureId);

    int drawCameraBuffer(float[] videoMatrix, int textureId);

    int getCameraBuffer();

    int getBufferID();

    int getVideoBuffer();

    ByteBuffer saveFrameBuffer(float[] videoMatrix, int textureId);

    /**
     * Fallbacks do nothing, or return -1 for buffer and texture results and null for the saved
     * frame, the same values CameraPreview returns from its own unimplemented methods.
     */
    @Metadata
    public static final class DefaultImpls {

        public static void draw(IPreview preview, int width, int height) {
        }

        public static void drawCamera(IPreview preview, int textureId) {
        }

        public static int drawCameraBuffer(IPreview preview, float[] videoMatrix, int textureId) {
            Intrinsics.checkNotNullParameter(videoMatrix, "videoMatrix");
            return -1;
        }

        public static void drawMix(IPreview preview, int textureId, float[] videoMatrix, int videoTextureId) {
            Intrinsics.checkNotNullParameter(videoMatrix, "videoMatrix");
        }

        public static void drawVideo(IPreview preview, int textureId) {
        }

        public static int drawVideoBuffer(IPreview preview, float[] videoMatrix, int textureId) {
            Intrinsics.checkNotNullParameter(videoMatrix, "videoMatrix");
            return -1;
        }

        public static int getBufferID(IPreview preview) {
            return -1;
        }

        public static int getCameraBuffer(IPreview preview) {
            return -1;
        }

        public static int getVideoBuffer(IPreview preview) {
            return -1;
        }

        public static ByteBuffer saveFrameBuffer(IPreview preview, float[] videoMatrix, int textureId) {
            Intrinsics.checkNotNullParameter(videoMatrix, "videoMatrix");
            return null;
        }
    }
}
