/*
 * Plain model of a Lottie layer effect: an effect type and match name plus a list of Property
 * values, each wrapping one keyframe animation. Callers drive each property with setProgress and
 * then take the typed animation by its type, the point view for POINT and the float view for all
 * others.
 */
package com.galviza.lannetro.mv.component;

import android.graphics.PointF;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;

import java.util.List;

/**
 * A layer effect ("ef" in a Lottie layer) as the Lottie build of the MV templates modelled it: type, match name
 * and its property values. The served Lottie 3.4.0 does not read layer effects (its LayerParser only adds the
 * warning "Lottie doesn't support layer effects"), so no layer of it carries one.
 */
public class LottieEffect {
    /** The "ty" numbers of effects and effect values that the MV renderer checks. */
    public enum Type {
        /**
         * Only these two numbers get constants; any other type counts as a float value in
         * Property.
         */
        POINT(3), GAUSSIANBLUR(29);

        private final int mValue;

        Type(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /** One effect value ("ef" entry of an effect): its type, match name and keyframe animation. */
    public static class Property {
        private final int mType;
        private final String mMatchName;
        private final BaseKeyframeAnimation<?, ?> mAnimation;

        public Property(int type, String matchName, BaseKeyframeAnimation<?, ?> animation) {
            mType = type;
            mMatchName = matchName;
            mAnimation = animation;
        }

        public int getType() {
            return mType;
        }

        public String getMatchName() {
            return mMatchName;
        }

        /**
         * A property without an animation ignores progress instead of throwing.
         */
        public void setProgress(float progress) {
            if (mAnimation != null) {
                mAnimation.setProgress(progress);
            }
        }

        @SuppressWarnings("unchecked")
        public BaseKeyframeAnimation<PointF, PointF> getPointAnimation() {
            // The cast is unchecked, so a wrong element type only shows as a ClassCastException
            // when a value is read.
            return mType == Type.POINT.getValue() ? (BaseKeyframeAnimation<PointF, PointF>) mAnimation : null;
        }

        @SuppressWarnings("unchecked")
        public BaseKeyframeAnimation<Float, Float> getFloatAnimation() {
            // Every type but POINT, including GAUSSIANBLUR and unknown numbers, gets the float
            // view; the two getters never both return non-null.
            return mType != Type.POINT.getValue() ? (BaseKeyframeAnimation<Float, Float>) mAnimation : null;
        }
    }

    private final int mType;
    private final String mMatchName;
    private final List<Property> mProperties;

    public LottieEffect(int type, String matchName, List<Property> properties) {
        mType = type;
        mMatchName = matchName;
        // The list is kept as passed, not copied, so later changes by the caller show here.
        mProperties = properties;
    }

    public int getType() {
        return mType;
    }

    public String getMatchName() {
        return mMatchName;
    }

    public List<Property> getProperties() {
        return mProperties;
    }
}
