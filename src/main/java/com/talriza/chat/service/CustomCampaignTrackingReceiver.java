/*
 * Handles campaign referral broadcasts. It first forwards the intent to the Google measurement
 * receiver, then logs the referrer extra. It stores that extra in user preferences the first time
 * a non-empty one arrives.
 */
package com.talriza.chat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.measurement.AppMeasurementReceiver;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.util2.UserPreferences;

/**
 * The BroadcastReceiver that listens for Custom campaigns
 */
public class CustomCampaignTrackingReceiver extends BroadcastReceiver {

    /**
     * @see BroadcastReceiver#onReceive(android.content.Context,
     *      Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        AppMeasurementReceiver measurementReceiver = new AppMeasurementReceiver();
        measurementReceiver.onReceive(context, intent);
        String referrer = intent.getStringExtra("referrer");
        LannetroLog.logDebugWithPrefix("ReferralReceiver", " " + referrer);
        // A referrer that is already saved is never overwritten, and an empty or missing extra is
        // ignored.
        if (!TextUtils.isEmpty(referrer) && TextUtils.isEmpty(UserPreferences.getInstance().getReferrer())) {
            UserPreferences.getInstance().setReferrer(referrer);
        }
    }
}
