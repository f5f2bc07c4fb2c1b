/*
 * Builds an EGL context and window surface over the encoder's input surface. onFrame stamps and
 * submits each drawn frame, and release frees the surface and then the context.
 */
package com.galviza.mctranscoder.transcode.internal;

import android.view.Surface;

import com.galviza.lannetro.tool.opengl.gles.EglCore;
import com.galviza.lannetro.tool.opengl.gles.WindowSurface;

/**
 * The encoder's input surface wrapped in an EGL window surface. The EGL context is made current
 * on the calling thread, so GL drawing that follows lands on the encoder input.
 */
public class VideoEncoderInput {
    private EglCore mEglCore;
    private WindowSurface mEglSurface;

    /**
     * Must be built on the thread that will draw, because makeCurrent binds the context to the
     * calling thread.
     */
    public VideoEncoderInput(Surface surface) {
        mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
        mEglSurface = new WindowSurface(mEglCore, surface, true);
        mEglSurface.makeCurrent();
    }

    /** Sends the frame drawn so far to the encoder with the given timestamp. */
    public void onFrame(long presentationTimeUs) {
        // EGL takes nanoseconds, so 33,333 us becomes 33,333,000 ns.
        mEglSurface.setPresentationTime(presentationTimeUs * 1000L);
        mEglSurface.swapBuffers();
    }

    public void release() {
        // The null checks make a second release call do nothing.
        if (mEglSurface != null) {
            mEglSurface.release();
            mEglSurface = null;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
    }
}
