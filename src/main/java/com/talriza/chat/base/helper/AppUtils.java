/*
 * Static, non-instantiable holder for app-level checks. The one check returns false on a null
 * context before it asks PermissionUtils about storage access.
 */
package com.talriza.chat.base.helper;

import android.content.Context;

import com.talriza.chat.base.core.PermissionUtils;

/**
 * App-level checks.
 */
public class AppUtils {

    private AppUtils() {
    }

    /** The status-folder observer may run only with storage access. */
    public static boolean isEnableRegisterStatusObserver(Context context) {
        return context != null && PermissionUtils.hasStoragePermissions(context);
    }
}
