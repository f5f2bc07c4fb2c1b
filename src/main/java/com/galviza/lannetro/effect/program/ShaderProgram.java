/*
 * Base for GL programs. The constructor links the vertex and fragment sources through
 * GlUtil.createProgram and stores the output size that subclasses use for glViewport. updateSize
 * changes that size without relinking.
 */
package com.galviza.lannetro.effect.program;

import android.content.Context;
import android.opengl.GLES20;

import com.galviza.lannetro.tool.opengl.GlUtil;

/**
 * A linked shader program that draws into an output of width x height.
 */
public abstract class ShaderProgram {
    protected Context mContext;
    protected int mProgram;
    protected int mWidth;
    protected int mHeight;

    protected ShaderProgram(Context context, String vertexShader, String fragmentShader, int width, int height) {
        mContext = context;
        mWidth = width;
        mHeight = height;
        mProgram = GlUtil.createProgram(vertexShader, fragmentShader);
    }

    public void useProgram() {
        GLES20.glUseProgram(mProgram);
    }

    public void updateSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * mProgram is set to 0 after deletion, so a second release does nothing. A GL context must be
     * current.
     */
    public void release() {
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }
}
