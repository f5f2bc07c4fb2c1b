/*
 * Masks an image with a second texture: the image is drawn into an offscreen framebuffer by a
 * shader that uses the green channel of the second texture as an alpha factor. Pixels where green
 * is zero become fully transparent, and all other pixels keep their colour with scaled alpha.
 * getLocations resolves the shader handles. The two-texture drawFrameOffScreen binds both
 * textures, takes positions and image coordinates from the inherited mDrawable2d and mask
 * coordinates from mDrawableInputTexture2, then draws one strip. Mask coordinates can be changed
 * on their own through updateTexCoordArray2, while the inherited single-texture and on-screen
 * draws do no rendering.
 */
package com.galviza.lannetro.mv.opengl;

import android.opengl.GLES20;

import com.galviza.lannetro.tool.opengl.Drawable2d;
import com.galviza.lannetro.tool.opengl.GlUtil;

/**
 * 以texture2的g通道作为alpha对图片进行处理，
 * g为0的区域完全透明，其他区域按该值调整原有透明度
 */


public class GLImageOverlayAlpha extends GLImageBase {
    /**
     * The image coordinate is flipped vertically (y becomes 1 - y) but the mask coordinate passes
     * through as given, so the two textures are sampled in different vertical orientations unless
     * the caller's mask coordinates account for it.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;                                                       \n" +
                    "attribute vec4 aPosition;                                                      \n" +
                    "attribute vec2 aTextureCoord;                                                  \n" +
                    "attribute vec2 aTextureCoord2;                                                 \n" +
                    "varying vec2 vTextureCoord;                                                    \n" +
                    "varying vec2 vTextureCoord2;                                                   \n" +
                    "void main() {                                                                  \n" +
                    "    gl_Position = uMVPMatrix * aPosition;                                      \n" +
                    "    vTextureCoord = vec2(aTextureCoord.x, 1.0 - aTextureCoord.y);              \n" +
                    "    vTextureCoord2 = aTextureCoord2;                                           \n" +
                    "}                                                                              \n";

    /**
     * Example: a mask green of 0.5 over an image pixel with alpha 0.8 gives alpha 0.4 with rgb
     * unchanged, so colour is not premultiplied. A mask green of exactly 0.0 yields transparent
     * black regardless of the image.
     */
    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;                                                      \n" +
                    "varying highp vec2 vTextureCoord;                                             \n" +
                    "varying highp vec2 vTextureCoord2;                                            \n" +
                    "uniform sampler2D inputImageTexture;                                          \n" +
                    "uniform sampler2D inputImageTexture2;                                         \n" +
                    "void main()                                                                   \n" +
                    " {                                                                            \n" +
                    "    vec4 originalColor = texture2D(inputImageTexture, vTextureCoord);         \n" +
                    "    float alpha = texture2D(inputImageTexture2, vTextureCoord2).g;            \n" +
                    "                                                                              \n" +
                    "    if (alpha > 0.0)                                                          \n" +
                    "    {                                                                         \n" +
                    "        gl_FragColor = vec4(originalColor.rgb, alpha * originalColor.a);      \n" +
                    "    }                                                                         \n" +
                    "    else                                                                      \n" +
                    "    {                                                                         \n" +
                    "        gl_FragColor = vec4(0.0);                                             \n" +
                    "    }                                                                         \n" +
                    "}                                                                             \n";

    /**
     * Attribute and uniform locations looked up in the inherited program by getLocations; the draw
     * relies on them being filled first.
     */
    private int maPositionLoc;
    private int maTextureCoordLoc;
    private int maTextureCoordLoc2;
    private int muMVPMatrixLoc;

    /**
     * These hold sampler uniform locations, not texture ids; the draw assigns them texture units 0
     * and 1.
     */
    private int mInputTextureHandle;
    private int mInputTextureHandle2;

