/*
 * Separable Gaussian blur on the GPU: two Pass programs each render into their own framebuffer,
 * the first sampling along x and the second along y over the first's output. The outer object
 * holds the radius and sigma that both inner passes pass as uniforms on every draw, and
 * drawFrameOffScreen chains the passes, so callers get the vertical pass's texture back. release
 * frees both passes.
 */
package com.galviza.lannetro.mv.gaussian;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.galviza.lannetro.tool.opengl.Drawable2d;
import com.galviza.lannetro.tool.opengl.GlUtil;

/**
 * Gaussian blur in two passes (horizontal, then vertical) with a kernel of 2 * radius + 1 taps
 * and the given sigma (in pixels).
 */
public class GLImageGaussianBlur {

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
     * GLSL ES 2.0 needs constant loop bounds, so the loop always spans -16..16 and skips taps
     * beyond radius; dividing by the weight sum makes the kernel sum to 1, e.g. radius 2 and sigma
     * 1 give weights 1, 0.607, 0.135 on each side, sum 2.484, centre share 0.403.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 texelOffset;\n" +
            "uniform float sigma;\n" +
            "uniform int radius;\n" +
            "void main() {\n" +
            "    vec4 sum = vec4(0.0);\n" +
            "    float weightSum = 0.0;\n" +
            "    for (int i = -16; i <= 16; i++) {\n" +
            "        if (i < -radius || i > radius) continue;\n" +
            "        float fi = float(i);\n" +
            "        float w = exp(-(fi * fi) / (2.0 * sigma * sigma));\n" +
            "        sum += texture2D(inputImageTexture, textureCoordinate + texelOffset * fi) * w;\n" +
            "        weightSum += w;\n" +
            "    }\n" +
            "    gl_FragColor = sum / weightSum;\n" +
            "}\n";

    private final int mRadius;
    private float mSigma;
    private final Pass mHorizontal = new Pass();
    private final Pass mVertical = new Pass();
    private final float[] mIdentity = new float[16];

    public GLImageGaussianBlur(int radius, float sigma) {
        // Clamped to 1..16 to stay inside the shader loop, e.g. 0 becomes 1 and 20 becomes 16.
        mRadius = Math.max(1, Math.min(16, radius));
        mSigma = sigma;
        Matrix.setIdentityM(mIdentity, 0);
    }

    public void setSigma(float sigma) {
        // The 0.1 floor keeps 2 * sigma * sigma in the shader's exponent above zero.
        mSigma = Math.max(0.1f, sigma);
    }

    /** Blurs a 2D texture of width x height and returns the blurred texture. */
    public int drawFrameOffScreen(int textureId, int width, int height, float[] mvpMatrix) {
        // The texel offset is one pixel in texture units, e.g. 1 / 720 for width 720; the caller's
        // MVP matrix is applied in this first pass only.
        int tex = mHorizontal.draw(textureId, width, height, 1.0f / width, 0f, mvpMatrix);
        // The identity matrix keeps the picture from being transformed a second time; separate
        // Pass objects let the first result be read while the second writes its own framebuffer.
        return mVertical.draw(tex, width, height, 0f, 1.0f / height, mIdentity);
    }

    public void release() {
        mHorizontal.release();
        mVertical.release();
    }

    /**
     * Inner, not static, so draw can read mSigma and mRadius of the enclosing blur.
     */
    private class Pass extends com.galviza.lannetro.tool.opengl.Program {
        private int maPositionLoc;
        private int maTextureCoordLoc;
        private int muMVPMatrixLoc;
        private int muTexelOffsetLoc;
        private int muSigmaLoc;
        private int muRadiusLoc;
        private int muTextureLoc;

        Pass() {
            super(VERTEX_SHADER, FRAGMENT_SHADER);
        }

        @Override
        protected Drawable2d getDrawable2d() {
            return new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);
        }

        @Override
        protected void getLocations() {
            maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
            maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "inputTextureCoordinate");
            muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
            muTexelOffsetLoc = GLES20.glGetUniformLocation(mProgramHandle, "texelOffset");
            muSigmaLoc = GLES20.glGetUniformLocation(mProgramHandle, "sigma");
            muRadiusLoc = GLES20.glGetUniformLocation(mProgramHandle, "radius");
            muTextureLoc = GLES20.glGetUniformLocation(mProgramHandle, "inputImageTexture");
        }

        /**
         * In the two calls made here one of dx and dy is zero, so each pass samples along one axis
         * only.
         */
        int draw(int textureId, int width, int height, float dx, float dy, float[] mvp) {
            initFrameBufferIfNeed(width, height);
            // Binds and clears this pass's own framebuffer before the program is used, so the draw
            // replaces the whole output.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
            GLES20.glViewport(0, 0, width, height);
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glUseProgram(mProgramHandle);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(muTextureLoc, 0);
            GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mvp, 0);
            GLES20.glUniform2f(muTexelOffsetLoc, dx, dy);
            GLES20.glUniform1f(muSigmaLoc, mSigma);
            GLES20.glUniform1i(muRadiusLoc, mRadius);
            GLES20.glEnableVertexAttribArray(maPositionLoc);
            // Stride 8 bytes is two floats per vertex.
            GLES20.glVertexAttribPointer(maPositionLoc, 2, GLES20.GL_FLOAT, false, 8, mDrawable2d.getVertexArray());
            GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
            GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, mDrawable2d.getTexCoordArray());
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mDrawable2d.getVertexCount());
            GlUtil.checkGlError("gaussian draw");
            GLES20.glDisableVertexAttribArray(maPositionLoc);
            GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glUseProgram(0);
            // Each call overwrites and returns the same texture of this pass.
            return mFrameBufferTextures[0];
        }
    }
}
