/*
 * Runs the GL side of portrait matting. init builds a plain texture program and a mask program for
 * the frame size, and must come first, on a thread with a current GL context.
 * getResizeOutputTextureBuffer draws the frame into a smaller offscreen texture and reads it back
 * as bytes for the SDK. drawMattingMask passes the SDK's mask, the quad and the original texture
 * to the mask program and returns its texture. destroy frees both programs.
 */
package com.galviza.lannetro.effect.render;

import android.content.Context;
import android.opengl.GLES20;

import com.bytedance.labcv.effectsdk.PortraitMatting;
import com.galviza.lannetro.effect.program.ImageMaskProgram;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.opengl.ProgramTexture2d;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * GL side of portrait matting: gives the picture to the SDK as RGBA bytes (scaled by the resize
 * ratio) and applies the returned mask to the picture.
 */
public class ImageMattingRender {
    private static final float[] VERTEX = {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f,
    };
    /**
     * t is 1 at the bottom vertices and 0 at the top, the vertical reverse of VERTEX's corner
     * order.
     */
    private static final float[] TEXTURE = {
            0f, 1f,
            1f, 1f,
            0f, 0f,
            1f, 0f,
    };

    private final Context mContext;
    /**
     * Scale applied to both sides before readback; 1.0 reads the full size.
     */
    private float mResizeRatio = 1.0f;
    private int mWidth;
    private int mHeight;
    private ProgramTexture2d mResizeProgram;
    private ImageMaskProgram mMaskProgram;
    private final FloatBuffer mVertexBuffer = GlUtil.createFloatBuffer(VERTEX);
    private final FloatBuffer mTextureBuffer = GlUtil.createFloatBuffer(TEXTURE);
    private final float[] mIdentity = GlUtil.IDENTITY_MATRIX.clone();

    public ImageMattingRender(Context context) {
        mContext = context;
    }

    public void init(int width, int height) {
        mWidth = width;
        mHeight = height;
        mResizeProgram = new ProgramTexture2d();
        mMaskProgram = new ImageMaskProgram(mContext, width, height);
    }

    public void setResizeRatio(float ratio) {
        mResizeRatio = ratio;
    }

    public float getResizeRatio() {
        return mResizeRatio;
    }

    /** The texture scaled by the resize ratio, read back as RGBA bytes. */
    public ByteBuffer getResizeOutputTextureBuffer(int textureId) {
        // The cast truncates: 720x1280 at ratio 0.5 gives 360x640, and 721 at ratio 0.3 gives 216.
        int w = (int) (mWidth * mResizeRatio);
        int h = (int) (mHeight * mResizeRatio);
        int resized = mResizeProgram.drawFrameOffScreen(textureId, w, h, mIdentity);
        return GlUtil.readPixelsBuffer(resized, w, h);
    }

    /** Applies the mask to the texture and returns the masked texture. */
    public int drawMattingMask(PortraitMatting.MattingMask mask, int textureId) {
        return mMaskProgram.drawMask(mask.getBuffer(), mask.getWidth(), mask.getHeight(),
                mVertexBuffer, mTextureBuffer, textureId);
    }

    public void destroy() {
        if (mResizeProgram != null) {
            mResizeProgram.release();
            mResizeProgram = null;
        }
        if (mMaskProgram != null) {
            mMaskProgram.release();
            mMaskProgram = null;
        }
        // glFinish blocks until all queued GL work, including the deletions above, has finished.
        GLES20.glFinish();
    }
}
