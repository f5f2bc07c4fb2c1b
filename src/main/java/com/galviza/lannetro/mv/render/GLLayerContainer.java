/*
 * Draws one Lottie layer's texture into the composition-sized frame for a given animation
 * progress, then hands it to a color component that merges it with a background texture. onInit
 * reads the layer's transform and a green-screen key derived from its name; setImageSize,
 * setTextureId, setColorComponent and an optional setNullLayer supply the rest. Each
 * processTexture call resets the transform, applies the parent null layer's and then the layer's
 * own opacity, position, rotation, scale and anchor point, and draws off screen. A return of -1
 * means nothing was drawn for that frame.
 */
package com.galviza.lannetro.mv.render;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.model.layer.LayerAccessor;
import com.airbnb.lottie.model.animatable.AnimatableTransform;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.utils.Utils;
import com.airbnb.lottie.value.ScaleXY;
import com.galviza.lannetro.mv.component.GLEffectComponent;
import com.galviza.lannetro.mv.component.LottieEffect;
import com.galviza.lannetro.mv.component.IColorComponent;
import com.galviza.lannetro.mv.constant.MvConstant;
import com.galviza.lannetro.media.log.LogHelper;
import com.galviza.lannetro.mv.opengl.GLImageTransform;

import java.util.List;

/**
 * lottie animation layer container， process animation data and render image
 */
public class GLLayerContainer {

    private static final String TAG = "GLImageLayer";
    private final Context mContext;
    /**
     * Optional parent whose transform parts are applied before this layer's own on every frame.
     */
    private GLNullLayer mGLNullLayer;
    private GLTransformAnimation mAnimation;

    private GLImageTransform mGLImageTransform;
    private GLEffectComponent mGLEffectComponent;
    private IColorComponent mColorComponent;

    private float mStartFrame;
    private float mEndFrame;
    /**
     * Key of the form gs_N passed to the color component; stays null when the layer name contains
     * neither frame_m nor frame_0.
     */
    private String mGreenScreenKey;
    private int mColorChannel;
    private int mTextureId;
    private int mSelfWidth;
    private int mSelfHeight;
    /**
     * Composition layer size; positions and anchors are normalised by mSuperWidth on both axes.
     */
    private int mSuperWidth;
    private int mSuperHeight;

    public GLLayerContainer(Context context) {
        mContext = context;
    }

    /**
     * Without a transform the method returns early and leaves mAnimation null, so processTexture
     * then returns -1 every time. The image transform is created before that check, so release
     * still has it to free.
     */
    public void onInit(Layer composition, int width, int height) {
        mSuperWidth = width;
        mSuperHeight = height;
        mGLImageTransform = new GLImageTransform();
        AnimatableTransform transform = LayerAccessor.getTransform(composition);
        if (transform == null) {
            LogHelper.d(TAG, "Animation table Transform is null");
            return;
        }
        mAnimation = new GLTransformAnimation(transform);
        initColorParser(composition);
        createAnimatebaleEffect(composition);
    }

    private void createAnimatebaleEffect(Layer composition) {
        List<LottieEffect> animatableEffect = null; // Lottie 3.4.0 drops layer effects (see LottieEffect)
        if (animatableEffect == null || animatableEffect.isEmpty()) {
            LogHelper.i(TAG, "Effects is empty");
            return;
        }
        LottieEffect effect = animatableEffect.get(0);
        if (effect == null) {
            LogHelper.i(TAG, "effect is null");
            return;
        }
        mGLEffectComponent = new GLEffectComponent.Builder(mContext)
                .setImageWidth(mSelfWidth)
                .setImageHeight(mSelfHeight)
                .setLayerWidth(mSuperWidth)
                .setLayerHeight(mSuperHeight)
                .setAnimatebaleEffect(effect)
                .build();
        mGLEffectComponent.onInitAnimatebaleEffect();
    }

