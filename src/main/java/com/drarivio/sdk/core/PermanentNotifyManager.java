/*
 * Singleton that chooses between two PermanentNotifier layouts, both posted under id 98. The
 * default one picks a layout by the stored style count and is used by startForegroundWithExit and
 * DaemonNotificationUtils.
 */
package com.drarivio.sdk.core;

import android.app.Notification;
import android.app.Service;
import android.content.Context;

import com.lannetro.downloadstatus.simple.bean.notification.AppBadgeList;
import com.melvirex.sdk.model.PushSharePreferences;
import com.talriza.chat.ui.notification.PermanentNotifier;

/**
 * Builds the permanent (foreground) status notification, id 98, through the app's PermanentNotifier.
 */
public class PermanentNotifyManager {
    /**
     * Shared by every builder and by the cancel path, so posting one layout replaces the other
     * instead of stacking.
     */
    public static final int NOTIFICATION_ID = 98;
    private static final String TAG = "KA-PermanentNotify";
    private static final PermanentNotifyManager INSTANCE = new PermanentNotifyManager();

    private PermanentNotifyManager() {
    }

    public static PermanentNotifyManager getInstance() {
        return INSTANCE;
    }

    public Notification buildBadgeNotification(Context context, AppBadgeList badgeList, boolean hasTicker) {
        // A new notifier is made for each call; nothing is cached between builds.
        return new PermanentNotifier(context, NOTIFICATION_ID).buildBadgeNotification(badgeList, hasTicker);
    }

    public Notification buildStyledNotification(Context context, int mvCount, int scannedFileCount, boolean hasTicker) {
        return new PermanentNotifier(context, NOTIFICATION_ID).buildPmiNotification(mvCount, scannedFileCount, hasTicker);
    }

    /**
     * The notification of the style last shown (badges unless style 2 was shown).
     */
    public Notification buildDefaultNotification(Context context) {
        // -1 is the fallback when no style is stored, and it leads to the badge layout.
        int style = PushSharePreferences.getInstance().getStyleCount(-1);
        if (style == 2) {
            // Zero counts and no ticker give the bare style-2 notification.
            return buildStyledNotification(context, 0, 0, false);
        }
        return buildBadgeNotification(context, AppBadgeList.EMPTY_RANDOM, false);
    }

    /**
     * Puts the service in the foreground with the permanent notification; a service that cannot
     * go to the foreground stops itself.
     */
    public void startForegroundWithExit(Service service) {
        try {
            service.startForeground(NOTIFICATION_ID, buildDefaultNotification(service));
        } catch (Throwable throwable) {
            AliveLog.logException(TAG, "startForeground", throwable);
            // Without foreground status the service ends itself instead of running on.
            service.stopSelf();
        }
    }
}
