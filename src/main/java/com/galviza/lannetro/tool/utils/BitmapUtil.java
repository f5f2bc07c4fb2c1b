/*
 * Static helpers that move pixels between GL-style RGBA buffers, bitmaps and files, and reshape
 * bitmaps. Methods that take a recycle flag free the source only when a distinct bitmap came back,
 * so the returned bitmap is never one that was recycled. Sticker cutting scans alpha values to
 * find the painted area before cropping.
 */
package com.galviza.lannetro.tool.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Bitmap helpers for the GL pipelines: from and to RGBA buffers, cropping, flipping, blurring and
 * cutting stickers.
 */
public class BitmapUtil {
    /**
     * Margin in pixels kept around a sticker's painted area, clipped at the bitmap edges.
     */
    private static final int STICKER_PADDING = 10;

    private BitmapUtil() {
    }

    /** An RGBA buffer of width x height as an ARGB_8888 bitmap. */
    public static Bitmap getBitmapFromBuffer(ByteBuffer buffer, int width, int height) {
        if (buffer == null || width <= 0 || height <= 0) {
            return null;
        }
        // copyPixelsFromBuffer reads from the current position and advances it; rewinding before
        // and after leaves the buffer ready to be read again. The buffer must hold width * height
        // * 4 bytes.
        buffer.position(0);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        buffer.position(0);
        return bitmap;
    }

    /** A transparent bitmap of the given size. */
    public static Bitmap getBitmapFromSize(int width, int height) {
        // Sizes below 1 are raised to 1 because createBitmap rejects non-positive sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        return bitmap;
    }

    /**
     * Decodes the file and crops it (centre) to the aspect ratio of targetWidth x targetHeight,
     * scaled to that size. Null when the file cannot be decoded.
     */
    public static Bitmap cropBitmapFromFile(File file, int targetWidth, int targetHeight) {
        if (file == null || !file.exists()) {
            return null;
        }
        Bitmap src = BitmapFactory.decodeFile(file.getAbsolutePath());
        // With no usable target size the decoded bitmap comes back uncropped; a failed decode
        // gives null.
        if (src == null || targetWidth <= 0 || targetHeight <= 0) {
            return src;
        }
        // The larger factor makes the crop fill the target in both directions. E.g. 4000 x 3000 to
        // 1080 x 1920: scale = max(0.27, 0.64) = 0.64, so the crop is 1688 x 3000 from x = 1156,
        // then scaled to 1080 x 1920.
        float scale = Math.max((float) targetWidth / src.getWidth(), (float) targetHeight / src.getHeight());
        int cropW = Math.min(src.getWidth(), Math.round(targetWidth / scale));
        int cropH = Math.min(src.getHeight(), Math.round(targetHeight / scale));
        int x = (src.getWidth() - cropW) / 2;
        int y = (src.getHeight() - cropH) / 2;
        Bitmap cropped = Bitmap.createBitmap(src, x, y, cropW, cropH);
        Bitmap out = Bitmap.createScaledBitmap(cropped, targetWidth, targetHeight, true);
        // createBitmap and createScaledBitmap may hand back their input, so each intermediate is
        // recycled only when it is not the bitmap returned.
        if (cropped != src && cropped != out) {
            cropped.recycle();
        }
        if (src != out) {
            src.recycle();
        }
        return out;
    }

    /** Mirrors the bitmap; recycle frees the source when a new bitmap was made. */
    public static Bitmap flipBitmap(Bitmap bitmap, boolean horizontal, boolean vertical, boolean recycle) {
        if (bitmap == null || (!horizontal && !vertical)) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // A scale of -1 mirrors that axis; createBitmap shifts the mirrored result back to start
        // at 0, 0.
        matrix.postScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (recycle && out != bitmap) {
            bitmap.recycle();
        }
        return out;
    }

    /** Saves an RGBA buffer of width x height as a PNG file (turned upright: GL rows start at the bottom). */
    public static void saveBitmap(ByteBuffer buffer, String path, int width, int height) {
        Bitmap bitmap = getBitmapFromBuffer(buffer, width, height);
        if (bitmap == null || path == null) {
            return;
        }
        // flipBitmap recycles the unflipped bitmap when it makes a new one, leaving only upright
        // to free in finally.
        Bitmap upright = flipBitmap(bitmap, false, true, true);
        try (FileOutputStream out = new FileOutputStream(path)) {
            upright.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // the preview picture is optional
        } finally {
            upright.recycle();
        }
    }

    /**
     * A blurred copy of the bitmap (box blur on a small copy, scaled back up); recycle frees the
     * source.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        // Blurring an eighth-size copy makes the 5 x 5 box cover about 40 x 40 original pixels
        // with 1/64 of the work; e.g. 1080 x 1920 becomes 135 x 240.
        int w = Math.max(1, bitmap.getWidth() / 8);
        int h = Math.max(1, bitmap.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        int radius = 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = -radius; dy <= radius; dy++) {
                    // Clamping to the edge repeats border pixels instead of dropping samples, so n
                    // is always 25 and every channel is a plain mean.
                    int yy = Math.min(h - 1, Math.max(0, y + dy));
                    for (int dx = -radius; dx <= radius; dx++) {
                        int xx = Math.min(w - 1, Math.max(0, x + dx));
                        int c = pixels[yy * w + xx];
                        a += Color.alpha(c);
                        r += Color.red(c);
                        g += Color.green(c);
                        b += Color.blue(c);
                        n++;
                    }
                }
                out[y * w + x] = Color.argb(a / n, r / n, g / n, b / n);
            }
        }
        small.setPixels(out, 0, w, 0, 0, w, h);
        Bitmap result = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
        small.recycle();
        if (recycle && result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Cuts the bitmap to the box around its non-transparent pixels (plus a small margin) and puts
     * it in the middle of a transparent square. isEmoji keeps the square tight; otherwise the
     * sticker keeps its own aspect ratio.
     */
    public static Bitmap cutStickerBitmap(Bitmap origin, boolean isEmoji) {
        if (origin == null) {
            return null;
        }
        int w = origin.getWidth();
        int h = origin.getHeight();
        int[] pixels = new int[w * h];
        origin.getPixels(pixels, 0, w, 0, 0, w, h);
        // The box starts inverted (left past the right edge, right at -1) so the first painted
        // pixel sets all four bounds.
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (Color.alpha(pixels[y * w + x]) != 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        // No painted pixel at all: the input itself is returned, not a copy.
        if (right < 0) {
            return origin;
        }
        left = Math.max(0, left - STICKER_PADDING);
        top = Math.max(0, top - STICKER_PADDING);
        right = Math.min(w - 1, right + STICKER_PADDING);
        bottom = Math.min(h - 1, bottom + STICKER_PADDING);
        // Rect's right and bottom are exclusive, hence the + 1. E.g. pixels painted from x 50 to
        // 149 give left 40, right 159 and a width of 120.
        Rect box = new Rect(left, top, right + 1, bottom + 1);
        if (!isEmoji) {
            return Bitmap.createBitmap(origin, box.left, box.top, box.width(), box.height());
        }
        // The square side is the longer box side and the shorter side is centred; e.g. a 120 x 80
        // box lands in a 120 x 120 square at y 20.
        int side = Math.max(box.width(), box.height());
        Bitmap square = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(square);
        Rect dst = new Rect((side - box.width()) / 2, (side - box.height()) / 2,
                (side - box.width()) / 2 + box.width(), (side - box.height()) / 2 + box.height());
        canvas.drawBitmap(origin, box, dst, null);
        return square;
    }
}
