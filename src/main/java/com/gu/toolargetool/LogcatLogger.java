package com.gu.toolargetool;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

/**
 * Default logger which logs messages & exceptions to logcat via the {@link Log} class
 */
public final class LogcatLogger implements TooLargeLogger {
    private final int priority;
    private final String tag;


    public LogcatLogger(int priority, String tag) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        this.priority = priority;
        this.tag = tag;
    }


    @Override
    public void logMessage(String msg) {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        Log.println(priority, this.tag, msg);
    }

    @Override
    public void logException(Exception e) {
        Intrinsics.checkParameterIsNotNull(e, "e");
        String message = e.getMessage();

        // Exceptions always go out at warning level, whatever priority was set.
        Log.w(this.tag, message, e);
    }

    public LogcatLogger() {
        this(Log.DEBUG, "TooLargeTool");
    }


    // Bit 1 of defaultsMask selects the default priority, bit 2 the default tag
    public LogcatLogger(int priority, String tag, int defaultsMask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // For example, mask 3 ignores both arguments and gives priority 3 with tag TooLargeTool.
        this((defaultsMask & 1) != 0 ? Log.DEBUG : priority, (defaultsMask & 2) != 0 ? "TooLargeTool" : tag);
    }
}
