/*
 * Draws one texture over the Drawable2d quad. The vertex shader multiplies positions by the MVP
 * matrix and texture coordinates by the texture matrix, and the fragment shader samples at the
 * result. drawFrame draws into whatever target is bound; drawFrameOnScreen and drawFrameOffScreen
 * first bind the default framebuffer or the program's own texture-backed framebuffer, then set a
 * viewport and clear. Subclasses change only the fragment shader and the texture target.
 */
package com.galviza.lannetro.tool.opengl;

import android.opengl.GLES20;

/**
 * Draws a 2D texture with an MVP matrix and a texture matrix, on screen, into the current target
 * or into an off-screen texture.
 */
public class ProgramTexture2d extends Program {

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private final int mTextureTarget;
    private int muMVPMatrixLoc;
    private int muTexMatrixLoc;
    private int maPositionLoc;
    private int maTextureCoordLoc;

    public ProgramTexture2d() {
        this(VERTEX_SHADER, FRAGMENT_SHADER_2D, GLES20.GL_TEXTURE_2D);
    }

    /**
     * mTextureTarget is assigned after the base constructor has already called getLocations, which
     * does not read it.
     */
    protected ProgramTexture2d(String vertexShader, String fragmentShader, int textureTarget) {
        super(vertexShader, fragmentShader);
        mTextureTarget = textureTarget;
    }

    /**
     * Lets subclasses reuse this vertex shader with their own fragment shader.
     */
    protected static String vertexShader() {
        return VERTEX_SHADER;
    }

    @Override
    protected void getLocations() {
        maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        GlUtil.checkLocation(maPositionLoc, "aPosition");
        maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord");
        GlUtil.checkLocation(maTextureCoordLoc, "aTextureCoord");
        muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
        GlUtil.checkLocation(muMVPMatrixLoc, "uMVPMatrix");
        muTexMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uTexMatrix");
        GlUtil.checkLocation(muTexMatrixLoc, "uTexMatrix");
    }

    /** Draws into whatever framebuffer and viewport are current. */
    public void drawFrame(int textureId, float[] texMatrix, float[] mvpMatrix) {
        GlUtil.checkGlError("draw start");
        GLES20.glUseProgram(mProgramHandle);
        // The sampler uniform is never set, so it keeps its default of unit 0, which is why the
        // texture is bound on GL_TEXTURE0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(mTextureTarget, textureId);
        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false,
                texMatrix == null ? GlUtil.IDENTITY_MATRIX : texMatrix, 0);
        GLES20.glEnableVertexAttribArray(maPositionLoc);
        // The quad's current buffers are read on every call, so updateVertexArray and
        // updateTexCoordArray take effect on the next draw.
        GLES20.glVertexAttribPointer(maPositionLoc, mDrawable2d.getCoordsPerVertex(), GLES20.GL_FLOAT,
                false, mDrawable2d.getVertexStride(), mDrawable2d.getVertexArray());
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false,
                mDrawable2d.getTexCoordStride(), mDrawable2d.getTexCoordArray());
        // The default quad's four vertices make two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mDrawable2d.getVertexCount());
        GlUtil.checkGlError("glDrawArrays");
        // Unbinds the attribute arrays, the texture and the program afterwards, so no state from
        // this draw carries into the next GL caller.
        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
        GLES20.glBindTexture(mTextureTarget, 0);
        GLES20.glUseProgram(0);
    }

    /** Draws to the screen (framebuffer 0) in a width x height viewport. */
    public void drawFrameOnScreen(int textureId, int width, int height, float[] mvpMatrix) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, width, height);
        // Opaque black clear, so any area the quad does not cover shows black.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        drawFrame(textureId, GlUtil.IDENTITY_MATRIX, mvpMatrix);
    }

    /** Draws into this program's width x height texture and returns it. */
    public int drawFrameOffScreen(int textureId, int width, int height, float[] mvpMatrix) {
        // A width or height different from the last call recreates the target texture and deletes
        // the previous one.
        initFrameBufferIfNeed(width, height);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GLES20.glViewport(0, 0, width, height);
        // Transparent clear, so uncovered areas keep zero alpha for a later pass.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        drawFrame(textureId, GlUtil.IDENTITY_MATRIX, mvpMatrix);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // The returned texture belongs to this program; the next off-screen draw overwrites it and
        // release frees it.
        return mFrameBufferTextures[0];
    }
}
