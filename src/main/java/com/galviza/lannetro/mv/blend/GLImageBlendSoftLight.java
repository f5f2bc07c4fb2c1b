/*
 * Blends two textures with a soft-light formula into an offscreen framebuffer and returns that
 * framebuffer's texture. The constructor hands both shader sources to GLImageBlendBase, whose
 * program handle, drawable and framebuffers this class uses. getLocations looks up the attribute
 * and uniform handles that drawFrameOffScreen later binds. On each call, drawFrameOffScreen binds
 * the first texture as the base and the second as the overlay, draws a full rectangle into the
 * framebuffer and returns mFrameBufferTextures[0]. The first texture's coordinates come from the
 * inherited mDrawable2d and the second's from mDrawable2, so each input can be mapped on its own.
 */
package com.galviza.lannetro.mv.blend;

import android.opengl.GLES20;

import com.galviza.lannetro.tool.opengl.Drawable2d;
import com.galviza.lannetro.tool.opengl.GlUtil;

/**
 * OpenGL ES 2D soft light blend filter
 *
 */
public class GLImageBlendSoftLight extends GLImageBlendBase {
    /**
     * Passes two separate texture coordinate sets through unchanged so the fragment shader can
     * sample each input with its own mapping; only the position is transformed by uMVPMatrix.
     */
    private static final String VERTEX_SHADER = "" +
            "uniform mat4 uMVPMatrix;                                                           \n" +
            "                                                                                   \n" +
            "attribute vec4 aPosition;                                                          \n" +
            "attribute vec2 inputTextureCoordinate;                                             \n" +
            "attribute vec2 inputTextureCoordinate2;                                            \n" +
            "                                                                                   \n" +
            "varying vec2 textureCoordinate;                                                    \n" +
            "varying vec2 textureCoordinate2;                                                   \n" +
            "                                                                                   \n" +
            "void main()                                                                        \n" +
            "{                                                                                  \n" +
            "    gl_Position = uMVPMatrix * aPosition;                                          \n" +
            "    textureCoordinate = inputTextureCoordinate;                                    \n" +
            "    textureCoordinate2 = inputTextureCoordinate2;                                  \n" +
            "}                                                                                  \n";

