/*
 * Adapts an EffectManager to the VideoProcessor drawing interface, so video frames, filters,
 * transitions, stickers and background settings all pass through one object. Callers first call
 * initialize, then feed settings through the setters and frames through draw. Filter and
 * transition choices are stored as pending values and sent to the manager only at the next draw.
 * Most other setters skip values equal to the last one seen and forward to the manager only after
 * a successful initialize. unInitialize destroys the manager state and resets the current filter,
 * transition and sticker cache so a later initialize starts over.
 */
package com.galviza.mctranscoder.transcode.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;

import com.galviza.filter.VideoProcessor;
import com.galviza.renderer.gles.core.MatrixState;
import com.galviza.utils.Logger;
import com.galviza.utils.RotateHelper;
import com.galviza.lannetro.process.core.EffectManager;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The m-prefixed current values and the new-prefixed pending values form pairs; a draw compares
 * them and calls the manager only when they differ.
 */
public class TransVideoProcessor implements VideoProcessor {
    private int mWidth;
    private int mHeight;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Background size, set only by setBackgroundSize after a successful initialize; it stays 0
     * until then and feeds the transition scale and rotated-center math.
     */
    private int mBgWidth;
    private int mBgHeight;
    //滤镜默认为空
    private int mCurrentAnimationType = 0;
    private int newAnimationType;
    /**
     * Size of the second video in a transition, passed to the two-texture draw and to the scale
     * calculation.
     */
    private int mTransitionToWidth;
    private int mTransitionToHeight;
    //转场默认为空
    private int mCurrentTransitionModel = -1;
    private int newTransitionModel;
    /**
     * Placement of the second (transition) video; stored by setMinorParams and pushed to the
     * manager only by prepareTransition.
     */
    private float mMinorTranslateX;
    private float mMinorTranslateY;
    private float mMinorRotation;
    private float mMinorScale;
    private EffectManager manager;
    /**
     * Maps a sticker image path to the id the manager returned, so loadSticker adds each path only
     * once.
     */
    private Map<String, Integer> loadStickers = new HashMap();
    private boolean isEffectSDKInit = false;
    private float mCurrentScale;
    private float mCurrentHorizontalScale;
    private float mCurrentVerticalScale;
    private boolean mCurrentEnableBlur;
    private String mCurrentBackgroundBitmap;
    private float mCurrentPosX;
    private float mCurrentPosY;
    private float mCurrentRotation;
    private String mCurrentColor = null;
    private String newColor = null;
    private Bitmap mBackgroundBitmap;

    /**
     * Pending values start equal to current ones, so the first draw selects no filter or
     * transition until a setter changes them.
     */
    public TransVideoProcessor() {
        newAnimationType = mCurrentAnimationType;
        newTransitionModel = mCurrentTransitionModel;
        manager = new EffectManager();
    }

    @Override
    public void initialize() {
        // The flag is true only when onInitEffect returns 0; after a failure, a later call tries
        // again, and after a success, repeat calls do nothing.
        if (!isEffectSDKInit) {
            isEffectSDKInit = manager.onInitEffect() == 0 ? true : false;
            // Runs after the init attempt whether or not it succeeded.
            setTextureType(1);
        }
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
    }

    @Override
    public int draw(int textureId, long timestampNs) {
        // Returns 0 without drawing when the manager is not initialized; otherwise it returns what
        // onDrawFrame gives.
        int result = 0;
        if (isEffectSDKInit && manager != null) {
            // Applies a filter chosen by setAnimation now, on the drawing call, and records it so
            // the next frame does not reselect it.
            if (newAnimationType != mCurrentAnimationType) {
                manager.onSelectedEffect(newAnimationType);
                mCurrentAnimationType = newAnimationType;
            }
            result = manager.onDrawFrame(textureId, mVideoWidth, mVideoHeight);
        }
        return result;
    }

