// Stand-in for the Transsion context SDK (com.transsion.context.util.DisplayUtil); only the members the app calls.
package com.transsion.context.util;

import android.content.res.Resources;

public class DisplayUtil {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
