/*
 * Blurs a bitmap by copying its pixels into an int array, running a horizontal and then a vertical
 * moving-average pass over each ARGB channel, and writing the result back. blur chooses which
 * bitmap to work on, boxBlur owns the temporary buffer between the two passes, and pass does the
 * per-line averaging over a window of 2r+1 pixels.
 */
package com.talriza.chat.glide;

import android.graphics.Bitmap;

/**
 * Stack blur of a bitmap (used for the blurred background of large notifications).
 */
public final class FastBlur {

    private FastBlur() {
    }

    /**
     * @param canReuseInBitmap true to blur the given bitmap in place when it is mutable
     */
    public static Bitmap blur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // A null bitmap or a radius below 1 is returned unchanged, with no copy made.
        if (sentBitmap == null || radius < 1) {
            return sentBitmap;
        }
        // A copy is made only when the input is immutable or reuse was not asked for; a failed
        // copy gives null, which is returned as is.
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        boxBlur(pix, w, h, radius);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Two passes of a box blur (horizontal, then vertical) on ARGB pixels. */
    private static void boxBlur(int[] pix, int w, int h, int radius) {
        int[] tmp = new int[pix.length];
        pass(pix, tmp, w, h, radius, true);
        pass(tmp, pix, w, h, radius, false);
    }

    private static void pass(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long a = 0, rr = 0, g = 0, b = 0;
            int count = 0;
            for (int i = -r; i <= r; i++) {
                // Indices outside the line are clamped to its ends, so edge pixels count several
                // times: with r = 1 the first window of a line reads pixels 0, 0 and 1.
                int k = Math.min(len - 1, Math.max(0, i));
                int p = src[horizontal ? line * w + k : k * w + line];
                a += p >>> 24; rr += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                count++;
            }
            for (int i = 0; i < len; i++) {
                dst[horizontal ? line * w + i : i * w + line] =
                        ((int) (a / count) << 24) | ((int) (rr / count) << 16) | ((int) (g / count) << 8) | (int) (b / count);
                int outK = Math.min(len - 1, Math.max(0, i - r));
                int inK = Math.min(len - 1, Math.max(0, i + r + 1));
                int po = src[horizontal ? line * w + outK : outK * w + line];
                int pi = src[horizontal ? line * w + inK : inK * w + line];
                a += (pi >>> 24) - (po >>> 24);
                rr += ((pi >> 16) & 0xff) - ((po >> 16) & 0xff);
                g += ((pi >> 8) & 0xff) - ((po >> 8) & 0xff);
                b += (pi & 0xff) - (po & 0xff);
            }
        }
    }
}
