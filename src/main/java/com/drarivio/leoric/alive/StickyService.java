/*
 * Returns START_STICKY for every start, so after the process is killed Android recreates the
 * service and calls onStartCommand with a null intent.
 */
package com.drarivio.leoric.alive;

import android.app.Service;
import android.content.Intent;

/**
 * Base of the keep-alive services: the system restarts them after they are killed.
 */
public abstract class StickyService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
