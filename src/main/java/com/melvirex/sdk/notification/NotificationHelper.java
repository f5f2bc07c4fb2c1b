/*
 * Singleton that posts group-summary notifications for NotificationGroups. notifyWithLimit posts a
 * summary only when more than one active notification carries the group's tag. showNotification
 * skips a summary that is disabled by the message's type info, or whose group id is already on
 * screen. Both checks read active notifications, which needs API 23, so on older versions
 * notifyWithLimit never posts. The NotificationManager is fetched once and cached.
 */
package com.melvirex.sdk.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.melvirex.sdk.model.NotificationGroup;
import com.melvirex.sdk.model.NotificationModel;
import com.lannetro.status.R;

/**
 * notification 统一管理类
 */
public final class NotificationHelper {

    private volatile NotificationManager notificationManager;

    private static class InstanceHolder {
        private static final NotificationHelper instance = new NotificationHelper();
    }

    public static NotificationHelper getInstance() {
        return InstanceHolder.instance;
    }

    private NotificationHelper() {
    }

    /**
     * Returns early for a null context or the default group. Example: with two active
     * notifications tagged "chat", the count reaches 2, which is above 1, so the summary is
     * posted.
     */
    public void notifyWithLimit(Context context, NotificationModel msg, String channelId, @NonNull NotificationGroup pushNotificationGroup) {
        if (context == null || NotificationGroup.isDefault(pushNotificationGroup)) {
            return;
        }
        
        NotificationManager nm = getNotificationManager(context);
        String tag = pushNotificationGroup.getTag();

        // 同 tag 的通知超过 1 条时才显示分组通知
        if (hasTaggedNotificationsAbove(nm, tag, 1)) {
            showNotification(context, msg, channelId);
        }
    }

    /**
     * 显示分组通知，同 id 的通知已在通知栏时不重复显示
     */
    public synchronized void showNotification(Context context, @NonNull NotificationModel pushMessage, String channelId) {
        if (context == null) {
            return;
        }
        // Messages whose type info disables showing get no summary.
        boolean shown = pushMessage.getTypeInfo().isShowEnabled();
        if (!shown) {
            return;
        }
        NotificationGroup pushNotificationGroup = pushMessage.getNotificationGroup();
        int notificationId = pushNotificationGroup.getId();

        boolean active = isNotificationActive(context, notificationId);
        if (active) {
            return;
        }
        String content = pushNotificationGroup.getGroupName();
        // The group name serves as the group key, and the summary is posted under the group's id
        // without a tag, so a later call finds it by id and does not repeat it.
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_notification_logo)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setGroup(content)
                .setGroupSummary(true)
                .build();

        getNotificationManager(context).notify(notificationId, notification);
    }


    /**
     * Matches on id alone and ignores tags. Below API 23 it reports false, so showNotification
     * posts again.
     */
    public boolean isNotificationActive(Context context, int notificationId) {
        if (Build.VERSION.SDK_INT < 23) {
            return false; //api低于23，无法判断
        }


        NotificationManager notificationManager = getNotificationManager(context);
        StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
        for (StatusBarNotification notification : notifications) {
            if (notification.getId() == notificationId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Filled from the first context that is passed in and reused afterwards; there is no locking,
     * so concurrent first calls may each fetch it.
     */
    private NotificationManager getNotificationManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }


        return notificationManager;
    }


    /**
     * Counts active notifications whose tag equals tag and returns true as soon as the count is
     * above number. tag must be non-null because equals is called on it.
     */
    private boolean hasTaggedNotificationsAbove(NotificationManager manager, String tag, int number) {
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        StatusBarNotification[] notifications = manager.getActiveNotifications();

        int count = 0;
        for (StatusBarNotification notification : notifications) {
            if (tag.equals(notification.getTag())) {
                count++;
            }
            if (count > number) {
                return true;
            }
        }
        return false;
    }
}
