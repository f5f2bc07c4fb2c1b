/*
 * Supplies GLSurfaceView with its EGL context and window surface, and keeps the EGL interface,
 * display, config, context and surface from those callbacks so the other methods can reuse them.
 * On top of that it manages an optional second window surface, built on a SurfaceTexture with the
 * same config and shared context. drawFrame copies from the surface bound for reading to the one
 * bound for drawing, so it expects makeCurrentFromRead to bind the main surface for reading and
 * the second for drawing. The crop rectangle and projection matrix are cached per second surface,
 * and the synchronized methods share one lock over that state.
 */
package com.galviza.view.egl;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.galviza.utils.Logger;

import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EditorEGLCore implements GLSurfaceView.EGLContextFactory , GLSurfaceView.EGLWindowSurfaceFactory {

    private final static String TAG = "TS/egl";

    // Android使用的EGLContext版本
    private int mEGLContextClientVersion = 3;
    // EGLContext版本属性的常量为0x3098
    private int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    private EGL10 egl;          //获得EGL接口
    private EGLDisplay eglDisplay;  //EGLDisplay是对实际显示设备的抽象
    private EGLSurface eglSurface;   //EGLSurface是OpenGL 绘图表面，是对窗口上一块绘图区域的抽象
    private EGLContext eglContext;       //EGLContext存储OpenGL的状态

    private EGLConfig eglConfig;


    /**
     * EGL_NO_SURFACE is the sentinel every second-surface check tests against, so destroying the
     * surface must always reset the field to it.
     */
    private EGLSurface secSurface = EGL10.EGL_NO_SURFACE;
    private Rect mVideoRect;
    /** 画面转换matrix */
    private float[] mProjectionMatrix = null;
    /** 记录视频帧大小，与第二个surface同步 */
    private int secFrameWidth;
    /** 记录视频帧大小，与第二个surface同步 */
    private int secFrameHeight;
    /** surface尺寸，与第二个surface同步 */
    private int secSurfaceWidth;
    /** surface尺寸，与第二个surface同步 */
    private int secSurfaceHeight;


    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay eglDisplay, EGLConfig eglConfig) {
        // With a client version of 0 this list is not passed at all, and EGL picks its default
        // context version.
        int[] attrib_list = {
                EGL_CONTEXT_CLIENT_VERSION, mEGLContextClientVersion,
                EGL10.EGL_NONE
        };

        eglContext = egl.eglCreateContext(eglDisplay,
                                        eglConfig,
                                        EGL10.EGL_NO_CONTEXT,
                                        mEGLContextClientVersion != 0 ? attrib_list : null);

        // The first attempt asks for version 3. On failure the field is lowered to 2 for good, so
        // later calls go straight to a version 2 context.
        if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {

            Logger.w(String.format(Locale.getDefault(), "设备不支持OpenGL ES %d.x,将回滚到-->%d.0", mEGLContextClientVersion, 2));

            mEGLContextClientVersion = 2;
            int[] fallback_attrib_list = {
                    EGL_CONTEXT_CLIENT_VERSION, mEGLContextClientVersion,
                    EGL10.EGL_NONE
            };

            eglContext = egl.eglCreateContext(eglDisplay,
                    eglConfig,
                    EGL10.EGL_NO_CONTEXT,
                    fallback_attrib_list);
        }

        // Logs the version EGL actually granted, read back from the context, which can differ from
        // the requested one.
        if(eglContext != null){
            int[] redVal = new int[1];
            egl.eglQueryContext(eglDisplay, eglContext, EGL_CONTEXT_CLIENT_VERSION, redVal);
            Logger.i("EGLContext created, client version " + redVal[0]);
        }

        // These captured handles are what makeCurrent and the second-surface methods use, so none
        // of them can work before GLSurfaceView has called this factory.
        this.egl = egl;
        this.eglDisplay = eglDisplay;
        this.eglConfig = eglConfig;

        return eglContext;
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay eglDisplay, EGLContext eglContext) {
        // throwEglException only logs, so a failed destroy is reported but does not throw.
        if (!egl.eglDestroyContext(eglDisplay, eglContext)) {
            Logger.e(TAG, "display:" + eglDisplay + " context: " + eglContext);
            throwEglException("eglDestroyContex", egl.eglGetError());
        }
    }

    @Override
    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay eglDisplay, EGLConfig eglConfig, Object window) {
        // On IllegalArgumentException the error is logged and the field keeps its earlier value,
        // which is then returned.
        try {
            eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, window, null);
            this.eglConfig = eglConfig;
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "eglCreateWindowSurface", e);
        }

        return eglSurface;
    }

    @Override
    public void destroySurface(EGL10 egl, EGLDisplay eglDisplay, EGLSurface eglSurface) {
        egl.eglDestroySurface(eglDisplay, eglSurface);
    }

    public synchronized void makeCurrent() {
        // A missing display is only logged; the bind is still tried, and its failure is logged
        // too.
        if (eglDisplay == EGL10.EGL_NO_DISPLAY) {
            Logger.e(TAG, "NOTE: makeCurrent w/o display");
        }
        if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface,
                eglContext)) {
            throwEglException("eglMakeCurrent", egl.eglGetError());
        }
    }

    // 将第二个surface设为当前绘制和读取表面
    public synchronized void makeCurrentSecondSurface(){
        // Unlike makeCurrent, a failed bind here throws a RuntimeException.
        if (secSurface == EGL10.EGL_NO_SURFACE) {
            Logger.e(TAG, "NOTE: makeCurrent w/o display");
        }
        if (!egl.eglMakeCurrent(eglDisplay, secSurface, secSurface,
                eglContext)) {
            throw new RuntimeException("eglMakeCurrent Second Surface failed");
        }
    }

    /**
     * Draw goes to the second surface and read comes from the main surface. This is the binding
     * drawFrame's blit needs to copy the main frame across.
     */
    public synchronized void makeCurrentFromRead() {
        if (eglDisplay != EGL10.EGL_NO_DISPLAY && secSurface != EGL10.EGL_NO_SURFACE) {
            if (!egl.eglMakeCurrent(eglDisplay, secSurface, eglSurface, eglContext)) {
                throw new RuntimeException("eglMakeCurrent(draw,read) failed");
            }
            return;
        }
        // Without a display or second surface nothing is rebound, and the current surfaces stay as
        // they were.
        Logger.e(TAG, "NOTE: makeCurrent w/o display");
    }

    public synchronized void makeCurrent(EGLSurface eglSurface) {
        if (eglDisplay == EGL10.EGL_NO_DISPLAY) {
            Logger.d(TAG, "NOTE: makeCurrent w/o display");
        }
        if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throwEglException("eglMakeCurrent", egl.eglGetError());
        }
    }

    public boolean hasAnotherSurface(){
        return secSurface != EGL10.EGL_NO_SURFACE;
    }
    /**
     * 创建新的surface
     * @param surfaceTexture 第二个surface的目标窗口
     * @param width surface的宽度
     * @param height Surface的高度
     * @return 创建结果
     */
    public synchronized boolean createAnotherWindowSurface(SurfaceTexture surfaceTexture, int width, int height){
        if (eglDisplay == EGL10.EGL_NO_DISPLAY) {
            Logger.d(TAG, "NOTE: makeCurrent w/o display");
        }
        if(secSurface != EGL10.EGL_NO_SURFACE){
            Logger.w(TAG, "第二个surface已存在，将销毁重建");
            egl.eglDestroySurface(eglDisplay, secSurface);
            secSurface = EGL10.EGL_NO_SURFACE;
        }

        Logger.i(TAG, "创建第二个surface-->" + width + "x" + height);
        // Reuses the config captured from the factories so the new surface stays compatible with
        // the shared context.
        secSurface = egl.eglCreateWindowSurface(eglDisplay,
                eglConfig,
                surfaceTexture,
                null);
        if (secSurface == null) {
            // throwEglException only logs, so the RuntimeException on the next line is what
            // actually stops a null surface.
            throwEglException("eglCreateWindowSurface", egl.eglGetError());
            throw new RuntimeException("surface was null");
        }

        this.secSurfaceWidth = width;
        this.secSurfaceHeight = height;
        // Zeroing the cached frame size makes the next getProjectionMatrix call recompute the
        // matrix for the new surface size.
        secFrameHeight = secFrameWidth = 0;
        mVideoRect = null;
        return secSurface != EGL10.EGL_NO_SURFACE;
    }

    public synchronized void removeAnotherSurface(){
        if(secSurface != EGL10.EGL_NO_SURFACE) {
            Logger.d(TAG, "销毁第二个surface");
            egl.eglDestroySurface(eglDisplay, secSurface);
            secSurface = EGL10.EGL_NO_SURFACE;
            secSurfaceHeight = secSurfaceWidth = 0;
            secFrameHeight = secFrameWidth = 0;
            // Dropping the matrix makes the next getProjectionMatrix allocate a fresh identity
            // matrix before computing.
            mProjectionMatrix = null;
        }
    }

    public void setEGLContextClientVersion(int version) {
        mEGLContextClientVersion = version;
    }

    public int getEGLContextClientVersion() {
        return mEGLContextClientVersion;
    }

    public EGLContext getEglContext() {
        return eglContext;
    }

    public EGLSurface getEglSurface() {
        return eglSurface;
    }

    /**
     * mVideoRect is computed on the first call with a second surface, from that surface's size,
     * and is then reused. Later changes to the video size do not recompute it; creating a new
     * second surface clears it, and removeAnotherSurface and release do not clear it.
     */
    public synchronized void drawFrame(int videoWidth, int videoHeight) {
        // Without a second surface, nothing is computed, blitted or swapped.
        if (secSurface == EGL10.EGL_NO_SURFACE) {
            return;
        }
        if (mVideoRect == null)
            mVideoRect = computeDisplayRect(secSurfaceWidth, secSurfaceHeight, videoWidth, videoHeight);
        // 将视频帧的截取区域复制到第二个surface
        GLES30.glBlitFramebuffer(mVideoRect.left, mVideoRect.top, mVideoRect.right, mVideoRect.bottom,
                0, 0, secSurfaceWidth, secSurfaceHeight,
                GLES30.GL_COLOR_BUFFER_BIT, GLES30.GL_NEAREST);
        int err = GLES30.glGetError();
        if (err != GLES30.GL_NO_ERROR) {
            Logger.e(TAG, "ERROR: glBlitFramebuffer failed: 0x" + Integer.toHexString(err));
        }

        // Shows the blitted frame on the second surface. The swap result is not checked here.
        egl.eglSwapBuffers(eglDisplay, secSurface);
    }

    public boolean swapSecondSurfaceBuffers() {
        if (secSurface == EGL10.EGL_NO_SURFACE) {
            Logger.e(TAG, "NOTE: swapBuffers w/o surface");
        }
        // Swap is attempted even with no second surface, in which case EGL reports failure and
        // false is returned.
        boolean result = egl.eglSwapBuffers(eglDisplay, secSurface);
        if (!result) {
            Logger.e(TAG, "WARNING: swapBuffers() failed");
        }
        return result;
    }


    public int getSecSurfaceWidth() {
        return secSurfaceWidth;
    }

    public int getSecSurfaceHeight() {
        return secSurfaceHeight;
    }

    /**
     * Returns the same cached array each time, recomputed only when the frame size changes. A
     * change of surface size alone does not update it unless createAnotherWindowSurface has zeroed
     * the cached frame size.
     */
    public float[] getProjectionMatrix(int frameWidth, int frameHeight) {
        if (mProjectionMatrix == null) {
            mProjectionMatrix = new float[16];
            Matrix.setIdentityM(mProjectionMatrix, 0);
        }

        if (secFrameWidth != frameWidth || secFrameHeight != frameHeight) {
            secFrameWidth = frameWidth;
            secFrameHeight = frameHeight;
            computeMatrix(mProjectionMatrix,
                    secSurfaceWidth, secSurfaceHeight,
                    secFrameWidth, secFrameHeight);
        }
        return mProjectionMatrix;
    }

    /**
     * Computes the centred part of the video that fills the surface while keeping aspect ratio, in
     * video pixels. For a 1080x1080 surface and 1920x1080 video, ratio is 0.5625, so the height is
     * filled: src is 1920x1080, the offset is 420, and the rect is [420,0]-[1500,1080]. videoWidth
     * is a divisor, so it must be non-zero.
     */
    private Rect computeDisplayRect(int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight) {
        Rect displayRect = new Rect();
        int surfaceSrcWidth;
        int surfaceSrcHeight;
        float ratio = (float) videoHeight / videoWidth;

        // The video scaled to the surface width would be shorter than the surface, so it is scaled
        // to the height instead and overflows sideways.
        if (surfaceHeight > surfaceWidth * ratio) {
            // fill the Height
            surfaceSrcHeight = surfaceHeight;
            surfaceSrcWidth = (int) (surfaceHeight / ratio);
        } else {
            // fill the width
            surfaceSrcWidth = surfaceWidth;
            surfaceSrcHeight = (int) (surfaceWidth * ratio);
        }
        // Half the overflow on each side keeps the crop centred; one axis always has zero
        // overflow.
        int startOffsetWidth = (surfaceSrcWidth - surfaceWidth) / 2;
        int startOffsetHeight = (surfaceSrcHeight - surfaceHeight) / 2;

        // Converts the offsets from scaled-surface units back into video pixels by the fraction of
        // the scaled width or height.
        int left = (int) (startOffsetWidth / (float) surfaceSrcWidth * videoWidth);
        int top = (int) (startOffsetHeight / (float) surfaceSrcHeight * videoHeight);
        int right = (int) ((startOffsetWidth + surfaceWidth) / (float) surfaceSrcWidth * videoWidth);
        int bottom = (int) ((startOffsetHeight + surfaceHeight) / (float) surfaceSrcHeight * videoHeight);
        displayRect.set(left, top, right, bottom);

        Logger.i(TAG, String.format(Locale.getDefault(), "从 %dx%d 截取 %dx%d 为 [%d,%d]-%dx%d",
                videoWidth, videoHeight, surfaceWidth, surfaceHeight,
                left, top, displayRect.width(), displayRect.height()));

        return displayRect;
    }

    /**
     * Builds an orthographic matrix that makes a full-screen quad keep the video's aspect and fill
     * the surface, cropping the overflowing axis. For a 1080x1920 surface and 1920x1080 video,
     * 607.5 < 1920, so left is 0.316 and x is stretched about 3.16 times, giving 3413x1920 pixels,
     * a 16:9 shape.
     */
    public void computeMatrix(float[] matrix, int surfaceWidth, int surfaceHeight,
                              int videoWidth, int videoHeight) {
        float ratio = videoHeight / (float) videoWidth;
        if (surfaceWidth * ratio < surfaceHeight) {
            // fill the Height
            float left = (surfaceWidth * ratio) / surfaceHeight;
            // Near 1 and far -1 give a z scale of +1 and no offset, so depth passes through
            // unchanged.
            Matrix.orthoM(matrix, 0,
                    -left, left,
                    -1f, 1f,
                    1f, -1f);
        } else {
            // fill the width
            float top = (1 / ratio) * surfaceHeight / surfaceWidth;
            Matrix.orthoM(matrix, 0,
                    -1f, 1f,
                    -top, top,
                    1f, -1f);
        }
    }


    /**
     * Only the second surface is destroyed here. The main context and surface are left to
     * GLSurfaceView's destroy callbacks, and after this the handles are null, so nothing but
     * createContext may follow.
     */
    public synchronized void release() {
        Logger.i(TAG, "-----------EGLCore destory------------");
        if(secSurface != EGL10.EGL_NO_SURFACE) {
            egl.eglDestroySurface(eglDisplay, secSurface);
            secSurface = EGL10.EGL_NO_SURFACE;
        }
        secSurfaceHeight = secSurfaceWidth = 0;
        secFrameHeight = secFrameWidth = 0;
        mProjectionMatrix = null;

        egl = null;
        eglDisplay = null;
        eglContext = null;
        eglSurface = null;
        eglConfig = null;
    }

    /**
     * Only logs the decoded error and returns. Callers that must stop have to throw themselves.
     */
    public static void throwEglException(String function, int error) {
        Logger.e(TAG, function + " failed: " + getErrorString(error));
    }

    private static String getHex(int value) {
        return "0x" + Integer.toHexString(value);
    }

    /**
     * Maps EGL error codes to their constant names and falls back to hex for any other code.
     */
    public static String getErrorString(int error) {
        switch (error) {
            case EGL10.EGL_SUCCESS:
                return "EGL_SUCCESS";
            case EGL10.EGL_NOT_INITIALIZED:
                return "EGL_NOT_INITIALIZED";
            case EGL10.EGL_BAD_ACCESS:
                return "EGL_BAD_ACCESS";
            case EGL10.EGL_BAD_ALLOC:
                return "EGL_BAD_ALLOC";
            case EGL10.EGL_BAD_ATTRIBUTE:
                return "EGL_BAD_ATTRIBUTE";
            case EGL10.EGL_BAD_CONFIG:
                return "EGL_BAD_CONFIG";
            case EGL10.EGL_BAD_CONTEXT:
                return "EGL_BAD_CONTEXT";
            case EGL10.EGL_BAD_CURRENT_SURFACE:
                return "EGL_BAD_CURRENT_SURFACE";
            case EGL10.EGL_BAD_DISPLAY:
                return "EGL_BAD_DISPLAY";
            case EGL10.EGL_BAD_MATCH:
                return "EGL_BAD_MATCH";
            case EGL10.EGL_BAD_NATIVE_PIXMAP:
                return "EGL_BAD_NATIVE_PIXMAP";
            case EGL10.EGL_BAD_NATIVE_WINDOW:
                return "EGL_BAD_NATIVE_WINDOW";
            case EGL10.EGL_BAD_PARAMETER:
                return "EGL_BAD_PARAMETER";
            case EGL10.EGL_BAD_SURFACE:
                return "EGL_BAD_SURFACE";
            case javax.microedition.khronos.egl.EGL11.EGL_CONTEXT_LOST:
                return "EGL_CONTEXT_LOST";
            default:
                return getHex(error);
        }
    }

}
