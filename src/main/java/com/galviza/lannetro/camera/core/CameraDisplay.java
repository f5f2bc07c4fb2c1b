/*
 * Drives a camera preview through OpenGL on a GLSurfaceView. It registers itself as the view's
 * renderer in on-demand mode. It opens the camera through CameraProxy when the surface is created,
 * and it redraws only when a new camera frame arrives. Each frame is pre-processed and cropped to
 * the video size by CameraRenderManager, passed to the subclass through frameAvailableSoon,
 * optionally read back as a bitmap for the Handler, and then drawn into the window. Most camera
 * commands are queued onto the GL thread, and the volatile flags mCameraChanging and mIsPaused
 * make drawing and controls stand down while a camera reopens or the view is paused.
 */
package com.galviza.lannetro.camera.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galviza.lannetro.camera.camera.CameraListener;
import com.galviza.lannetro.camera.camera.CameraProxy;
import com.galviza.lannetro.camera.listener.OnConcatVideoListener;
import com.galviza.lannetro.camera.listener.OnRecodeListener;
import com.galviza.lannetro.camera.render.CameraRenderManager;
import com.galviza.lannetro.effect.listener.OnEffectListener;
import com.galviza.lannetro.media.log.LogHelper;
import com.galviza.lannetro.media.utils.FrameRator;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.opengl.ProgramTexture2d;
import com.galviza.lannetro.tool.utils.BitmapUtil;
import com.galviza.lannetro.duet.utils.Rotation;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Subclasses supply the EGL context setup and the per-frame hook, and the Builder always builds
 * CameraDisplayImpl.
 */
