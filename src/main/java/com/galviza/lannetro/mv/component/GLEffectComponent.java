/*
 * Runs one Lottie effect on GL textures: a corner-pin effect yields four animated points, and a
 * Gaussian blur effect blurs a texture. Build an instance with Builder, then call
 * onInitAnimatebaleEffect, which reads the effect's type, match name and properties and sets the
 * two empty flags. Until it runs, both flags stay true, so updateCornerPinValue returns null and
 * updateGaussianValue returns its input. On each frame, callers pass the animation progress to
 * those methods; release drops the blur renderer and the effect data.
 */
package com.galviza.lannetro.mv.component;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.utils.Utils;
import com.galviza.lannetro.mv.gaussian.GLImageGaussianBlur;
import com.galviza.lannetro.media.log.LogHelper;

import java.util.List;

public class GLEffectComponent {
    private static final String TAG = "GLEffectComponent";
    private static final String ADBE_GAUSSIAN = "ADBE Gaussian Blur 2-0001";

    private final Context mContext;
    private final int mImageWidth;
    private final int mImageHeight;
    private final int mLayerWidth;
    private final int mLayerHeight;
    private LottieEffect mAnimatebaleEffect;
    private int mEffectType = -1;
    private List<LottieEffect.Property> mPropertyModels;
    private GLImageGaussianBlur mGLImageGaussianBlur;
    // Corner pin effect and gaussian blur effect check flag
    private boolean mCornerPinIsEmpty = true;
    private boolean mGaussianBlurIsEmpty = true;

    public GLEffectComponent(Builder builder) {
        mContext = builder.context;
        mImageWidth = builder.imageWidth;
        mImageHeight = builder.imageHeight;
        mLayerWidth = builder.layerWidth;
        mLayerHeight = builder.layerHeight;
        mAnimatebaleEffect = builder.animatebaleEffect;
    }

    /**
     * init effects
     */
    public void onInitAnimatebaleEffect() {
        // The type is read before the match-name check, so it is set even when init returns early
        // and both flags remain true.
        mEffectType = mAnimatebaleEffect.getType();
        String matchName = mAnimatebaleEffect.getMatchName();
        if (TextUtils.isEmpty(matchName)) {
            LogHelper.i(TAG, "matchName is empty");
            return;
        }

        mCornerPinIsEmpty = checkCornerPinIsEmpty();
        mGaussianBlurIsEmpty = checkGaussianBlurIsEmpty();
        // The blur renderer is created only here. mGaussianBlurIsEmpty can be false only when the
        // type is GAUSSIANBLUR, and that type also takes this branch, so before release
        // updateGaussianValue has a renderer whenever it draws.
        if (mEffectType == LottieEffect.Type.GAUSSIANBLUR.getValue() ||
                matchName.contains("ADBE Gaussian Blur")) {
            mGLImageGaussianBlur = new GLImageGaussianBlur(4, 2.0f);
            LogHelper.i(TAG, "create gaussian blur object");
        }
    }

    /**
     * Returns true when there is nothing to read. As a side effect it caches the effect's property
     * list in mPropertyModels, which both update methods then index.
     */
    private boolean checkPropertyModels() {
        mPropertyModels = mAnimatebaleEffect.getProperties();
        if (mPropertyModels == null || mPropertyModels.isEmpty()) {
            return true;
        }
        return false;
    }

    private boolean checkCornerPinIsEmpty() {
        if (checkPropertyModels()) {
            LogHelper.i(TAG, "propertyModels is empty");
            return true;
        }
        // Only the first property's type is checked; a first property that is not a point disables
        // corner pin.
        if (mPropertyModels.get(0).getType() != LottieEffect.Type.POINT.getValue()) {
            return true;
        }
        return false;
    }

    private boolean checkGaussianBlurIsEmpty() {
        if (checkPropertyModels()) {
            LogHelper.i(TAG, "propertyModels is empty");
            return true;
        }
        if (mEffectType != LottieEffect.Type.GAUSSIANBLUR.getValue()) {
            return true;
        }
        return false;
    }

