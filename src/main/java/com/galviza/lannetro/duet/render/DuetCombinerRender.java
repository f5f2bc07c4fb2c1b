/*
 * Composes a camera feed and a second video into one frame on an EGL window surface that wraps a
 * video encoder's input surface, laid out side by side or as picture-in-picture. init builds a
 * MediaVideoEncoder from the muxer engine and the preview size, and the encoder's onEncoderInit
 * callback then creates the EGL context, the window surface and the GL filters. onCameraSize and
 * onVideoSize turn the layout mode and an optional MixVideoArea into vertex and texture buffers
 * that they hand to the mix filter, so both must run before drawMix. Each drawMix and swapBuffer
 * pass renders and presents a frame and queues it for the encoder, and release tears down the
 * surface, the context and the filters.
 */
package com.galviza.lannetro.duet.render;

import android.opengl.EGLContext;
import android.util.Log;
import android.view.Surface;

import com.galviza.lannetro.duet.DuetApplication;
import com.galviza.lannetro.tool.opengl.gles.EglCore;
import com.galviza.lannetro.tool.opengl.gles.WindowSurface;
import com.galviza.lannetro.duet.encoder.BaseEncoder;
import com.galviza.lannetro.duet.encoder.IEncoderCallback;
import com.galviza.lannetro.duet.encoder.MediaVideoEncoder;
import com.galviza.lannetro.duet.filter.GLImage2DInputFilter;
import com.galviza.lannetro.duet.filter.GLImageFilter;
import com.galviza.lannetro.duet.filter.GLImageMixInputFilter;
import com.galviza.renderer.gles.convertoes.GLImageOESInputFilter;
import com.galviza.lannetro.duet.model.MixVideoArea;
import com.galviza.lannetro.duet.model.MixVideoSize;
import com.galviza.lannetro.duet.muxer.MediaMuxerEngine;
import com.galviza.lannetro.duet.utils.OpenGLUtils;
import com.galviza.lannetro.duet.utils.UtilsKt;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Objects;

public final class DuetCombinerRender implements IEncoderCallback, IRender {

    private EglCore mEglCore;
    private WindowSurface mPreviewSurface;
    private IEncoderCallback mCallback;
    private EGLContext mEglContext;
    /**
     * Holds every filter built in onEncoderInit so that releaseFilter can free them all in one
     * loop.
     */
    private ArrayList<GLImageFilter> mFilterList = new ArrayList();
    private int mPreviewWidth;
    private int mPreviewHeight;
    private GLImageOESInputFilter mCameraBufferFilter;
    private GLImage2DInputFilter m2dFilter;
    private GLImageMixInputFilter mMixFilter;
    private GLImageFilter mCameraFilter;
    private GLImageOESInputFilter mVideoBufferFilter;
    private GLImageFilter mVideoFilter;
    /**
     * Stays -1 until the first drawMix stores the mix filter's framebuffer result, so getBufferID
     * returns -1 before that.
     */
    private int mBufferID = -1;

    /**
     * Layout mode: MSG_DUET_LEFT, MSG_DUET_RIGHT or MSG_DUET_PIP
     */
    private int mDuetRenderMode;

    /**
     * Camera quad vertices and texture coordinates, rebuilt by onCameraSize and passed to the mix
     * filter.
     */
    private FloatBuffer mCameraVBuffer;
    private FloatBuffer mCameraTBuffer;

    /**
     * Video quad vertices and texture coordinates, rebuilt by onVideoSize and passed to the mix
     * filter.
     */
    private FloatBuffer mVideoVBuffer;
    private FloatBuffer mVideoTBuffer;

    /**
     * Recorded by onCameraSize and read by onVideoSize to size the picture-in-picture quad, so the
     * camera size must arrive first.
     */
    private int mCameraWidth;
    private int mCameraHeight;

    private MediaVideoEncoder iVideoEncoder;

    private MixVideoArea mixVideoArea;

    private MediaMuxerEngine mMediaMuxerEngine;

    public final static int MSG_DUET_LEFT = 0;
    public final static int MSG_DUET_RIGHT = 1;
    public final static int MSG_DUET_PIP = 2;

    public static final Companion Companion = new Companion();

