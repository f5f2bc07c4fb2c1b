/*
 * Draws camera frames from an OES texture bound to a SurfaceTexture through an IRender, and
 * records a speed-adjusted presentation timestamp for each drawn frame. The constructor makes the
 * render current and creates the texture and SurfaceTexture, so the render's context must already
 * be usable. updateTex latches the newest camera image into the texture, and drawCamera or
 * drawCameraBuffer renders whatever the texture holds. After drawCamera, callers read the result
 * through getMTimestamp and getBufferID. release frees the render, texture and SurfaceTexture
 * together, while the video, mix and frame-saving operations are empty or return -1 or null.
 */
package com.galviza.lannetro.duet.preview;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;

import com.galviza.lannetro.duet.render.IRender;
import com.galviza.lannetro.duet.speed.SpeedManager;
import com.galviza.lannetro.duet.utils.CountUtils;
import com.galviza.lannetro.duet.utils.OpenGLUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

import java.nio.ByteBuffer;

@Metadata
public final class CameraPreview implements IPreview {
    private IRender iPreviewRender;
    /**
     * A 4x4 matrix refilled from the SurfaceTexture's transform before each draw.
     */
    private float[] mTmpMatrix;
    private int mTextureID;
    /**
     * Speed-adjusted timestamp of the last frame drawn by drawCamera, on the SurfaceTexture's
     * nanosecond timescale.
     */
    private long mTimestamp;
    public SurfaceTexture mSurfaceTexture;
    private CountUtils mCountUtils;
    private int mCount;
    /**
     * Raw timestamp of the first counted frame, which is the origin for speed rescaling.
     */
    private long mStartPts;
    public byte[] byteArray;
    /**
     * Buffer ID that the render reported after the latest drawCamera; it is -1 until one has run.
     */
    private int mBufferID;

    public CameraPreview(IRender iPreviewRender) {
        Intrinsics.checkNotNullParameter(iPreviewRender, "iPreviewRender");
        this.iPreviewRender = iPreviewRender;
        this.mTmpMatrix = new float[16];
        this.mTextureID = -1;
        this.mCountUtils = new CountUtils();
        this.mBufferID = -1;

        this.createSurfaceTexture();
    }

    public int getBufferID() {
        return this.mBufferID;
    }

