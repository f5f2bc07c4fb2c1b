/*
 * Thin wrappers that send each message to Logcat under the shared "bef_effect_ai" tag at verbose,
 * info, debug or error level.
 */
package com.galviza.lannetro.effect.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "bef_effect_ai";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

}
