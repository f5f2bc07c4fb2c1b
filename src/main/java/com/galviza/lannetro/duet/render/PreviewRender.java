/*
 * Renders camera frames onto an on-screen Surface through its own EGL core. The constructor builds
 * the EglCore and a WindowSurface over the given Surface, makes that surface current, and then
 * creates four filters: two GLImageOESInputFilter and two GLImage2DInputFilter. draw and drawFace
 * render straight to the window, drawCameraBuffer and drawFaceBuffer render into offscreen
 * framebuffers and keep the returned id in mBufferID, and swapBuffer presents the window.
 * Framebuffers are set up only in onCameraSize, so the buffer draws depend on it having run. Every
 * other IRender member forwards to the fallbacks in IRender.DefaultImpls.
 */
package com.galviza.lannetro.duet.render;

import android.opengl.EGLContext;
import android.view.Surface;

import com.galviza.lannetro.duet.DuetApplication;
import com.galviza.lannetro.tool.opengl.gles.EglCore;
import com.galviza.lannetro.tool.opengl.gles.WindowSurface;
import com.galviza.lannetro.duet.encoder.IEncoderCallback;
import com.galviza.lannetro.duet.filter.GLImage2DInputFilter;
import com.galviza.renderer.gles.convertoes.GLImageOESInputFilter;
import com.galviza.lannetro.duet.model.MixVideoArea;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

import java.nio.ByteBuffer;

@Metadata
public final class PreviewRender implements IRender {
    /**
     * Created in the constructor and set to null by release.
     */
    private EglCore mEglCore;
    private IEncoderCallback mCallback;
    private EGLContext mEglContext;
    private int mPreviewWidth;
    private int mPreviewHeight;
    /**
     * Null after release, so makeCurrent and swapBuffer then do nothing.
     */
    private WindowSurface mPreviewSurface;
    /**
     * Camera frame size, written only by onCameraSize.
     */
    private int mCameraWidth;
    private int mCameraHeight;
    /**
     * Renders the camera texture into an offscreen framebuffer for drawCameraBuffer.
     */
    private GLImageOESInputFilter mBufferFilter;
    /**
     * Draws the camera texture to the current surface in draw.
     */
    private GLImageOESInputFilter mGLOESFilter;
    /**
     * Draws a 2D texture to the current surface in drawFace.
     */
    private GLImage2DInputFilter mGLImageFilter;
    /**
     * Renders a 2D texture into an offscreen framebuffer for drawFaceBuffer.
     */
    private GLImage2DInputFilter mFaceGLImageFilter;
    /**
     * Shared by both buffer draws, so getBufferID returns whichever of them ran last.
     */
    private int mBufferID;

    @Override
    public EglCore getMEglCore() {
        return mEglCore;
    }

    @Override
    public void setMEglCore(EglCore value) {
        mEglCore = value;
    }

    @Override
    public IEncoderCallback getMCallback() {
        return mCallback;
    }

    @Override
    public void setMCallback(IEncoderCallback value) {
        mCallback = value;
    }

    @Override
    public EGLContext getMEglContext() {
        return mEglContext;
    }

    @Override
    public void setMEglContext(EGLContext value) {
        mEglContext = value;
    }

    @Override
    public int getMPreviewWidth() {
        return mPreviewWidth;
    }

    @Override
    public void setMPreviewWidth(int value) {
        mPreviewWidth = value;
    }

    @Override
    public int getMPreviewHeight() {
        return mPreviewHeight;
    }

    @Override
    public void setMPreviewHeight(int value) {
        mPreviewHeight = value;
    }

    {
        // Starts at -1, the same "no buffer" value the interface fallbacks use, until a buffer
        // draw runs.
        mBufferID = -1;
    }

    @Override
    public void makeCurrent() {
        WindowSurface windowSurface = mPreviewSurface;
        if (windowSurface != null) windowSurface.makeCurrent();
    }

