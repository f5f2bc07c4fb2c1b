/*
 * Renders a texture into an offscreen framebuffer after an accumulated 2D transform and a global
 * alpha factor. updateOrthographicIfNeed rebuilds the orthographic matrix and the quad whenever
 * the output size changes, so one unit in vertex space always equals the output width. The update
 * methods accumulate rotation, scale and translation into mTranslateMatrix, and the null-layer
 * methods accumulate into mNullLayerMatrix. multiplyMM folds the null-layer matrix in ahead of the
 * rest. A typical sequence is setIdentityM, then the update calls, then multiplyMM, then
 * drawFrameOffScreen, which uploads both matrices and alpha before drawing.
 */
package com.galviza.lannetro.mv.opengl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.galviza.lannetro.tool.opengl.Drawable2d;
import com.galviza.lannetro.tool.opengl.GlUtil;

public class GLImageTransform extends GLImageBase {

    /**
     * The vertex is transformed first and the orthographic matrix is applied on the right as a
     * row-vector product, which reads the Java array as written row by row, with translation in
     * each row's last element.
     */
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 aPosition;                                                          \n" +
            "attribute vec2 inputTextureCoordinate;                                             \n" +
            "uniform mat4 transformMatrix;                                                      \n" +
            "uniform mat4 orthographicMatrix;                                                   \n" +
            "varying vec2 textureCoordinate;                                                    \n" +
            "void main() {                                                                      \n" +
            "    gl_Position = transformMatrix * vec4(aPosition.xyz, 1.0) * orthographicMatrix; \n" +
            "    textureCoordinate = inputTextureCoordinate.xy;                                 \n" +
            "}                                                                                  \n";
    /**
     * The uniform alpha only scales the sampled alpha; rgb passes through unchanged, so 0.5 halves
     * opacity without darkening colour.
     */
    private static final String FRAGMENT_SHADER_2D = "" +
            "precision mediump float;                                                           \n" +
            "varying vec2 textureCoordinate;                                                    \n" +
            "uniform sampler2D inputImageTexture;                                               \n" +
            "uniform float alpha;                                                               \n" +
            "void main() {                                                                      \n" +
            "    vec4 originalColor = texture2D(inputImageTexture, textureCoordinate);          \n" +
            "    gl_FragColor = vec4(originalColor.rgb, alpha * originalColor.a);               \n" +
            "}                                                                                  \n";

    private int maPositionLoc;
    private int maTextureCoordLoc;
    private int mInputTextureHandle;
    private int muOrthographicMatrixLoc;
    private int muTranslateMatrixLoc;
    private int muAlphaLoc;

    /**
     * Last output size, used to skip rebuilding the projection and quad; both start at 0.
     */
    private int mTextureWidth, mTextureHeight;
    private float mAlpha = 1.0F;


    /**
     * Not final because updateOrthographicIfNeed replaces the whole array on a size change.
     */
    private float[] mOrthographicMatrix = new float[16];

    /**
     * Accumulated user transform, uploaded as transformMatrix; it keeps growing until setIdentityM
     * resets it.
     */
    private final float[] mTranslateMatrix = new float[16];

    /**
     * Separate accumulator that affects drawing only after multiplyMM folds it into
     * mTranslateMatrix.
     */
    private final float[] mNullLayerMatrix = new float[16];

