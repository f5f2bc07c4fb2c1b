/*
 * Blends a template foreground over a video frame in one shader pass, into this filter's own
 * framebuffer texture. The colour and the mask are read from the same foreground texture at two
 * coordinate sets, kept in mDrawable2 and mDrawable3, which callers set through
 * updateTexCoordArray2 and 3 before drawing. The video uses mDrawable2d's coordinates. Each output
 * pixel is video·(1−a) + fg·a, where a is the mask's red value, written fully opaque.
 */
package com.galviza.lannetro.mv.opengl;

import android.opengl.GLES20;

import com.galviza.lannetro.tool.opengl.Drawable2d;
import com.galviza.lannetro.tool.opengl.GlUtil;

/**
 * Lays the template's foreground over the video. The foreground picture holds the colour part
 * (texture coordinates set 2) and the alpha mask part (set 3); the mask's red channel decides how
 * much of the foreground covers the video.
 */
public class GLImageForegroundBlend extends GLImageBase {

    /**
     * Positions go through uMVPMatrix, while all three coordinate sets pass through untouched, so
     * the matrix moves the quad without changing what is sampled.
     */
    private static final String VERTEX_SHADER = "" +
            "uniform mat4 uMVPMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec2 inputTextureCoordinate;\n" +
            "attribute vec2 inputTextureCoordinate2;\n" +
            "attribute vec2 inputTextureCoordinate3;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "varying vec2 textureCoordinate3;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    textureCoordinate = inputTextureCoordinate;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2;\n" +
            "    textureCoordinate3 = inputTextureCoordinate3;\n" +
            "}\n";

    /**
     * With video red 0.2, foreground red 1.0 and mask red 0.25, mix gives 0.2 + 0.25 × 0.8 = 0.4;
     * alpha is forced to 1, so the video's alpha has no effect.
     */
    private static final String FRAGMENT_SHADER_2D = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "varying highp vec2 textureCoordinate3;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main() {\n" +
            "    lowp vec4 video = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 fg = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    lowp float alpha = texture2D(inputImageTexture2, textureCoordinate3).r;\n" +
            "    gl_FragColor = vec4(mix(video.rgb, fg.rgb, alpha), 1.0);\n" +
            "}\n";

    /**
     * These two quads serve only as holders of texture coordinates; the vertex positions and
     * vertex count come from mDrawable2d.
     */
    private final Drawable2d mDrawable2 = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE1);
    private final Drawable2d mDrawable3 = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE1);
    private int maPositionLoc;
    private int muMVPMatrixLoc;
    private int maTextureCoordLoc;
    private int maTextureCoordLoc2;
    private int maTextureCoordLoc3;
    private int mInputTextureHandle;
    private int mInputTextureHandle2;

    public GLImageForegroundBlend() {
        super(VERTEX_SHADER, FRAGMENT_SHADER_2D);
    }

    @Override
    protected Drawable2d getDrawable2d() {
        // Uses the same FULL_RECTANGLE1 prefab as mDrawable2 and mDrawable3, so the three
        // coordinate sets line up vertex for vertex.
        return new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE1);
    }

    @Override
    protected void getLocations() {
        // The names looked up here must match the shader sources exactly; GlUtil.checkLocation is
        // run on every location that is read.
        maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        GlUtil.checkLocation(maPositionLoc, "aPosition");
        maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "inputTextureCoordinate");
        GlUtil.checkLocation(maTextureCoordLoc, "inputTextureCoordinate");
        maTextureCoordLoc2 = GLES20.glGetAttribLocation(mProgramHandle, "inputTextureCoordinate2");
        GlUtil.checkLocation(maTextureCoordLoc2, "inputTextureCoordinate2");
        maTextureCoordLoc3 = GLES20.glGetAttribLocation(mProgramHandle, "inputTextureCoordinate3");
        GlUtil.checkLocation(maTextureCoordLoc3, "inputTextureCoordinate3");
        muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
        GlUtil.checkLocation(muMVPMatrixLoc, "uMVPMatrix");
        mInputTextureHandle = GLES20.glGetUniformLocation(mProgramHandle, "inputImageTexture");
        GlUtil.checkLocation(mInputTextureHandle, "inputImageTexture");
        mInputTextureHandle2 = GLES20.glGetUniformLocation(mProgramHandle, "inputImageTexture2");
        GlUtil.checkLocation(mInputTextureHandle2, "inputImageTexture2");
    }

    /** Texture coordinates of the colour part of the foreground picture. */
    public void updateTexCoordArray2(float[] array) {
        // The array must give two floats per vertex in the FULL_RECTANGLE1 vertex order, matching
        // the 8-byte stride used when drawing.
        mDrawable2.updateTexCoordArray(array);
    }

    /** Texture coordinates of the alpha mask part of the foreground picture. */
    public void updateTexCoordArray3(float[] array) {
        mDrawable3.updateTexCoordArray(array);
    }

    /**
     * An overload with a second texture, not an override of the base method; the returned
     * framebuffer texture is redrawn on every call, so each result must be used before the next
     * call.
     */
    public int drawFrameOffScreen(int videoTextureId, int foregroundTextureId, int width, int height, float[] mvpMatrix) {
        // Binds the default framebuffer before initFrameBufferIfNeed, so no framebuffer left bound
        // by the caller is current while it runs.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_NONE);
        initFrameBufferIfNeed(width, height);
        GLES20.glUseProgram(mProgramHandle);
        // Unit 0 carries the video and unit 1 the foreground, matching the values set on the two
        // sampler uniforms.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, videoTextureId);
        GLES20.glUniform1i(mInputTextureHandle, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, foregroundTextureId);
        GLES20.glUniform1i(mInputTextureHandle2, 1);
        // Clears to transparent black, though every covered pixel is then written with alpha 1.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The viewport must match the size given to initFrameBufferIfNeed, or the quad would cover
        // only part of the target.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glEnableVertexAttribArray(maPositionLoc);
        // Two floats of 4 bytes make the 8-byte stride used for positions and all three coordinate
        // sets.
        GLES20.glVertexAttribPointer(maPositionLoc, 2, GLES20.GL_FLOAT, false, 8, mDrawable2d.getVertexArray());
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, mDrawable2d.getTexCoordArray());
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc2);
        GLES20.glVertexAttribPointer(maTextureCoordLoc2, 2, GLES20.GL_FLOAT, false, 8, mDrawable2.getTexCoordArray());
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc3);
        GLES20.glVertexAttribPointer(maTextureCoordLoc3, 2, GLES20.GL_FLOAT, false, 8, mDrawable3.getTexCoordArray());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mDrawable2d.getVertexCount());
        GlUtil.checkGlError("glDrawArrays");
        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc2);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc3);
        // Unbinds unit 1, which is still active, then switches to unit 0 and unbinds it as well,
        // leaving unit 0 active.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Leaves the default framebuffer and no program bound for whatever draws next.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(0);
        return mFrameBufferTextures[0];
    }
}
