/*
 * Alpha-blends two textures into this object's own framebuffer texture with a shader: where the
 * second texture is transparent the first shows, where it is opaque it replaces the first, and the
 * output alpha is the larger of the two. getLocations looks up the shader's attributes and
 * uniforms once the program exists, and drawFrameOffScreen binds both textures, draws a full
 * rectangle through the MVP matrix and returns the framebuffer texture, leaving GL state unbound.
 */
package com.galviza.lannetro.mv.blend;

import android.opengl.GLES20;

import com.galviza.lannetro.tool.opengl.Drawable2d;
import com.galviza.lannetro.tool.opengl.GlUtil;

/**
 * Normal blend: the layer (texture 2) is laid over the base (texture 1) by its alpha.
 */
public class GLImageBlendNormal extends GLImageBlendBase {

    private static final String VERTEX_SHADER = "" +
            "uniform mat4 uMVPMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec2 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    textureCoordinate = inputTextureCoordinate;\n" +
            "}\n";

    /**
     * E.g. base rgb (1,0,0) with alpha 1 under a layer rgb (0,0,1) with alpha 0.25 gives rgb
     * (0.75,0,0.25) and alpha max(1, 0.25) = 1.
     */
    private static final String FRAGMENT_SHADER_2D = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main() {\n" +
            "    lowp vec4 supColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 subColor = texture2D(inputImageTexture2, textureCoordinate);\n" +
            "    gl_FragColor = vec4(mix(supColor.rgb, subColor.rgb, subColor.a), max(supColor.a, subColor.a));\n" +
            "}\n";

    private int maPositionLoc;
    private int muMVPMatrixLoc;
    private int maTextureCoordLoc;
    private int mInputTextureHandle;
    private int mInputTextureHandle2;

    public GLImageBlendNormal() {
        super(VERTEX_SHADER, FRAGMENT_SHADER_2D);
    }

    @Override
    protected Drawable2d getDrawable2d() {
        return new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE1);
    }

    @Override
    protected void getLocations() {
        maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        GlUtil.checkLocation(maPositionLoc, "aPosition");
        maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "inputTextureCoordinate");
        GlUtil.checkLocation(maTextureCoordLoc, "inputTextureCoordinate");
        muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
        GlUtil.checkLocation(muMVPMatrixLoc, "uMVPMatrix");
        mInputTextureHandle = GLES20.glGetUniformLocation(mProgramHandle, "inputImageTexture");
        GlUtil.checkLocation(mInputTextureHandle, "inputImageTexture");
        mInputTextureHandle2 = GLES20.glGetUniformLocation(mProgramHandle, "inputImageTexture2");
        GlUtil.checkLocation(mInputTextureHandle2, "inputImageTexture2");
    }

    @Override
    public int drawFrameOffScreen(int textureId1, int textureId2, int width, int height, float[] mvpMatrix) {
        // Unbinds any framebuffer before this object's framebuffer is prepared for width x height.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_NONE);
        initFrameBufferIfNeed(width, height);
        // If either input is this object's own output texture, drawing would sample the texture
        // being rendered into, so textureId1 is returned unblended instead.
        if (textureId1 == mFrameBufferTextures[0] || textureId2 == mFrameBufferTextures[0]) {
            return textureId1;
        }
        GLES20.glUseProgram(mProgramHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId1);
        // Texture unit 0 feeds inputImageTexture and unit 1 feeds inputImageTexture2, in the
        // shader's order.
        GLES20.glUniform1i(mInputTextureHandle, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId2);
        GLES20.glUniform1i(mInputTextureHandle2, 1);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        // Cleared to transparent black so any area the rectangle does not cover under the MVP
        // transform stays empty.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glEnableVertexAttribArray(maPositionLoc);
        // Stride 2 * 4 is two floats of four bytes per vertex, for positions and texture
        // coordinates alike.
        GLES20.glVertexAttribPointer(maPositionLoc, 2, GLES20.GL_FLOAT, false, 2 * 4, mDrawable2d.getVertexArray());
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 2 * 4, mDrawable2d.getTexCoordArray());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mDrawable2d.getVertexCount());
        GlUtil.checkGlError("glDrawArrays");
        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
        // Unit 1 is unbound first, then unit 0 is made active and unbound, so later code finds
        // texture unit 0 active.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(0);
        // The same framebuffer texture is returned on every call, so its contents are replaced by
        // the next draw.
        return mFrameBufferTextures[0];
    }
}
