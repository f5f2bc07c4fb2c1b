/*
 * Guards texture upload: a missing or recycled bitmap gives -1 without any GL call; otherwise
 * GlUtil makes the texture.
 */
package com.galviza.lannetro.tool.utils;

import android.graphics.Bitmap;

import com.galviza.lannetro.tool.opengl.GlUtil;

/**
 * Texture helpers for pictures.
 */
public class OpenGLUtil {

    private OpenGLUtil() {
    }

    /** Uploads the bitmap into a new 2D texture; -1 for no bitmap. */
    public static int createTexture(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        }
        return GlUtil.createImageTexture(bitmap);
    }
}
