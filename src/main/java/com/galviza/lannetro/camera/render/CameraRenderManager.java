/*
 * Holds four GL texture programs for the camera frame path: an OES program that draws the camera
 * texture off-screen with an orientation matrix, two 2D programs (scissor and encode) that redraw
 * off-screen with one fixed matrix, and a 2D program that draws on screen with a caller-supplied
 * matrix. init must run before drawing; until then the int-returning process methods return -2 and
 * the void methods do nothing. destroy releases every program and clears the flag, so a later init
 * builds fresh programs.
 */
package com.galviza.lannetro.camera.render;

import android.opengl.Matrix;

import com.galviza.lannetro.media.log.LogHelper;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.opengl.ProgramTexture2d;
import com.galviza.lannetro.tool.opengl.ProgramTextureOES;
import com.galviza.lannetro.duet.utils.Rotation;
import com.galviza.lannetro.tool.utils.TextureRotationUtil;

public class CameraRenderManager {

    private static final String TAG = "CameraProgramManager";

    private ProgramTexture2d mProgramTexture2d;
    private ProgramTexture2d mProgramTextureScissor;
    private ProgramTexture2d mProgramTextureEncode;
    private ProgramTextureOES programTextureOES;
    /**
     * Texture transform for the OES pass, rebuilt by calculateMatrix on each init.
     */
    private final float[] mOesMatrix = new float[16];
    /**
     * Set once in the constructor and shared by processScissor and processEncode.
     */
    private final float[] mScissorMatrix = new float[16];
    private boolean mIsInitialized;


    /**
     * Builds the scissor matrix from identity: a 180-degree rotation followed by a flip with
     * arguments (true, false).
     */
    public CameraRenderManager() {
        Matrix.setIdentityM(mScissorMatrix, 0);
        GlUtil.rotate(mScissorMatrix, Rotation.ROTATION_180.asInt());
        GlUtil.flip(mScissorMatrix, true, false);
    }

    /**
     * Programs are created only on the first call, but the OES matrix is recomputed every time, so
     * calling init again updates orientation or camera facing without recreating programs.
     */
    public void init(int orientation, boolean isFrontCamera) {
        if (!mIsInitialized) {
            LogHelper.d(TAG, "init camera program");
                  programTextureOES = new ProgramTextureOES();
            mProgramTexture2d = new ProgramTexture2d();
            mProgramTextureScissor = new ProgramTexture2d();
            mProgramTextureEncode = new ProgramTexture2d();
        }

        calculateMatrix(orientation, isFrontCamera);
        mIsInitialized = true;
    }

    /**
     * 计算uv矩阵
     *
     * @param orientation
     * @param isFrontCamera
     */
    private void calculateMatrix(int orientation, boolean isFrontCamera) {

        // Resetting to identity first keeps repeated init calls from stacking flips and rotations
        // onto the previous matrix.
        Matrix.setIdentityM(mOesMatrix, 0);
        GlUtil.flip(mOesMatrix, isFrontCamera, true);
        // The rotation is the negated orientation, so orientation 90 rotates by -90.
        GlUtil.rotate(mOesMatrix, -orientation);
    }

    /**
     * Uses programTextureOES, so it needs init to have created that program first.
     */
    private void adjustTextureBuffer(int orientation, boolean filpHorizontal, boolean flipVertical) {
        LogHelper.i(TAG, "adjust Texture Buffer");

        float[] textureCords = TextureRotationUtil.getRotation(orientation, filpHorizontal, flipVertical);
        programTextureOES.updateTexCoordArray(textureCords);

    }

    public void calculateVertexBuffer(int textureWidth, int textureHeight, int viewWidth, int viewHeight){

        // Calls made before init are dropped, so the vertex arrays must be computed after init.
        if(!mIsInitialized){
            return;
        }
        LogHelper.i(TAG, "calculate Vertex Buffer");
        float[] vertices = GlUtil.calcVertex(textureWidth, textureHeight, viewWidth, viewHeight);
        if (mProgramTexture2d != null) {
            mProgramTexture2d.updateVertexArray(vertices);
        }
    }

    public void calculateScissorVertexBuffer(int textureWidth, int textureHeight, int viewWidth, int viewHeight){

        if(!mIsInitialized){
            return;
        }
        LogHelper.i(TAG, "calculate Scissor Vertex Buffer");

        float[] vertices = GlUtil.calcVertex(textureWidth, textureHeight, viewWidth, viewHeight);
        if (mProgramTextureScissor != null) {
            mProgramTextureScissor.updateVertexArray(vertices);
        }
    }

    public int preProcess(int texture, int surfaceWidth, int surfaceHeight){

        if(!mIsInitialized){
            return -2;
        }
        // Returns whatever the OES program's off-screen draw returns.
        return programTextureOES.drawFrameOffScreen(texture, surfaceWidth, surfaceHeight, mOesMatrix);
    }

    public int processScissor(int texture, int surfaceWidth, int surfaceHeight){

        if(!mIsInitialized){
            return -2;
        }
        return mProgramTextureScissor.drawFrameOffScreen(texture, surfaceWidth, surfaceHeight, mScissorMatrix);
    }

    public int processEncode(int texture, int surfaceWidth, int surfaceHeight){

        if(!mIsInitialized){
            return -2;
        }
        // Uses the same matrix as processScissor, so both passes apply the same rotation and flip.
        return mProgramTextureEncode.drawFrameOffScreen(texture, surfaceWidth, surfaceHeight, mScissorMatrix);
    }

    public void onDrawFrame(int texture, int surfaceWidth, int surfaceHeight, float[] mvp){

        if(!mIsInitialized){
            return;
        }
        mProgramTexture2d.drawFrameOnScreen(texture, surfaceWidth, surfaceHeight, mvp);
    }


    /**
     * Each program is released and nulled only if present, so calling destroy twice is harmless.
     */
    public final void destroy() {

        if (programTextureOES != null) {
            programTextureOES.release();
            programTextureOES = null;
        }

        if (mProgramTexture2d != null) {
            mProgramTexture2d.release();
            mProgramTexture2d = null;
        }

        if (mProgramTextureScissor != null) {
            mProgramTextureScissor.release();
            mProgramTextureScissor = null;
        }

        if (mProgramTextureEncode != null) {
            mProgramTextureEncode.release();
            mProgramTextureEncode = null;
        }

        mIsInitialized = false;
        LogHelper.i(TAG, "destroy");
    }

}