    /**
     * Separate geometry for the mask, so its texture coordinates can differ from the image's; the
     * draw reads only its texture-coordinate array.
     */
    private final Drawable2d mDrawableInputTexture2 = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);

    public GLImageOverlayAlpha() {
        super(VERTEX_SHADER, FRAGMENT_SHADER_2D);
    }

    @Override
    protected Drawable2d getDrawable2d() {
        return new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);
    }

    /**
     * Each name must match the shader source exactly, and every lookup is passed to
     * GlUtil.checkLocation.
     */
    @Override
    protected void getLocations() {
        maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        GlUtil.checkLocation(maPositionLoc, "aPosition");
        maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord");
        GlUtil.checkLocation(maTextureCoordLoc, "aTextureCoord");
        maTextureCoordLoc2 = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord2");
        GlUtil.checkLocation(maTextureCoordLoc2, "aTextureCoord2");
        muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
        GlUtil.checkLocation(muMVPMatrixLoc, "uMVPMatrix");
        mInputTextureHandle = GLES20.glGetUniformLocation(mProgramHandle, "inputImageTexture");
        GlUtil.checkLocation(mInputTextureHandle, "inputImageTexture");
        mInputTextureHandle2 = GLES20.glGetUniformLocation(mProgramHandle, "inputImageTexture2");
        GlUtil.checkLocation(mInputTextureHandle2, "inputImageTexture2");
    }

    public void updateVertexArray2(float[] vertex) {
        mDrawableInputTexture2.updateVertexArray(vertex);
    }

    public void updateTexCoordArray2(float[] texCoord) {
        mDrawableInputTexture2.updateTexCoordArray(texCoord);
    }

    /**
     * Either input being -1 skips drawing and returns textureId unchanged, so a missing image or
     * mask lets the image pass through unmasked.
     */
    public int drawFrameOffScreen(int textureId, int textureId2, int outTexWidth, int outTexHeight, float[] matrix) {
        if(textureId == -1 || textureId2 == -1) {
            return textureId;
        }
        GlUtil.checkGlError("draw start");
        // The default framebuffer is bound before initFrameBufferIfNeed so that setting up the
        // offscreen target does not happen while an older one is bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        initFrameBufferIfNeed(outTexWidth, outTexHeight);
        GlUtil.checkGlError("initFrameBufferIfNeed");
        GLES20.glUseProgram(mProgramHandle);
        GlUtil.checkGlError("glUseProgram");
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GlUtil.checkGlError("glBindFramebuffer");
        // Clearing to all-zero colour makes any pixel the strip does not cover come out fully
        // transparent.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glViewport(0, 0, outTexWidth, outTexHeight);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(mInputTextureHandle, 0);

        // Unit 1 carries the mask; the uniform value must match the unit index, otherwise both
        // samplers read unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId2);
        GLES20.glUniform1i(mInputTextureHandle2, 1);

        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, matrix, 0);
        GlUtil.checkGlError("glUniformMatrix4fv");
        GLES20.glEnableVertexAttribArray(maPositionLoc);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        // Two floats per vertex with an 8-byte stride (2 × 4 bytes), so the arrays hold tightly
        // packed x,y pairs.
        GLES20.glVertexAttribPointer(maPositionLoc, 2, GLES20.GL_FLOAT, false, 8, mDrawable2d.getVertexArray());
        GlUtil.checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, mDrawable2d.getTexCoordArray());
        GlUtil.checkGlError("glVertexAttribPointer");

        GLES20.glEnableVertexAttribArray(maTextureCoordLoc2);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        // The vertex count comes from mDrawable2d, so the mask array must hold at least as many
        // coordinate pairs as the image quad has vertices.
        GLES20.glVertexAttribPointer(maTextureCoordLoc2, 2, GLES20.GL_FLOAT, false, 8, mDrawableInputTexture2.getTexCoordArray());
        GlUtil.checkGlError("glVertexAttribPointer2");

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mDrawable2d.getVertexCount());
        GlUtil.checkGlError("glDrawArrays");
        // Attributes, texture, framebuffer and program are unbound so the next filter starts from
        // a neutral GL state.
        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(0);
        // The same framebuffer texture id is returned on every call, so a later draw overwrites
        // the result this call produced.
        return mFrameBufferTextures[0];
    }

    /**
     * The single-texture entry point draws nothing here and hands back its input.
     */
    @Override
    public int drawFrameOffScreen(int textureId, int outTexWidth, int outTexHeight, float[] matrix) {
        return textureId;
    }

    @Override
    public void drawFrameOnScreen(int textureId, int surfaceWidth, int surfaceHeight, float[] mvp) {

    }
}
