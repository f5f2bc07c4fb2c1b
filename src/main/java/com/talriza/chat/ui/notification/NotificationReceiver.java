/*
 * Receives a notification's delete broadcast and marks the matching stored message with status 4
 * through NotificationMessageHelper. The show mode is carried along for the statistic that this
 * status triggers.
 */
package com.talriza.chat.ui.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public final class NotificationReceiver extends BroadcastReceiver {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CharSequence deleteAction = "com.talriza.chat.NOTIFICATION_DELETE";
        String showMode = null;
        // Any other action, or a null intent, is ignored.
        if (TextUtils.equals(deleteAction, intent != null ? intent.getAction() : null)) {
            CharSequence packageName = context != null ? context.getPackageName() : null;
            CharSequence targetPackage = intent != null ? intent.getPackage() : null;
            // Goes on only when the intent names this app's package; an intent with no package set
            // fails the check.
            if (TextUtils.equals(packageName, targetPackage)) {
                String messageId = intent != null ? intent.getStringExtra("MESSAGE_ID") : null;
                String messageType = intent != null ? intent.getStringExtra("MESSAGE_TYPE") : null;
                if (intent != null) {
                    showMode = intent.getStringExtra("MESSAGE_SHOW_MODE");
                }
                // Both the message id and the message type must be non-empty, while the show mode
                // may be null.
                if (!TextUtils.isEmpty(messageId) && !TextUtils.isEmpty(messageType)) {
                    updateMessageShown(messageId, messageType, showMode);
                }
            }
        }
    }

    private final void updateMessageShown(String messageId, String messageType, String showMode) {
        // Passes no notify id and autoHide false, and these overwrite whatever the stored message
        // held.
        NotificationMessageHelper.INSTANCE.updateMessageStatus(NotificationMessageHelper.INSTANCE.passThrough(messageId, messageType), 4, null, false, showMode);
    }
}
