/*
 * Listens for connectivity broadcasts and, on each one, refreshes network-dependent state on a
 * single background thread. The network state comes first, then network diagnosis, network info
 * and the cached client IP. start must be called with a context before broadcasts can arrive, and
 * stop unregisters the receiver.
 */
package com.netease.mam.agent.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.netease.mam.agent.netdiagno.NetDiagnosisTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkMonitor {
    private Context context;
    private ConnectionChangeReceiver connectionReceiver;
    /**
     * Set when registerReceiver throws; the receiver is then dropped, so stop skips unregistering.
     */
    private boolean registerFailed = false;

    /**
     * One thread runs the refreshes in order, so back-to-back broadcasts queue up instead of
     * overlapping, and onReceive only has to submit.
     */
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Network state is refreshed before the other steps, which follow on the same thread;
            // ClientIpCache.refreshClientIp checks NetworkUtils.getNetworkType before fetching.
            NetworkUtils.refreshNetworkState(context);
            NetDiagnosisTask.onNetworkChanged();
            NetworkInfoRefresher.onNetworkChanged();
            ClientIpCache.refreshClientIp();
        }
    };

    public void start(Context context) {
        this.context = context;
        connectionReceiver = new ConnectionChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            context.registerReceiver(connectionReceiver, filter);
        } catch (Exception e) {
            registerFailed = true;
            connectionReceiver = null;
            DebugLogger.warn(e.getMessage());
        }
    }

    public void stop() {
        // There is nothing to unregister when start was never called or registration failed.
        if (context != null && connectionReceiver != null) {
            context.unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }
        context = null;
    }

    boolean isRegisterFailed() {
        return registerFailed;
    }

    public class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                singleThreadExecutor.submit(mRunnable);
            }
        }
    }
}
