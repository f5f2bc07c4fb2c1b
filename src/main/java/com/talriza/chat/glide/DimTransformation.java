/*
 * Produces a dimmed copy of a Glide bitmap by drawing the source onto a pooled bitmap of the same
 * size and painting the colour over it. equals, hashCode and the disk cache key all depend on the
 * colour alone, so instances with equal colours share cached results.
 */
package com.talriza.chat.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/** Draws the given ARGB colour over the image, dimming it. */
public class DimTransformation extends BitmapTransformation {
    private static final String ID = "com.talriza.chat.glide.DimTransformation";

    /**
     * ARGB colour painted over the whole image; its alpha sets how strong the dimming is, e.g.
     * 0x80000000 lays half-transparent black over the picture.
     */
    private final int color;

    public DimTransformation(Context context, int color) {
        this.color = color;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // A bitmap can report a null config, in which case the output uses ARGB_8888; the output
        // keeps the source's width and height, not outWidth and outHeight.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), config);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(toTransform, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(color);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DimTransformation && ((DimTransformation) o).color == color;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + color;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + color).getBytes(Charset.forName("UTF-8")));
    }
}
