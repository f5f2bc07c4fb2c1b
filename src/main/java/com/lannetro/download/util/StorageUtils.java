package com.lannetro.download.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Resolves the app's storage directory, preferring the SD card only when asked and allowed.
 */
public class StorageUtils {
    public StorageUtils() {
    }

    public static File getCacheDir(Context context) {
        // Passes false, so this always uses the internal files directory rather than external
        // storage.
        return resolveCacheDir(context, false);
    }

    /**
     * Gives the same result as DownloadPaths.getAppCacheDir: the subdirectory if it exists or can
     * be made, else the root, always with a trailing separator.
     */
    public static String getSubDirPath(Context context, String subDir) {
        String result;
        File dir = getCacheDir(context);

        if (subDir == null) {
            result = dir.getAbsoluteFile() + File.separator;
        } else {
            File subFile = new File(dir, subDir);

            if (subFile.exists() || subFile.mkdirs()) {
                result = subFile.getAbsolutePath() + File.separator;
            } else {
                result = dir.getAbsoluteFile() + File.separator;
            }
        }

        return result;
    }

    /**
     * Returns the application files directory. If {@code preferExternal} is set, the SD card is mounted
     * and the app has write permission, the directory <i>("/Android/data/[app_package_name]/files")</i>
     * on the SD card is used. Else the files directory on the device's file system is used.
     *
     * @param context Application context
     * @param preferExternal whether the SD card directory should be tried first
     * @return Files {@link File directory}.
     */
    public static File resolveCacheDir(Context context, boolean preferExternal) {
        File appCacheDir = null;

        // All three checks must pass. If the external directory cannot be made, the internal one
        // is used instead.
        if (preferExternal && "mounted".equals(Environment.getExternalStorageState()) && hasWritePermission(context)) {
            appCacheDir = getExternalCacheDir(context);
        }

        if (appCacheDir == null) {
            appCacheDir = context.getFilesDir();

            if (appCacheDir == null) {
                // Last-resort path used when getFilesDir returns null. The directory is not
                // created here.
                String cacheDirPath = "/data/data/" + context.getPackageName() + "/files/";
                Log.w("StorageUtils", "Can't define system cache directory! '%s' will be used."  + cacheDirPath);
                appCacheDir = new File(cacheDirPath);
            }
        }

        return appCacheDir;
    }

    private static File getExternalCacheDir(Context context) {
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "files");
        // .nomedia is only written when the directory is newly created. Failing to write it is
        // logged and ignored.
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                Log.w("StorageUtils", "Unable to create external cache directory");
                return null;
            }
            try {
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                Log.i("StorageUtils", "Can't create \".nomedia\" file in application external cache directory");
            }
        }
        return appCacheDir;
    }

    private static boolean hasWritePermission(Context context) {
        boolean hasWrite = context.checkCallingOrSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
       return hasWrite;
    }
}
