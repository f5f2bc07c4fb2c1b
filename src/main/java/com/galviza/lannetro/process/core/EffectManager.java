/*
 * Thin facade over one EffectWrapper: each public method forwards its arguments unchanged to the
 * wrapper method of the same name and returns the wrapper's result as is. It keeps no state of its
 * own and adds no checks on arguments or call order. Whether calls must come in some order, for
 * example onInitEffect before onDrawFrame, or no calls after onDestroy, is decided by the wrapper
 * alone.
 */
package com.galviza.lannetro.process.core;

import android.graphics.Bitmap;

import com.galviza.lannetro.process.wrapper.EffectWrapper;

public final class EffectManager {
    /**
     * Created with the manager and final, so each manager owns exactly one wrapper for its whole
     * life; onDestroy does not replace it, and later calls still reach the same instance.
     */
    private final EffectWrapper mEffectWrapper = new EffectWrapper();

    public int onInitEffect()
    {
        // Returns the wrapper's int status without interpreting it.
        return mEffectWrapper.onInit() ;
    }

    public void setInputTextureType(int type)
    {
        mEffectWrapper.setInputTextureType(type);
    }
    /**
     * Overload without a draw style or input size; the wrapper's own overload decides what takes
     * their place.
     */
    public int onDrawFrame(int videoTextureId ,int frameBufferId ,int textureId)
    {
        return mEffectWrapper.onDrawFrame(videoTextureId ,frameBufferId ,textureId) ;
    }
    public int onDrawFrame(int videoTextureId ,int frameBufferId ,int textureId ,int drawStyle ,int inputWidth, int inputHeight)
    {
        return mEffectWrapper.onDrawFrame(videoTextureId ,frameBufferId ,textureId ,drawStyle ,inputWidth, inputHeight);
    }

    /**
     * Returns the wrapper's int result as is; the texture and framebuffer ids pass through
     * unchecked.
     */
    public int onProcessTexture(int videoTextureId ,int frameBufferId ,int textureId)
    {
        return mEffectWrapper.onProcessTexture(videoTextureId ,frameBufferId ,textureId) ;
    }

    public void setMattingMaskSize(int width ,int height)
    {
        mEffectWrapper.setMattingMaskSize(width ,height);
    }
    /**
     * The four ids are forwarded in the order they arrive, so swapping videoTexture and
     * maskTexture here would go unnoticed.
     */
    public int onDrawMattingMask(int videoTexture ,int maskTexture, int frameBufferId ,int frameTexture)
    {
        return mEffectWrapper.onDrawMattingMask(videoTexture ,maskTexture, frameBufferId ,frameTexture) ;
    }
    /**
     * The boolean comes straight from the wrapper, which is the only place a failed load is
     * reported.
     */
    public boolean setEffectSticker(String filePath)
    {
        return mEffectWrapper.setEffectSticker(filePath) ;
    }
    public void onDestroy()
    {
        mEffectWrapper.onDestroy() ;
    }
    public void updateEffectParams(double progress ,double processFrameTime)
    {
        mEffectWrapper.updateEffectParams(progress ,processFrameTime);
    }

    public void onSelectedEffect(int index)
    {
        mEffectWrapper.onSelectedEffect(index);
    }

    public boolean setFilter(String filePath)
    {
        return mEffectWrapper.setFilter(filePath) ;
    }

    /**
     * Forwards both paths in the given order; the boolean result is the wrapper's.
     */
    public boolean setStoryboardFilter(String filePath1 ,String filePath2)
    {
        return mEffectWrapper.setStoryboardFilter(filePath1 ,filePath2);
    }
    public void updateStoryboardProcess(float progress)
    {
        mEffectWrapper.updateStoryboardProcess(progress) ;
    }
    public void updateStoryboardIntensity(float intensity ,float light)
    {
        mEffectWrapper.updateStoryboardIntensity(intensity ,light) ;
    }

    public void setFilterForBitmap(Bitmap bitmap)
    {
        mEffectWrapper.setFilterForBitmap(bitmap);
    }
    /**
     * 设置滤镜强度
     */
    public void updateFilterIntensity(float value)
    {
        mEffectWrapper.updateFilterIntensity(value) ;
    }

    /**
     * 更新转场特效进度
     */
    public void updateTransitionProgress(float progress) {
        mEffectWrapper.updateTransitionProgress(progress);
    }
    /**
     * 选择需要的转场特效
     */
    public void onSelectTransition(int index) {
        mEffectWrapper.onSelectTransition(index);
    }
    public void setBackgroundBitmap(Bitmap bitmap)
    {
        mEffectWrapper.setBackgroundBitmap(bitmap);
    }

    public void setBackground(String background)
    {
        mEffectWrapper.setBackground(background);
    }

    public void setBackgroundSize(int width, int height)
    {
        mEffectWrapper.setBackgroundSize(width, height);
    }

    public void setVideoCenterPosition(float posX ,float posY)
    {
        mEffectWrapper.setVideoCenterPosition(posX ,posY);
    }

    public void setVideoScaleRatio(float scaleX ,float scaleY)
    {
        mEffectWrapper.setVideoScaleRatio(scaleX ,scaleY);
    }

    public void setVideoRotation(float rotation)
    {
        mEffectWrapper.setVideoRotation(rotation);
    }

    public void setMinorVideoCenterPosition(float posX ,float posY)
    {
        mEffectWrapper.setMinorVideoCenterPosition(posX ,posY);
    }

    public void setMinorVideoScaleRatio(float scaleX ,float scaleY)
    {
        mEffectWrapper.setMinorVideoScaleRatio(scaleX ,scaleY);
    }

    public void setMinorVideoRotation(float rotation)
    {
        mEffectWrapper.setMinorVideoRotation(rotation);
    }

    public void enableBlur(boolean enable)
    {
        mEffectWrapper.enableBlur(enable);
    }

    /**
     * Returns the wrapper's int for the added bitmap; the id-taking methods below pass their id
     * through without validating it.
     */
    public int addEffect(Bitmap bitmap)
    {
        return mEffectWrapper.addEffect(bitmap) ;
    }
    public void setEffectCenterPosition(int id ,float posX ,float posY)
    {
        mEffectWrapper.setEffectCenterPosition(id ,posX, posY);
    }

    public void setEffectScaleRatio(int id, float x ,float y)
    {
        mEffectWrapper.setEffectScaleRatio(id ,x ,y) ;
    }
    public void setEffectRotation(int id ,float angle)
    {
        mEffectWrapper.setEffectRotation(id ,angle);
    }

    public void setEffectVisibility(int id ,boolean visible)
    {
        mEffectWrapper.setEffectVisibility(id ,visible);
    }

    /**
     * start and end are plain ints forwarded as given; nothing here checks that start comes before
     * end.
     */
    public void updateEffectActionTime(int id ,int start ,int end)
    {
        mEffectWrapper.updateEffectActionTime(id ,start ,end) ;
    }
    public void removeEffect(int id)
    {
        mEffectWrapper.removeEffect(id) ;
    }
    /**
     * Forwards to the wrapper's clearEffect; unlike removeEffect, it takes no id.
     */
    public void clearEffect()
    {
        mEffectWrapper.clearEffect() ;
    }
}