    /**
     * update corner pin position
     *
     * @param frameTime The current progress of animation
     */
    public float[] updateCornerPinValue(final float frameTime) {
        if (mCornerPinIsEmpty) {
            LogHelper.i(TAG, "propertyModel not point!!!");
            return null;
        }
        // Eight floats hold four x/y pairs. Properties 0, 1, 2 and 3 fill index pairs 4–5, 6–7,
        // 0–1 and 2–3. Each coordinate is divided by Utils.dpScale() and then by mImageWidth; for
        // example, x = 300 with dpScale 2 and width 600 gives 0.25. A point whose keyframe or
        // value is null stays at 0,0.
        float[] verticesArray;
        verticesArray = new float[8];

        LottieEffect.Property propertyModel = mPropertyModels.get(0);
        // setProgress moves the property's animation to frameTime before its value is read.
        propertyModel.setProgress(frameTime);
        BaseKeyframeAnimation<PointF, PointF> keyframe = propertyModel.getPointAnimation();
        if (keyframe != null && keyframe.getValue() != null) {
            verticesArray[4] = ((PointF) keyframe.getValue()).x / Utils.dpScale()
                    / mImageWidth;
            verticesArray[5] = ((PointF) keyframe.getValue()).y / Utils.dpScale()
                    / mImageWidth;
        }
        propertyModel = mPropertyModels.get(1);
        propertyModel.setProgress(frameTime);
        keyframe = propertyModel.getPointAnimation();
        if (keyframe != null && keyframe.getValue() != null) {
            verticesArray[6] = ((PointF) keyframe.getValue()).x / Utils.dpScale()
                    / mImageWidth;
            verticesArray[7] = ((PointF) keyframe.getValue()).y / Utils.dpScale()
                    / mImageWidth;
        }
        propertyModel = mPropertyModels.get(2);
        propertyModel.setProgress(frameTime);
        keyframe = propertyModel.getPointAnimation();
        if (keyframe != null && keyframe.getValue() != null) {
            verticesArray[0] = ((PointF) keyframe.getValue()).x / Utils.dpScale()
                    / mImageWidth;
            verticesArray[1] = ((PointF) keyframe.getValue()).y / Utils.dpScale()
                    / mImageWidth;
        }
        propertyModel = mPropertyModels.get(3);
        propertyModel.setProgress(frameTime);
        keyframe = propertyModel.getPointAnimation();
        if (keyframe != null && keyframe.getValue() != null) {
            verticesArray[2] = ((PointF) keyframe.getValue()).x / Utils.dpScale()
                    / mImageWidth;
            verticesArray[3] = ((PointF) keyframe.getValue()).y / Utils.dpScale()
                    / mImageWidth;
        }

        return verticesArray;
    }

    /**
     * update gaussian blur parameters
     *
     * @param frameTime The current progress of animation
     */
    public int updateGaussianValue(
            final float frameTime, int textureID, final float[] mvpMatrix) {
        if (mGaussianBlurIsEmpty) {
            LogHelper.i(TAG, "propertyModel not gaussian !!!");
            return textureID;
        }
        int outTextureID = textureID;
        // Only properties whose match name equals ADBE_GAUSSIAN are used. Each one blurs the
        // previous output, so two matching properties blur twice.
        for (LottieEffect.Property propertyModel : mPropertyModels) {
            if (!ADBE_GAUSSIAN.equals(
                    propertyModel.getMatchName())) {
                continue;
            }
            propertyModel.setProgress(frameTime);
            BaseKeyframeAnimation<Float, Float> keyframe = propertyModel.getFloatAnimation();
            if (keyframe != null && keyframe.getValue() != null) {
                float sigmaValue = keyframe.getValue();
                // The animated value is halved before it is used as sigma; for example, 10 becomes
                // 5.
                mGLImageGaussianBlur.setSigma(sigmaValue * 0.5f);
                outTextureID = mGLImageGaussianBlur.drawFrameOffScreen(outTextureID,
                        mImageWidth, mImageHeight, mvpMatrix);
            }
        }
        return outTextureID;
    }

    /**
     * release
     */
    public void release() {
        // The renderer is released before the reference is nulled so its GL objects are freed.
        if (mGLImageGaussianBlur != null) {
            mGLImageGaussianBlur.release();
            mGLImageGaussianBlur = null;
        }
        mAnimatebaleEffect = null;
        mPropertyModels = null;
    }

    /**
     * A plain setter chain in which any field not set stays 0 or null; build passes the builder
     * itself to the constructor, which copies each field.
     */
    public static class Builder {
        public Context context;
        public int imageWidth;
        public int imageHeight;
        public int layerWidth;
        public int layerHeight;
        public LottieEffect animatebaleEffect;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setImageWidth(int imageWidth) {
            this.imageWidth = imageWidth;
            return this;
        }

        public Builder setImageHeight(int imageHeight) {
            this.imageHeight = imageHeight;
            return this;
        }

        public Builder setLayerWidth(int layerWidth) {
            this.layerWidth = layerWidth;
            return this;
        }

        public Builder setLayerHeight(int layerHeight) {
            this.layerHeight = layerHeight;
            return this;
        }

        public Builder setAnimatebaleEffect(LottieEffect animatebaleEffect) {
            this.animatebaleEffect = animatebaleEffect;
            return this;
        }

        public GLEffectComponent build() {
            return new GLEffectComponent(this);
        }
    }
}
