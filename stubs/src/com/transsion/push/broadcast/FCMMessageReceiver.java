// Stand-in for the Transsion push SDK (com.transsion.push.broadcast.FCMMessageReceiver); only the members the app uses.
package com.transsion.push.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Takes an FCM data message (string extras) and hands it to the app's IPushBroadcastReceiver as
 * ACTION_MESSAGE: the extras as a JSON object, the id from the "message_id" extra (0 if absent).
 */
public class FCMMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (context == null || extras == null) {
            return;
        }
        JSONObject content = new JSONObject();
        long messageId = 0L;
        try {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    content.put(key, value);
                }
            }
            String id = extras.getString(IPushBroadcastReceiver.EXTRA_MESSAGE_ID);
            if (id != null) {
                messageId = Long.parseLong(id);
            }
        } catch (Exception ignored) {
        }
        Intent message = new Intent(IPushBroadcastReceiver.ACTION_MESSAGE);
        message.setPackage(context.getPackageName());
        message.putExtra(IPushBroadcastReceiver.EXTRA_MESSAGE_ID, messageId);
        message.putExtra(IPushBroadcastReceiver.EXTRA_CONTENT, content.toString());
        context.sendBroadcast(message);
    }
}
