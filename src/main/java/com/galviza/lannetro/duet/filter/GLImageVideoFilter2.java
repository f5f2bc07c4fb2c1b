/*
 * Samples three textures in one pass by binding them to units 0 to 2 and pointing three sampler
 * uniforms at them. The geometry comes from the inherited vertex array, and the coordinates come
 * from a fixed 180-degree rotation table. drawFrame draws into a display-sized viewport.
 * drawFrameBuffer draws into the parent's first framebuffer and returns its texture.
 */
package com.galviza.lannetro.duet.filter;

import android.content.Context;
import android.opengl.GLES30;

import com.galviza.lannetro.duet.utils.OpenGLUtils;
import com.galviza.lannetro.duet.utils.Rotation;
import com.galviza.lannetro.duet.utils.TextureRotationUtils;

import java.nio.Buffer;

public class GLImageVideoFilter2 extends GLImageFilter {

    private int mTexture1Handle;
    private int mTexture2Handle;
    private int mTexture3Handle;

    protected float[] mTextureArray = TextureRotationUtils.getRotation(Rotation.ROTATION_180, true, false);

    public GLImageVideoFilter2(Context context) {
        super(context, OpenGLUtils.getShaderFromAssets(context, "camera/shader/vertex_normal.glsl"),OpenGLUtils.getShaderFromAssets(context, "camera/shader/fragment_video2.glsl"));
        // Replaces the buffers the parent set up with this class's own arrays.
        mVertexBuffer = OpenGLUtils.createFloatBuffer(mVertexArray);
        mTextureBuffer = OpenGLUtils.createFloatBuffer(mTextureArray);
    }


    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        mTexture1Handle = GLES30.glGetUniformLocation(mProgramHandle, "mGLUniformTexture1");
        mTexture2Handle = GLES30.glGetUniformLocation(mProgramHandle, "mGLUniformTexture2");
        mTexture3Handle = GLES30.glGetUniformLocation(mProgramHandle, "mGLUniformTexture3");
    }

    /**
     * Only the first two ids are checked here, and textureId3 is bound as given.
     */
    public boolean drawFrame(int textureId1, int textureId2, int textureId3) {
        if (!mIsInitialized || textureId1 == -1 || textureId2 == -1 || !mFilterEnable) {
            return false;
        }

        GLES30.glViewport(0, 0, mDisplayWidth, mDisplayHeight);
        GLES30.glUseProgram(mProgramHandle);
        runPendingOnDrawTasks();
        // onDrawTexture ends by unbinding the program.
        onDrawTexture(textureId1, textureId2, textureId3);
        return true;
    }


    protected void onDrawTexture(int textureId1, int textureId2, int textureId3) {
        ((Buffer) mVertexBuffer).position(0);
        GLES30.glVertexAttribPointer(mPositionHandle, mCoordsPerVertex, GLES30.GL_FLOAT, false, 0, mVertexBuffer);
        GLES30.glEnableVertexAttribArray(mPositionHandle);
        ((Buffer) mTextureBuffer).position(0);
        GLES30.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES30.GL_FLOAT, false, 0, mTextureBuffer);
        GLES30.glEnableVertexAttribArray(mTextureCoordinateHandle);

        //激活第一个纹理ID
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(getTextureType(), textureId1);
        // Each sampler uniform takes its unit index: texture 1 on 0, texture 2 on 1, texture 3 on
        // 2.
        GLES30.glUniform1i(mTexture1Handle, 0);

        //激活第二个纹理ID
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(getTextureType(), textureId2);
        GLES30.glUniform1i(mTexture2Handle, 1);

        //激活第三个纹理ID
        GLES30.glActiveTexture(GLES30.GL_TEXTURE2);
        GLES30.glBindTexture(getTextureType(), textureId3);
        GLES30.glUniform1i(mTexture3Handle, 2);

        // The hooks run after all three samplers are bound, so one draw sees all the textures.
        onDrawFrameBegin();
        onDrawFrame();
        onDrawFrameAfter();

        GLES30.glDisableVertexAttribArray(mPositionHandle);
        GLES30.glDisableVertexAttribArray(mTextureCoordinateHandle);

        // Unbinds only on unit 2, the last active unit.
        GLES30.glBindTexture(getTextureType(), 0);
        GLES30.glUseProgram(0);
    }


    /**
     * Returns textureId unchanged when any id is -1 or the filter is off, so a caller can chain
     * without checking.
     */
    public int drawFrameBuffer(int textureId, int textureId2, int textureId3) {
        if (!mIsInitialized || textureId == -1 || textureId2 == -1 || textureId3 == -1 || !mFilterEnable) {
            return textureId;
        }
        GLES30.glViewport(0, 0, mFrameWidth, mFrameHeight);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GLES30.glUseProgram(mProgramHandle);
        runPendingOnDrawTasks();
        onDrawTexture(textureId, textureId2, textureId3);
        // Rebinding framebuffer 0 returns later draws to the screen.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        return mFrameBufferTextures[0];
    }
}
