/*
 * Wraps one EGLSurface owned by an EglCore, made either from a window object or as an off-screen
 * pbuffer of fixed size. A subclass calls one create method once; the surface is then made
 * current, drawn to, swapped and finally released through the same EglCore. Sizes are stored only
 * for off-screen surfaces; otherwise EGL is asked each time. Frame capture uses glReadPixels, so
 * it reads whatever surface is current on the calling thread.
 */
package com.galviza.lannetro.tool.opengl.gles;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Common base of an EGL surface, on screen or off screen.
 */
public class EglSurfaceBase {
    protected EglCore mEglCore;

    /**
     * EGL_NO_SURFACE means none yet or already released; the create methods throw unless it holds.
     */
    private EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;
    /**
     * -1 marks a size that is not stored, so getWidth and getHeight ask EGL instead.
     */
    private int mWidth = -1;
    private int mHeight = -1;

    protected EglSurfaceBase(EglCore eglCore) {
        mEglCore = eglCore;
    }

    public void createWindowSurface(Object surface) {
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        mEGLSurface = mEglCore.createWindowSurface(surface);
    }

    public void createOffscreenSurface(int width, int height) {
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        mEGLSurface = mEglCore.createOffscreenSurface(width, height);
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        if (mWidth < 0) {
            return mEglCore.querySurface(mEGLSurface, EGL14.EGL_WIDTH);
        }
        return mWidth;
    }

    public int getHeight() {
        if (mHeight < 0) {
            return mEglCore.querySurface(mEGLSurface, EGL14.EGL_HEIGHT);
        }
        return mHeight;
    }

    /**
     * Resetting the handle and sizes lets a create method be called again afterwards.
     */
    public void releaseEglSurface() {
        mEglCore.releaseSurface(mEGLSurface);
        mEGLSurface = EGL14.EGL_NO_SURFACE;
        mWidth = mHeight = -1;
    }

    public void makeCurrent() {
        mEglCore.makeCurrent(mEGLSurface);
    }

    public boolean swapBuffers() {
        return mEglCore.swapBuffers(mEGLSurface);
    }

    public void setPresentationTime(long nsecs) {
        mEglCore.setPresentationTime(mEGLSurface, nsecs);
    }

    /** Reads the current surface into an RGBA buffer. */
    public ByteBuffer getCurrentFrame() {
        int width = getWidth();
        int height = getHeight();
        // Four bytes per pixel, e.g. 640 x 480 gives 1,228,800 bytes; glReadPixels fills rows
        // bottom row first.
        ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        buf.rewind();
        return buf;
    }

    /** Saves the current frame as a PNG file. */
    public void saveFrame(File file) throws IOException {
        int width = getWidth();
        int height = getHeight();
        ByteBuffer buf = getCurrentFrame();
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(buf);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, bos);
            bmp.recycle();
        }
    }
}