    /**
     * Soft-light blend with inputImageTexture as the base and inputImageTexture2 as the overlay.
     * The overlay colour is un-premultiplied by dividing by its alpha, blended per channel, and
     * then mixed over the base by that alpha; the output alpha is the base's. step(0.5, overlay)
     * picks color1 below 0.5 and color2 at or above it. For example, base 0.25 with overlay 0.75
     * gives 2·0.25·0.25 + 0.5·sqrt(0.25) = 0.375, and overlay 0.25 gives 0.125 + 0.0625·0.5 =
     * 0.15625. A zero overlay alpha takes the else branch, which also avoids dividing by zero.
     */
    private static final String FRAGMENT_SHADER_2D = "" +
            "precision mediump float;                                                           \n" +
            "                                                                                   \n" +
            "varying highp vec2 textureCoordinate;                                              \n" +
            "varying highp vec2 textureCoordinate2;                                             \n" +
            "                                                                                   \n" +
            "uniform sampler2D inputImageTexture;                                               \n" +
            "uniform sampler2D inputImageTexture2;                                              \n" +
            "                                                                                   \n" +
            "vec3 colorBlend(vec3 overlay, vec3 base)                                           \n" +
            "{                                                                                  \n" +
            "    vec3 color1 = 2.0 * base * overlay + base * base * (1.0 - 2.0 * overlay);      \n" +
            "    vec3 color2 = 2.0 * base * (1.0 - overlay) + (2.0 * overlay - 1.0) * sqrt(base);\n" +
            "    return mix(color1, color2, step(0.5, overlay));                                \n" +
            "}                                                                                  \n" +
            "                                                                                   \n" +
            "void main()                                                                        \n" +
            "{                                                                                  \n" +
            "    lowp vec4 supColor = texture2D(inputImageTexture, textureCoordinate);          \n" +
            "    lowp vec4 subColor = texture2D(inputImageTexture2, textureCoordinate2);        \n" +
            "                                                                                   \n" +
            "    if (subColor.a > 0.0)                                                          \n" +
            "    {                                                                              \n" +
            "        lowp vec3 result = colorBlend(subColor.rgb / subColor.a, supColor.rgb);    \n" +
            "        gl_FragColor = vec4(mix(supColor.rgb, result, subColor.a), supColor.a);    \n" +
            "    }                                                                              \n" +
            "    else                                                                           \n" +
            "    {                                                                              \n" +
            "        gl_FragColor = supColor;                                                   \n" +
            "    }                                                                              \n" +
            "}                                                                                  \n";
    /**
     * The attribute and uniform handles are filled by getLocations from mProgramHandle, and
     * drawFrameOffScreen depends on them being set first.
     */
    private int maPositionLoc;
    private int muMVPMatrixLoc;
    private int maTextureCoordLoc;
    private int maTextureCoordLoc2;
    private int mInputTextureHandle;
    private int mInputTextureHandle2;
    /**
     * In this class this drawable is used only for its texture coordinates, which feed
     * inputTextureCoordinate2; positions and the first coordinate set come from mDrawable2d.
     */
    private final Drawable2d mDrawable2 = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE1);

    public GLImageBlendSoftLight() {
        super(VERTEX_SHADER, FRAGMENT_SHADER_2D);
    }

    /**
     * Returns a new full-rectangle drawable on each call, built from the same prefab as
     * mDrawable2, so both coordinate sets start out alike.
     */
    @Override
    protected Drawable2d getDrawable2d() {
        return new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE1);
    }

    @Override
    protected void getLocations() {
        // Each name must match the shader sources above exactly, and every lookup goes to
        // GlUtil.checkLocation right after it is made.
        maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        GlUtil.checkLocation(maPositionLoc, "aPosition");
        maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "inputTextureCoordinate");
        GlUtil.checkLocation(maTextureCoordLoc, "inputTextureCoordinate");
        maTextureCoordLoc2 = GLES20.glGetAttribLocation(mProgramHandle, "inputTextureCoordinate2");
        GlUtil.checkLocation(maTextureCoordLoc2, "inputTextureCoordinate2");
        muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
        GlUtil.checkLocation(muMVPMatrixLoc, "uMVPMatrix");
        mInputTextureHandle = GLES20.glGetUniformLocation(mProgramHandle, "inputImageTexture");
        GlUtil.checkLocation(mInputTextureHandle, "inputImageTexture");
        mInputTextureHandle2 = GLES20.glGetUniformLocation(mProgramHandle, "inputImageTexture2");
        GlUtil.checkLocation(mInputTextureHandle2, "inputImageTexture2");
    }

    @Override
    public int drawFrameOffScreen(int textureId1, int textureId2, int width,
                                  int height, float[] mvpMatrix) {
        GlUtil.checkGlError("draw start");

        // switch to the default frame buffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_NONE);
        // Prepares the offscreen framebuffer for width × height; it must exist before
        // mFrameBuffers[0] is bound below.
        initFrameBufferIfNeed(width, height);
        GlUtil.checkGlError("initFrameBufferIfNeed");

        // Select the program.
        GLES20.glUseProgram(mProgramHandle);
        // The program must be current before the glUniform calls below, because those calls set
        // uniforms on the current program.
        GlUtil.checkGlError("glUseProgram");

        // Connect texUnit to inputImageTexture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId1);
        // Sampler uniforms take texture unit indices, so the 0 here and the 1 below must match
        // GL_TEXTURE0 and GL_TEXTURE1.
        GLES20.glUniform1i(mInputTextureHandle, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId2);
        GLES20.glUniform1i(mInputTextureHandle2, 1);

        // draw to fbo
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GlUtil.checkGlError("glBindFramebuffer");
        // Clears to transparent black so that nothing from earlier drawing into this framebuffer
        // remains under the new frame.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // The viewport matches the framebuffer size, so normalized positions cover the whole
        // target texture.
        GLES20.glViewport(0, 0, width, height);

        // Copy the model / view / projection matrix over.
        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mvpMatrix, 0);
        GlUtil.checkGlError("glUniformMatrix4fv");

        // Enable the "aPosition" vertex attribute.
        GLES20.glEnableVertexAttribArray(maPositionLoc);
        GlUtil.checkGlError("glEnableVertexAttribArray");

        // Connect vertexBuffer to "aPosition".
        GLES20.glVertexAttribPointer(maPositionLoc, 2, GLES20.GL_FLOAT, false, 2 * 4, mDrawable2d.getVertexArray());
        GlUtil.checkGlError("glVertexAttribPointer");

        // Enable the "inputTextureCoordinate" vertex attribute.
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GlUtil.checkGlError("glEnableVertexAttribArray");

        // Connect texBuffer to "inputTextureCoordinate".
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 2 * 4, mDrawable2d.getTexCoordArray());
        GlUtil.checkGlError("glVertexAttribPointer");

        // A stride of 2 * 4 is two 4-byte floats per vertex. This coordinate set is read from
        // mDrawable2, not mDrawable2d, so the overlay can be placed independently of the base.
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc2);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        GLES20.glVertexAttribPointer(maTextureCoordLoc2, 2, GLES20.GL_FLOAT, false, 2 * 4, mDrawable2.getTexCoordArray());
        GlUtil.checkGlError("glVertexAttribPointer2");

        // Draw the rect.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mDrawable2d.getVertexCount());
        GlUtil.checkGlError("glDrawArrays");

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc);

        // Unbind texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // unbind FBO
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Done -- disable shader program
        GLES20.glUseProgram(0);

        // The blended image is held in the framebuffer's colour texture, so callers read the
        // result from this id and not from the default framebuffer.
        return mFrameBufferTextures[0];
    }
}
