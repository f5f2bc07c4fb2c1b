package com.transsion.push.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.core.AppContextHolder;
import com.transsion.core.device.CarrierCode;

import java.util.TimeZone;

public final class DeviceInfo {

    /**
     * Returns the first three digits of the carrier MCC+MNC string as an int, or 0 when the string
     * is missing, shorter than three characters or not numeric.
     */
    public static int getMcc() {
        String mccMnc = CarrierCode.getMccMnc();
        if (TextUtils.isEmpty(mccMnc) || mccMnc.length() < 3) {
            return 0;
        }
        String mcc = mccMnc.substring(0, 3);
        try {
            return Integer.parseInt(mcc);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns everything after the first three characters as the MNC, so "46001" gives 1 and
     * "310260" gives 260. Returns 0 when nothing follows the MCC or the rest is not numeric.
     */
    public static int getMnc() {
        String mccMnc = CarrierCode.getMccMnc();
        if (TextUtils.isEmpty(mccMnc) || mccMnc.length() < 4) {
            return 0;
        }
        String mnc = mccMnc.substring(3);
        try {
            return Integer.parseInt(mnc);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * True for large and extra-large screen size classes, because the masked size values are
     * ordered and compared with >=.
     */
    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Returns "" instead of throwing when the package lookup fails, but may still return null if
     * the package has no versionName.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns "" when no application context is available yet.
     */
    public static String getPackageName2() {
        try {
            return AppContextHolder.getContext().getPackageName();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Uses the raw offset, so daylight saving time is not applied. Example: a raw offset of
     * 19800000 ms gives "GMT+05:30".
     */
    public static String getGmtOffset() {
        try {
            return formatGmtOffset(true, true, TimeZone.getDefault().getRawOffset());
        } catch (Throwable th) {
            PushLogUtils.LOG.e(Log.getStackTraceString(th));
            return "";
        }
    }

    /**
     * Formats a time zone offset string, optionally prefixed with GMT and with ':' between hours and minutes.
     *
     * @param gmt              true to add GMT before offset
     * @param colon            true to separate hours and minutes with ':'
     * @param timeOffsetMillis the offset in milliseconds
     * @return the formatted offset string
     */
    private static String formatGmtOffset(boolean gmt, boolean colon, int timeOffsetMillis) {
        // Integer division truncates toward zero, so any seconds part of an offset is dropped
        // before the sign is taken.
        int offsetMinutes = timeOffsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        StringBuilder builder = new StringBuilder(9);
        if (gmt) {
            builder.append("GMT");
        }
        builder.append(sign);
        // Hours are padded to two digits. Larger values are not cut, so 14 hours gives "14".
        appendPadded(builder, 2, offsetMinutes / 60);
        if (colon) {
            builder.append(':');
        }
        appendPadded(builder, 2, offsetMinutes % 60);
        return builder.toString();
    }

    /**
     * Appends a zero-padded integer to a string builder.
     *
     * @param builder   target builder
     * @param length    length of the string with padding without counting sign
     * @param pos       value to add
     */
    private static void appendPadded(StringBuilder builder, int length, int pos) {
        String intString = Integer.toString(pos);
        // Adds nothing when the number already has at least length digits, so values are never
        // truncated.
        for (int i = 0; i < length - intString.length(); i++) {
            builder.append('0');
        }
        builder.append(intString);
    }
}
