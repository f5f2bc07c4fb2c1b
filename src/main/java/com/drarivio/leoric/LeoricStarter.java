/*
 * Checks LeoricEnv, then in order starts the daemon job and the permanent service, refreshes the
 * permanent notification, and registers screen receiver id 5. Because the refresh is wrapped, the
 * registration still runs when it fails.
 */
package com.drarivio.leoric;

import android.content.Context;

import com.drarivio.sdk.core.AliveLog;
import com.drarivio.sdk.core.ScreenReceiverManager;
import com.drarivio.sdk.core.service.KLPermanentIntentService;
import com.melvirex.sdk.notification.DoudiNotificationHelper;
import com.talriza.chat.base.app.BaseApplication;
import com.talriza.chat.data.SyncManager;

/**
 * Starts keep-alive once the common config is in: the ping job, the permanent notification service
 * (and its badge or MV-count content) and the screen-on check of the local status push.
 */
public class LeoricStarter {
    private static final String TAG = "KA-LeoricStarter";

    public static void start() {
        final Context context = BaseApplication.getInstance();
        if (context == null) {
            return;
        }
        if (!LeoricEnv.isEnabled(context)) {
            AliveLog.debug(TAG, "keep alive disabled");
            return;
        }
        AliveLog.debug(TAG, "start");
        DaemonManager.getInstance().start(context);
        KLPermanentIntentService.startPermanentService(context);
        try {
            // Guarded so a failure here does not skip the screen receiver registration.
            SyncManager.getInstance().getPushModel().refreshPermanentNotify();
        } catch (Throwable throwable) {
            AliveLog.logException(TAG, "refreshPermanentNotify", throwable);
        }
        // Id 5 makes repeated start calls register only once, because ScreenReceiverManager
        // ignores an id already in use.
        ScreenReceiverManager.getInstance().registerScreenReceiver(context, 5, new Runnable() {
            @Override
            public void run() {
                DoudiNotificationHelper.showDoudiNotification(context);
            }
        });
    }
}
