// Stand-in for the Aliyun svideo SDK (com.aliyun.common.utils.MySystemParams): screen metrics kept after init.
package com.aliyun.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class MySystemParams {
    private static final MySystemParams INSTANCE = new MySystemParams();

    public float density = 1f;
    public int screenWidth;
    public int screenHeight;

    public static MySystemParams getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
