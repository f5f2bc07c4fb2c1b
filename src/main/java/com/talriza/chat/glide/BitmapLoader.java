/*
 * Static bitmap helpers for loading and resizing images. decodeSampledBitmap reads the size first
 * and then decodes at a power-of-two reduction. scaleBitmap fits a bitmap into a box, and
 * placeInCanvas draws one into a given rectangle. convertBitmap2Jpg chains decoding and exact
 * scaling, writes the JPEG and returns the bitmap, which the caller then owns.
 */
package com.talriza.chat.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap decoding, scaling and JPEG conversion for the upload and MV screens.
 */
public class BitmapLoader {

    /**
     * Only static helpers, so no instances.
     */
    private BitmapLoader() {
    }

    /** Decodes path at about reqWidth x reqHeight (power-of-two sampling). */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Stays 1 when either request is zero or negative, or when the image already fits.
        if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Doubling stops before either half-size would drop below the request, so both sides
            // stay at least as large as requested. For 4000x3000 with request 1000x750, the halves
            // are 2000x1500: 1 becomes 2, then 4 (750>=750, 1000>=1000), then 375<750 stops at 4,
            // decoding at 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /** Scales src to fit inside width x height, keeping its aspect ratio. */
    public static Bitmap scaleBitmap(Bitmap src, int width, int height) {
        // The smaller ratio makes the whole image fit; it also enlarges smaller sources. For
        // 1000x500 into 400x400: min(0.4, 0.8)=0.4, giving 400x200.
        float scale = Math.min((float) width / src.getWidth(), (float) height / src.getHeight());
        // The floor of 1 keeps createScaledBitmap from receiving a zero size, which it rejects.
        int w = Math.max(1, Math.round(src.getWidth() * scale));
        int h = Math.max(1, Math.round(src.getHeight() * scale));
        return Bitmap.createScaledBitmap(src, w, h, true);
    }

    /**
     * Draws src on a transparent canvasWidth x canvasHeight bitmap; rect holds x, y, width, height,
     * and src is scaled into it.
     */
    public static Bitmap placeInCanvas(Bitmap src, int canvasWidth, int canvasHeight, Integer[] rect) {
        Bitmap output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // rect[2] and rect[3] are unboxed, so a null entry throws NullPointerException. The image
        // is stretched to the rectangle without keeping its aspect ratio.
        Bitmap scaled = Bitmap.createScaledBitmap(src, rect[2], rect[3], true);
        canvas.drawBitmap(scaled, rect[0], rect[1], null);
        // createScaledBitmap can return src itself when the size is unchanged, so only a new copy
        // is recycled and the caller's bitmap is left intact.
        if (scaled != src) {
            scaled.recycle();
        }
        return output;
    }

    /**
     * Decodes the image at srcPath down to about maxWidth x maxHeight, writes it as JPEG to
     * destPath and returns the written bitmap.
     */
    public static Bitmap convertBitmap2Jpg(String srcPath, String destPath, int maxWidth, int maxHeight) throws IOException {
        Bitmap bitmap = decodeSampledBitmap(srcPath, maxWidth, maxHeight);
        // decodeFile returns null for a missing or unreadable file, and that becomes an
        // IOException here.
        if (bitmap == null) {
            throw new IOException("cannot decode " + srcPath);
        }
        // Sampling can leave a side up to almost twice the limit. For 4000x3000 with max 1000x700,
        // sampling gives 1000x750, and scaling by min(1.0, 0.933) then gives 933x700.
        if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
            Bitmap scaled = scaleBitmap(bitmap, maxWidth, maxHeight);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        File dest = new File(destPath);
        // A bare file name has no parent, so no directories are created for it.
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        // try-with-resources closes the stream even if compress throws. The JPEG quality is fixed
        // at 90.
        try (FileOutputStream out = new FileOutputStream(dest)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Not recycled here; the caller owns the returned bitmap.
        return bitmap;
    }
}
