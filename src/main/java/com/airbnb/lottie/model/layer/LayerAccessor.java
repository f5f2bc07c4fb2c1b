/*
 * Exposes package-private Layer getters by sitting in Lottie's own package and forwarding each
 * call unchanged.
 */
package com.airbnb.lottie.model.layer;

import com.airbnb.lottie.model.animatable.AnimatableTransform;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/**
 * Accessor for the MV renderer (com.galviza.lannetro.mv): the served Lottie 3.4.0 keeps these Layer
 * getters package-private and has no public call that gives the same values.
 */
public final class LayerAccessor {
    private LayerAccessor() {
    }

    public static String getName(Layer layer) {
        // Every method here throws NullPointerException for a null layer.
        return layer.getName();
    }

    public static String getRefId(Layer layer) {
        return layer.getRefId();
    }

    public static long getParentId(Layer layer) {
        return layer.getParentId();
    }

    public static List<Keyframe<Float>> getInOutKeyframes(Layer layer) {
        return layer.getInOutKeyframes();
    }

    public static AnimatableTransform getTransform(Layer layer) {
        return layer.getTransform();
    }
}
