/*
 * Ties an activity to an internal exit broadcast. handleActivityExit either sends the broadcast or
 * registers a receiver that finishes the activity when the broadcast arrives, as chosen by the
 * ActivityPolicy flags. Each helper holds one receiver, which unregisterExitReceiver removes and
 * clears.
 */
package com.talriza.chat.base.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.talriza.chat.base.config.MonkeyUtils;
import com.talriza.chat.base.policy.ActivityPolicy;

public class AppExitHelper {

    private BroadcastReceiver exitReceiver = null;

    public void handleActivityExit(Activity activity) {
        if (activity == null) return;
        if (activity instanceof ActivityPolicy) {
            ActivityPolicy policy = (ActivityPolicy) activity;
            // An activity that broadcasts returns here and is never registered as a listener
            // itself.
            if (policy.shouldBroadcastExit()) {
                sendExitBroadcast(activity);
                return;
            }
            if (policy.shouldSkipExitReceiver()) return;
        }
        registerExitReceiver(activity);
    }

    public void unregisterExitReceiver(Activity activity) {
        if (activity == null) return;
        if (exitReceiver != null) {
            activity.unregisterReceiver(exitReceiver);
            exitReceiver = null;
        }
    }

    private void sendExitBroadcast(Activity activity) {
        Intent intent = new Intent("lannetro_inner_action");
        // Setting the package limits delivery to that package, and the receiver checks for the
        // same value.
        intent.setPackage("com.talriza.chat.base");
        activity.sendBroadcast(intent);
    }

    private void registerExitReceiver(Activity activity) {
        IntentFilter filter = new IntentFilter("lannetro_inner_action");
        // The receiver is created once and keeps the activity from its first registration, even if
        // later calls pass another activity.
        if (exitReceiver == null) {
            createExitReceiver(activity);
        }
        activity.registerReceiver(exitReceiver, filter);
    }

    private void createExitReceiver(Activity activity) {
        exitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals("com.talriza.chat.base", intent.getPackage())
                        && "lannetro_inner_action".equals(intent.getAction())
                        && MonkeyUtils.isMonkey() && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        };
    }

}
