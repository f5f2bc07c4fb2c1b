/*
 * Masks a source texture with the green channel of a second texture in one OpenGL ES 2.0 pass. The
 * result goes either straight onto the default framebuffer or into the inherited offscreen
 * framebuffer, whose texture is then returned. Source positions and coordinates come from the
 * inherited mDrawable2d, and mask coordinates come from mDrawableInputTexture2, so the two images
 * can be sampled from different regions. getLocations must run against the linked program before
 * any draw, because every attribute and uniform is fed through the locations it stores. After
 * drawing, both working draw paths disable their attribute arrays and leave program 0 and the
 * default framebuffer bound.
 */
package com.galviza.lannetro.mv.opengl;

import android.opengl.GLES20;

import com.galviza.lannetro.tool.opengl.Drawable2d;
import com.galviza.lannetro.tool.opengl.GlUtil;

public class GLImageGreenScreen extends GLImageBase {
    /**
     * Passes both coordinate sets through unchanged, so each fragment samples the source and the
     * mask at independently chosen positions.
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
            "    vTextureCoord = aTextureCoord;                                             \n" +
            "    vTextureCoord2 = aTextureCoord2;                                           \n" +
            "}                                                                              \n";

    /**
     * The mask's green value scales both the colour and the alpha of the source pixel. A source of
     * (1.0, 0.8, 0.2, 1.0) with a mask green of 0.5 gives (0.5, 0.4, 0.1, 0.5), and a green of 0.0
     * gives fully transparent black. The mask's red, blue and alpha are never read.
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
            "    float maskColor = texture2D(inputImageTexture2, vTextureCoord2).g;        \n" +
            "                                                                              \n" +
            "    if (maskColor > 0.0)                                                      \n" +
            "    {                                                                         \n" +
            "        gl_FragColor = vec4(originalColor.rgb * maskColor, maskColor * originalColor.a);\n" +
            "    }                                                                         \n" +
            "    else                                                                      \n" +
            "    {                                                                         \n" +
            "        gl_FragColor = vec4(0.0);                                             \n" +
            "    }                                                                         \n" +
            "}                                                                             \n";

    /**
     * Uniform location of the source sampler, not a texture name; the texture itself is bound to
     * unit 0 on each draw.
     */
    private int mInputTextureHandle;
    private int muMVPMatrixLoc;
    private int maPositionLoc;
    private int maTextureCoordLoc;
    /**
     * Uniform location of the mask sampler, pointed at texture unit 1 on each draw.
     */
    private int mInputTextureHandle2;
    private int maTextureCoordLoc2;
    /**
     * Supplies the mask's texture coordinates to aTextureCoord2, separately from the source
     * coordinates held in mDrawable2d. The vertex count used for drawing comes from mDrawable2d,
     * so this drawable's coordinate array needs at least that many pairs.
     */
    private final Drawable2d mDrawableInputTexture2 = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE1);


    public GLImageGreenScreen() {
        super(VERTEX_SHADER, FRAGMENT_SHADER_2D);
    }

    @Override
    protected Drawable2d getDrawable2d() {
        return new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE1);
    }

    @Override
    protected void getLocations() {
        // Both lookup calls return -1 for any name that is not active in the linked program, so
        // each name here must stay in use in the shader strings. Every result is passed to
        // checkLocation together with its name.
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

    public void updateVertexArray2(float[] vertexArray) {
        mDrawableInputTexture2.updateVertexArray(vertexArray);
    }

    /**
     * Replacing these coordinates shifts, crops or flips the part of the mask that lines up with
     * the source, without touching the source coordinates.
     */
    public void updateTexCoordArray2(float[] texCoordArray) {
        mDrawableInputTexture2.updateTexCoordArray(texCoordArray);
    }

    /**
     * @param inputTextureId2 blend texture id
     * @param viewPortWidth   width of target
     * @param viewPortHeight  height of target
     * @param mvpMatrix       the three matrix: model, view and projection
     */
    public void drawFrameOnScreen(int inputTextureId,
                                  int inputTextureId2,
                                  int ignoredTextureId,
                                  int viewPortWidth,
                                  int viewPortHeight,
                                  float[] mvpMatrix) {
        // A texture id of -1 for either input skips the whole draw, and no GL state is changed.
        if (inputTextureId == -1 || inputTextureId2 == -1) {
            return;
        }
        GlUtil.checkGlError("draw start");

        // Bind the default framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // The viewport takes the caller's target size, and the quad, placed by mvpMatrix, is drawn
        // within that area.
        GLES20.glViewport(0, 0, viewPortWidth, viewPortHeight);

        GLES20.glUseProgram(mProgramHandle);
        GlUtil.checkGlError("glUseProgram");

        // Set the texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTextureId);
        // A sampler uniform takes the texture unit index, not the texture id. Uniform calls apply
        // to the program in use, so they must stay after glUseProgram.
        GLES20.glUniform1i(mInputTextureHandle, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTextureId2);
        GLES20.glUniform1i(mInputTextureHandle2, 1);

        // Uploads one 4x4 matrix read from offset 0 with no transpose, so mvpMatrix needs at least
        // 16 floats in column-major order.
        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mvpMatrix, 0);
        GlUtil.checkGlError("glUniformMatrix4fv");

        // Enable the "aPosition" vertex attribute.
        GLES20.glEnableVertexAttribArray(maPositionLoc);
        GlUtil.checkGlError("glEnableVertexAttribArray");

        // Connect vertexBuffer to "aPosition".
        GLES20.glVertexAttribPointer(maPositionLoc, 2,
                GLES20.GL_FLOAT, false, 8, mDrawable2d.getVertexArray());
        // Position and both coordinate arrays are read as tightly packed float pairs: size 2 with
        // an 8-byte stride, two floats of 4 bytes each.
        GlUtil.checkGlError("glVertexAttribPointer");

        // Enable the "aTextureCoord" vertex attribute.
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GlUtil.checkGlError("glEnableVertexAttribArray");

        // Connect vertexBuffer to "aTextureCoord".
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, mDrawable2d.getTexCoordArray());
        GlUtil.checkGlError("glVertexAttribPointer");

        // Enable the "aTextureCoord2" vertex attribute.
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc2);
        GlUtil.checkGlError("glEnableVertexAttribArray");

        // Connect vertexBuffer to "aTextureCoord2".
        GLES20.glVertexAttribPointer(maTextureCoordLoc2, 2, GLES20.GL_FLOAT, false, 8, mDrawableInputTexture2.getTexCoordArray());
        GlUtil.checkGlError("glVertexAttribPointer2");

        // Draw the rect.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mDrawable2d.getVertexCount());
        // The strip just drawn takes its vertex count from mDrawable2d alone, so the position
        // array, the source coordinates and the mask coordinates must each hold at least that many
        // pairs.
        GlUtil.checkGlError("glDrawArrays");

        // Done -- disable vertex array, texture, and program.
        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc2);
        //clean
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * This four-argument override does no drawing and hands back the source texture unchanged. A
     * masked result comes only from the overload that also takes a frame size.
     */
    @Override
    public int drawFrameOffScreen(int inputTextureId,
                                  int inputTextureId2,
                                  int ignoredTextureId,
                                  float[] mvpMatrix) {
        return inputTextureId;
    }

    /**
     * This four-argument override draws nothing; on-screen output needs the overload that also
     * takes the viewport size.
     */
    @Override
    public void drawFrameOnScreen(int inputTextureId,
                                  int inputTextureId2,
                                  int ignoredTextureId,
                                  float[] mvpMatrix) {
    }


    /**
     * @param inputTextureId2 blend texture id
     * @param frameWidth      width of target frame buffer
     * @param frameHeight     height of target frame buffer
     * @param mvpMatrix       the three matrix: model, view and projection
     */
    public int drawFrameOffScreen(int inputTextureId,
                                  int inputTextureId2,
                                  int frameWidth,
                                  int frameHeight,
                                  float[] mvpMatrix) {
        // On a -1 input the source id is returned, so a caller chaining passes still gets a
        // texture id, but it holds the unmasked source.
        if (inputTextureId == -1 || inputTextureId2 == -1) {
            return inputTextureId;
        }
        GlUtil.checkGlError("draw start");

        // Bind the default framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Runs while the default framebuffer is bound, before the program and the offscreen
        // framebuffer are bound. It receives the same frameWidth and frameHeight that are later
        // used for the viewport.
        initFrameBufferIfNeed(frameWidth, frameHeight);
        GlUtil.checkGlError("initFrameBufferIfNeed");

        GLES20.glUseProgram(mProgramHandle);
        GlUtil.checkGlError("glUseProgram");

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GlUtil.checkGlError("glBindFramebuffer");

        // Clearing to transparent black means pixels outside the quad, and pixels the mask zeroes,
        // both read back as (0, 0, 0, 0). The depth bit is cleared as well.
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The viewport is set only after the offscreen framebuffer is bound, and it spans
        // frameWidth by frameHeight from the origin.
        GLES20.glViewport(0, 0, frameWidth, frameHeight);

        // Set the texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTextureId);
        GLES20.glUniform1i(mInputTextureHandle, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTextureId2);
        GLES20.glUniform1i(mInputTextureHandle2, 1);

        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mvpMatrix, 0);
        GlUtil.checkGlError("glUniformMatrix4fv");

        // Enable the "aPosition" vertex attribute.
        GLES20.glEnableVertexAttribArray(maPositionLoc);
        GlUtil.checkGlError("glEnableVertexAttribArray");

        // Connect vertexBuffer to "aPosition".
        GLES20.glVertexAttribPointer(maPositionLoc, 2,
                GLES20.GL_FLOAT, false, 8, mDrawable2d.getVertexArray());
        GlUtil.checkGlError("glVertexAttribPointer");

        // Enable the "aTextureCoord" vertex attribute.
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GlUtil.checkGlError("glEnableVertexAttribArray");

        // Connect vertexBuffer to "aTextureCoord".
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, mDrawable2d.getTexCoordArray());
        GlUtil.checkGlError("glVertexAttribPointer");

        // Enable the "aTextureCoord2" vertex attribute.
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc2);
        GlUtil.checkGlError("glEnableVertexAttribArray");

        // Connect vertexBuffer to "aTextureCoord2".
        GLES20.glVertexAttribPointer(maTextureCoordLoc2, 2, GLES20.GL_FLOAT, false, 8, mDrawableInputTexture2.getTexCoordArray());
        GlUtil.checkGlError("glVertexAttribPointer2");

        // Draw the rect.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mDrawable2d.getVertexCount());
        GlUtil.checkGlError("glDrawArrays");

        // Done -- disable vertex array, texture, and program.
        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Rebinding the default framebuffer means later draws that do not bind their own target
        // will not write into the returned texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(0);

        // Each call clears and redraws the same texture and returns it again, so a result must be
        // used or copied before this method runs again.
        return mFrameBufferTextures[0];
    }
}
