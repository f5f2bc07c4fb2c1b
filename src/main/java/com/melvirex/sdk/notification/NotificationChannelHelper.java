/*
 * Singleton that creates a high-importance notification channel with bypass of Do Not Disturb, a
 * secret lock-screen visibility, and no vibration or sound. Channels exist only from Android O, so
 * on older versions createChannel does nothing.
 */
package com.melvirex.sdk.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

public final class NotificationChannelHelper {

    private NotificationChannelHelper() {
    }

    private static class InstanceHolder {
        private static final NotificationChannelHelper instance = new NotificationChannelHelper();
    }

    public static NotificationChannelHelper getInstance() {
        return InstanceHolder.instance;
    }

    public void createChannel(Context context, String id, CharSequence name) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // Once a channel exists, Android keeps most of its settings, so calling again with the
        // same id does not apply changed values such as importance, sound or vibration.
        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        channel.setBypassDnd(true); //默认绕过免打扰模式去发送通知
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET); // 安全锁屏上不显示通知内容

        channel.enableVibration(false);
        // The vibration pattern is set to a single zero as well as turning vibration off.
        channel.setVibrationPattern(new long[]{0});//不开启震动
        channel.setSound(null, null);
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.createNotificationChannel(channel);
    }
}
