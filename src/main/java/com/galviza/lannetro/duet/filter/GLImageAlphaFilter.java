/*
 * Draws a texture combined with a second "alpha" texture, using the fragment_alpha.glsl shader
 * over the normal vertex shader, either into the display viewport or into the filter's first
 * framebuffer. Both paths check state, bind the program and run queued draw tasks. onDrawTexture
 * then binds the vertex and texture-coordinate arrays and the two textures, draws, and unbinds.
 * initProgramHandle must run first so that mTexture2Handle points at the shader's "inputTexture2"
 * uniform.
 */
package com.galviza.lannetro.duet.filter;

import android.content.Context;
import android.opengl.GLES30;

import com.galviza.lannetro.duet.utils.OpenGLUtils;

public class GLImageAlphaFilter extends GLImageFilter {

    private int mTexture2Handle;

    public GLImageAlphaFilter(Context context) {
        super(context, OpenGLUtils.getShaderFromAssets(context, "camera/shader/vertex_normal.glsl"), OpenGLUtils.getShaderFromAssets(context, "camera/shader/fragment_alpha.glsl"));
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        // Looked up after the parent has set mProgramHandle; the result is -1 if the shader has no
        // such uniform.
        mTexture2Handle = GLES30.glGetUniformLocation(mProgramHandle, "inputTexture2");
    }

    public boolean drawFrame(int textureId, int alphaTextureId) {
        // Returns false without drawing when the filter is uninitialized or disabled, or when
        // either texture id is -1.
        if (!mIsInitialized || alphaTextureId == -1 || textureId == -1 || !mFilterEnable) {
           return false;
        }

        GLES30.glViewport(0, 0, mDisplayWidth, mDisplayHeight);
        GLES30.glUseProgram(mProgramHandle);
        runPendingOnDrawTasks();
        onDrawTexture(textureId, alphaTextureId);

        return true;
    }

    public int drawFrameBuffer(int textureId, int alphaTextureId) {
        // Returns the input unchanged when it cannot render, including when the input is this
        // framebuffer's own texture, which would otherwise be sampled while it is being written.
        if (textureId == -1 || mFrameBuffers == null || !mIsInitialized || !mFilterEnable || textureId == mFrameBufferTextures[0]) {
            return textureId;
        }

        // Uses the frame size, not the display size, because the output goes to the offscreen
        // buffer.
        GLES30.glViewport(0, 0, mFrameWidth, mFrameHeight);

        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mFrameBuffers[0]);

        GLES30.glUseProgram(mProgramHandle);
        runPendingOnDrawTasks();

        onDrawTexture(textureId, alphaTextureId);

        // Rebinding 0 restores the default framebuffer so that later draws reach the screen.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);

        return mFrameBufferTextures[0];
    }

    protected void onDrawTexture(int textureId, int alphaTextureId) {
        mVertexBuffer.position(0);
        GLES30.glVertexAttribPointer(mPositionHandle, mCoordsPerVertex, GLES30.GL_FLOAT, false,
                0, mVertexBuffer);
        GLES30.glEnableVertexAttribArray(mPositionHandle);

        mTextureBuffer.position(0);
        GLES30.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES30.GL_FLOAT, false,
                0, mTextureBuffer);
        GLES30.glEnableVertexAttribArray(mTextureCoordinateHandle);

        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        // The alpha texture goes to unit 0 for inputTexture2 and the main texture to unit 1 for
        // inputTexture, so swapping the arguments swaps their roles in the shader.
        GLES30.glBindTexture(getTextureType(), alphaTextureId);
        GLES30.glUniform1i(mTexture2Handle, 0);

        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(getTextureType(), textureId);
        GLES30.glUniform1i(mInputTextureHandle, 1);

        onDrawFrameBegin();

        onDrawFrame();

        onDrawFrameAfter();

        GLES30.glDisableVertexAttribArray(mPositionHandle);
        GLES30.glDisableVertexAttribArray(mTextureCoordinateHandle);
        // Unbinds on whichever unit is active now, which this method last set to unit 1.
        GLES30.glBindTexture(getTextureType(), 0);
        GLES30.glUseProgram(0);
    }


}
