/*
 * Masks a source texture with one chosen channel of a second texture in a single OpenGL ES 2.0
 * pass: red, green or blue, picked per draw by an int uniform. The result goes either onto the
 * default framebuffer or into the inherited offscreen framebuffer, whose texture is then returned.
 * Source positions and coordinates come from the inherited mDrawable2d, and mask coordinates come
 * from mDrawableInputTexture2, so the two images can be sampled from different regions.
 * getLocations must run against the linked program before any draw, since every attribute and
 * uniform is set through the locations it stores.
 */
package com.galviza.lannetro.mv.opengl;

import android.opengl.GLES20;

import com.galviza.lannetro.tool.opengl.Drawable2d;
import com.galviza.lannetro.tool.opengl.GlUtil;

public class GLImageMultiColor extends GLImageBase {
    /**
     * Passes the two coordinate sets through unchanged, so each fragment samples the source and
     * the mask at independently chosen positions.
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
     * A colorChannel of 0 reads the mask's red, 1 reads its green, and any other value, such as 2,
     * -1 or 7, reads its blue. The chosen value then scales both the source colour and the source
     * alpha. With a mask of (0.2, 0.9, 0.0) and colorChannel 0, alpha is 0.2, so a source of (1.0,
     * 0.5, 0.0, 1.0) becomes (0.2, 0.1, 0.0, 0.2). With colorChannel 2 the chosen value is 0.0,
     * which gives transparent black.
     */
    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;                                                      \n" +
                    "varying highp vec2 vTextureCoord;                                             \n" +
                    "varying highp vec2 vTextureCoord2;                                            \n" +
                    "uniform sampler2D inputImageTexture;                                          \n" +
                    "uniform sampler2D inputImageTexture2;                                         \n" +
                    "uniform int colorChannel;                                                     \n" +
                    "void main()                                                                   \n" +
                    " {                                                                            \n" +
                    "    vec4 originalColor = texture2D(inputImageTexture, vTextureCoord);         \n" +
                    "    vec4 maskColor = texture2D(inputImageTexture2, vTextureCoord2);           \n" +
                    "                                                                              \n" +
                    "    float alpha = 1.0;                                                        \n" +
                    "    if (colorChannel == 0)                                                    \n" +
                    "    {                                                                         \n" +
                    "        alpha = maskColor.r;                                                  \n" +
                    "    }                                                                         \n" +
                    "    else if (colorChannel == 1)                                               \n" +
                    "    {                                                                         \n" +
                    "        alpha = maskColor.g;                                                  \n" +
                    "    }                                                                         \n" +
                    "    else                                                                      \n" +
                    "    {                                                                         \n" +
                    "        alpha = maskColor.b;                                                  \n" +
                    "    }                                                                         \n" +
                    "                                                                              \n" +
                    "    if (alpha > 0.0)                                                          \n" +
                    "    {                                                                         \n" +
                    "        gl_FragColor = vec4(originalColor.rgb * alpha, alpha * originalColor.a);\n" +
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
    /**
     * Location of the int uniform colorChannel. It is written from the colorChannel argument on
     * every draw, so no channel choice carries over between calls that pass different values.
     */
    private int mColorChannelHandle;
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
     * coordinates in mDrawable2d. The drawn vertex count comes from mDrawable2d, so this
     * drawable's coordinate array needs at least that many pairs.
     */
    private final Drawable2d mDrawableInputTexture2 = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE1);


    public GLImageMultiColor() {
        super(VERTEX_SHADER, FRAGMENT_SHADER_2D);
    }

    @Override
    protected Drawable2d getDrawable2d() {
        // Returns the quad geometry for the base class, built from the same prefab as
        // mDrawableInputTexture2.
        return new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE1);
    }

    @Override
    protected void getLocations() {
        // Both lookup calls return -1 for any name that is not active in the linked program. All
        // seven names must therefore stay in use in the shader strings; colorChannel, for
        // instance, stays active only while the branch that reads it remains. Each result is
        // passed to checkLocation along with its name.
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

        mColorChannelHandle = GLES20.glGetUniformLocation(mProgramHandle, "colorChannel");
        GlUtil.checkLocation(mColorChannelHandle, "colorChannel");
    }

    public void updateVertexArray2(float[] vertexArray) {
        mDrawableInputTexture2.updateVertexArray(vertexArray);
    }

    public void updateTexCoordArray2(float[] texCoordArray) {
        // Replacing these coordinates shifts, crops or flips the region of the mask that lines up
        // with the source, while the source coordinates stay as they are.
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
                                  int colorChannel,
                                  int viewPortWidth,
                                  int viewPortHeight,
                                  float[] mvpMatrix) {
        // A texture id of -1 for either input skips the draw completely, and no GL state is
        // changed.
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
        // A sampler uniform takes a texture unit index, not a texture id. Like every uniform call
        // here, it affects only the program in use, so it must come after glUseProgram.
        GLES20.glUniform1i(mInputTextureHandle, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTextureId2);
        GLES20.glUniform1i(mInputTextureHandle2, 1);

        // Sends the channel index unchecked. Values outside 0 and 1 are not rejected; the shader
        // treats them all as blue.
        GLES20.glUniform1i(mColorChannelHandle, colorChannel);
        GlUtil.checkGlError("glUniform1i");

        // Uploads one 4x4 matrix from offset 0 with no transpose, so mvpMatrix needs at least 16
        // floats in column-major order.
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
        // The strip just drawn takes its vertex count only from mDrawable2d. The position array,
        // the source coordinates and the mask coordinates must each hold at least that many pairs.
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
     * This four-argument override does no drawing and returns the source texture unchanged. Here
     * the third argument is named as a channel but is never read, so a masked result needs the
     * overload with a frame size.
     */
    @Override
    public int drawFrameOffScreen(int inputTextureId,
                                  int inputTextureId2,
                                  int colorChannel,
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
                                  int colorChannel,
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
                                  int colorChannel,
                                  int frameWidth,
                                  int frameHeight,
                                  float[] mvpMatrix) {
        // On a -1 input the source id comes back, so a chain of passes still receives a texture
        // id, but it holds the unmasked source and colorChannel has no effect.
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

        // Clearing to transparent black means pixels outside the quad, and pixels whose chosen
        // mask channel is zero, both read back as (0, 0, 0, 0). Depth is cleared as well.
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The viewport is set only after the offscreen framebuffer is bound, and it covers
        // frameWidth by frameHeight from the origin.
        GLES20.glViewport(0, 0, frameWidth, frameHeight);

        // Set the texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTextureId);
        GLES20.glUniform1i(mInputTextureHandle, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTextureId2);
        GLES20.glUniform1i(mInputTextureHandle2, 1);

        // Set after glUseProgram and before the draw, so this pass samples the channel passed in.
        // In the example above, 0 keeps 20% of the source and 1 keeps 90%.
        GLES20.glUniform1i(mColorChannelHandle, colorChannel);
        GlUtil.checkGlError("glUniform1i");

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
        // Restoring the default framebuffer means later draws that do not bind their own target
        // will not write into the returned texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(0);

        // Every call clears and redraws the same texture and returns it again. A result from one
        // channel must be used or copied before this method runs for another channel, or it is
        // overwritten.
        return mFrameBufferTextures[0];
    }
}
