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
        // Only delete broadcasts addressed explicitly to this package are handled; a broadcast
        // with another or no package is ignored.
        CharSequence charSequence = "com.talriza.chat.NOTIFICATION_DELETE";
        String str = null;
        if (TextUtils.equals(charSequence, intent != null ? intent.getAction() : null)) {
            CharSequence charSequence2 = context != null ? context.getPackageName() : null;
            CharSequence charSequence3 = intent != null ? intent.getPackage() : null;
            if (TextUtils.equals(charSequence2, charSequence3)) {
                String stringExtra = intent != null ? intent.getStringExtra("MESSAGE_ID") : null;
                String stringExtra2 = intent != null ? intent.getStringExtra("MESSAGE_TYPE") : null;
                if (intent != null) {
                    str = intent.getStringExtra("MESSAGE_SHOW_MODE");
                }
                // Both message id and type must be non-empty; show mode may be null and is passed
                // on as is.
                if (!TextUtils.isEmpty(stringExtra) && !TextUtils.isEmpty(stringExtra2)) {
                    updateMessageShown(stringExtra, stringExtra2, str);
                }
            }
        }
    }

    private final void updateMessageShown(String str, String str2, String str3) {
        // Status 4 marks the message as dismissed, which makes UpdateMessageTask report its
        // statistic.
        NotificationMessageHelper.INSTANCE.updateMessageStatus(NotificationMessageHelper.INSTANCE.passThrough(str, str2), 4, null, false, str3);
    }
}
