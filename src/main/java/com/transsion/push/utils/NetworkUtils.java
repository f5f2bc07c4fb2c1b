/*
 * Turns the numeric network type from NetworkTypeUtils into a label (empty, "2G", "3G", "4G" or
 * "wifi"), then builds a Wi-Fi check and a coarse three-way name on top of that label.
 */
package com.transsion.push.utils;

import com.transsion.core.net.NetworkTypeUtils;

public final class NetworkUtils {

    public static String getNetworkType() {
        int type = NetworkTypeUtils.getType();
        String netWorkType = "";
        switch (type) {
            case -1:
            case 0:
                netWorkType =  "";
                break;
            case 1:
                netWorkType =  "2G";
                break;
            case 2:
                netWorkType =  "3G";
                break;
            case 3:
                netWorkType =  "4G";
                break;
            case -101:
                netWorkType =  "wifi";
                break;
            // Any code not listed, like -1 and 0, leaves the label empty, which getNetworkName
            // reports as no_network.
            default:
                break;
        }
        return netWorkType;
    }

    public static boolean isWifi() {
        return "wifi".equals(getNetworkType());
    }

    public static String getNetworkName() {
        String networkType = getNetworkType();
        String name = "no_network";
        if ("wifi".equals(networkType)) {
            name = "wifi";
        } else if ("".equals(networkType)) {
            name = "no_network";
        } else {
            name = "mobile";
        }
        return name;
    }
}
