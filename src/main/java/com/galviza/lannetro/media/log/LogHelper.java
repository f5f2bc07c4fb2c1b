/*
 * Offers static logging entry points by level and tag, but every method body is empty, so any
 * message passed to them is discarded and nothing is printed.
 */
package com.galviza.lannetro.media.log;

public final class LogHelper {

    public static void d(String tag, String msg) {
        // no-op
    }

    public static void e(String tag, String msg) {
        // no-op
    }

    public static void e(String tag, String msg, Throwable tr) {
        // no-op
    }

    public static void i(String tag, String msg) {
        // no-op
    }

    public static void s(String msg) {
        // no-op
    }

    public static void v(String tag, String msg) {
        // no-op
    }

    public static void w(String tag, String msg) {
        // no-op
    }
}
