/*
 * Draws with the fragment_two shader and feeds it two integer uniforms, "type" and "cameraType".
 * Their values are stored by the setters and uploaded in onDrawFrameBegin on every frame. A
 * changed value therefore reaches the shader on the next draw. initProgramHandle must run first so
 * the uniform locations are known.
 */
package com.galviza.lannetro.duet.filter;

import android.content.Context;
import android.opengl.GLES30;

import com.galviza.lannetro.duet.utils.OpenGLUtils;

public class GLImageTwoInputFilter extends GLImageFilter {

    /**
     * Location of "type"; if the shader lacks it the location is -1 and GL ignores uploads to it.
     */
    private int splitHandler ;
    private int cameraTypeHandler ;
    private int mSplitType;
    private int mCameraType;

    public enum Split{
        TWO, THREE
    }


    public GLImageTwoInputFilter(Context context) {
        super(context, OpenGLUtils.getShaderFromAssets(context, "camera/shader/vertex_normal.glsl"),OpenGLUtils.getShaderFromAssets(context, "camera/shader/fragment_two.glsl"));

    }


    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        // Looked up after the parent links the program, since locations come from mProgramHandle.
        splitHandler = GLES30.glGetUniformLocation(mProgramHandle, "type");
        cameraTypeHandler = GLES30.glGetUniformLocation(mProgramHandle, "cameraType");
        OpenGLUtils.checkGlError("splitHandler");
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        // Uploaded while the program is in use, before the inherited draw.
        GLES30.glUniform1i(splitHandler, mSplitType);
        GLES30.glUniform1i(cameraTypeHandler, mCameraType);
    }

    public int getSplitType() {
        return mSplitType;
    }

    public void setSplitType(int splitType) {
        mSplitType = splitType;
    }

    public void setCameraType(int mCameraType) {
        this.mCameraType = mCameraType;
    }
}
