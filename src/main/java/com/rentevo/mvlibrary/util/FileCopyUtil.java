/*
 * Copies one file onto another by opening src as a stream and passing it to
 * FileUtils2.copyStreamToFile. The stream is closed quietly however the copy ends.
 */
package com.rentevo.mvlibrary.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies files.
 */
public final class FileCopyUtil {

    private FileCopyUtil() {
    }

    /** Copies src over dest (replacing it); false when src cannot be read or dest written. */
    public static boolean copyFile(File src, File dest) {
        // Directories, missing sources and null arguments return false before any stream is
        // opened.
        if (src == null || !src.isFile() || dest == null) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            return FileUtils2.copyStreamToFile(dest, in, false);
        } catch (IOException e) {
            // An IOException, e.g. the source vanishing between the isFile check and opening it,
            // is reported as false.
            return false;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
