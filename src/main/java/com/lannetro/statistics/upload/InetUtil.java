package com.lannetro.statistics.upload;

import android.content.Context;

import com.talriza.chat.base.util.NetworkUtils;

/**
 * Names the current network for the logs: "none", "wifi", "2g", "3g", "4g", "5g" or "mobile".
 */
public final class InetUtil {
    private InetUtil() {
    }

    public static String getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }
}
