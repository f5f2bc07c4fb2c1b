// Stand-in for the Aliyun svideo SDK (com.aliyun.common.utils.DensityUtil): dp/px conversion.
package com.aliyun.common.utils;

import android.content.Context;

public class DensityUtil {
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Uses the density kept by MySystemParams.init.
     */
    public static int dip2px(float dpValue) {
        return (int) (dpValue * MySystemParams.getInstance().density + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
