/*
 * Converts between dp and px using the display density, rounding to nearest by adding 0.5 before
 * truncating. For example, 10 dp at density 2.75 is 27.5 + 0.5, giving 28 px.
 */
package com.rentevo.mvlibrary.util;

import android.content.Context;

/**
 * dp/px conversions.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
