/*
 * Handles three notification broadcast actions and ignores any other action after logging it. A
 * dismissal goes to NotificationUtil. A refresh tap runs a permanent-notification sync and, when
 * the sync reports success, reports an event for the PermanentNotification carried in the intent.
 * A start tap opens LaunchActivity with the broadcast's extras and then syncs again.
 */
package com.talriza.chat.ui.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.ui.activity.LaunchActivity;
import com.talriza.chat.ui.activity.home.bean.PermanentNotification;

/**
 * 接受推送消息刷新/打开 广播
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("NotificationReceiver", action);
        if ("com.talriza.chat.notify.dismissed".equals(action)) {
            NotificationUtil.handleNotificationDismissed(context, intent);
        } else if ("com.talriza.chat.notify.permanent.refresh".equals(action)) {
            // The callback gets the sync's success flag, and refreshPermanentData does nothing
            // when it is false.
            SyncManager.getInstance().syncPermanentNotificationWithCallback(true, aBoolean -> refreshPermanentData(intent, aBoolean));
        } else if ("com.talriza.chat.notify.permanent.start".equals(action)) {
            Intent openApp = new Intent(context, LaunchActivity.class);
            openApp.putExtras(intent);
            openApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
            openApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openApp.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(openApp);
            SyncManager.getInstance().syncPermanentNotification(true);
        }
    }

    private static void refreshPermanentData(final Intent intent, Boolean aBoolean) throws Exception {
        if (aBoolean) {
            // Reads the object that PermanentNotifier stored under "permanent_data"; an intent
            // without it returns here without reporting.
            PermanentNotification permanentNotification = (PermanentNotification) intent.getSerializableExtra("permanent_data");
            if (permanentNotification == null) return;
            Log.d("NotificationReceiver", "refresh permanent data " + permanentNotification.id);
            EventReporter.reportPermanentNotification(100126, permanentNotification, null);
        }
    }
}
