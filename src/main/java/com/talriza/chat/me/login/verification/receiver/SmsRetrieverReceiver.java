/*
 * Receives SMS Retriever broadcasts and hands the outcome to a registered SmsCallback. onReceive
 * ignores every other action and reads the Status extra. On success it passes the message text to
 * onSmsReceived, while a timeout or any other status code becomes an error string for onSmsError.
 * The callback must be set with setCallback before a broadcast arrives, because results received
 * while it is null are only logged.
 */
package com.talriza.chat.me.login.verification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.Status;
import com.talriza.chat.base.log.LannetroLog;

/**
 * 关注短信的广播接收器
 */

public class SmsRetrieverReceiver extends BroadcastReceiver {

    private SmsCallback callback;

    public void setCallback(SmsCallback callback) {
        this.callback = callback;
    }

    /**
     * Prefix for every debug line this receiver logs.
     */
    private String logTag = "MainActivity";

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status smsRetrieverStatus = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");

            // 0: success, 15: timeout
            switch (smsRetrieverStatus.getStatusCode()) {
                case 0:
                    String string = (String) extras.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                    LannetroLog.logDebugWithPrefix(logTag, "string:" + string);
                    if (callback != null) {
                        callback.onSmsReceived(string);
                    }
                    break;
                case 15:
                    LannetroLog.logDebugWithPrefix(logTag, "timeout:" + smsRetrieverStatus.getStatusCode());
                    if (callback != null) {
                        callback.onSmsError("Err timeout:" + smsRetrieverStatus.getStatusCode());
                    }
                    break;
                // Any status other than 0 or 15 arrives here; a status code of 7, for instance,
                // yields the message "Err other:7".
                default:
                    LannetroLog.logDebugWithPrefix(logTag, "other:" + smsRetrieverStatus.getStatusCode());
                    if (callback != null) {
                        callback.onSmsError("Err other:" + smsRetrieverStatus.getStatusCode());
                    }
                    break;
            }
        }
    }

    public interface SmsCallback {
        void onSmsReceived(String msg);

        void onSmsError(String msg);
    }
}
