/*
 * Declares a VideoFilter subclass that passes the name "ColorFilter" and type 1 to its parent, and
 * stores a bitmap path that callers read and replace through its getter and setter.
 */
package com.galviza.filter;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

@Keep
public class ColorFilter extends VideoFilter {
    private static final String TAG = ColorFilter.class.getCanonicalName();

    private boolean isInited = false;
    private int mWidth;
    private int mHeight;

    public ColorFilter() {
        super("ColorFilter", 1);
    }

    public String getBitmapPath() {
        return bitmapPath;
    }

    public void setBitmapPath(String bitmapPath) {
        this.bitmapPath = bitmapPath;
    }

    private String bitmapPath;


    public void setFilterBitmap(Bitmap bitmap) {

    }

    public void setFilterBitmap(String bitmapPath) {

    }
}
