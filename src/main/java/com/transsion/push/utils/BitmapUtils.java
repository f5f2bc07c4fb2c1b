/*
 * Static helper that resizes a bitmap so its width matches the screen width.
 */
package com.transsion.push.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Bitmap helpers of the push SDK.
 */
public final class BitmapUtils {

    /**
     * Scales the bitmap to the screen width, keeping its aspect ratio; null stays null.
     */
    public static Bitmap scaleToScreen(Context context, Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() <= 0) {
            return bitmap;
        }
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (screenWidth <= 0 || screenWidth == bitmap.getWidth()) {
            return bitmap;
        }
        // The height keeps the aspect ratio: for example, 540x960 on a 1080-px screen scales by
        // 2.0 to 1920. The floor of 1 keeps a very wide, thin bitmap from rounding to a zero
        // height, which createScaledBitmap rejects.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (screenWidth / (float) bitmap.getWidth())));
        return Bitmap.createScaledBitmap(bitmap, screenWidth, height, true);
    }
}
