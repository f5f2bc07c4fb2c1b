// Stand-in for the Transsion push SDK (com.transsion.push.broadcast.IPushBroadcastReceiver); only the members the app uses.
package com.transsion.push.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's push receiver: the SDK broadcasts ACTION_MESSAGE (message id and JSON content) and
 * ACTION_INIT_SUCCESS (device token and push id) to the app's own package.
 */
public abstract class IPushBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.transsion.push.ACTION_MESSAGE";
    public static final String ACTION_INIT_SUCCESS = "com.transsion.push.ACTION_INIT_SUCCESS";
    public static final String EXTRA_MESSAGE_ID = "message_id";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_PUSH_ID = "push_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessageReceive(context, intent.getLongExtra(EXTRA_MESSAGE_ID, 0L), intent.getStringExtra(EXTRA_CONTENT));
        } else if (ACTION_INIT_SUCCESS.equals(intent.getAction())) {
            onSdkInitSuccess(context, intent.getStringExtra(EXTRA_TOKEN), intent.getStringExtra(EXTRA_PUSH_ID));
        }
    }

    public abstract void onSdkInitSuccess(Context context, String deviceToken, String pushId);

    public abstract void onMessageReceive(Context context, long messageId, String content);
}
