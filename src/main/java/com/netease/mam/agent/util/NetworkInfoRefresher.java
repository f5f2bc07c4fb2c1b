/*
 * Stores the wall-clock time of the latest network change in a volatile static, readable from any
 * thread, and logs the network type at that moment.
 */
package com.netease.mam.agent.util;

/**
 * Keeps the time of the last network change, which the uploads report with their data.
 */
public class NetworkInfoRefresher {
    private static volatile long lastChangeTime;

    public static void onNetworkChanged() {
        lastChangeTime = System.currentTimeMillis();
        // Logs the type cached in NetworkUtils, which this call does not refresh.
        DebugLogger.debug("network changed, type " + NetworkUtils.getNetworkType());
    }

    public static long getLastChangeTime() {
        return lastChangeTime;
    }
}
