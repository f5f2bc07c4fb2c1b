/*
 * Receives each thumbnail the manager extracts, paired with its alias key.
 */
package com.talriza.chat.camera.edit.thumbnail;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(String key, Bitmap bitmap);
}
