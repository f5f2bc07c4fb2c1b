/*
 * Maps the active network to one of three constants. It falls back to NONE when there is no
 * context, no connectivity service, no connected network, or any exception.
 */
package org.peldelin.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network type of the device: NONE (0), WIFI (1) or MOBILE (2).
 */
public class NetworkUtils {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    public static int getNetworkType(Context context) {
        if (context == null) {
            return NETWORK_NONE;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return NETWORK_NONE;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            }
            // Every connected type that isn't Wi-Fi, ethernet included, is reported as MOBILE.
            return NETWORK_MOBILE;
        } catch (Exception e) {
            return NETWORK_NONE;
        }
    }
}
