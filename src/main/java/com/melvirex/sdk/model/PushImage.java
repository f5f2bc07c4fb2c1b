/*
 * Pairs an image key, matched against the URLs in the image list, with its loaded bitmap for
 * handing to NotificationModel.addBitmaps.
 */
package com.melvirex.sdk.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Objects;

public final class PushImage implements Serializable {

    private String key;
    private Bitmap bitmap;

    public PushImage(String key, Bitmap bitmap) {
        this.key = key;
        this.bitmap = bitmap;
    }

    public String getKey() {
        return key;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PushImage pushImage = (PushImage) o;
        // Equality and hash use the key only, so two images with the same key but different
        // bitmaps are equal.
        return Objects.equals(key, pushImage.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key);
    }
}