    /**
     * These overrides forward to the interface's default implementations and add no behaviour of
     * their own.
     */
    @Override
    public void draw(byte[] byteArray, long time) {
        IRender.DefaultImpls.draw(this, byteArray, time);
    }

    @Override
    public void draw(float[] matrix, int textureId, int textureId1, long time) {
        IRender.DefaultImpls.draw(this, matrix, textureId, textureId1, time);
    }

    @Override
    public void draw(float[] matrix, int textureId, long time) {
        IRender.DefaultImpls.draw(this, matrix, textureId, time);
    }

    @Override
    public void drawFace(float[] matrix, int textureId) {
        IRender.DefaultImpls.drawFace(this, matrix, textureId);
    }

    @Override
    public void drawVideo(float[] matrix, int textureId) {
        IRender.DefaultImpls.drawVideo(this, matrix, textureId);
    }

    @Override
    public void onDisplaySizeChanged(int width, int height) {
        IRender.DefaultImpls.onDisplaySizeChanged(this, width, height);
    }

    @Override
    public void setRotation(int rotation) {
        IRender.DefaultImpls.setRotation(this, rotation);
    }

    @Override
    public EglCore getMEglCore() {
        return this.mEglCore;
    }

    @Override
    public void setMEglCore(EglCore eglCore) {
        this.mEglCore = eglCore;
    }

    @Override
    public IEncoderCallback getMCallback() {
        return this.mCallback;
    }

