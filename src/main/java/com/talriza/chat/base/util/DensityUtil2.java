/*
 * Static pixel maths. Adding 0.5 before the int cast rounds non-negative results to the nearest
 * pixel.
 */
package com.talriza.chat.base.util;

import android.content.res.Resources;

/**
 * Size helpers on the system display metrics.
 */
public final class DensityUtil2 {

    private DensityUtil2() {
    }

    public static int dipToPx(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Scales a size given for a design of designSize to the real size.
     */
    public static int scale(int value, int designSize, int realSize) {
        // E.g. 100 on a 750 design at 1080 real gives 144.0 + 0.5, so 144.
        return (int) ((float) value * realSize / designSize + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
