/*
 * Static wrappers over android.util.Log that put "push-" in front of each tag and return early
 * while enabled is false; for example, debug("Main", "x") logs under the tag push-Main. error also
 * passes the Throwable, so Log prints its stack trace.
 */
package com.melvirex.sdk.log;

import android.util.Log;

/**
 * Push包的log写在此类中
 */

public class PushLogger {
    private static boolean enabled = false;
    private static String tagPrefix = "push-";

    public static void info(String tag, String msg) {
        if (!enabled) {
            return;
        }

        Log.i(tagPrefix + tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (!enabled) {
            return;
        }

        Log.d(tagPrefix + tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        if (!enabled) {
            return;
        }

        Log.e(tagPrefix + tag, msg, e);
    }
}
