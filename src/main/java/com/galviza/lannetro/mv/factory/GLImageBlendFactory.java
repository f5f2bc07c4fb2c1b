/*
 * Picks a blend operator by blend mode number: soft light gets its own class, and every other
 * value falls back to normal.
 */
package com.galviza.lannetro.mv.factory;

import com.galviza.lannetro.mv.blend.GLImageBlendBase;
import com.galviza.lannetro.mv.blend.GLImageBlendNormal;
import com.galviza.lannetro.mv.blend.GLImageBlendSoftLight;

/**
 * Maps the blend mode of a Lottie layer to its blend operator (normal for every mode but soft light).
 */
public class GLImageBlendFactory {
    /** After Effects blend mode number of "soft light". */
    public static final int BLEND_MODE_SOFT_LIGHT = 9;

    private GLImageBlendFactory() {
    }

    /**
     * Returns a new operator on each call, so two layers never share one; negative or unknown
     * modes give normal.
     */
    public static GLImageBlendBase getBlendModeType(int blendMode) {
        if (blendMode == BLEND_MODE_SOFT_LIGHT) {
            return new GLImageBlendSoftLight();
        }
        return new GLImageBlendNormal();
    }
}
