/*
 * Thin facade over ImageMattingWrapper: the constructor creates one wrapper, and init, detect and
 * release forward to it unchanged, returning its values as they are. Callers therefore keep the
 * wrapper's order: init first, then any detect calls on a thread with a current GL context, then
 * release.
 */
package com.galviza.lannetro.effect.matting;

import android.content.Context;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;

/**
 * 图片人像抠图管理类
 */

public class ImageMattingManager {
    private final ImageMattingWrapper mImageMattingWrapper;

    public ImageMattingManager(Context context) {
        mImageMattingWrapper = new ImageMattingWrapper(context);
    }

    /**
     * 初始化
     */
    public int initPortraitMatting() {
        return mImageMattingWrapper.initPortraitMatting();
    }

    /**
     * 图片进行抠图
     */
    public int detectMatting(int textureId, int width, int height, BytedEffectConstants.Rotation rotation) {
        return mImageMattingWrapper.detectMatting(textureId, width, height, rotation);
    }

    /**
     * release
     */
    public void release() {
        mImageMattingWrapper.release();
    }
}
