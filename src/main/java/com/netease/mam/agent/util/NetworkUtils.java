/*
 * Caches the active network type in a volatile static. refreshNetworkState queries
 * ConnectivityManager and stores the result, and getNetworkType returns the last stored value
 * without asking the system again.
 */
package com.netease.mam.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Last known network type: 0 none, 1 wifi, 2 mobile; refreshed by NetworkMonitor.
 */
public class NetworkUtils {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    private static volatile int networkType = TYPE_NONE;

    public static int getNetworkType() {
        return networkType;
    }

    public static void refreshNetworkState(Context context) {
        // Starts at none, so a missing service, no active network, a disconnected network or any
        // exception all store TYPE_NONE.
        int type = TYPE_NONE;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                // Any connected network that is not Wi-Fi, e.g. ethernet, is counted as mobile.
                type = info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
            }
        } catch (Exception e) {
            DebugLogger.warn("refreshNetworkState: " + e.getMessage());
        }
        networkType = type;
    }
}