    public PreviewRender(Surface mSurface) {
        Intrinsics.checkNotNullParameter(mSurface, "mSurface");
        setMEglCore(new EglCore(null, 1));
        EglCore mEglCore = getMEglCore();
        // Stores the core's context so getMEglContext can expose it; it is null only if the core
        // is null.
        setMEglContext(mEglCore != null ? mEglCore.getEGLContext() : null);
        mPreviewSurface = new WindowSurface(getMEglCore(), mSurface, false);
        // The surface is made current before the filters are built, so any GL work they do while
        // being built runs against this context.
        makeCurrent();
        mGLOESFilter = new GLImageOESInputFilter(DuetApplication.Companion.getMInstance());
        mBufferFilter = new GLImageOESInputFilter(DuetApplication.Companion.getMInstance());
        mGLImageFilter = new GLImage2DInputFilter(DuetApplication.Companion.getMInstance());
        mFaceGLImageFilter = new GLImage2DInputFilter(DuetApplication.Companion.getMInstance());
    }

    @Override
    public void draw(float[] matrix, int textureId) {
        Intrinsics.checkNotNullParameter(matrix, "matrix");
        // The matrix is set before drawFrame so that this frame uses this call's transform.
        mGLOESFilter.setTextureTransformMatrix(matrix);
        mGLOESFilter.drawFrame(textureId);
    }

    @Override
    public void drawFace(float[] matrix, int bufferId) {
        Intrinsics.checkNotNullParameter(matrix, "matrix");
        mGLImageFilter.setTextureTransformMatrix(matrix);
        mGLImageFilter.drawFrame(bufferId);
    }

    @Override
    public void swapBuffer() {
        WindowSurface windowSurface = mPreviewSurface;
        if (windowSurface != null) windowSurface.swapBuffers();
    }

    @Override
    public void release() {
        WindowSurface windowSurface = mPreviewSurface;
        if (windowSurface != null) windowSurface.release();
        mPreviewSurface = null;
        EglCore mEglCore = getMEglCore();
        if (mEglCore != null) mEglCore.release();
        setMEglCore(null);
    }

    @Override
    public void onSizeChange(int previewWidth, int previewHeight) {
        // Records the size only; unlike onDisplaySizeChanged, it does not pass the size on to any
        // filter.
        setMPreviewWidth(previewWidth);
        setMPreviewHeight(previewHeight);
    }

    @Override
    public void onDisplaySizeChanged(int previewWidth, int previewHeight) {
        setMPreviewWidth(previewWidth);
        setMPreviewHeight(previewHeight);
        // Only the two filters that draw to the screen get the display size; the offscreen filters
        // are sized in onCameraSize.
        mGLOESFilter.onDisplaySizeChanged(getMPreviewWidth(), getMPreviewHeight());
        mGLImageFilter.onDisplaySizeChanged(getMPreviewWidth(), getMPreviewHeight());
    }

    @Override
    public void onCameraSize(int cameraWidth, int cameraHeight) {
        mCameraWidth = cameraWidth;
        mCameraHeight = cameraHeight;
        // The screen filter keeps the preview size for output but gets camera-sized buffers. For
        // example, with a 1080x1920 preview and a 1280x720 camera, mGLOESFilter gets display
        // 1080x1920 with a 1280x720 texture buffer and framebuffer. If this runs before any
        // display size is set, the preview size is still 0x0.
        mGLOESFilter.onDisplaySizeChanged(getMPreviewWidth(), getMPreviewHeight());
        mGLOESFilter.createTextureBuffer(mCameraWidth, mCameraHeight);
        mGLOESFilter.initFrameBuffer(mCameraWidth, mCameraHeight);

        // The offscreen filters use the camera size as their display size, so the framebuffer is
        // filled at camera resolution, 1280x720 in the example above.
        mBufferFilter.onDisplaySizeChanged(mCameraWidth, mCameraHeight);
        mBufferFilter.initFrameBuffer(mCameraWidth, mCameraHeight);

        mGLImageFilter.onDisplaySizeChanged(getMPreviewWidth(), getMPreviewHeight());
        mGLImageFilter.createTextureBuffer(mCameraWidth, mCameraHeight);

        mFaceGLImageFilter.onDisplaySizeChanged(mCameraWidth, mCameraHeight);
        mFaceGLImageFilter.initFrameBuffer(mCameraWidth, mCameraHeight);
    }

