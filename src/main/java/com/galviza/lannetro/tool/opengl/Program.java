/*
 * Base for the draw programs. The constructor links the shader pair through GlUtil, then asks the
 * subclass for its quad and for its attribute and uniform locations. An instance may also own one
 * framebuffer with a colour texture for off-screen passes; it is made on demand and remade when
 * the requested size changes. release frees both the framebuffer and the program, and every call
 * needs the GL context that created the program to be current.
 */
package com.galviza.lannetro.tool.opengl;

import android.opengl.GLES20;

/**
 * A shader program over a Drawable2d quad, with its own framebuffer for off-screen drawing.
 */
public abstract class Program {
    protected int mProgramHandle;
    protected Drawable2d mDrawable2d;

    protected int[] mFrameBuffers;
    protected int[] mFrameBufferTextures;
    /**
     * -1 means no framebuffer exists.
     */
    protected int mFrameWidth = -1;
    protected int mFrameHeight = -1;

    protected Program(String vertexShader, String fragmentShader) {
        mProgramHandle = GlUtil.createProgram(vertexShader, fragmentShader);
        // Both calls run before any subclass constructor body or field initialiser, so overrides
        // of getDrawable2d and getLocations must not read subclass fields.
        mDrawable2d = getDrawable2d();
        getLocations();
    }

    protected Drawable2d getDrawable2d() {
        return new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);
    }

    protected abstract void getLocations();

    public void updateVertexArray(float[] fullRectangleCoords) {
        mDrawable2d.updateVertexArray(fullRectangleCoords);
    }

    public void updateTexCoordArray(float[] fullRectangleTexCoords) {
        mDrawable2d.updateTexCoordArray(fullRectangleTexCoords);
    }

    /** Makes (or remakes, when the size changed) the framebuffer and its texture. */
    protected void initFrameBufferIfNeed(int width, int height) {
        // A size change deletes the old framebuffer and texture first, so a texture returned for
        // the previous size no longer exists afterwards.
        if (mFrameBuffers != null && (mFrameWidth != width || mFrameHeight != height)) {
            destroyFrameBuffers();
        }
        if (mFrameBuffers == null) {
            mFrameWidth = width;
            mFrameHeight = height;
            mFrameBuffers = new int[1];
            mFrameBufferTextures = new int[1];
            GLES20.glGenFramebuffers(1, mFrameBuffers, 0);
            GLES20.glGenTextures(1, mFrameBufferTextures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameBufferTextures[0]);
            // Passing null allocates storage for width x height RGBA pixels without uploading any.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, mFrameBufferTextures[0], 0);
            // Leaves the texture and the default framebuffer bound, so callers must bind
            // mFrameBuffers[0] themselves before drawing into it.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    protected void destroyFrameBuffers() {
        if (mFrameBufferTextures != null) {
            GLES20.glDeleteTextures(1, mFrameBufferTextures, 0);
            mFrameBufferTextures = null;
        }
        if (mFrameBuffers != null) {
            GLES20.glDeleteFramebuffers(1, mFrameBuffers, 0);
            mFrameBuffers = null;
        }
        mFrameWidth = -1;
        mFrameHeight = -1;
    }

    public void release() {
        destroyFrameBuffers();
        GLES20.glDeleteProgram(mProgramHandle);
        // -1 marks the program as released.
        mProgramHandle = -1;
    }
}
