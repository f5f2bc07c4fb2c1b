/*
 * Builds a Lottie layer's anchor point, position, scale, rotation and opacity keyframe animations
 * from its AnimatableTransform and moves them all to one progress value together. A property the
 * transform lacks stays null both here and in its getter, so callers must check for null before
 * reading. A caller sets the progress first and then reads each animation's current value for that
 * frame.
 */
package com.galviza.lannetro.mv.render;

import android.graphics.PointF;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.model.animatable.AnimatableTransform;
import com.airbnb.lottie.value.ScaleXY;

/**
 * The transform animations of a Lottie layer. The served Lottie 3.4.0's TransformKeyframeAnimation keeps its
 * anchor point, position, scale and rotation animations private, so they are built here from the transform's
 * public values the same way its constructor builds them.
 */
public class GLTransformAnimation {
    private final BaseKeyframeAnimation<PointF, PointF> mAnchorPoint;
    private final BaseKeyframeAnimation<PointF, PointF> mPosition;
    private final BaseKeyframeAnimation<ScaleXY, ScaleXY> mScale;
    private final BaseKeyframeAnimation<Float, Float> mRotation;
    private final BaseKeyframeAnimation<Integer, Integer> mOpacity;

    public GLTransformAnimation(AnimatableTransform transform) {
        // Every field is final and filled once here, so a layer's set of animated properties
        // cannot change afterwards.
        mAnchorPoint = transform.getAnchorPoint() == null ? null : transform.getAnchorPoint().createAnimation();
        mPosition = transform.getPosition() == null ? null : transform.getPosition().createAnimation();
        mScale = transform.getScale() == null ? null : transform.getScale().createAnimation();
        mRotation = transform.getRotation() == null ? null : transform.getRotation().createAnimation();
        mOpacity = transform.getOpacity() == null ? null : transform.getOpacity().createAnimation();
    }

    public void setProgress(float progress) {
        // Builds a small array on each call so one loop can skip the null animations; every other
        // animation gets the same progress.
        for (BaseKeyframeAnimation<?, ?> animation : new BaseKeyframeAnimation<?, ?>[]{mAnchorPoint, mPosition, mScale, mRotation, mOpacity}) {
            if (animation != null) {
                animation.setProgress(progress);
            }
        }
    }

    /**
     * May return null when the transform has no anchor point; the same holds for the other
     * getters.
     */
    public BaseKeyframeAnimation<PointF, PointF> getAnchorPoint() {
        return mAnchorPoint;
    }

    public BaseKeyframeAnimation<PointF, PointF> getPosition() {
        return mPosition;
    }

    public BaseKeyframeAnimation<ScaleXY, ScaleXY> getScale() {
        return mScale;
    }

    public BaseKeyframeAnimation<Float, Float> getRotation() {
        return mRotation;
    }

    public BaseKeyframeAnimation<Integer, Integer> getOpacity() {
        return mOpacity;
    }
}