    @Override
    public int draw(int textureId1, int textureId2, long timestampNs) {
        int result = 0;
        // Same lazy filter selection as the single-texture draw, plus the pending transition; the
        // second texture is drawn at the size given to setTransition.
        if (isEffectSDKInit && manager != null) {
            if (newAnimationType != mCurrentAnimationType) {
                manager.onSelectedEffect(newAnimationType);
                mCurrentAnimationType = newAnimationType;
            }
            if (newTransitionModel != mCurrentTransitionModel) {
                manager.onSelectTransition(newTransitionModel);
                mCurrentTransitionModel = newTransitionModel;
            }
            result = manager.onDrawFrame(textureId1, mVideoWidth, mVideoHeight,
                    textureId2, mTransitionToWidth, mTransitionToHeight);
        }
        return result;
    }

    @Override
    public void unInitialize() {
        manager.onDestroy();
        isEffectSDKInit = false;
        loadStickers.clear();
        // Only the current values are reset; the pending ones stay, so after a new initialize the
        // first draw reselects any filter other than 0 and any transition other than -1.
        mCurrentAnimationType = 0;
        mCurrentTransitionModel = -1;
    }

    private void setTextureType(int textureType) {
        manager.setInputTextureType(textureType);
    }

    //设置转场的进度
    public void updateTransitionProgress(float progress) {
        Log.d("Transition", "update transition progress: " + progress);
        manager.updateTransitionProgress(progress);
    }

