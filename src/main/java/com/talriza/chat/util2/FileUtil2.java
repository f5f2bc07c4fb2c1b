/*
 * Builds absolute paths of named subfolders under the app cache directory, creating each folder on
 * demand. It also makes file paths inside those folders from a URL or the current time. Every
 * folder getter goes through dir(), so each returned path ends with a separator and a file name
 * can be appended directly. The class also deletes files and folder trees and hands work to the
 * shared default executor.
 */
package com.talriza.chat.util2;

import android.content.Context;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.executor.ExecutorManager;

import java.io.File;

/**
 * The app's cache folders for video work (compose, record edit, drafts, json configs, temp,
 * images, output). Folder paths end with a separator and are created on first use.
 */
public final class FileUtil2 {

    private FileUtil2() {
    }

    /**
     * A null context falls back to the application instance, which lets getJsonCacheDir work
     * without a context. A null name returns the cache root itself.
     */
    private static String dir(Context context, String name) {
        File root = FileUtils2.getAppCacheDir(context != null ? context : VshowApplication.getInstance());
        File dir = name == null ? root : new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Callers rely on the trailing separator: getConfigCachePath appends a name directly, as
        // in ".../draft/" + md5String(url) + ".json".
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getCacheDir(Context context) {
        return dir(context, null);
    }

    public static String getCacheDirPath(Context context) {
        return getCacheDir(context);
    }

    public static String getComposeCacheDir(Context context) {
        return dir(context, "compose");
    }

    public static String getRecordEditCacheDir(Context context) {
        return dir(context, "record_edit");
    }

    public static String getDraftCacheDir(Context context) {
        return dir(context, "draft");
    }

    public static String getTempCacheDir(Context context) {
        return dir(context, "temp");
    }

    public static String getImageCacheDir(Context context) {
        return dir(context, "image");
    }

    public static String getOutputDir(Context context) {
        return dir(context, "output");
    }

    public static String getJsonCacheDir() {
        return dir(null, "json");
    }

    /** The draft-folder file that caches the config downloaded from url. */
    public static String getConfigCachePath(Context context, String url) {
        // The file goes in the draft folder, not the json folder. Its name is the md5String of the
        // url with ".json" added.
        return getDraftCacheDir(context) + FileUtils2.md5String(url) + ".json";
    }

    public static String createTempPicPath(Context context) {
        // The file is named by the millisecond clock, so two calls in the same millisecond return
        // the same path.
        return getTempCacheDir(context) + System.currentTimeMillis() + ".jpg";
    }

    public static String newPicFilePath(Context context) {
        return getImageCacheDir(context) + System.currentTimeMillis() + ".jpg";
    }

    public static boolean deleteFile(File file) {
        // Returns false for null, for a missing file, or when the delete fails. Because of
        // short-circuiting, delete runs only on a file that exists.
        return file != null && file.exists() && file.delete();
    }

    /** Deletes the folder with everything in it. */
    public static boolean deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        // listFiles returns null when dir is not a directory or cannot be read. In that case only
        // dir.delete() is tried, and it also removes a plain file.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Children are emptied first because File.delete removes only empty
                    // directories. Child failures are not reported, and the final dir.delete()
                    // then returns false.
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    public static void runInBackground(Runnable runnable) {
        // The runnable runs on the default executor from ExecutorManager; no result or error comes
        // back to the caller.
        ExecutorManager.getInstance().getDefaultExecutor().execute(runnable);
    }
}
