/*
 * Static helpers that read device facts from Build and the app version from the PackageManager.
 * Also holds a process-wide flag that lets table setup run only once.
 */
package com.netease.mam.agent.util;

import android.content.Context;
import android.os.Build;

/**
 * Device and app facts sent in the upload headers.
 */
public class ListUtils {
    private static volatile boolean tablesInitialised;

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPlatform() {
        return "Android";
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAppVersion(Context context) {
        // A null context or any failure in the package lookup yields an empty string instead of an
        // exception.
        if (context == null) {
            return "";
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True the first time it is asked in this process, so the tables are prepared once.
     */
    public static synchronized boolean shouldInitTables() {
        if (tablesInitialised) {
            return false;
        }
        // Set under the class lock before returning true, so of several concurrent callers exactly
        // one gets true. The flag is never reset for the life of the process.
        tablesInitialised = true;
        return true;
    }
}