    /**
     * Frame-available callbacks are ignored; the texture only changes when updateTex runs.
     */
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    }

    public IRender getIPreviewRender() {
        return this.iPreviewRender;
    }

    public void setIPreviewRender(IRender iPreviewRender) {
        Intrinsics.checkNotNullParameter(iPreviewRender, "<set-?>");
        this.iPreviewRender = iPreviewRender;
    }

    public float[] getMTmpMatrix() {
        return this.mTmpMatrix;
    }

    public void setMTmpMatrix(float[] mTmpMatrix) {
        Intrinsics.checkNotNullParameter(mTmpMatrix, "<set-?>");
        this.mTmpMatrix = mTmpMatrix;
    }

    public int getMTextureID() {
        return this.mTextureID;
    }

    public void setMTextureID(int mTextureID) {
        this.mTextureID = mTextureID;
    }

    public long getMTimestamp() {
        return this.mTimestamp;
    }

    public void setMTimestamp(long mTimestamp) {
        this.mTimestamp = mTimestamp;
    }

    public byte[] getByteArray() {
        // The null check runs after the field read;
        // Intrinsics.throwUninitializedPropertyAccessException handles the unset case before the
        // value is returned.
        byte[] byteArray = this.byteArray;
        if (this.byteArray == null) {
            Intrinsics.throwUninitializedPropertyAccessException("byteArray");
        }

        return byteArray;
    }

    public void setByteArray(byte[] byteArray) {
        Intrinsics.checkNotNullParameter(byteArray, "<set-?>");
        this.byteArray = byteArray;
    }

    public SurfaceTexture getMSurfaceTexture() {
        SurfaceTexture surfaceTexture = this.mSurfaceTexture;
        if (this.mSurfaceTexture == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSurfaceTexture");
        }

        return surfaceTexture;
    }

    public void setMSurfaceTexture(SurfaceTexture mSurfaceTexture) {
        Intrinsics.checkNotNullParameter(mSurfaceTexture, "<set-?>");
        this.mSurfaceTexture = mSurfaceTexture;
    }

    @SuppressLint("Recycle")
    private final void createSurfaceTexture() {
        // The OES texture is created in the render's GL context, so that context is made current
        // first.
        this.getIPreviewRender().makeCurrent();
        this.mTextureID = OpenGLUtils.createOESTexture();
        this.setMSurfaceTexture(new SurfaceTexture(this.mTextureID));
    }

    public void drawVideo(int textureId) {
    }

    public void drawCamera(int textureId) {
        long timestamp;
        // A positive texture ID other than the own OES texture is drawn with drawFace; zero, a
        // negative ID or the own ID fall back to drawing the camera texture.
        if (textureId != this.mTextureID && textureId > 0) {
            this.getIPreviewRender().makeCurrent();
            this.getMSurfaceTexture().getTransformMatrix(this.getMTmpMatrix());
            this.getIPreviewRender().drawFace(this.getMTmpMatrix(), textureId);
            this.getIPreviewRender().swapBuffer();
        } else {
            this.getIPreviewRender().makeCurrent();
            this.getMSurfaceTexture().getTransformMatrix(this.getMTmpMatrix());
            this.getIPreviewRender().draw(this.getMTmpMatrix(), this.mTextureID);
            this.getIPreviewRender().swapBuffer();
        }

        // Taken after every draw, including frames whose timestamp SPEED_TWO skips below.
        this.mBufferID = this.getIPreviewRender().getBufferID();
        this.mCount = this.mCountUtils.setCount();
        timestamp = this.getMSurfaceTexture().getTimestamp();
        // A counter value of 1 marks the first frame, and its raw timestamp becomes the origin.
        if (this.mCount == 1) {
            this.mStartPts = timestamp;
        }

        // Rescale the frame timestamp relative to the first frame according to the recording speed
        switch (SpeedManager.Companion.getMSpeedEntity()) {
            case SPEED_NOMORL:
                this.setMTimestamp(timestamp);
                break;
            case SPEED_HALF:
                // Example: with start 1000 and raw 1040, this gives 1000 + 40 * 2 = 1080, doubling
                // the gaps between frames.
                this.setMTimestamp(this.mStartPts + (timestamp - this.mStartPts) * 2L);
                break;
            case SPEED_TWO:
                // Even-numbered frames keep the previous timestamp and return early; odd ones map
                // raw 1040 with start 1000 to 1000 + 40 / 2 = 1020.
                if (this.mCount % 2 == 0) {
                    return;
                }

                this.setMTimestamp(this.mStartPts + (timestamp - this.mStartPts) / 2L);
        }

    }

    public void draw(int width, int height) {
    }

    public void drawMix(int textureId, float[] videoMatrix, int videoTextureId) {
        Intrinsics.checkNotNullParameter(videoMatrix, "videoMatrix");
    }

    public int drawVideoBuffer(float[] videoMatrix, int textureId) {
        Intrinsics.checkNotNullParameter(videoMatrix, "videoMatrix");
        return -1;
    }

    public int drawCameraBuffer(float[] videoMatrix, int textureId) {
        Intrinsics.checkNotNullParameter(videoMatrix, "videoMatrix");
        // Uses the same choice as drawCamera: a positive foreign texture goes through
        // drawFaceBuffer, anything else draws the own OES texture, and the render's return value
        // is passed back.
        return textureId > 0 && textureId != this.getMTextureID()
                ? this.getIPreviewRender().drawFaceBuffer(videoMatrix, textureId)
                : this.getIPreviewRender().drawCameraBuffer(videoMatrix, this.getMTextureID());
    }

    public int getCameraBuffer() {
        return -1;
    }

    public int getVideoBuffer() {
        return -1;
    }

    public ByteBuffer saveFrameBuffer(float[] videoMatrix, int textureId) {
        Intrinsics.checkNotNullParameter(videoMatrix, "videoMatrix");
        return null;
    }

    public void updateTex() {
        // updateTexImage acts on the current GL context, hence makeCurrent first.
        this.getIPreviewRender().makeCurrent();
        this.getMSurfaceTexture().updateTexImage();
    }

    public void release() {
        // Everything is freed in the render's context; afterwards the texture ID and
        // SurfaceTexture must not be used again.
        this.getIPreviewRender().makeCurrent();
        this.getIPreviewRender().release();
        OpenGLUtils.deleteTexture(this.getMTextureID());
        this.getMSurfaceTexture().release();
    }

}