    @Override
    public int getBufferID() {
        return mBufferID;
    }

    @Override
    public int drawCameraBuffer(float[] videoMatrix, int cameraTexId) {
        Intrinsics.checkNotNullParameter(videoMatrix, "videoMatrix");
        mBufferFilter.setTextureTransformMatrix(videoMatrix);
        // Overwrites mBufferID, replacing any id that drawFaceBuffer left there.
        mBufferID = mBufferFilter.drawFrameBuffer(cameraTexId);
        return mBufferID;
    }

    @Override
    public int drawFaceBuffer(float[] videoMatrix, int cameraTexId) {
        Intrinsics.checkNotNullParameter(videoMatrix, "videoMatrix");
        mFaceGLImageFilter.setTextureTransformMatrix(videoMatrix);
        // Writes the same field as drawCameraBuffer.
        mBufferID = mFaceGLImageFilter.drawFrameBuffer(cameraTexId);
        return mBufferID;
    }

    @Override
    public void draw(byte[] byteArray, long frameTime) {
        Intrinsics.checkNotNullParameter(byteArray, "byteArray");
        // This and the overrides below forward to IRender.DefaultImpls, which only check their
        // arguments and draw nothing.
        IRender.DefaultImpls.draw(this, byteArray, frameTime);
    }

    @Override
    public void draw(float[] matrix, int width, int height, long frameTime) {
        Intrinsics.checkNotNullParameter(matrix, "matrix");
        IRender.DefaultImpls.draw(this, matrix, width, height, frameTime);
    }

    @Override
    public void draw(float[] matrix, int textureId, long frameTime) {
        Intrinsics.checkNotNullParameter(matrix, "matrix");
        IRender.DefaultImpls.draw(this, matrix, textureId, frameTime);
    }

    @Override
    public void drawCamera(float[] matrix, int textureId) {
        Intrinsics.checkNotNullParameter(matrix, "matrix");
        IRender.DefaultImpls.drawCamera(this, matrix, textureId);
    }

    @Override
    public void drawMix(int previewWidth, int previewHeight) {
        IRender.DefaultImpls.drawMix(this, previewWidth, previewHeight);
    }

    @Override
    public void drawVideo(int textureId) {
        IRender.DefaultImpls.drawVideo(this, textureId);
    }

    @Override
    public void drawVideo(float[] matrix, int textureId) {
        Intrinsics.checkNotNullParameter(matrix, "matrix");
        IRender.DefaultImpls.drawVideo(this, matrix, textureId);
    }

    @Override
    public int drawVideoBuffer(float[] videoMatrix, int textureId) {
        Intrinsics.checkNotNullParameter(videoMatrix, "videoMatrix");
        // Always -1 from the fallback, as is getVideoBuffer.
        return IRender.DefaultImpls.drawVideoBuffer(this, videoMatrix, textureId);
    }

    @Override
    public int getVideoBuffer() {
        return IRender.DefaultImpls.getVideoBuffer(this);
    }

    @Override
    public void init() {
        IRender.DefaultImpls.init(this);
    }

    @Override
    public void onVideoSize(int videoWidth, int videoHeight) {
        IRender.DefaultImpls.onVideoSize(this, videoWidth, videoHeight);
    }

    @Override
    public ByteBuffer saveFrameBuffer(float[] videoMatrix, int textureId) {
        Intrinsics.checkNotNullParameter(videoMatrix, "videoMatrix");
        // Always null from the fallback.
        return IRender.DefaultImpls.saveFrameBuffer(this, videoMatrix, textureId);
    }

    @Override
    public void setMusicPath(String path) {
        IRender.DefaultImpls.setMusicPath(this, path);
    }

    @Override
    public void setRotation(int rotation) {
        IRender.DefaultImpls.setRotation(this, rotation);
    }

    @Override
    public void setVideoArea(MixVideoArea videoArea) {
        IRender.DefaultImpls.setVideoArea(this, videoArea);
    }
}
