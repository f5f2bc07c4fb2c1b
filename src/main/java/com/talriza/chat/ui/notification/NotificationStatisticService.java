/*
 * Reports an impression event for the message id carried in each incoming intent, skipping intents
 * that are null or have no id. As an IntentService it handles intents one at a time on a worker
 * thread.
 */
package com.talriza.chat.ui.notification;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.exoplayer2.util.Log;
import com.talriza.chat.data.EventReporter;

/**
 * Description: 通知曝光采集
 */
public class NotificationStatisticService extends IntentService {

    public NotificationStatisticService() {
        super("NotificationStatisticService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        String messageId = intent.getStringExtra("message_id");
        Log.d("NotificationStatisticService", "onHandleIntent messageId=" + messageId);
        if (TextUtils.isEmpty(messageId)) {
            return;
        }
        EventReporter.reportImpressionNotification(messageId, "2");
    }
}
