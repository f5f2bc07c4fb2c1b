/*
 * Draws a one-byte-per-pixel mask over the current framebuffer with alpha blending. The base class
 * links the fixed vertex shader with the subclass's fragment shader. drawMask uploads the mask
 * into a texture that is created on first use and reused afterwards, binds the quad, lets
 * onBindData set the subclass uniforms, draws, then resets the GL state it touched. release
 * deletes the program and that texture.
 */
package com.galviza.lannetro.effect.program;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Draws a one-channel (alpha) mask over the current target, coloured by the subclass's fragment
 * shader; the subclass sets its own uniforms in onBindData().
 */
public abstract class MaskProgram extends ShaderProgram {

    /**
     * Samples at (s, 1 - t), so the supplied texture coordinates are mirrored vertically before
     * they reach the fragment shader.
     */
    private static final String VERTEX =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    textureCoordinate = vec2(inputTextureCoordinate.x, 1.0 - inputTextureCoordinate.y);\n" +
            "    gl_Position = position;\n" +
            "}";

    private final int mPositionLocation;
    private final int mCoordinateLocation;
    private final int mMaskTextureLocation;
    /**
     * A one-element array because glGenTextures writes into an array. -1 means no texture exists
     * yet, and release puts -1 back so the next draw creates a new one.
     */
    private final int[] mMaskTextureId = {-1};

    /**
     * The parent constructor links the program first, so mProgram is ready for the location
     * lookups below. A GL context must be current on this thread.
     */
    protected MaskProgram(Context context, int width, int height, String fragmentShader) {
        super(context, VERTEX, fragmentShader, width, height);
        mPositionLocation = GLES20.glGetAttribLocation(mProgram, "position");
        mCoordinateLocation = GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate");
        mMaskTextureLocation = GLES20.glGetUniformLocation(mProgram, "inputMaskTexture");
    }

    /** Sets the subclass's uniforms; the program is in use. */
    protected abstract void onBindData();

    /** Blends the mask over what is already drawn in the current framebuffer. */
    public void drawMask(byte[] mask, int maskWidth, int maskHeight, FloatBuffer vertex, FloatBuffer textureCoord) {
        useProgram();
        vertex.position(0);
        GLES20.glVertexAttribPointer(mPositionLocation, 2, GLES20.GL_FLOAT, false, 0, vertex);
        GLES20.glEnableVertexAttribArray(mPositionLocation);
        textureCoord.position(0);
        GLES20.glVertexAttribPointer(mCoordinateLocation, 2, GLES20.GL_FLOAT, false, 0, textureCoord);
        GLES20.glEnableVertexAttribArray(mCoordinateLocation);
        // Only the first draw creates the texture and sets linear filtering and edge clamping.
        // Later draws just bind it. glTexImage2D then reallocates the storage on every call, so
        // the mask size may change between calls.
        if (mMaskTextureId[0] == -1) {
            GLES20.glGenTextures(1, mMaskTextureId, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mMaskTextureId[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mMaskTextureId[0]);
        }
        // The mask is read as one alpha byte per pixel, row after row, maskWidth by maskHeight.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_ALPHA, maskWidth, maskHeight, 0,
                GLES20.GL_ALPHA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(mask));
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The mask sampler reads texture unit 0.
        GLES20.glUniform1i(mMaskTextureLocation, 0);
        // Runs after the program is in use and the mask sampler is set, so the uniforms the
        // subclass sets belong to this program.
        onBindData();
        // The result is mask colour × a + existing pixel × (1 − a). With a = 0.25, 75% of what
        // lies below is kept.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Blending, attribute arrays, texture binding and program are all reset after the draw, so
        // later draws on the same context start from the default state.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(mPositionLocation);
        GLES20.glDisableVertexAttribArray(mCoordinateLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Both ids are reset after deletion, so a repeated release does nothing more.
     */
    @Override
    public void release() {
        super.release();
        if (mMaskTextureId[0] != -1) {
            GLES20.glDeleteTextures(1, mMaskTextureId, 0);
            mMaskTextureId[0] = -1;
        }
    }
}