    private void initColorParser(Layer composition) {
        String layerName = LayerAccessor.getName(composition);
        // Names like "frame_mX:channel" give key gs_X and a channel. substring(7) skips the
        // 7-character prefix, and a name with no colon throws.
        if (layerName.contains("frame_m")) {
            String temp = layerName.substring(7, layerName.indexOf(":"));
            if (!TextUtils.isEmpty(temp)) { // 过滤掉只写了 frame_m 名字的图层
                mGreenScreenKey = "gs_" + temp;
                mColorChannel = MvConstant.getColorChannel(layerName.substring(layerName.indexOf(":") + 1));
            }
        } else if (layerName.contains("frame_0")) {
            int colorIndex = Integer.parseInt(layerName.substring(layerName.lastIndexOf("_") + 1));
            if (colorIndex > -1) {
                mGreenScreenKey = "gs_" + colorIndex;
            }
        }
    }

    public void setColorComponent(IColorComponent colorComponent) {
        mColorComponent = colorComponent;
    }

    public void setStartAndEndFrame(float startFrame, float endFrame) {
        mStartFrame = startFrame;
        mEndFrame = endFrame;
    }

    public float getStartFrame() {
        return mStartFrame;
    }

    public float getEndFrame() {
        return mEndFrame;
    }

    public void setImageSize(int width, int height) {
        LogHelper.d(TAG, "self width = " + width + ", self height = " + height);
        mSelfWidth = width;
        mSelfHeight = height;
    }

    public void setTextureId(int textureId) {
        mTextureId = textureId;
    }

    public void setNullLayer(GLNullLayer glNullLayer) {
        mGLNullLayer = glNullLayer;
    }

    /**
     * updateNumber is the progress fed to the animations, while currentFrame only decides whether
     * the null layer is in range. Matte layers and layers without a transform return -1.
     * setColorComponent must have run, because the draw step uses it without a check.
     */
    public int processTexture(float updateNumber, int backgroundTextureId, boolean isMatte, float[] defaultMatrix, float currentFrame) {
        if (mAnimation == null || isMatte) {
            return -1;
        }
        // update animation progress
        updateProgress(updateNumber, currentFrame);
        // A zero or missing opacity hides the layer for this frame.
        if (updateOpacityValue() < 1) {
            return -1;
        }
        // In each of the four steps below, the null layer's part is fed in before the layer's own,
        // and all of them come before multiplyMM.
        updatePositionValue();
        updateRotationValue();
        updateScaleValue();
        updateAnchorPointValue();

        mGLImageTransform.multiplyMM();

        // Scales the quad to the image's share of the layer, e.g. a 540x960 image in a 1080x1920
        // layer gives 0.5 and 0.5.
        mGLImageTransform.updateScale(mSelfWidth * 1f / mSuperWidth, mSelfHeight * 1f / mSuperHeight);

        int textureId = updateEffectValue(updateNumber, mTextureId, defaultMatrix);
        return onDrawFrame(backgroundTextureId, textureId, defaultMatrix);
    }

    /**
     * The layer is drawn at composition size, then the color component combines it with the
     * background using the key and channel parsed from the layer name.
     */
    private int onDrawFrame(int backgroundTextureId, int inputTexture, float[] defaultMatrix) {
        int outputTexture = mGLImageTransform.drawFrameOffScreen(inputTexture, mSuperWidth, mSuperHeight, defaultMatrix);
        return mColorComponent.processTexture(outputTexture, backgroundTextureId, mSuperWidth, mSuperHeight,
                mGreenScreenKey, mColorChannel, defaultMatrix);
    }

    public void release() {
        if (mGLImageTransform != null) {
            mGLImageTransform.release();
            mGLImageTransform = null;
        }
        if (mGLEffectComponent != null) {
            mGLEffectComponent.release();
            mGLEffectComponent = null;
        }
    }

    /**
     * setIdentityM runs on each frame before any of the update steps.
     */
    private void updateProgress(float progress, float currentFrame) {
        mAnimation.setProgress(progress);
        mGLImageTransform.setIdentityM();
        if (mGLNullLayer != null) {
            mGLNullLayer.updateProgress(progress, currentFrame);
        }
    }

