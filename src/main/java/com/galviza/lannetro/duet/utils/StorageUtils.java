/*
 * Gives the absolute path of the app's external files folder. It falls back to the internal files
 * folder when getExternalFilesDir(null) returns null, which happens when no external storage is
 * mounted.
 */
package com.galviza.lannetro.duet.utils;

import android.content.Context;

import java.io.File;

/**
 * Folder of the duet module's files.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /** The app's external files folder, or its internal one when none is mounted. */
    public static String getFilesDirectory(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
