/*
 * Supplies a parent null layer's transform values to the layers it drives, but only while the
 * current frame lies between its start and end frames, both inclusive. Outside that range, and
 * before the first updateProgress call, each getter returns a neutral value: opacity 1, rotation
 * 0, or null for position, scale and anchor. Positions and anchors are normalised by the width
 * passed in.
 */
package com.galviza.lannetro.mv.render;

import android.graphics.PointF;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.model.layer.LayerAccessor;
import com.airbnb.lottie.utils.Utils;
import com.airbnb.lottie.value.ScaleXY;

/**
 * lottie animation null layer process
 */
public class GLNullLayer {

    private float mStartFrame;
    private float mEndFrame;
    private final GLTransformAnimation mAnimation;
    private boolean mInVisibility = true;

    public GLNullLayer(Layer lottieComposition) {
        mAnimation = new GLTransformAnimation(LayerAccessor.getTransform(lottieComposition));
    }

    public void setStartFrame(float frame) {
        mStartFrame = frame;
    }

    public void setEndFrame(float frame) {
        mEndFrame = frame;
    }

    public void updateProgress(float progress, float currentFrame) {
        mAnimation.setProgress(progress);
        // With start 10 and end 50, frames 10 through 50 are in range and frame 51 is not.
        mInVisibility = !(currentFrame >= mStartFrame && currentFrame <= mEndFrame);
    }

    /**
     * A zero or missing opacity yields 1 here, so the null layer does not hide its children by
     * itself; 40 gives 0.4.
     */
    public float getOpacityValue() {
        if (mInVisibility) {
            return 1f;
        }
        BaseKeyframeAnimation opacity = mAnimation.getOpacity();
        if (opacity == null || ((Integer) opacity.getValue()).intValue() == 0) {
            return 1f;
        }
        return ((Integer) opacity.getValue()).intValue() * 1f / 100f;
    }

    public float[] getPositionValue(int layerWidth) {
        if (mInVisibility) {
            return null;
        }
        BaseKeyframeAnimation position = mAnimation.getPosition();
        if (position == null || position.getValue() == null) {
            return null;
        }
        float[] translate = new float[2];
        // Both coordinates divide by layerWidth, e.g. x 540 at dpScale 1 and width 1080 gives 0.5.
        translate[0] = ((PointF) position.getValue()).x / Utils.dpScale() / layerWidth;
        translate[1] = ((PointF) position.getValue()).y / Utils.dpScale() / layerWidth;
        return translate;
    }

    public float getRotationValue() {
        if (mInVisibility) {
            return 0;
        }
        BaseKeyframeAnimation<Float, Float> rotation = mAnimation.getRotation();
        if (rotation == null || rotation.getValue() == null) {
            return 0;
        }
        return rotation.getValue();
    }

    public float[] getScaleValue() {
        if (mInVisibility) {
            return null;
        }
        BaseKeyframeAnimation<ScaleXY, ScaleXY> scale = mAnimation.getScale();
        if (scale == null || scale.getValue() == null) {
            return null;
        }
        float[] scaleValue = new float[2];
        scaleValue[0] = scale.getValue().getScaleX();
        scaleValue[1] = scale.getValue().getScaleY();
        return scaleValue;
    }

    public float[] getAnchorPointValue(int superWidth) {
        if (mInVisibility) {
            return null;
        }
        BaseKeyframeAnimation<PointF, PointF> anchor = mAnimation.getAnchorPoint();
        if (anchor == null || anchor.getValue() == null) {
            return null;
        }
        float[] acnhorValue = new float[2];
        // Values are negated, so an anchor at (270, 0) in a 1080-wide layer gives (-0.25, 0).
        acnhorValue[0] = (-anchor.getValue().x / Utils.dpScale()) / superWidth;
        acnhorValue[1] = (-anchor.getValue().y / Utils.dpScale()) / superWidth;
        return acnhorValue;
    }
}
