/*
 * Singleton keyed by int id that registers at most one receiver per id on the application context
 * and remembers it for unregistering. Both methods synchronize on the instance, so the map and the
 * registrations stay in step.
 */
package com.drarivio.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseArray;

/**
 * Screen-on receivers registered under a numeric id; each runs its task when the user turns the
 * screen on or unlocks, until it is unregistered under the same id.
 */
public class ScreenReceiverManager {
    private static final String TAG = "KA-ScreenReceiver";
    private static final ScreenReceiverManager INSTANCE = new ScreenReceiverManager();
    /**
     * Holds only receivers whose registration succeeded.
     */
    private final SparseArray<BroadcastReceiver> receivers = new SparseArray<>();

    private ScreenReceiverManager() {
    }

    public static ScreenReceiverManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerScreenReceiver(Context context, int id, final Runnable task) {
        // An id already in use is ignored, so a second task under the same id is dropped rather
        // than replacing the first.
        if (context == null || task == null || receivers.get(id) != null) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // The task runs on the main thread; its exceptions are logged so they cannot
                    // escape onReceive.
                    task.run();
                } catch (Throwable throwable) {
                    AliveLog.logException(TAG, "onReceive", throwable);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // SCREEN_ON fires when the screen turns on and USER_PRESENT after unlock, so one wake-up
        // can run the task twice.
        filter.addAction(Intent.ACTION_USER_PRESENT);
        try {
            // Screen-on is delivered only to receivers registered at runtime; the application
            // context ties this one to the app, not to the caller.
            context.getApplicationContext().registerReceiver(receiver, filter);
            receivers.put(id, receiver);
        } catch (Throwable throwable) {
            AliveLog.logException(TAG, "registerScreenReceiver", throwable);
        }
    }

    public synchronized void unregisterScreenReceiver(Context context, int id) {
        BroadcastReceiver receiver = receivers.get(id);
        if (context == null || receiver == null) {
            return;
        }
        // Removed before unregistering, so a failed unregister still frees the id for a new
        // registration.
        receivers.remove(id);
        try {
            context.getApplicationContext().unregisterReceiver(receiver);
        } catch (Throwable throwable) {
            AliveLog.logException(TAG, "unregisterScreenReceiver", throwable);
        }
    }
}
