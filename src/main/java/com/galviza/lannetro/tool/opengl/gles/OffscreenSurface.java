/*
 * Off-screen surface whose size is fixed at construction; release frees its EGL surface through
 * the EglCore.
 */
package com.galviza.lannetro.tool.opengl.gles;

/**
 * An off-screen (pbuffer) EGL surface.
 */
public class OffscreenSurface extends EglSurfaceBase {

    public OffscreenSurface(EglCore eglCore, int width, int height) {
        super(eglCore);
        createOffscreenSurface(width, height);
    }

    public void release() {
        releaseEglSurface();
    }
}
