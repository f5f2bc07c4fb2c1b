/*
 * Builds download paths. One set is made of strings under a fixed external-storage folder,
 * followed by a type number or today's date code and an app directory. getAppCacheDir gives an
 * app-private cache directory from StorageUtils. Use the singleton INSTANCE.
 */
package com.lannetro.download.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Calendar;

public final class DownloadPaths {
    public static final DownloadPaths INSTANCE = new DownloadPaths();

    private DownloadPaths() { }

    public final String getDownloadDir() {
        return getExternalRoot() + "/Download/vstatus/";
    }

    private final String getExternalRoot() {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        String directoryPath = externalStorageDirectory.getAbsolutePath();
        return directoryPath;
    }

    public final String buildPath(int type, String appDir, String fileName) {
        // Parts are joined without separators. For example, type 2, appDir "x/" and fileName
        // "a.mp4" give the download folder followed by "2x/a.mp4".
        return getDownloadDir() + type + appDir + fileName;
    }

    public final String buildDatedPath(String appDir) {
        return getDownloadDir() + todayDateCode() + appDir;
    }

    /**
     * Today's date as yyyyMMdd.
     */
    public final int todayDateCode() {
        Calendar calendar = Calendar.getInstance();

        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH counts from 0, hence
        // the +1, so the digits read year, two-digit month, two-digit day.
        return calendar.get(1) * 10000 + (calendar.get(2) + 1) * 100 + calendar.get(5);
    }

    public final String getAppCacheDir(Context context, String dirName) {
        File dir = StorageUtils.getCacheDir(context);

        if (dirName == null) {
            return dir.getAbsoluteFile().toString() + File.separator;
        }

        File subDir = new File(dir, dirName);

        // The subdirectory is created when missing. If creation fails, the base directory is
        // returned, so callers always get a path ending in a separator.
        if (subDir.exists() || subDir.mkdirs()) {
            return subDir.getAbsolutePath() + File.separator;
        }

        return dir.getAbsoluteFile().toString() + File.separator;
    }
}
