/*
 * Finds the launcher activity of this package and broadcasts a badge update naming that component.
 * Any exception inside is swallowed, so none reaches the caller.
 */
package com.talriza.chat.base.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the number on the launcher icon through the launcher badge broadcast.
 */
public class BadgeManager {

    private BadgeManager() {
    }

    public static void setBadgeCount(Context context, int count) {
        try {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            ComponentName component = launch != null ? launch.getComponent() : null;
            // Without a launchable component there is no icon to badge, so nothing is sent.
            if (component == null) {
                return;
            }
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            // Negative counts are clamped, e.g. -3 sends 0.
            intent.putExtra("badge_count", Math.max(count, 0));
            intent.putExtra("badge_count_package_name", component.getPackageName());
            intent.putExtra("badge_count_class_name", component.getClassName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            // Launchers without badge support ignore it.
        }
    }
}
