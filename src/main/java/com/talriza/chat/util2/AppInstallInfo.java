/*
 * Caches the app's own first-install and last-update times, read from the package manager, in
 * static fields.
 */
package com.talriza.chat.util2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 第一次安装时间
 */

public class AppInstallInfo {

    /**
     * Stays 0 until loaded, then holds epoch milliseconds, or -1 after a failed lookup.
     */
    public static long firstInstallTime = 0;

    public static long lastUpdateTime = 0;


    /**
     * 记录应用第一次安装以及升级的时间
     */
    public static void loadInstallTimes(Context context) {
        // Any failure sets both fields to -1, which callers can tell apart from the initial 0.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            firstInstallTime = packageInfo.firstInstallTime;
            lastUpdateTime = packageInfo.lastUpdateTime;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            firstInstallTime = -1;
            lastUpdateTime = -1;
        } catch (Exception e) {
            firstInstallTime = -1;
            lastUpdateTime = -1;
        }

    }


}