    public GLImageTransform() {
        super(VERTEX_SHADER, FRAGMENT_SHADER_2D);
        Matrix.setIdentityM(mOrthographicMatrix, 0);
        Matrix.setIdentityM(mTranslateMatrix, 0);
        Matrix.setIdentityM(mNullLayerMatrix, 0);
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
        muOrthographicMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "orthographicMatrix");
        GlUtil.checkLocation(muOrthographicMatrixLoc, "orthographicMatrix");
        muTranslateMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "transformMatrix");
        GlUtil.checkLocation(muTranslateMatrixLoc, "transformMatrix");
        muAlphaLoc = GLES20.glGetUniformLocation(mProgramHandle, "alpha");
        GlUtil.checkLocation(muAlphaLoc, "alpha");
        mInputTextureHandle = GLES20.glGetUniformLocation(mProgramHandle, "inputImageTexture");
        GlUtil.checkLocation(mInputTextureHandle, "inputImageTexture");
    }

    /**
     * Projection and framebuffer are refreshed before the early-return check, so the size state is
     * updated even when nothing is drawn.
     */
    @Override
    public int drawFrameOffScreen(int textureId, int outTexWidth, int outTexHeight, float[] matrix) {
        GlUtil.checkGlError("draw start");
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        initFrameBufferIfNeed(outTexWidth, outTexHeight);
        GlUtil.checkGlError("initFrameBufferIfNeed");
        updateOrthographicIfNeed(outTexWidth, outTexHeight);
        GlUtil.checkGlError("updateOrthographicIfNeed");
        // Input equal to this filter's own output texture is returned untouched, because it cannot
        // be sampled while it is the render target.
        if (textureId == -1 || mFrameBuffers == null || textureId == mFrameBufferTextures[0]) {
            return textureId;
        }
        GLES20.glUseProgram(mProgramHandle);
        GlUtil.checkGlError("glUseProgram");
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GlUtil.checkGlError("glBindFramebuffer");
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Only the colour buffer is cleared, to transparent, so areas the transformed quad leaves
        // uncovered have alpha 0.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0, 0, outTexWidth, outTexHeight);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(mInputTextureHandle, 0);
        GlUtil.checkGlError("glBindTexture");
        GLES20.glUniform1f(muAlphaLoc, mAlpha);
        GlUtil.checkGlError("glUniform1f");
        GLES20.glUniformMatrix4fv(muTranslateMatrixLoc, 1, false, mTranslateMatrix, 0);
        GlUtil.checkGlError("glUniformMatrix4fv");
        GLES20.glUniformMatrix4fv(muOrthographicMatrixLoc, 1, false, mOrthographicMatrix, 0);
        GlUtil.checkGlError("glUniformMatrix4fv");
        GLES20.glEnableVertexAttribArray(maPositionLoc);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        // Positions are tightly packed x,y pairs (8-byte stride); z defaults to 0 in the shader.
        GLES20.glVertexAttribPointer(maPositionLoc, 2, GLES20.GL_FLOAT, false, 8, mDrawable2d.getVertexArray());
        GlUtil.checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, mDrawable2d.getTexCoordArray());
        GlUtil.checkGlError("glVertexAttribPointer");
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mDrawable2d.getVertexCount());
        GlUtil.checkGlError("glDrawArrays");
        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(0);
        return mFrameBufferTextures[0];
    }

    public void updateOrthographicIfNeed(int outTexWidth, int outTexHeight) {
        if (mTextureWidth == outTexWidth && mTextureHeight == outTexHeight) {
            return;
        }
        mTextureWidth = outTexWidth;
        mTextureHeight = outTexHeight;
        // Height is expressed in width units. Example: for 1080×1920, height = 1920/1080 ≈ 1.778,
        // so rotations keep the image's true aspect instead of stretching it.
        float width = 1.0F, height = width * outTexHeight / outTexWidth;
        mOrthographicMatrix = orthographicMatrix(-width, width, -height, height, -1.0F, 1.0F, true);
        // With flip, the quad spans x 0..1 and y 0..1.778 for the 1080×1920 example; the matrix
        // above maps that onto the full clip square.
        float[] vertices = normalizedImageVerticesForAspectRatio(height / width, true);
        updateVertexArray(vertices);
    }


    /**
     * The row-major layout pairs with the shader's right-hand multiplication. With includeScale
     * and the symmetric bounds used here, scale is 4/(right-left) and offset is -1, so x in
     * 0..right maps to -1..1. Example: left -1, right 1 gives 2x - 1, so 0 maps to -1 and 1 maps
     * to 1; y with 1.125y - 1 maps 1.778 to 1.
     */
    private float[] orthographicMatrix(float left, float right, float bottom, float top, float near, float far, boolean includeScale) {
        float dr_l = right - left;
        float dt_b = top - bottom;
        float df_n = far - near;
        float tx = -(right + left) / dr_l;
        float ty = -(top + bottom) / dt_b;
        float tz = -(far + near) / df_n;

        if (includeScale) {
            tx = -1.0F;
            ty = -1.0F;
            return new float[]{
                    4.0F / dr_l, 0.0F, 0.0F, tx
                    , 0.0F, 4.0F / dt_b, 0.0F, ty
                    , 0.0F, 0.0F, 4.0F / df_n, tz
                    , 0.0F, 0.0F, 0.0F, 1.0F
            };
        } else {
            return new float[]{
                    2.0F / dr_l, 0.0F, 0.0F, tx
                    , 0.0F, 2.0F / dt_b, 0.0F, ty
                    , 0.0F, 0.0F, 2.0F / df_n, tz
                    , 0.0F, 0.0F, 0.0F, 1.0F
            };
        }
    }

    /**
     * The flipped layout starts the quad at the origin, so rotations and scales pivot on the
     * corner that the projection sends to clip (-1,-1). The other layout is centred and spans
     * -1..1 by -aspectRatio..aspectRatio.
     */
    private float[] normalizedImageVerticesForAspectRatio(float aspectRatio, boolean isFlip) {
        float[] normalizedImageVertices;
        if (isFlip) {
            normalizedImageVertices = new float[]{
                    0.0F, aspectRatio, 1.0F, aspectRatio, 0.0F, 0.0F, 1.0F, 0.0F
            };
        } else {
            normalizedImageVertices = new float[]{
                    -1.0F, -aspectRatio, 1.0F, -aspectRatio, -1.0F, aspectRatio, 1.0F, aspectRatio
            };
        }
        return normalizedImageVertices;
    }

    /**
     * Starting point for a new frame's transform, since every other update call builds on the
     * current state.
     */
    public void setIdentityM() {
        Matrix.setIdentityM(mTranslateMatrix, 0);
        Matrix.setIdentityM(mNullLayerMatrix, 0);
    }

    /**
     * Matrix.rotateM post-multiplies with an angle in degrees, so operations reach the vertices in
     * reverse call order. For example, translate followed by rotate rotates about the origin
     * first, then translates.
     */
    public void updateRotate(float rz, float x, float y, float z) {
        Matrix.rotateM(mTranslateMatrix, 0, rz, x, y, z);
    }

    public void updateScale(float x, float y) {
        Matrix.scaleM(mTranslateMatrix, 0, x, y, 1.0F);
    }

    /**
     * Units are vertex space: x 0.5 moves the image by half the output width.
     */
    public void updateTranslate(float x, float y) {
        Matrix.translateM(mTranslateMatrix, 0, x, y, 0);
    }

    /**
     * Stored only; it takes effect at the next drawFrameOffScreen.
     */
    public void updateAlpha(float alpha) {
        mAlpha = alpha;
    }

    /**
     * A null array is ignored; only its first two elements are read.
     */
    public void updateNullLayerTranslate(float[] invertVec) {
        if(invertVec != null) {
            Matrix.translateM(mNullLayerMatrix, 0, invertVec[0], invertVec[1], 0);
        }
    }

    public void updateNullLayerRotate(float rz, float x, float y, float z) {
        Matrix.rotateM(mNullLayerMatrix, 0, rz, x, y, z);
    }

    public void updateNullLayerScale(float[] invertVec) {
        if(invertVec != null) {
            Matrix.scaleM(mNullLayerMatrix, 0, invertVec[0], invertVec[1], 1.0F);
        }
    }

    /**
     * Pre-multiplies the null-layer transform: mTranslateMatrix = mNullLayerMatrix ×
     * mTranslateMatrix. Matrix.multiplyMM is documented as undefined when the result overlaps an
     * input, so the product is built in a separate array and copied back.
     */
    public void multiplyMM() {
        float[] result = new float[16];
        // mNullLayerMatrix is left as is, so calling this twice without setIdentityM applies the
        // null-layer transform twice.
        Matrix.multiplyMM(result, 0, mNullLayerMatrix, 0, mTranslateMatrix, 0);
        System.arraycopy(result, 0, mTranslateMatrix, 0, 16);
    }
    
    /**
     * Nothing is drawn on screen; only the offscreen path renders.
     */
    @Override
    public void drawFrameOnScreen(int textureId, int surfaceWidth, int surfaceHeight, float[] mvp) {
    }
}
