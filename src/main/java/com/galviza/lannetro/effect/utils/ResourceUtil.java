/*
 * Decides whether the effect resources must be copied. A copy task starts when the ready flag is
 * unset or the stored version code differs from the installed one. Otherwise the listener hears
 * success at once, on the calling thread.
 */
package com.galviza.lannetro.effect.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galviza.lannetro.effect.task.LoadEffectResource;

/**
 * Copies the effect resources out of the assets when they are missing or come from another app
 * version.
 */
public class ResourceUtil {

    private ResourceUtil() {
    }

    public static void checkResource(Context context, LoadEffectResource.LoadEffectTaskListener listener) {
        if (!ResourceHelper.isResourceReady(context)
                || ResourceHelper.getResourceVersionCode(context) != getVersionCode(context)) {
            LoadEffectResource.LoadEffectTask(context, listener);
        } else if (listener != null) {
            listener.onPostExecute(true);
        }
    }

    /**
     * Returns 0 when the package cannot be found.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
