/*
 * Runs deferred start-up work in a fixed order: clock sync, app indexing, then the keep-alive
 * service; a null Application makes the call a no-op.
 */
package com.talriza.chat;

import android.app.Application;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.talriza.chat.service.TimeSyncService;
import com.talriza.chat.service.appindex.AppIndexingService;
import com.talriza.chat.service.keepalive.DaemonPersistService;

/**
 * Start-up work that waits until home is shown (IMainCommonService.release): the clock offset,
 * the app index, and the keep-alive service.
 */
public final class StartupTasks {

    private StartupTasks() {
    }

    public static void startDelayedTasks(Application app) {
        if (app == null) {
            return;
        }
        new TimeSyncService().syncTime();
        AppIndexingService.startIndexing(app);
        // On API 26 and later this is a foreground start, so the service must call startForeground
        // soon after starting or the system stops the app.
        ContextCompat.startForegroundService(app, new Intent(app, DaemonPersistService.class));
    }
}