    /**
     * Alpha is the null layer's opacity times this layer's, e.g. 0.5 from the null layer and 80
     * here give 0.4; -1 marks a hidden layer.
     */
    private int updateOpacityValue() {
        float nullLayerOpacity;
        if (mGLNullLayer != null) {
            nullLayerOpacity = mGLNullLayer.getOpacityValue();
        } else {
            nullLayerOpacity = 1F;
        }
        float superOpacity = getOpacityValue();
        if (superOpacity < 0) {
            return -1;
        }
        mGLImageTransform.updateAlpha(nullLayerOpacity * superOpacity);
        return 1;
    }

    private void updatePositionValue() {
        if (mGLNullLayer != null) {
            float[] position = mGLNullLayer.getPositionValue(mSuperWidth);
            mGLImageTransform.updateNullLayerTranslate(position);
        }
        BaseKeyframeAnimation position = mAnimation.getPosition();
        if (position != null && position.getValue() != null) {
            // Both axes divide by the layer width, e.g. (540, 960) with dpScale 1 and width 1080
            // gives (0.5, 0.889).
            float x = ((PointF) position.getValue()).x / Utils.dpScale() / mSuperWidth;
            float y = ((PointF) position.getValue()).y / Utils.dpScale() / mSuperWidth;
            mGLImageTransform.updateTranslate(x, y);
        }
    }

    private void updateRotationValue() {
        if (mGLNullLayer != null) {
            float nullLayerRotation = mGLNullLayer.getRotationValue();
            mGLImageTransform.updateNullLayerRotate(nullLayerRotation, 0, 0, 1);
        }
        BaseKeyframeAnimation<Float, Float> rotation = mAnimation.getRotation();
        if (rotation != null && rotation.getValue() != null) {
            mGLImageTransform.updateRotate(rotation.getValue(), 0, 0, 1);
        }
    }

    private void updateScaleValue() {
        if (mGLNullLayer != null) {
            float[] nullLayerScale = mGLNullLayer.getScaleValue();
            mGLImageTransform.updateNullLayerScale(nullLayerScale);
        }
        BaseKeyframeAnimation<ScaleXY, ScaleXY> scale = mAnimation.getScale();
        if (scale != null && scale.getValue() != null) {
            float x = scale.getValue().getScaleX();
            float y = scale.getValue().getScaleY();
            mGLImageTransform.updateScale(x, y);
        }
    }

    private void updateAnchorPointValue() {
        if (mGLNullLayer != null) {
            float[] anchor = mGLNullLayer.getAnchorPointValue(mSuperWidth);
            mGLImageTransform.updateNullLayerTranslate(anchor);
        }
        BaseKeyframeAnimation<PointF, PointF> anchor = mAnimation.getAnchorPoint();
        if (anchor != null && anchor.getValue() != null) {
            // The anchor is negated, so anchor (270, 480) in a 1080-wide layer gives (-0.25,
            // -0.444).
            float anchorX = -(anchor.getValue().x / Utils.dpScale()) / mSuperWidth;
            float anchorY = -(anchor.getValue().y / Utils.dpScale()) / mSuperWidth;
            mGLImageTransform.updateTranslate(anchorX, anchorY);
        }
    }

    /**
     * The currentFrame parameter receives the progress value from processTexture. With no effect
     * component the input texture passes through unchanged; otherwise the corner-pin vertices are
     * applied and the texture goes through the Gaussian step.
     */
    private int updateEffectValue(float currentFrame, int textureId, float[] defaultMatrix) {
        if (mGLEffectComponent == null) {
            return textureId;
        }
        float[] cornerPin = mGLEffectComponent.updateCornerPinValue(currentFrame);
        if (cornerPin != null && cornerPin.length > 0) {
            mGLImageTransform.updateVertexArray(cornerPin);
        }
        return mGLEffectComponent.updateGaussianValue(currentFrame, textureId, defaultMatrix);
    }

    /**
     * Lottie opacity is an integer percent, e.g. 75 gives 0.75; 0, or no opacity animation,
     * returns -1.
     */
    private float getOpacityValue() {
        BaseKeyframeAnimation opacity = mAnimation.getOpacity();
        if (opacity == null || ((Integer) opacity.getValue()).intValue() == 0) {
            return -1F;
        }
        return ((Integer) opacity.getValue()).intValue() * 1F / 100F;
    }
}
