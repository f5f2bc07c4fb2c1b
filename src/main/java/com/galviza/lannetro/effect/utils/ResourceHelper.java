/*
 * Builds the paths of the effect resources under getExternalFilesDir("lannetro")/resource. It
 * keeps two values in private SharedPreferences: whether the copy is ready, and the app version
 * code it was made for. Callers compare that version code with the installed one to decide whether
 * to copy again.
 */
package com.galviza.lannetro.effect.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Where the effect resources (licence and models) lie once copied out of the assets folder
 * "resource" into getExternalFilesDir("lannetro"), and whether that copy is done.
 */
public class ResourceHelper {
    public static final String RESOURCE = "resource";
    private static final String LICENSE_DIR = "LicenseBag.bundle";
    private static final String MODEL_DIR = "ModelResource.bundle";
    private static final String MATTING_DIR = "matting";
    private static final String PREFS = "effect_resource";
    private static final String KEY_READY = "resource_ready";
    private static final String KEY_VERSION = "version_code";

    private ResourceHelper() {
    }

    public static String getResourcePath(Context context) {
        // getExternalFilesDir returns null when no external storage is available. new File(null,
        // child) then yields just the relative path "resource".
        File dir = context.getExternalFilesDir("lannetro");
        return new File(dir, RESOURCE).getAbsolutePath();
    }

    /** The licence file: the first file of the licence folder, or null when there is none. */
    public static String getLicensePath(Context context) {
        File dir = new File(getResourcePath(context), LICENSE_DIR);
        // listFiles returns null when the folder is missing or cannot be read.
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        // The first plain file in listFiles order wins, and that order is not specified.
        // Subfolders are skipped.
        for (File f : files) {
            if (f.isFile()) {
                return f.getAbsolutePath();
            }
        }
        return null;
    }

    public static String getModelDir(Context context) {
        return new File(getResourcePath(context), MODEL_DIR).getAbsolutePath();
    }

    /**
     * Gives, for example, .../resource/ModelResource.bundle/matting.
     */
    public static String getPortraitmattingModelPath(Context context) {
        return new File(getModelDir(context), MATTING_DIR).getAbsolutePath();
    }

    public static boolean isResourceReady(Context context) {
        return prefs(context).getBoolean(KEY_READY, false);
    }

    public static int getResourceVersionCode(Context context) {
        return prefs(context).getInt(KEY_VERSION, 0);
    }

    public static void setResourceReady(Context context, boolean ready, int versionCode) {
        // Both values go into one edit. apply updates the in-memory preferences at once, so later
        // reads in this process see them, and writes to disk in the background.
        prefs(context).edit().putBoolean(KEY_READY, ready).putInt(KEY_VERSION, versionCode).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
