/*
 * Builds output file paths for images, video and audio in app-specific storage and makes sure the
 * parent folder exists. Each method uses external storage when it is mounted and the app directory
 * is available, and otherwise the internal cache directory. Most names are the current time in
 * milliseconds plus a suffix, so two calls in the same millisecond get the same path. The two temp
 * methods return a fixed name instead. Only directories are created, never the file itself.
 */
package com.galviza.lannetro.mv.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class SDCardUtil {
    public static final String JPEG_SUFFIX = ".jpeg";
    public static final String JPG_SUFFIX = ".jpg";
    public static final String PNG_SUFFIX = ".png";
    public static final String MP4_SUFFIX = ".mp4";
    public static final String AAC_SUFFIX = ".aac" ;
    public static final String VIDEO_CACHE_DIR = "V_record_edit";
    /**
     * 判断SDCard是否可用
     */
    public static boolean isSDCardEnable() {
        // Media mounted read-only reports MEDIA_MOUNTED_READ_ONLY rather than MEDIA_MOUNTED, so it
        // counts as unavailable here.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

    }

    public static String getImageCachePath(Context context) {
        String path = null;
        if (isSDCardEnable() && context.getExternalCacheDir() != null) {
            // getExternalCacheDir can return null even when mounted; that case falls back to
            // internal cache.
            path = context.getExternalCacheDir().getAbsolutePath();
        } else {
            path = context.getCacheDir().getAbsolutePath();
        }
        // For example, time 12345 under cache root /c gives /c/12345.jpeg.
        path += File.separator + System.currentTimeMillis() + JPEG_SUFFIX;
        File file = new File(path);
        // Only the parent directory is created; the returned path names a file that does not exist
        // yet.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return path;
    }

    public static String getImagePath(Context context)
    {
        String path = null;
        // Uses the V_record_edit subfolder of external files storage; the fallback is the internal
        // cache root itself, without that subfolder.
        if (isSDCardEnable() && context.getExternalFilesDir(VIDEO_CACHE_DIR) != null) {
            path = context.getExternalFilesDir(VIDEO_CACHE_DIR).getAbsolutePath();
        } else {
            path = context.getCacheDir().getAbsolutePath();
        }
        path += File.separator + System.currentTimeMillis() + PNG_SUFFIX;
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return path;
    }

    /**
     * Same folder choice as getImageCachePath, but with an .mp4 name.
     */
    public static String getVideoCachePath(Context context) {
        String path = null ;
        if (isSDCardEnable() && context.getExternalCacheDir() != null) {
            path = context.getExternalCacheDir().getAbsolutePath();
        } else {
            path = context.getCacheDir().getAbsolutePath();
        }
        path += File.separator + System.currentTimeMillis() + MP4_SUFFIX ;
        File file = new File(path);
        if(!file.getParentFile().exists()){
            file.getParentFile().mkdirs() ;
        }
        return path ;
    }

    /**
     * Same folder choice as getImagePath, with the V_record_edit subfolder only on external
     * storage, and an .mp4 name.
     */
    public static String getVideoPath(Context context)
    {
        String path = null ;
        if (isSDCardEnable() && context.getExternalFilesDir(VIDEO_CACHE_DIR) != null) {
            path = context.getExternalFilesDir(VIDEO_CACHE_DIR).getAbsolutePath() ;
        } else {
            path = context.getCacheDir().getAbsolutePath();
        }

        path += File.separator + System.currentTimeMillis() + MP4_SUFFIX ;
        File file = new File(path);
        if(!file.getParentFile().exists()){
            file.getParentFile().mkdirs() ;
        }
        return path ;
    }

    public static String getAudioTempPath(Context context)
    {
        String path = null ;
        if (isSDCardEnable() && context.getExternalCacheDir() != null) {
            path = context.getExternalCacheDir().getAbsolutePath();
        } else {
            path = context.getCacheDir().getAbsolutePath();
        }

        // The fixed name temp.aac means every call returns the same path for the chosen folder,
        // unlike the timestamped methods.
        path += File.separator + "temp" + AAC_SUFFIX ;
        File file = new File(path);
        if(!file.getParentFile().exists()){
            file.getParentFile().mkdirs() ;
        }
        return path ;
    }
    public static String getVideoTempPath(Context context)
    {
        String path = null ;
        if (isSDCardEnable() && context.getExternalCacheDir() != null) {
            path = context.getExternalCacheDir().getAbsolutePath();
        } else {
            path = context.getCacheDir().getAbsolutePath();
        }

        // Likewise fixed as temp.mp4 in the chosen cache folder.
        path += File.separator + "temp" + MP4_SUFFIX ;
        File file = new File(path);
        if(!file.getParentFile().exists()){
            file.getParentFile().mkdirs() ;
        }
        return path ;
    }
}
