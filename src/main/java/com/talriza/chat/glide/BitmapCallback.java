/*
 * Two-outcome load callback: the bitmap on success, and no details on failure.
 */
package com.talriza.chat.glide;

import android.graphics.Bitmap;

/** Result of a bitmap load. */
public interface BitmapCallback {
    void onSuccess(Bitmap bitmap);

    void onFailed();
}
