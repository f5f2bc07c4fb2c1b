/*
 * Shared logger instance that writes info, warning and error lines under one fixed logcat tag.
 */
package com.transsion.push.utils;

import android.util.Log;

/**
 * Logger of the push SDK (logcat tag "TPush").
 */
public final class PushLogUtils {
    public static final Logger LOG = new Logger("TPush");

    public static final class Logger {
        private final String tag;

        Logger(String tag) {
            this.tag = tag;
        }

        public void i(String msg) {
            // String.valueOf turns a null message into the text "null" rather than passing null to
            // Log.
            Log.i(tag, String.valueOf(msg));
        }

        public void w(String msg) {
            Log.w(tag, String.valueOf(msg));
        }

        public void e(String msg) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