    @Override
    public void setMCallback(IEncoderCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public EGLContext getMEglContext() {
        return this.mEglContext;
    }

    @Override
    public void setMEglContext(EGLContext eglContext) {
        this.mEglContext = eglContext;
    }

    @Override
    public int getMPreviewWidth() {
        return this.mPreviewWidth;
    }

    @Override
    public void setMPreviewWidth(int previewWidth) {
        this.mPreviewWidth = previewWidth;
    }

    @Override
    public int getMPreviewHeight() {
        return this.mPreviewHeight;
    }

    @Override
    public void setMPreviewHeight(int previewHeight) {
        this.mPreviewHeight = previewHeight;
    }

    public final int getMDuetRenderMode() {
        return this.mDuetRenderMode;
    }

    public final void setMDuetRenderMode(int duetRenderMode) {
        this.mDuetRenderMode = duetRenderMode;
    }

    public final MediaMuxerEngine getMMediaMuxerEngine() {
        return this.mMediaMuxerEngine;
    }

    public final void setMMediaMuxerEngine(MediaMuxerEngine mediaMuxerEngine) {
        this.mMediaMuxerEngine = mediaMuxerEngine;
    }


    /**
     * Requires the muxer engine to be set, otherwise requireNonNull throws NullPointerException,
     * and takes the encoder size from the preview dimensions, so onSizeChange must come first. The
     * stop count kept in BaseEncoder's companion is reset before each new encoder is made.
     */
    @Override
    public void init() {
        BaseEncoder.Companion.setStopNum(0);
        MediaVideoEncoder videoEncoder = new MediaVideoEncoder(Objects.requireNonNull(this.mMediaMuxerEngine));
        this.iVideoEncoder = videoEncoder;
        videoEncoder.setTime(true);
        videoEncoder.setMIsNeedFrame(true);
        videoEncoder.setWidth(this.getMPreviewWidth());
        videoEncoder.setHeight(this.getMPreviewHeight());
        videoEncoder.setEncoderCallback(this);
        videoEncoder.init();
    }

    @Override
    public void makeCurrent() {
        WindowSurface previewSurface;
        if ((previewSurface = this.mPreviewSurface) != null) {
            previewSurface.makeCurrent();
        }

    }

    @Override
    public void draw(float[] textureTransformMatrix, int cameraTextureId) {
        this.mCameraBufferFilter.setTextureTransformMatrix(textureTransformMatrix);
        this.mCameraBufferFilter.drawFrame(cameraTextureId);
    }

    /**
     * Makes the context current, draws and presents in one call, and through swapBuffer also
     * queues an encoder frame.
     */
    @Override
    public void drawVideo(int videoTextureId) {
        this.makeCurrent();
        this.mVideoFilter.drawFrame(videoTextureId);
        this.swapBuffer();
    }

    @Override
    public void drawCamera(float[] textureTransformMatrix, int cameraTextureId) {
        this.mCameraFilter.drawFrame(cameraTextureId);
    }

    @Override
    public void swapBuffer() {
        WindowSurface previewSurface;
        if ((previewSurface = this.mPreviewSurface) != null) {
            previewSurface.swapBuffers();
        }

        this.iVideoEncoder.addFrame();
    }

    /**
     * The encoder's start gets true here and false in drawMix. The window surface is released
     * before the EglCore it belongs to, and the filter list is emptied so that a later
     * onEncoderInit starts with an empty list.
     */
    @Override
    public void release() {
        this.iVideoEncoder.start(true);
        WindowSurface previewSurface;
        if ((previewSurface = this.mPreviewSurface) != null) {
            previewSurface.release();
        }

        this.mPreviewSurface = null;
        EglCore eglCore = this.getMEglCore();
        if (eglCore != null) {
            eglCore.release();
        }

        this.setMEglCore(null);
        this.releaseFilter();
    }

    private void releaseFilter() {
        for (GLImageFilter it : this.mFilterList) {
            it.release();
        }

        this.mFilterList.clear();
    }

    @Override
    public void onSizeChange(int width, int height) {
        this.setMPreviewWidth(width);
        this.setMPreviewHeight(height);
    }

    /**
     * Picks the camera's area from mixVideoArea: the first area when isFirstCamera is true,
     * otherwise getSecordArea. Given an area, its own vertices replace the mode defaults. Without
     * one, LEFT fills x -1..0, RIGHT fills x 0..1 and PIP fills the whole output, all at full
     * height. The camera and 2D filters' framebuffers are sized to the camera frame here, which
     * the drawCameraBuffer and drawFaceBuffer paths rely on.
     */
    @Override
    public void onCameraSize(int width, int height) {
        this.mCameraWidth = width;
        this.mCameraHeight = height;
        MixVideoSize cameraArea = null;
        if (this.mixVideoArea != null) {
            if (this.mixVideoArea.isFirstCamera()) {
                cameraArea = this.mixVideoArea.getFirstArea();
            } else {
                cameraArea = this.mixVideoArea.getSecordArea();
            }
        }

        // createVBuffer returns null when there is no area, and only then does the mode switch
        // below supply default vertices.
        float[] vertices = this.createVBuffer(cameraArea);
        switch (this.mDuetRenderMode) {
            case MSG_DUET_LEFT:
                if (vertices == null) {
                    vertices = new float[]{-1.0F, -1.0F, 0.0F, -1.0F, -1.0F, 1.0F, 0.0F, 1.0F};
                }
                break;
            case MSG_DUET_RIGHT:
                if (vertices == null) {
                    vertices = new float[]{0.0F, -1.0F, 1.0F, -1.0F, 0.0F, 1.0F, 1.0F, 1.0F};
                }
                break;
            case MSG_DUET_PIP:
                if (vertices == null) {
                    vertices = new float[]{-1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F};
                }
                break;
            default:
                break;
        }

        this.mCameraVBuffer = OpenGLUtils.createFloatBuffer(vertices);
        // In PIP mode the target size is the whole preview, otherwise it is the camera frame
        // itself.
        this.mCameraTBuffer = this.createTBuffer(cameraArea, width, height, this.mDuetRenderMode == MSG_DUET_PIP);
        this.mCameraBufferFilter.onDisplaySizeChanged(width, height);
        this.mCameraBufferFilter.initFrameBuffer(width, height);
        this.m2dFilter.onDisplaySizeChanged(width, height);
        this.m2dFilter.initFrameBuffer(width, height);
        this.mMixFilter.setTextureBuffer(this.mCameraTBuffer);
        this.mMixFilter.setVertexBuffer(this.mCameraVBuffer);
    }

    @Override
    public void onVideoSize(int width, int height) {
        MixVideoSize cameraArea = null;
        MixVideoSize videoArea = null;
        if (this.mixVideoArea != null) {
            if (!this.mixVideoArea.isFirstCamera()) {
                cameraArea = this.mixVideoArea.getFirstArea();
            } else {
                cameraArea = this.mixVideoArea.getSecordArea();
            }

            videoArea = this.mixVideoArea.getVideoArea();
        }

        // Width is cast before dividing, so this is float division. For example, 1920x1080 gives
        // about 1.778.
        float aspect = (float) width / height;
        Log.i("TAG", "videoWidth = " + width + " videoHeight = " + height + " aspect:  = " + aspect);
        // Fit the video into a 9:16 half of the output
        float bottom;
        float top;
        float right;
        // Example for the 9:16 fit: at aspect 1.778 the frame is wider, so top = 0.5625 / 1.778 ≈
        // 0.316 and the quad spans y -0.316..0.316 at full half width. At aspect 0.5 the frame is
        // narrower, so right = 0.5 / 0.5625 ≈ 0.889 at full height.
        if (aspect > 0.5625F) {
            bottom = -0.5625F / aspect;
            top = 0.5625F / aspect;
            right = 1.0F;
        } else {
            right = aspect / 0.5625F;
            bottom = -1.0F;
            top = 1.0F;
        }

        float pipHeight;
        float pipRight;
        // Example: aspect 1.778 with a 1280x720 camera gives 0.5625 × 0.5 × 1.778 × 2 = 1.0, so
        // the quad spans y 0..1 and x -1..0. Portrait 720x1280 video with a 720x1280 camera gives
        // 1.778 × 0.34 × 0.5625 × 2 = 0.68, so the quad spans y 0.32..1 and x -1..-0.32. Both
        // cases use mCameraWidth and mCameraHeight, so onCameraSize must have run first.
        if (aspect > 1.0F) {
            pipHeight = 1.0F / aspect * 0.5F * this.mCameraWidth / this.mCameraHeight * 2.0F;
            pipRight = 0.0F;
        } else {
            pipRight = -0.32F;
            pipHeight = 1.0F / aspect * 0.34F * this.mCameraWidth / this.mCameraHeight * 2.0F;
        }

        float[] vertices = this.createVBuffer(cameraArea);
        switch (this.mDuetRenderMode) {
            case MSG_DUET_LEFT:
                if (vertices == null) {
                    // LEFT places the video in the right half (x 0..right), RIGHT places it in the
                    // left half (x -1..right-1), and the camera takes the other half.
                    vertices = new float[]{0.0F, bottom, right, bottom, 0.0F, top, right, top};
                }
                break;
            case MSG_DUET_RIGHT:
                if (vertices == null) {
                    vertices = new float[]{-1.0F, bottom, right - 1.0F, bottom, -1.0F, top, right - 1.0F, top};
                }
                break;
            case MSG_DUET_PIP:
                if (aspect > 1.0F) {
                    if (vertices == null) {
                        vertices = new float[]{-1.0F, 1.0F - pipHeight, pipRight, 1.0F - pipHeight, -1.0F, 1.0F, pipRight, 1.0F};
                    }
                } else {
                    if (vertices == null) {
                        vertices = new float[]{-1.0F, 1.0F - pipHeight, pipRight, 1.0F - pipHeight, -1.0F, 1.0F, pipRight, 1.0F};
                    }
                }
                break;
            default:
                break;
        }

        this.mVideoVBuffer = OpenGLUtils.createFloatBuffer(vertices);
        // With a video area, the texture coordinates come from a crop of the video frame.
        // Otherwise createTBuffer targets the video's own size, or the area's share of the preview
        // when one was found.
        this.mVideoTBuffer = videoArea != null ? this.createVTBuffer(videoArea, cameraArea, width, height) : this.createTBuffer(cameraArea, width, height, false);
        // Sizes the video OES filter's framebuffer to the video frame for drawVideoBuffer and
        // saveFrameBuffer.
        this.mVideoBufferFilter.initFrameBuffer(width, height);
        this.mMixFilter.setVideoTexBuf(this.mVideoTBuffer);
        this.mMixFilter.setVideoVexBuf(this.mVideoVBuffer);
    }

    @Override
    public void drawMix(int cameraTextureId, int videoCodeId) {
        this.mMixFilter.drawFrame(cameraTextureId, videoCodeId);
        this.mBufferID = this.mMixFilter.drawFrameBuffer(cameraTextureId, videoCodeId);
        this.iVideoEncoder.start(false);
    }

    @Override
    public int getBufferID() {
        return this.mBufferID;
    }

    @Override
    public ByteBuffer saveFrameBuffer(float[] videoMatrix, int textureId) {
        this.mVideoBufferFilter.setTextureTransformMatrix(videoMatrix);
        return this.mVideoBufferFilter.saveFrameBuffer(textureId);
    }

    @Override
    public int getVideoBuffer() {
        return this.mVideoBufferFilter.getFrameBuffer();
    }

    @Override
    public int drawVideoBuffer(float[] videoMatrix, int textureId) {
        this.mVideoBufferFilter.setTextureTransformMatrix(videoMatrix);
        return this.mVideoBufferFilter.drawFrameBuffer(textureId);
    }

    @Override
    public int drawCameraBuffer(float[] videoMatrix, int textureId) {
        this.mCameraBufferFilter.setTextureTransformMatrix(videoMatrix);
        return this.mCameraBufferFilter.drawFrameBuffer(textureId);
    }

    @Override
    public int drawFaceBuffer(float[] videoMatrix, int textureId) {
        this.m2dFilter.setTextureTransformMatrix(videoMatrix);
        return this.m2dFilter.drawFrameBuffer(textureId);
    }

    /**
     * Builds a triangle-strip quad in the order (x,y), (x+w,y), (x,y+h), (x+w,y+h), with each 0..1
     * value mapped through transSize. Example: x=0, y=0, w=0.5, h=1 gives -1,-1, 0,-1, -1,1, 0,1,
     * the same as the LEFT camera default. Returns null for a null area.
     */
    private float[] createVBuffer(MixVideoSize area) {
        return area != null ? new float[]{this.transSize(area.getX()), this.transSize(area.getY()), this.transSize(area.getX() + area.getWidth()), this.transSize(area.getY()), this.transSize(area.getX()), this.transSize(area.getY() + area.getHeight()), this.transSize(area.getX() + area.getWidth()), this.transSize(area.getY() + area.getHeight())} : null;
    }

    /**
     * The flag only chooses the default target size: the preview when true, the source frame when
     * false. An area overrides both with its fraction of the preview, for example width 0.5 × 720
     * = 360. Casting to int truncates.
     */
    private FloatBuffer createTBuffer(MixVideoSize area, int videoWidth, int videoHeight, boolean flipY) {
        int targetHeight;
        int targetWidth;
        if (flipY) {
            targetHeight = this.getMPreviewHeight();
            targetWidth = this.getMPreviewWidth();
        } else {
            targetWidth = videoWidth;
            targetHeight = videoHeight;
        }

        if (area != null) {
            targetWidth = (int) (area.getWidth() * (float) this.getMPreviewWidth());
            targetHeight = (int) (area.getHeight() * (float) this.getMPreviewHeight());
        }

        return UtilsKt.createTextureBuffer(videoWidth, videoHeight, targetWidth, targetHeight);
    }

    /**
     * The target defaults to half the preview width at full preview height, or to the given area's
     * share of the preview when one is present.
     */
    private FloatBuffer createVTBuffer(MixVideoSize videoArea, MixVideoSize cameraArea, int videoWidth, int videoHeight) {
        float[] texCoords = null;
        int targetWidth = this.getMPreviewWidth() / 2;
        int targetHeight = this.getMPreviewHeight();
        if (cameraArea != null) {
            targetWidth = (int) (cameraArea.getWidth() * (float) this.getMPreviewWidth());
            targetHeight = (int) (cameraArea.getHeight() * (float) this.getMPreviewHeight());
        }

        int cropWidth;
        int cropHeight;
        int cropX;
        int cropY;
        float[] textureArray;
        if (videoArea != null) {
            // Turns the fractional video area into a pixel crop, truncating. For example, x=0.25
            // and w=0.5 on a 1920-wide frame give cropX=480 and cropW=960.
            cropWidth = (int) (videoArea.getWidth() * (float) videoWidth);
            cropHeight = (int) (videoArea.getHeight() * (float) videoHeight);
            cropX = (int) (videoArea.getX() * (float) videoWidth);
            cropY = (int) (videoArea.getY() * (float) videoHeight);
            textureArray = UtilsKt.createTextureArray(cropWidth, cropHeight, targetWidth, targetHeight);
        } else {
            cropWidth = videoWidth;
            cropHeight = videoHeight;
            textureArray = null;
            cropY = 0;
            cropX = 0;
        }

        // Map the cropped texture coordinates back into the full video frame
        if (textureArray != null) {
            float left = (textureArray[0] * (float) cropWidth + (float) cropX) / (float) videoWidth;
            float bottom = (textureArray[1] * (float) cropHeight + (float) cropY) / (float) videoHeight;
            float right = (textureArray[2] * (float) cropWidth + (float) cropX) / (float) videoWidth;
            float top = (textureArray[5] * (float) cropHeight + (float) cropY) / (float) videoHeight;
            texCoords = new float[]{left, bottom, right, bottom, left, top, right, top};
        }

        return texCoords != null ? OpenGLUtils.createFloatBuffer(texCoords) : null;
    }

    @Override
    public void setVideoArea(MixVideoArea mixVideoArea) {
        this.mixVideoArea = mixVideoArea;
    }

    @Override
    public void setMusicPath(String mPath) {
        IRender.DefaultImpls.setMusicPath(this, mPath);
    }

    @Override
    public void onEncoderInit(Surface encoderSurface) {
        this.setMEglCore(new EglCore((EGLContext) null, 1));
        EglCore eglCore = this.getMEglCore();
        this.setMEglContext(eglCore != null ? eglCore.getEGLContext() : null);
        this.mPreviewSurface = new WindowSurface(this.getMEglCore(), encoderSurface, false);
        this.makeCurrent();
        this.mCameraBufferFilter = new GLImageOESInputFilter(DuetApplication.Companion.getMInstance());
        this.mVideoFilter = new GLImageFilter(DuetApplication.Companion.getMInstance());
        this.m2dFilter = new GLImage2DInputFilter(DuetApplication.Companion.getMInstance());
        this.mCameraFilter = new GLImageFilter(DuetApplication.Companion.getMInstance());
        this.mVideoBufferFilter = new GLImageOESInputFilter(DuetApplication.Companion.getMInstance());
        this.mMixFilter = new GLImageMixInputFilter(DuetApplication.Companion.getMInstance());
        this.mFilterList.add(this.mCameraBufferFilter);
        this.mFilterList.add(this.mVideoFilter);
        this.mFilterList.add(this.m2dFilter);
        this.mFilterList.add(this.mCameraFilter);
        this.mFilterList.add(this.mVideoBufferFilter);
        this.mFilterList.add(this.mMixFilter);
        this.mCameraFilter.onDisplaySizeChanged(this.getMPreviewWidth(), this.getMPreviewHeight());
        this.mVideoBufferFilter.onDisplaySizeChanged(this.getMPreviewWidth(), this.getMPreviewHeight());
        this.mMixFilter.onDisplaySizeChanged(this.getMPreviewWidth(), this.getMPreviewHeight());
        this.mMixFilter.initFrameBuffer(this.getMPreviewWidth(), this.getMPreviewHeight());
        this.mVideoFilter.onDisplaySizeChanged(this.getMPreviewWidth(), this.getMPreviewHeight());
    }

    @Override
    public void onEncoderComplete(long time) {
    }

    @Override
    public void onEncoderResult(ByteBuffer encoderData) {
    }

    @Override
    public long onEncoderProgress(long time) {
        IEncoderCallback callback = this.getMCallback();
        return callback.onEncoderProgress(time);
    }

    @Override
    public void onEncoderStop(long time) {
        IEncoderCallback callback;
        if ((callback = this.getMCallback()) != null) {
            callback.onEncoderStop(time);
        }

    }

    @Override
    public void onEncoderCancel() {
        IEncoderCallback.DefaultImpls.onEncoderCancel(this);
    }

    @Override
    public void onEncoderFinish(long time) {
        IEncoderCallback callback;
        if ((callback = this.getMCallback()) != null) {
            callback.onEncoderFinish(time);
        }

    }

    /**
     * Sets the timestamp that the surface attaches to its next swap. It has no effect while no
     * surface exists.
     */
    public final void setPresentationTimeUs(long time) {
        WindowSurface previewSurface = this.mPreviewSurface;
        if (previewSurface != null) {
            previewSurface.setPresentationTime(time);
        }
    }

    // Maps a 0..1 area coordinate to the -1..1 GL vertex range
    private float transSize(float value) {
        return 2 * value - 1;
    }

    public static final class Companion {
        private Companion() {
        }
    }

}
