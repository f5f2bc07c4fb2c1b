/*
 * Answers connectivity questions from the active network reported by ConnectivityManager; every
 * query treats a missing context or service, or a failure, as no network. It also keeps static
 * values that pages push in through notifyConnectivity and onVisibilityChanged, and
 * getLastConnectivity reads the connectivity value back; none of the queries consult them. A
 * settings launcher and a compact count formatter round it out.
 */
package com.talriza.chat.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Connectivity queries on ConnectivityManager, and the last connectivity state that the base
 * pages report.
 */
public final class NetworkUtils {

    public static final String TYPE_NONE = "none";
    public static final String TYPE_WIFI = "wifi";

    /** The last state reported by a base page's connectivity watch; null before any report. */
    private static volatile Boolean lastConnectivity;
    private static volatile boolean pageVisible;

    private NetworkUtils() {
    }

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // The application context keeps the service lookup from holding the caller's activity.
            // A SecurityException, e.g. when the network-state permission is absent, ends up as
            // null.
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        // True for a Wi-Fi connection only; cellular and other transports give false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "none", "wifi", "2g", "3g", "4g", "5g" or "mobile".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        // Any transport that is neither Wi-Fi nor mobile, for example ethernet, is also reported
        // as "mobile".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Cellular subtypes are grouped by generation, e.g. NETWORK_TYPE_HSPAP gives "3g".
        // Unlisted or unknown subtypes fall to "mobile".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }

    public static String getNetType(Context context) {
        return getNetworkType(context);
    }

    public static String getNetworkTypeName(Context context) {
        return getNetworkType(context);
    }

    /** Codes below zero are the client's own request failures (-99 no network, -100, -101). */
    public static boolean isNetworkError(int code) {
        // Only negative codes count: 0 or 500 give false.
        return code < 0;
    }

    public static void openNetworkSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // If the wireless settings screen cannot be started, the general settings screen is
            // tried instead.
            context.startActivity(intent);
        } catch (Exception e) {
            Intent settings = new Intent(Settings.ACTION_SETTINGS);
            settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(settings);
        }
    }

    public static void notifyConnectivity(boolean connected) {
        // Autoboxed into the volatile field, which lets getLastConnectivity tell "never reported"
        // (null) from false.
        lastConnectivity = connected;
    }

    public static void updateConnectivity(boolean connected) {
        notifyConnectivity(connected);
    }

    public static void onVisibilityChanged(boolean visible) {
        pageVisible = visible;
    }

    /** The last state a base page reported, or null before any report. */
    public static Boolean getLastConnectivity() {
        return lastConnectivity;
    }

    /**
     * Short count text: 999, 1.2K, 3.4M; "-" for an unknown (negative) count.
     */
    public static String formatCount(long count) {
        if (count < 0) {
            return "-";
        }
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            // Example: 1250 gives 1.25, which trim floors to 1.2, so "1.2K"; 1999 gives "1.9K" and
            // never rounds up to 2K.
            return trim(count / 1000.0) + "K";
        }
        // 999999 stays "999.9K"; from 1000000 the unit switches to M, e.g. 2500000 gives "2.5M".
        return trim(count / 1000000.0) + "M";
    }

    private static String trim(double v) {
        // Flooring to one decimal before formatting stops %.1f from rounding up, and Locale.US
        // keeps a dot as the separator in every device locale.
        String s = String.format(java.util.Locale.US, "%.1f", Math.floor(v * 10) / 10);
        // A trailing ".0" is cut, so 1000 shows as "1K" rather than "1.0K".
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }
}
