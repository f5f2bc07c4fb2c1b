/*
 * Picks the MV root on every call: the external app files folder, or the internal one when
 * getExternalFilesDir gives null; since the choice is made anew each time, a path saved earlier
 * may point at the other root.
 */
package com.rentevo.mvlibrary.util;

import android.content.Context;

import java.io.File;

/**
 * Root folder of the MV files: the app's external files folder, or its internal one when no
 * external storage is mounted.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    public static File getRootDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
