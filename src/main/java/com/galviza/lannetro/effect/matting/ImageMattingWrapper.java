/*
 * Pairs the PortraitMatting model with an ImageMattingRender. init sets the render's resize ratio
 * to 1.0 and loads the small portrait model with the license path. Each detect pass resizes the
 * input texture through the render into an RGBA byte buffer, asks the model for a mask, and draws
 * that mask back into a texture. The render is initialized lazily on the first detect with that
 * call's size, guarded by isInitOpenGLRender. release clears the flag, so the next detect after a
 * release sets the render up again.
 */
package com.galviza.lannetro.effect.matting;

import android.content.Context;
import android.opengl.GLES20;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.bytedance.labcv.effectsdk.PortraitMatting;
import com.galviza.lannetro.effect.render.ImageMattingRender;
import com.galviza.lannetro.effect.utils.ResourceHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 图片人像抠图效果类
 */
public class ImageMattingWrapper {

    private ImageMattingRender mImageMattingRender;
    private Context mContext;
    private PortraitMatting mPortraitMatting;
    /**
     * -1 marks "no texture"; release deletes it only when it holds a real id, and then resets it
     * to -1.
     */
    private int[] mAlphaTextureId = {-1};
    private boolean isInitOpenGLRender = false;

    public ImageMattingWrapper(Context context) {
        mContext = context;
        mImageMattingRender = new ImageMattingRender(context);
        mPortraitMatting = new PortraitMatting();
    }

    /**
     * 图片初始化
     */
    public int initPortraitMatting() {
        // A ratio of 1.0 means the buffer handed to the model has the source size, e.g. a 720x1280
        // image is analysed at 720x1280.
        mImageMattingRender.setResizeRatio(1.0f);
        String modelPath = ResourceHelper.getPortraitmattingModelPath(mContext);
        int ret = mPortraitMatting.init(mContext, modelPath, BytedEffectConstants.PortraitMatting.BEF_PORTAITMATTING_SMALL_MODEL, ResourceHelper.getLicensePath(mContext));
        return ret;
    }

    /**
     * 图片抠图
     */
    public int detectMatting(int texture, int srcWidth, int srcHeight, BytedEffectConstants.Rotation rotation) {
        checkOpenGLRender(srcWidth, srcHeight);
        float ratio = mImageMattingRender.getResizeRatio();
        // Sizes are truncated toward zero, e.g. at ratio 0.5 a 1001-pixel width becomes 500. They
        // must match the resized buffer the render returns.
        int dstWidth = (int) (srcWidth * ratio);
        int dstHeight = (int) (srcHeight * ratio);
        ByteBuffer buffer = mImageMattingRender.getResizeOutputTextureBuffer(texture);
        ((Buffer) buffer).position(0);
        // The row stride is dstWidth * 4 because RGBA8888 uses four bytes per pixel, e.g. 720 * 4
        // = 2880 bytes per row.
        PortraitMatting.MattingMask mattingMask = mPortraitMatting.detectMatting(buffer, BytedEffectConstants.PixlFormat.RGBA8888, dstWidth, dstHeight, dstWidth * 4, rotation, false);
        if (mattingMask != null) {
            // 输出alpha texture
            texture = mImageMattingRender.drawMattingMask(mattingMask, texture);
        }
        // With a null mask the caller gets back the same texture id it passed in.
        return texture;
    }

    /**
     * The render is sized only once, from the first call. Later calls with a different size keep
     * that first size until release resets the flag.
     */
    private void checkOpenGLRender(int width, int height) {
        if (!isInitOpenGLRender) {
            isInitOpenGLRender = true;
            mImageMattingRender.init(width, height);
        }
    }

    public void release() {
        // The flag is reset so that a detect after release initializes the render again.
        isInitOpenGLRender = false;
        mPortraitMatting.release();
        mImageMattingRender.destroy();
        if (mAlphaTextureId[0] != -1) {
            GLES20.glDeleteTextures(1, mAlphaTextureId, 0);
        }
        mAlphaTextureId[0] = -1;
    }
}
