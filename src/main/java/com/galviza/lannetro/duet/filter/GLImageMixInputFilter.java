/*
 * Draws up to two textures, one after the other, with one shader program, either into a
 * display-sized viewport or into the parent's first framebuffer. The first texture uses the
 * inherited vertex and texture-coordinate buffers, and the second uses this class's video buffers.
 * drawFrame and drawFrameBuffer set the viewport and program and run pending tasks, then hand both
 * textures to onDrawTexture. onDrawTexture runs the inherited begin, draw and after hooks once per
 * valid texture. The video buffers must be set before any draw with a second texture id other than
 * -1, because that pass reads them without a null check.
 */
package com.galviza.lannetro.duet.filter;

import android.content.Context;
import android.opengl.GLES30;
import android.opengl.GLES31;

import com.galviza.lannetro.duet.utils.OpenGLUtils;
import com.galviza.lannetro.duet.utils.UtilsKt;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class GLImageMixInputFilter extends GLImageFilter {
    /**
     * Vertex positions for the second texture's pass; only setVideoVexBuf assigns it.
     */
    private FloatBuffer mVideoVexBuf;
    /**
     * Texture coordinates for the second pass, built by createVideoBuffer or given through
     * setVideoTexBuf.
     */
    private FloatBuffer mVideoTexBuf;

    private int inputTexture2Handler;
    private int leftHandler;


    /**
     * Set to 0 during the first texture's pass and to 1 during the second.
     */
    private int left = 0;



    public GLImageMixInputFilter(Context context) {
        this(context, OpenGLUtils.getShaderFromAssets(context, "camera/shader/vertex_normal.glsl"),OpenGLUtils.getShaderFromAssets(context, "camera/shader/fragment_normal.glsl"));
    }


    /**
     * Builds coordinates from the video size and the current display size, so the display size
     * must be set first; a null result keeps the previous buffer. clear only resets position and
     * limit, not the data.
     */
    public void createVideoBuffer(int videoWidth, int videoHeight) {
        FloatBuffer floatBuffer1 = UtilsKt.createTextureBuffer(videoWidth,videoHeight,mDisplayWidth,mDisplayHeight);
        if (floatBuffer1!=null) {
            if (mVideoTexBuf != null) {
                ((Buffer) mVideoTexBuf).clear();
            }
            mVideoTexBuf = floatBuffer1;
        }

    }

    /**
     * Same as createVideoBuffer but replaces the inherited first-pass coordinates; mTextureBuffer
     * must already be non-null because it is cleared unchecked.
     */
    public void createCameraBuffer(int videoWidth,int videoHeight){
        FloatBuffer floatBuffer = UtilsKt.createTextureBuffer(videoWidth,videoHeight,mDisplayWidth,mDisplayHeight);
        if (floatBuffer!=null) {
            ((Buffer) mTextureBuffer).clear();
            mTextureBuffer = floatBuffer;
        }
    }


    public GLImageMixInputFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();

    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
    }



    public void drawFrame(int textureId, int textureId2) {
        this.drawFrame(textureId, mVertexBuffer, mTextureBuffer,textureId2, mVideoVexBuf,mVideoTexBuf);

    }

    public int drawFrameBuffer(int textureId,int textureId2){
        return this.drawFrameBuffer(textureId, mVertexBuffer, mTextureBuffer,textureId2,mVideoVexBuf,mVideoTexBuf);
    }



    /**
     * Returns textureId unchanged when there is no input, no framebuffer, the filter is off or
     * uninitialized, or the input is the output texture itself. A -1 first id skips the whole draw
     * even if textureId2 is valid.
     */
    public int drawFrameBuffer(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer,int textureId2, FloatBuffer mVideoVexBuf,FloatBuffer mVideoTexBuf) {
        if (textureId == -1 || mFrameBuffers == null || !mIsInitialized || !mFilterEnable || textureId == mFrameBufferTextures[0]) {
            return textureId;
        }
        // The viewport matches the framebuffer size, not the display size.
        GLES30.glViewport(0, 0, mFrameWidth, mFrameHeight);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mFrameBuffers[0]);

        GLES30.glUseProgram(mProgramHandle);


        // Pending tasks run after glUseProgram so any uniforms they set land on this program.
        runPendingOnDrawTasks();
        onDrawTexture(textureId, vertexBuffer, textureBuffer,textureId2,mVideoVexBuf,mVideoTexBuf);
        // Rebinding framebuffer 0 sends later draws back to the screen.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        return mFrameBufferTextures[0];
    }


    /**
     * Returns false only when uninitialized, disabled, or both ids are -1; a single -1 id just
     * skips that pass.
     */
    public boolean drawFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer,int textureId2, FloatBuffer mVideoVexBuf,FloatBuffer mVideoTexBuf) {


        if (!mIsInitialized || !mFilterEnable || (textureId2 == -1 && textureId == -1)) {
            return false;
        }
        GLES30.glViewport(0, 0, mDisplayWidth, mDisplayHeight);
        // Cleared to opaque black once, before both passes, so the second pass draws over the
        // first.
        GLES30.glClearColor(0,0,0,1);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glUseProgram(mProgramHandle);


        runPendingOnDrawTasks();
        onDrawTexture(textureId, vertexBuffer, textureBuffer,textureId2,mVideoVexBuf,mVideoTexBuf);
        GLES30.glUseProgram(0);
        return true;
    }


    /**
     * Two passes share the position and coordinate attributes and one sampler uniform, which are
     * re-pointed before each draw.
     */
    protected void onDrawTexture(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer,int textureId2, FloatBuffer mVideoVexBuf,FloatBuffer mVideoTexBuf) {

        if (textureId != -1){
            ((Buffer) vertexBuffer).position(0);
            GLES30.glVertexAttribPointer(mPositionHandle,mCoordsPerVertex,GLES30.GL_FLOAT,false,0,vertexBuffer);
            GLES30.glEnableVertexAttribArray(mPositionHandle);
            ((Buffer) textureBuffer).position(0);
            GLES30.glVertexAttribPointer(mTextureCoordinateHandle,2,GLES30.GL_FLOAT,false,0,textureBuffer);
            GLES30.glEnableVertexAttribArray(mTextureCoordinateHandle);

            //激活第一个纹理ID
            GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
            GLES30.glBindTexture(getTextureType(), textureId);
            // The sampler reads unit 0 for this pass.
            GLES30.glUniform1i(mInputTextureHandle, 0);
            left = 0;
            onDrawFrameBegin();
            onDrawFrame();
            onDrawFrameAfter();
        }

        if (textureId2 != -1){
            ((Buffer) mVideoVexBuf).position(0);
            GLES30.glVertexAttribPointer(mPositionHandle,mCoordsPerVertex,GLES30.GL_FLOAT,false,0,mVideoVexBuf);
            GLES30.glEnableVertexAttribArray(mPositionHandle);
            ((Buffer) mVideoTexBuf).position(0);
            GLES30.glVertexAttribPointer(mTextureCoordinateHandle,2,GLES30.GL_FLOAT,false,0,mVideoTexBuf);
            GLES30.glEnableVertexAttribArray(mTextureCoordinateHandle);

            //激活第二个纹理ID
            GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
            GLES30.glBindTexture(getTextureType(), textureId2);

            // The same sampler uniform now points at unit 1, so this draw samples textureId2.
            GLES30.glUniform1i(mInputTextureHandle, 1);
            int[] args = new int[2];
            // Reads the width and height of level 0 of the 2D texture bound to unit 1 into args[0]
            // and args[1]; this call needs an OpenGL ES 3.1 context.
            GLES31.glGetTexLevelParameteriv(GLES30.GL_TEXTURE_2D, 0, GLES31.GL_TEXTURE_WIDTH, args, 0);
            GLES31.glGetTexLevelParameteriv(GLES30.GL_TEXTURE_2D, 0, GLES31.GL_TEXTURE_HEIGHT, args, 1);
            left = 1;
            onDrawFrameBegin();
            onDrawFrame();
            onDrawFrameAfter();
        }

        GLES30.glDisableVertexAttribArray(mPositionHandle);
        GLES30.glDisableVertexAttribArray(mTextureCoordinateHandle);
        // Unbinds only on the active unit: unit 1 if the second pass ran, otherwise unit 0.
        GLES30.glBindTexture(getTextureType(), 0);
    }


    public void setVideoTexBuf(FloatBuffer mVideoTexBuf) {
        this.mVideoTexBuf = mVideoTexBuf;
    }


    public void setVideoVexBuf(FloatBuffer mVideoVexBuf) {
        this.mVideoVexBuf = mVideoVexBuf;
    }

    @Override
    public int getTextureType() {
        // Fixed to 2D textures, matching the GL_TEXTURE_2D target of the size query.
        return GLES30.GL_TEXTURE_2D;
    }
}
