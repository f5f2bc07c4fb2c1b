/*
 * Starts LongRunningService through its own helper and, when asked, also starts DaemonService
 * directly with startService.
 */
package com.drarivio.sdk.core;

import android.content.Context;
import android.content.Intent;

import com.drarivio.sdk.core.service.DaemonService;
import com.drarivio.sdk.core.service.LongRunningService;

/**
 * Starts the LongRunningService / DaemonService pair that rebind each other across processes.
 */
public class DaemonManager {
    private static final String TAG = "KA-DaemonManager";

    /**
     * @param withDaemon also start DaemonService directly instead of waiting for LongRunningService to bind it
     * @param from       caller name, logged
     */
    public static void startDaemonService(Context context, boolean withDaemon, String from) {
        if (context == null) {
            return;
        }
        LongRunningService.startLongRunning(context, from);
        if (withDaemon) {
            // startService can throw when the app may not start services, for example in the
            // background on newer Android, so the failure is only logged.
            try {
                context.startService(new Intent(context, DaemonService.class));
            } catch (Throwable throwable) {
                AliveLog.logException(TAG, "start DaemonService from " + from, throwable);
            }
        }
    }
}
