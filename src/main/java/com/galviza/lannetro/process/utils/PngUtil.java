/*
 * Writes a bitmap to a PNG file, creating missing parent directories first, and reports the result
 * as 0 or -1.
 */
package com.galviza.lannetro.process.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps as PNG files.
 */
public class PngUtil {

    private PngUtil() {
    }

    /** 0 on success, -1 on failure. */
    public static int savePngFromBitmap(String fileName, Bitmap bitmap) {
        if (fileName == null || bitmap == null) {
            return -1;
        }
        File file = new File(fileName);
        File parent = file.getParentFile();
        // A failed mkdirs is not checked; opening the stream then fails and the call returns -1.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is passed, but PNG is lossless and ignores it; a false result from
            // compress also gives -1.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }
}
