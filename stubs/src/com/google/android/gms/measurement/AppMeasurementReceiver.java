// Stand-in for Google Play services measurement (com.google.android.gms.measurement.AppMeasurementReceiver): receives the referrer broadcast and records nothing.
package com.google.android.gms.measurement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppMeasurementReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
