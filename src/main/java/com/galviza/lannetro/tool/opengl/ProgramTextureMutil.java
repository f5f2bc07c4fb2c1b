/*
 * Draws two textures into the default framebuffer in one pass by running
 * ProgramTexture2d.drawFrame with two quads. The inherited quad carries the camera texture and a
 * second quad carries the video texture. Callers place each quad with the update methods, and the
 * video size sets the viewport.
 */
package com.galviza.lannetro.tool.opengl;

import android.opengl.GLES20;

/**
 * Draws two 2D textures side by side (or one inside the other) into the current surface: the
 * camera texture over its own quad and the video texture over a second quad.
 */
public class ProgramTextureMutil extends ProgramTexture2d {

    private final Drawable2d mVideoDrawable = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);
    private int mVideoWidth;
    private int mVideoHeight;

    public ProgramTextureMutil() {
        super();
    }

    public void updateVideoVertexArray(float[] vertexArray) {
        mVideoDrawable.updateVertexArray(vertexArray);
    }

    public void updateVideoTexCoordArray(float[] texCoordArray) {
        mVideoDrawable.updateTexCoordArray(texCoordArray);
    }

    /** Size of the output picture; the viewport of the merged frame. */
    public void updateVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    public void drawFrameOnDoubleInput(int cameraTextureId, int videoTextureId, float[] mvpMatrix) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // With no positive video size, the viewport already set is kept.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            GLES20.glViewport(0, 0, mVideoWidth, mVideoHeight);
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        drawFrame(cameraTextureId, GlUtil.IDENTITY_MATRIX, mvpMatrix);
        Drawable2d cameraDrawable = mDrawable2d;
        // Swapping the quad field makes drawFrame use the video quad, and finally restores the
        // camera quad even if the draw throws. Both draws share one MVP matrix, and the video is
        // drawn second over any overlap.
        mDrawable2d = mVideoDrawable;
        try {
            drawFrame(videoTextureId, GlUtil.IDENTITY_MATRIX, mvpMatrix);
        } finally {
            mDrawable2d = cameraDrawable;
        }
    }
}