public abstract class CameraDisplay implements SurfaceTexture.OnFrameAvailableListener,
        GLSurfaceView.Renderer
        , BeautyControl, CameraControl {
    /**
     * doSwitchCamera flips this between 1 and 0; it starts at the front-facing id.
     */
    private int mCameraID = Camera.CameraInfo.CAMERA_FACING_FRONT;
    protected int mWindowWidth;
    protected int mWindowHeight;
    /**
     * Preview size in display orientation. The constructor and initCameraProgram both store the
     * camera's width and height swapped, so the default 1280x720 request gives mPreviewWidth 720
     * and mPreviewHeight 1280.
     */
    protected int mPreviewWidth;
    protected int mPreviewHeight;
    /**
     * Size that frames are cropped to, and the size used for capture, focus mapping and the window
     * MVP.
     */
    protected int mVideoWidth;
    protected int mVideoHeight;

    /**
     * Set from the start of a switch or preview-size change until CameraOpenListener reports
     * success. While it is set, onFrameAvailable requests no renders and checkCameraUnavailable
     * blocks drawing and controls.
     */
    volatile boolean mCameraChanging = false;
    protected volatile boolean mIsPaused = false;
    protected static final String TAG = "CameraDisplay";

    protected Context mContext;
    GLSurfaceView mGLSurfaceView;
    CameraProxy mCameraProxy;

    private CameraListener mCameraStateListener;
    private FrameRator mFrameRator;
    private volatile boolean mEnableFaceDetector = false;

    protected CameraRenderManager mCameraRenderManager;

    protected Handler mHandler;
    /**
     * Bit set of pending capture requests. fetchRePictureById ORs bits into it, and the next drawn
     * frame consumes it.
     */
    private volatile int mRequestSavePictureCode = 0;

    private final Executor mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Setting the renderer starts the view's GL thread, which later calls onSurfaceCreated. With
     * RENDERMODE_WHEN_DIRTY nothing is drawn until requestRender. The proxy receives the builder's
     * size unswapped, while the preview fields take it swapped. A null glSurfaceView throws here.
     */
    public CameraDisplay(Builder builder) {
        mContext = builder.context;
        mGLSurfaceView = builder.glSurfaceView;
        mPreviewWidth = builder.previewHeight;
        mPreviewHeight = builder.previewWidth;
        mVideoWidth = builder.videoWidth;
        mVideoHeight = builder.videoHeight;

        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setRenderer(this);
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        mFrameRator = new FrameRator();
        mCameraProxy = new CameraProxy(mContext);
        mCameraProxy.setPreviewSize(builder.previewWidth, builder.previewHeight);
    }

    @Override
    public void onResumeImpl() {
        LogHelper.i(TAG, "CameraDisplay onResumeImpl");
        mIsPaused = false;
        if (mGLSurfaceView == null) {
            return;
        }
        mGLSurfaceView.onResume();
    }

    @Override
    public void onPauseImpl() {
        // Setting mIsPaused first makes onDrawFrame and the controls bail out before teardown.
        // releaseRender is queued to the GL thread because the render manager and texture live in
        // that context, and onSurfaceCreated later rebuilds them and reopens the camera.
        mIsPaused = true;
        mFrameRator.stop();
        runOnGLThread(this::releaseRender);
        mGLSurfaceView.onPause();
        LogHelper.i(TAG, "CameraDisplay onPauseImpl");
    }

    @Override
    public void onDestroyImpl() {
        LogHelper.i(TAG, "CameraDisplay onDestroyImpl");
        // Once these are nulled, runOnGLThread drops work and the null checks make switchCamera,
        // getFrameRate and checkCameraUnavailable return early.
        mGLSurfaceView = null;
        mFrameRator = null;
        mCameraProxy = null;
    }

    protected abstract void setEglCurrentContext();

    @Override
    public void onInitEffectSDK() {

    }

    @Override
    public void setOnEffectListener(OnEffectListener listener) {
    }


    @Override
    public void updateBeautyIntensity(Integer key, float intensity) {

    }

    @Override
    public void updateFilterIntensity(float intensity) {

    }

    @Override
    public void setEffectSticker(String stickerPath) {

    }

    @Override
    public void setStoryboardFilter(String filterPath, String keyword) {

    }

    @Override
    public void updateStoryboardProcess(float progress) {

    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        adjustCameraViewPort();
    }

    @Override
    public void fetchRePictureById(int requestCode) {
        // Requests accumulate. Calling with 1 and then 4 before the next frame leaves 5, which
        // savePictureWithTextureId treats as the unblurred case.
        mRequestSavePictureCode |= requestCode;
    }

    @Override
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void setCameraStateListener(CameraListener listener) {
        mCameraStateListener = listener;
    }

    @Override
    public void switchCamera() {
        if (mGLSurfaceView == null) {
            return;
        }
        // Skips when there is only one camera or a switch is already running, so repeated calls
        // don't queue several reopenings.
        if (Camera.getNumberOfCameras() == 1 || mCameraChanging) {
            return;
        }

        runOnGLThread(this::doSwitchCamera);
    }

    private void onCameraSuccess() {
        if (mCameraStateListener != null) {
            mCameraStateListener.onOpenSuccess();
        }
    }

    final void onCameraFailed() {
        if (mCameraStateListener != null) {
            mCameraStateListener.onOpenFail();
        }
    }

    final void onCameraOpen() {
        // Runs on the GL thread from CameraOpenListener. initCameraProgram then rereads the
        // preview size the camera actually got, so the crop is computed from real dimensions.
        mCameraProxy.startPreview(this);
        initCameraProgram();
        onCameraSuccess();
    }

    protected void stopCameraPreview() {
        // Pausing first stops onDrawFrame from using the texture that the queued task deletes.
        mIsPaused = true;
        runOnGLThread(() -> {
            mCameraProxy.releaseCamera();
            mCameraProxy.deleteTexture();
        });
    }

    @Override
    public int getFrameRate() {
        if (mGLSurfaceView == null) {
            return 0;
        }
        return mFrameRator.getFrameRate();
    }

    @Override
    public void switchPreviewSize(int width, int height) {
        if (mGLSurfaceView == null || !mCameraProxy.isCameraValid()) {
            return;
        }
        // Set on the calling thread before the task is queued, so drawing stops at once.
        // CameraOpenListener clears it after the camera reports success.
        mCameraChanging = true;
        runOnGLThread(() -> mCameraProxy.setPreviewSize(width, height, mCameraListener));
    }

    @Override
    public void handleZoom(boolean isZoomIn) {
        if (checkCameraUnavailable()) {
            return;
        }
        // Unlike the scale overload, this calls the proxy on the caller's thread.
        mCameraProxy.handleZoom(isZoomIn);
    }

    @Override
    public void handleZoom(float scale) {
        if (checkCameraUnavailable()) {
            return;
        }
        runOnGLThread(() -> mCameraProxy.setZoom(scale));
    }

    @Override
    public void setFlash(boolean on) {
        if (checkCameraUnavailable()) {
            return;
        }
        runOnGLThread(() -> mCameraProxy.setFlash(on));
    }

    @Override
    public void setExposureCompensation(int value) {
        if (checkCameraUnavailable()) {
            return;
        }
        mCameraProxy.setExposureCompensation(value);
    }

    @Override
    public void handleFocus(final float x, final float y, final int focusViewWidth) {
        if (checkCameraUnavailable()) {
            return;
        }
        // The tap point is mapped with the window size and the video size, because the window
        // shows the video-size crop placed by mMvpMatrix.
        mCameraProxy.handleFocus(x, y, mWindowWidth, mWindowHeight,
                mVideoWidth, mVideoHeight, focusViewWidth);
    }

    @Override
    public void startFaceDetection() {
        if (checkCameraUnavailable()) {
            return;
        }
        mCameraProxy.startFaceDetection();
    }

    @Override
    public void stopFaceDetection() {
        if (checkCameraUnavailable()) {
            return;
        }
        mCameraProxy.stopFaceDetection();
    }

    @Override
    public void setExposureCompensation(String procedure) {
        if (checkCameraUnavailable()) {
            return;
        }
        mCameraProxy.setExposureCompensation(procedure);
    }

    @Override
    public void setSticker(String procedure) {
    }

    @Override
    public void resetSticker() {
    }

    @Override
    public void setFilter(String procedureKey, int type, int index) {
    }

    @Override
    public void closeReshape() {
    }

    @Override
    public void closeMakeupEyebrow() {
    }

    @Override
    public void closeBeautyFace() {
    }

    @Override
    public void closeMakeup() {
    }

    @Override
    public void closeMakeupLip() {
    }

    @Override
    public void closeMakeupEyeshadow() {
    }

    @Override
    public void closeMakeupHair() {
    }

    @Override
    public void closeMakeupBlusher() {
    }

    @Override
    public void closeMakeupFacial() {
    }

    @Override
    public void closeMakeupPupil() {
    }

    protected abstract void frameAvailableSoon(int textureId, final long timeStamp);

    /**
     * Runs on the GL thread at first creation and whenever the EGL context is recreated. Each time
     * it builds a new render manager and reopens the camera, and the open result arrives through
     * mCameraListener.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        LogHelper.i(TAG, "CameraDisplay onSurfaceCreated");
        // 这里在子类中初始化EGLContext相关
        setEglCurrentContext();

        mCameraRenderManager = new CameraRenderManager();
        mFrameRator.start();
        mCameraProxy.openCamera(mCameraID, mCameraListener);
        initEffectSDK();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        LogHelper.i(TAG, "CameraDisplay onSurfaceChanged");
        // While paused, the new size is ignored and the old window size stays.
        if (mIsPaused) {
            return;
        }

        mWindowWidth = width;
        mWindowHeight = height;
        adjustCameraViewPort();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The first check skips all GL work during a switch, while paused, or after destroy. The
        // second check runs after the clear, so a frame drawn before the camera is valid ends up
        // cleared.
        if (checkCameraUnavailable()) {
            return;
        }

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        if (!mCameraProxy.isCameraValid()) {
            return;
        }

        // The order matters. updateTexture latches the newest camera frame, preProcess renders it
        // at the swapped preview size, and processScissor crops that to the video size. The
        // cropped texture is what gets recorded, captured and displayed.
        mCameraProxy.updateTexture();
        int mainTextureId = mCameraRenderManager.preProcess(mCameraProxy.getPreviewTexture(),
                mPreviewWidth, mPreviewHeight);
        final int scissorTexture = mCameraRenderManager.processScissor(mainTextureId, mVideoWidth
                , mVideoHeight);

        // Passed to the subclass before capture and screen drawing, together with the camera
        // frame's timestamp.
        frameAvailableSoon(scissorTexture, mCameraProxy.getTimeStamp());

        savePictureWithTextureId(scissorTexture);
        requestFaceDetectResultIfNeed();

        mCameraRenderManager.onDrawFrame(scissorTexture, mWindowWidth, mWindowHeight, mMvpMatrix);
        mFrameRator.addFrameStamp();
    }

    private void savePictureWithTextureId(int textureId) {
        // Runs inside onDrawFrame on the GL thread because it draws and reads pixels in the
        // current context. A temporary ProgramTexture2d draws the texture off-screen with a
        // 180-degree rotation and a horizontal flip, and the pixels are then read back at the
        // video size.
        if (mRequestSavePictureCode != 0) {
            Bitmap bitmap;
            try {
                ProgramTexture2d mProgramTexture2d = new ProgramTexture2d();
                float[] mtx = new float[16];
                Matrix.setIdentityM(mtx, 0);
                GlUtil.rotate(mtx, Rotation.ROTATION_180.asInt());
                GlUtil.flip(mtx, true, false);

                int drawTextureId = mProgramTexture2d.drawFrameOffScreen(textureId, mVideoWidth,
                        mVideoHeight, mtx);

                //将texture的数据转为ByteBuffer
                ByteBuffer buffer = GlUtil.readPixelsBuffer(drawTextureId, mVideoWidth, mVideoHeight);
                mProgramTexture2d.release();

                ((Buffer) buffer).position(0);
                bitmap = BitmapUtil.getBitmapFromBuffer(buffer, mVideoWidth, mVideoHeight);

                Message msg = Message.obtain(mHandler);
                Bundle bundle = new Bundle();
                // Codes 5 and 7 both contain bits 1 and 4, so the sharp bitmap goes out as what 5.
                // Codes 1, 4 and 8 lack one of those bits, so the bitmap is blurred and sent as
                // what 9 with the whole code in the bundle.
                if ((mRequestSavePictureCode & 5) == 5) {
                    msg.what = 5;
                    msg.obj = bitmap;
                } else {
                    bitmap = BitmapUtil.blur(mContext, bitmap, true);
                    msg.what = 9;
                    msg.obj = bitmap;
                    bundle.putInt("requestCode", mRequestSavePictureCode);
                }
                msg.setData(bundle);

                msg.sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "Get last image error!!!");
            } finally {
                mRequestSavePictureCode = 0;
            }
        }
    }

    private void requestFaceDetectResultIfNeed() {
    }

    @Override
    public void enableFaceDetector(boolean enable) {
        mEnableFaceDetector = enable;
    }

    @Override
    public void enableBeauty(Integer key, boolean on) {
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // The view draws only on request, so camera frames that arrive during a switch are never
        // drawn.
        if (!mCameraChanging && mGLSurfaceView != null) {
            mGLSurfaceView.requestRender();
        }
    }

    private void postMessage(int msgWhat, Object bitmap) {
        postMessage(msgWhat, bitmap, -1, -1);
    }

    private void postMessage(int msgWhat, Object obj, int arg1, int arg2) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(msgWhat);
            msg.obj = obj;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            mHandler.sendMessage(msg);
        }
    }

    private void doSwitchCamera() {
        // 1 minus the id turns 1 into 0 and 0 into 1. mCameraChanging stays set until the new
        // camera opens.
        mCameraID = 1 - mCameraID;
        mCameraChanging = true;
        mCameraProxy.changeCamera(mCameraID, mCameraListener);
    }

    /**
     * Work is dropped silently once onDestroyImpl has nulled the view.
     */
    protected void runOnGLThread(Runnable runnable) {
        if (mGLSurfaceView != null) {
            mGLSurfaceView.queueEvent(runnable);
        }
    }

    /**
     * The null guards make repeated calls harmless, and nulling the manager makes onSurfaceCreated
     * create a fresh one.
     */
    private void releaseRender() {
        if (mCameraRenderManager != null) {
            mCameraRenderManager.destroy();
            mCameraRenderManager = null;
        }
        if (mCameraProxy != null) {
            mCameraProxy.releaseCamera();
            mCameraProxy.deleteTexture();
        }
    }

    private void initCameraProgram() {
        // Swapped the same way as in the constructor, so a 1280x720 camera preview is stored as
        // 720 wide and 1280 high.
        mPreviewWidth = mCameraProxy.getPreviewHeight();
        mPreviewHeight = mCameraProxy.getPreviewWidth();
        // The null check covers an open that completes after releaseRender has dropped the
        // manager.
        if (mCameraRenderManager != null) {
            mCameraRenderManager.init(mCameraProxy.getOrientation(), mCameraProxy.isFlipHorizontal());
            mCameraRenderManager.calculateScissorVertexBuffer(mVideoWidth, mVideoHeight,
                    mPreviewWidth, mPreviewHeight);
        }
    }

    private void initEffectSDK() {
    }

    /**
     * All zeros until adjustCameraViewPort replaces it whenever the window or video size changes.
     */
    private float[] mMvpMatrix = new float[16];

    private void adjustCameraViewPort() {
        if (mCameraRenderManager != null) {
            mCameraRenderManager.calculateScissorVertexBuffer(mVideoWidth, mVideoHeight,
                    mPreviewWidth, mPreviewHeight);
        }
        // Recomputed even without a render manager, so the window placement always reflects the
        // latest sizes.
        mMvpMatrix = GlUtil.changeMVPMatrixInside(mWindowWidth, mWindowHeight,
                mVideoWidth, mVideoHeight);
    }

    private boolean checkCameraUnavailable() {
        // True during a switch or size change, while paused, after a failed open (which sets
        // mIsPaused), or after destroy.
        return mCameraChanging || mIsPaused || mCameraProxy == null;
    }

    /**
     * Field initializers run before the constructor body, so this listener exists before the
     * renderer is attached. It is shared by camera opens, switches and resizes.
     */
    private final CameraListener mCameraListener = new CameraOpenListener(this);

    /**
     * The CameraDisplay constructor reads only context, glSurfaceView and the four sizes. Preview
     * defaults to 1280x720 and video to 540x960.
     */
    public static class Builder {
        public Context context;
        public GLSurfaceView glSurfaceView;
        public int previewWidth = 1280;
        public int previewHeight = 720;
        public int videoWidth = 540;
        public int videoHeight = 960;

        public String filename;
        public int seconds = 15;
        public int previewType = 0;


        public Builder(Context context) {
            this.context = context;
        }

        /**
         * This sets the view the display renders into. setSurfaceView fills a separate field that
         * the constructor does not read.
         */
        public Builder setGLSurfaceView(GLSurfaceView videoGLSurfaceView) {
            this.glSurfaceView = videoGLSurfaceView;
            return this;
        }

        public GLSurfaceView videoGLSurfaceView;

        public Builder setSurfaceView(GLSurfaceView videoGLSurfaceView) {
            this.videoGLSurfaceView = videoGLSurfaceView;
            return this;
        }


        public OnRecodeListener onRecodeListener;
        public OnConcatVideoListener onConcatVideoListener;

        public Builder setOnRecordListener(OnRecodeListener onConcatVideoListener) {
            this.onRecodeListener = onConcatVideoListener;
            return this;
        }

        public Builder setOnConcatVideoListener(OnConcatVideoListener onConcatVideoListener) {
            this.onConcatVideoListener = onConcatVideoListener;
            return this;
        }

        public Builder setPreviewWidth(int previewWidth) {
            this.previewWidth = previewWidth;
            return this;
        }


        public Builder setPreviewHeight(int previewHeight) {
            this.previewHeight = previewHeight;
            return this;
        }

        public Builder setVideoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
            return this;
        }

        public Builder setVideoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
            return this;
        }


        public Builder setMaxDuration(int second) {
            this.seconds = second;
            return this;
        }

        public Builder setPreviewMode(int previewType) {
            this.previewType = previewType;
            return this;
        }

        public Builder setVideoPath(String filename) {
            this.filename = filename;
            return this;
        }

        public CameraDisplayImpl build() {
            return new CameraDisplayImpl(this);
        }
    }

}