    //设置颜色滤镜图
    public void setColorBitmap(String path) {
        // The path is recorded even when unchanged; an empty path sends a null bitmap to the
        // filter, clearing it.
        newColor = path;
        if (!newColor.equals(mCurrentColor)) {
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(newColor)){
                bitmap = loadBitmap(newColor);
            }
            manager.setFilterForBitmap(bitmap);
            mCurrentColor = newColor;
            // The decoded bitmap is recycled right after it is handed to the manager.
            if (bitmap != null) bitmap.recycle();
        }

    }

    //设置贴纸
    public void setSticker(String bitmapPath, int surfaceWidth, int surfaceHeight, float posX, float posY,
                           float horizontalScale, float verticalScale, float rotation) {

        // If the file cannot be read, loadBitmap gives null and that null is passed to addEffect.
        Bitmap overlapBitmap = loadBitmap(bitmapPath);

        // Unlike loadSticker, the id is not recorded, so each call adds another effect even for
        // the same path.
        int stickerId = manager.addEffect(overlapBitmap);
        manager.setEffectCenterPosition(stickerId, posX, posY);
        manager.setEffectScaleRatio(stickerId, horizontalScale, verticalScale);
        manager.setEffectRotation(stickerId, rotation);
        if (overlapBitmap != null) {
            overlapBitmap.recycle();
        }
    }

    //获取并记录贴纸ID
    public int loadSticker(String path, float posX, float posY,
                           float horizontalScale, float verticalScale, float rotation) {
        Integer stickerHandle = null;
        // A cached path returns its old id at once, and the position, scale and rotation passed in
        // this call are ignored.
        if ((stickerHandle = loadStickers.get(path)) != null) {
            return stickerHandle.intValue();
        } else {
            Bitmap overlapBitmap = loadBitmap(path);
            int stickerId = manager.addEffect(overlapBitmap);
            manager.setEffectCenterPosition(stickerId, posX, posY);
            manager.setEffectScaleRatio(stickerId, horizontalScale, verticalScale);
            manager.setEffectRotation(stickerId, rotation);
            loadStickers.put(path, stickerId);
            if (overlapBitmap != null) {
                overlapBitmap.recycle();
            }
            return stickerId;
        }

    }

    //设置贴纸的可显示
    public void setStickerVisibility(int stickerId, boolean visible) {
        manager.setEffectVisibility(stickerId, visible);
    }

    //移除贴纸
    public void removeSticker(int stickerId) {
        manager.removeEffect(stickerId);
        // Removes from the cache one entry whose id equals stickerId; for example, with a cache of
        // path a mapped to 3, removeSticker(3) drops that entry, so a later loadSticker of a adds
        // a new effect.
        loadStickers.values().remove(stickerId);
    }

    //设置滤镜animationType
    public void setAnimation(int modelType) {
        // Only records the choice; the manager receives it at the next draw.
        newAnimationType = modelType;
    }

    //更新滤镜的进度
    public void updateAnimation(double progress) {
        //设置滤镜的progress
        manager.updateEffectParams(progress, 0.0);
    }

    /**
     * Values are stored without a call to the manager; setTransition or prepareTransition applies
     * them.
     */
    public void setMinorParams(float minorTranslateX, float minorTranslateY, float minorRotation, float minorScale) {
        mMinorTranslateX = minorTranslateX;
        mMinorTranslateY = minorTranslateY;
        mMinorRotation = minorRotation;
        mMinorScale = minorScale;
    }

    //转场效果
    public void setTransition(int modelType, int transitionToWidth, int transitionToHeight) {
        newTransitionModel = modelType;
        mTransitionToWidth = transitionToWidth;
        mTransitionToHeight = transitionToHeight;
        // The transition model is applied at the next two-texture draw, while the minor video
        // placement is sent right away.
        prepareTransition();
    }

    public void prepareTransition() {
        if (isEffectSDKInit && manager != null) {
            manager.setMinorVideoCenterPosition(mMinorTranslateX, mMinorTranslateY);
            manager.setMinorVideoRotation(mMinorRotation);
            float[] fArray;
            // At 90 or 270 degrees the second video's width and height are passed swapped, so a
            // 1280x720 clip is scaled as 720x1280 against the background.
            if (mMinorRotation == 90 || mMinorRotation == 270) {
                fArray = MatrixState.calcVideoScaleLandscapeRatio(mBgWidth, mBgHeight, mTransitionToHeight, mTransitionToWidth, mMinorScale);
            } else {
                fArray = MatrixState.calcVideoScaleRatio(mBgWidth, mBgHeight, mTransitionToWidth, mTransitionToHeight, mMinorScale);
            }
            // The first array value is passed as the horizontal scale and the second as the
            // vertical one.
            manager.setMinorVideoScaleRatio(fArray[0], fArray[1]);
        }
    }

    private Bitmap loadBitmap(String path) {
        Bitmap bitmap = null;
        try (FileInputStream fis = new FileInputStream(path)) {
            // Returns null when the file cannot be opened or decoded; the exception is logged and
            // not rethrown.
            bitmap = BitmapFactory.decodeStream(fis, null, null);
        } catch (Exception ex) {
            Log.e("EffectSDKVideoProcessor", "loadBitmap file exception:", ex);
        }
        return bitmap;
    }

    public void setPosition(float posX, float posY) {
        if (mCurrentPosX == posX && mCurrentPosY == posY) {
            return;
        }
        // The position is stored even when not initialized, so a repeat call with the same values
        // does nothing afterwards.
        mCurrentPosX = posX;
        mCurrentPosY = posY;
        if (isEffectSDKInit && manager != null) {
            manager.setVideoCenterPosition(mCurrentPosX, mCurrentPosY);
        }
    }

    public void setRotation(float rotation) {
        if (mCurrentRotation == rotation) {
            return;
        }
        mCurrentRotation = rotation;
        if (isEffectSDKInit && manager != null) {
            manager.setVideoRotation(mCurrentRotation);
            // Works on copies, so the stored position stays unrotated and each rotation is
            // computed from it, not from an earlier rotated point.
            float rotatePosX = mCurrentPosX;
            float rotatePosY = mCurrentPosY;
            // The center is recomputed only when either coordinate is positive; at (0,0) only the
            // rotation itself is sent.
            if (rotatePosX > 0 || rotatePosY > 0) {
                PointF pointF = RotateHelper.countCenterXYAfterRotate(mBgWidth, mBgHeight, new PointF(rotatePosX, rotatePosY), mCurrentRotation);
                Logger.d(String.format(Locale.getDefault(), "旋转后新的位置:[%f,%f]", pointF.x, pointF.y));
                rotatePosX = pointF.x;
                rotatePosY = pointF.y;
                manager.setVideoCenterPosition(rotatePosX, rotatePosY);
            }

        }
    }

    /**
     * 设置背景宽高
     */
    public void setBackgroundSize(int bgWidth, int bgHeight) {
        // Sizes below 1 on either axis are ignored.
        if (bgWidth < 1 || bgHeight < 1) {
            return;
        }
        if (isEffectSDKInit && manager != null) {
            manager.setBackgroundSize(bgWidth, bgHeight);
            // The size is stored only after the manager accepts it, so before initialize the
            // transition and rotation math keep the old size.
            mBgWidth = bgWidth;
            mBgHeight = bgHeight;
        }
    }

    /**
     * 设置背景图
     */
    public void setBackgroundBitmap(String path) {
        // An empty path clears the background and the cached path.
        if (TextUtils.isEmpty(path)) {
            mCurrentBackgroundBitmap = null;
            if (isEffectSDKInit && manager != null) {
                manager.setBackgroundBitmap(null);
            }
            return;
        }
        // The same path twice in a row loads nothing the second time.
        if (path.equals(mCurrentBackgroundBitmap)) {
            return;
        }
        // The path is cached before loading, so a file that fails to load is still treated as
        // current and not retried with the same path.
        mCurrentBackgroundBitmap = path;
        Bitmap bitmap = loadBitmap(path);
        if (isEffectSDKInit && manager != null) {
            manager.setBackgroundBitmap(bitmap);
            // A loaded background image turns blur off in both the manager and the cached flag.
            manager.enableBlur(false);
            mCurrentEnableBlur = false;
        }
        if (bitmap != null) {
            bitmap.recycle();
        }

    }

    /**
     * 设置背景图
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        if (isEffectSDKInit && manager != null) {
            manager.setBackgroundBitmap(bitmap);
            // The bitmap is kept, not recycled, and counts as a background for setVideoScaleRatio.
            mBackgroundBitmap = bitmap;
        }
    }


    /**
     * 是否模糊背景图
     */
    public void setEnableBlur(boolean enableBlur) {
        if (mCurrentEnableBlur == enableBlur) {
            return;
        }
        // Clearing the cached path makes the next setBackgroundBitmap with the same path load it
        // again instead of being skipped.
        mCurrentBackgroundBitmap = null;
        mCurrentEnableBlur = enableBlur;
        if (isEffectSDKInit && manager != null) {
            manager.enableBlur(mCurrentEnableBlur);
        }
    }

    /**
     * 设置视频缩放比例
     */
    public void setVideoScaleRatio(float scaleX, float scaleY) {
        if (scaleX == mCurrentHorizontalScale && scaleY == mCurrentVerticalScale) {
            return;
        }
        Logger.d("setVideoScaleRatio-->缩放系数:" + scaleX + "  " + scaleY);
        // Scaling is sent only when there is a background: a cached image path, blur turned on, or
        // a bitmap set directly; with none of these the call returns early.
        if (mCurrentBackgroundBitmap == null && !mCurrentEnableBlur && mBackgroundBitmap == null) {
            Logger.e("setVideoScaleRatio-->return " + mCurrentEnableBlur);
            return;
        } else {
            Logger.i("setVideoScaleRatio-->mCurrentBackgroundBitmap==" + mCurrentBackgroundBitmap + "   mCurrentEnableBlur==" + mCurrentEnableBlur);
        }
        if (isEffectSDKInit && manager != null) {
            manager.setVideoScaleRatio(scaleX, scaleY);
        }
    }

    public void setScale(float scaleX, float scaleY) {
        // Only scaleX is compared, so setScale(1, 1) followed by setScale(1, 2) returns early and
        // the new vertical scale is never sent.
        if (mCurrentScale == scaleX) {
            return;
        }
        mCurrentScale = scaleX;
        if (isEffectSDKInit && manager != null) {
            manager.setVideoScaleRatio(scaleX, scaleY);
        }
    }

}
