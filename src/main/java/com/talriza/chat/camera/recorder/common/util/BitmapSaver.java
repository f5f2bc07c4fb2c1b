/*
 * Static helpers that write pictures to files. The two saveBitmap overloads check the bitmap and
 * path, optionally scale or recycle, and hand off to write, which picks PNG or JPEG from the
 * path's extension. saveFromUri opens an HTTP connection and streams its body through saveStream.
 * Every write path creates missing parent folders before opening the file, and an existing file is
 * overwritten rather than appended to.
 */
package com.talriza.chat.camera.recorder.common.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Writes pictures to files: covers taken from videos, processed bitmaps and downloaded images.
 */
public class BitmapSaver {

    /**
     * No instances; every member is static.
     */
    private BitmapSaver() {
    }

    /**
     * Saves a cover no larger than width x height (aspect ratio kept); a PNG for a .png path,
     * otherwise a JPEG. Returns false when nothing was written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, int width, int height) {
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(path)) {
            return false;
        }
        Bitmap out = bitmap;
        // Scales only when both limits are positive and the bitmap exceeds one of them, so a zero
        // or negative limit saves at full size. Example: 1920x1080 into 720x720 gives scale
        // min(0.375, 0.667) = 0.375, so the result is 720x405.
        if (width > 0 && height > 0 && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            // Math.max keeps each side at least 1 pixel, so a very thin bitmap never rounds down
            // to a zero size.
            int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
            out = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        boolean saved = write(out, path);
        // Only the scaled copy made here is recycled; the caller's bitmap stays usable.
        if (out != bitmap) {
            out.recycle();
        }
        return saved;
    }

    /**
     * Saves the bitmap as it is; with recycle true the bitmap is recycled afterwards.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(path)) {
            return false;
        }
        boolean saved = write(bitmap, path);
        // Recycled even when the write failed, so a caller passing true must not use the bitmap
        // afterwards.
        if (recycle) {
            bitmap.recycle();
        }
        return saved;
    }

    /**
     * Copies the stream into the file; the caller closes the stream.
     */
    public static void saveStream(InputStream inputStream, File file) throws IOException {
        // A null stream is reported as an IOException, so callers handle it together with their
        // other read and write failures.
        if (inputStream == null) {
            throw new IOException("no input");
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            // Copies in 8 KB chunks until read returns -1. Try-with-resources closes the file even
            // when a read throws, but the input stream is left open.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        }
    }

    /**
     * Downloads the picture at url into the file.
     */
    public static void saveFromUri(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // If either the connect or the read waits longer than 15 seconds, a
        // SocketTimeoutException, which is an IOException, reaches the caller.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            saveStream(in, file);
        } finally {
            // disconnect runs after the try block has closed the stream, on success and on failure
            // alike.
            connection.disconnect();
        }
    }

    private static boolean write(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The extension check ignores case, so .PNG also gives a PNG; any other path, including
        // one with no extension, is written as JPEG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            // PNG is lossless and ignores the quality value, while JPEG is written at quality 90.
            // The result of compress is returned, which is false when encoding failed.
            return bitmap.compress(format, format == Bitmap.CompressFormat.PNG ? 100 : 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
