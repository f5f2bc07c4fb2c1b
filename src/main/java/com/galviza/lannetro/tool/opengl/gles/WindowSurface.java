/*
 * Ties an EGL window surface to an Android Surface or a SurfaceTexture. Only the Surface form is
 * remembered, so only it can be released here or rebuilt on another EglCore.
 */
package com.galviza.lannetro.tool.opengl.gles;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * An EGL surface bound to a Surface (screen or video encoder input).
 */
public class WindowSurface extends EglSurfaceBase {
    private Surface mSurface;
    private boolean mReleaseSurface;

    /**
     * @param releaseSurface whether release() also releases the Surface
     */
    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        super(eglCore);
        createWindowSurface(surface);
        mSurface = surface;
        mReleaseSurface = releaseSurface;
    }

    public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        super(eglCore);
        createWindowSurface(surfaceTexture);
    }

    /**
     * The EGL surface goes first; the Surface itself is released only when the constructor was
     * told to own it.
     */
    public void release() {
        releaseEglSurface();
        if (mSurface != null) {
            if (mReleaseSurface) {
                mSurface.release();
            }
            mSurface = null;
        }
    }

    /** Makes a new EGL surface for the same Surface on another EglCore. */
    public void recreate(EglCore newEglCore) {
        if (mSurface == null) {
            throw new RuntimeException("not yet implemented for SurfaceTexture");
        }
        // releaseEglSurface must have run before this, or createWindowSurface throws because a
        // surface is still set.
        mEglCore = newEglCore;
        createWindowSurface(mSurface);
    }
}
