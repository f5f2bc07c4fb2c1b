/*
 * Puts a service in the foreground with PermanentNotifyManager's default notification under its
 * fixed id, or removes it: stopForeground for services, a plain cancel by id for other contexts.
 */
package com.drarivio.sdk.core;

import android.app.Service;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Foreground notification of the daemon services (the permanent notification, id 98).
 */
public class DaemonNotificationUtils {
    private static final String TAG = "KA-DaemonNotification";

    /**
     * Returns true when the context is a service that now runs in the foreground; other contexts
     * (or null) cannot hold a foreground notification and get false.
     */
    public static boolean startForegroundNotification(Context context) {
        // Checked before anything is built, so non-services never create a notification.
        if (!(context instanceof Service)) {
            return false;
        }
        Service service = (Service) context;
        try {
            service.startForeground(PermanentNotifyManager.NOTIFICATION_ID,
                    PermanentNotifyManager.getInstance().buildDefaultNotification(service));
            return true;
        } catch (Throwable throwable) {
            AliveLog.logException(TAG, "startForegroundNotification", throwable);
            return false;
        }
    }

    public static void cancelForegroundNotification(Context context) {
        if (context == null) {
            return;
        }
        // stopForeground(true) also removes the notification; other contexts cancel by the shared
        // id, which affects only a notification posted under that id.
        if (context instanceof Service) {
            ((Service) context).stopForeground(true);
        } else {
            NotificationManagerCompat.from(context).cancel(PermanentNotifyManager.NOTIFICATION_ID);
        }
    }
}
