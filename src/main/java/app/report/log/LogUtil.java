/*
 * Wraps android.util.Log behind a Logger with a fixed tag and shares one instance for the report
 * code.
 */
package app.report.log;

import android.util.Log;

/**
 * Logger of the Athena report and config tasks (logcat tag "Athena").
 */
public class LogUtil {
    public static final Logger LOGGER = new Logger("Athena");

    public static class Logger {
        private final String tag;

        Logger(String tag) {
            this.tag = tag;
        }

        public void debug(String msg) {
            // String.valueOf turns a null message into "null", so Log never receives null.
            Log.d(tag, String.valueOf(msg));
        }

        public void info(String msg) {
            Log.i(tag, String.valueOf(msg));
        }

        public void error(String msg) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
