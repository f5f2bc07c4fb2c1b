/*
 * Thin static wrappers over android.util.Log; d is an alias of debug, and null messages print as
 * "null".
 */
package com.drarivio.sdk.core;

import android.util.Log;

/**
 * Log front of the keep-alive layer; every line goes to logcat under the caller's tag.
 */
public class AliveLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logException(String tag, String msg, Throwable throwable) {
        // Passes the throwable along so logcat shows its stack trace.
        Log.e(tag, String.valueOf(msg), throwable);
    }
}
