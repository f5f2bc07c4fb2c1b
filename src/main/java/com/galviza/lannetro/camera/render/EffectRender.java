package com.galviza.lannetro.camera.render;

import android.opengl.Matrix;

import com.galviza.lannetro.tool.constants.EffectConstants;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.opengl.ProgramTexture2d;
import com.galviza.lannetro.tool.opengl.ProgramTextureOES;

/**
 * Draws a 2D or OES texture rotated and mirrored, either into an off-screen texture or onto the
 * view.
 */
public class EffectRender {
    private ProgramTexture2d mProgramTexture2d;
    private ProgramTextureOES mProgramTextureOES;
    private int mViewWidth;
    private int mViewHeight;

    public void setViewSize(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
    }

    private ProgramTexture2d program(EffectConstants.TextureFormat format) {
        if (format == EffectConstants.TextureFormat.TEXTURE_OES) {
            if (mProgramTextureOES == null) {
                mProgramTextureOES = new ProgramTextureOES();
            }
            return mProgramTextureOES;
        }
        if (mProgramTexture2d == null) {
            mProgramTexture2d = new ProgramTexture2d();
        }
        return mProgramTexture2d;
    }

    private static float[] matrix(int rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] mvp = new float[16];
        Matrix.setIdentityM(mvp, 0);
        GlUtil.rotate(mvp, rotation);
        GlUtil.flip(mvp, flipHorizontal, flipVertical);
        return mvp;
    }

    /** Draws into a width x height texture and returns it. */
    public int drawFrameOffScreen(int srcTextureId, EffectConstants.TextureFormat format, int width, int height,
                                  int rotation, boolean flipHorizontal, boolean flipVertical) {
        return program(format).drawFrameOffScreen(srcTextureId, width, height,
                matrix(rotation, flipHorizontal, flipVertical));
    }

    /** Draws onto the view, letterboxed to the texture's aspect ratio. */
    public void drawFrameOnScreen(int textureId, EffectConstants.TextureFormat format, int srcWidth, int srcHeight,
                                  int rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] mvp = GlUtil.changeMVPMatrixInside(mViewWidth, mViewHeight, srcWidth, srcHeight);
        GlUtil.rotate(mvp, rotation);
        GlUtil.flip(mvp, flipHorizontal, flipVertical);
        program(format).drawFrameOnScreen(textureId, mViewWidth, mViewHeight, mvp);
    }

    public void release() {
        if (mProgramTexture2d != null) {
            mProgramTexture2d.release();
            mProgramTexture2d = null;
        }
        if (mProgramTextureOES != null) {
            mProgramTextureOES.release();
            mProgramTextureOES = null;
        }
    }
}
