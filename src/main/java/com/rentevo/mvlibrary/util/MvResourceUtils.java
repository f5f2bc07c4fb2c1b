/*
 * Returns the mv subfolder of the root that StorageUtils picks, creating it when missing; the
 * check runs on every call, so a deleted folder is made again.
 */
package com.rentevo.mvlibrary.util;

import android.content.Context;

import java.io.File;

/**
 * Where downloaded MV templates and their pictures are kept.
 */
public final class MvResourceUtils {
    private static final String MV_DIR = "mv";

    private MvResourceUtils() {
    }

    public static File getMvRootDir(Context context) {
        File dir = new File(StorageUtils.getRootDir(context), MV_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
