/*
 * Gives one fixed tag to every message and passes each call to android.util.Log at the level its
 * method name shows: verbose, info, warning or error, with an optional Throwable.
 */
package com.galviza.mctranscoder.internal;

import android.util.Log;

/**
 * Tagged logger of the transcoder engine.
 */
public class Logger {
    /**
     * The tag is set once in the constructor and used on every Log call for the life of the
     * object.
     */
    private final String mTag;

    public Logger(String tag) {
        mTag = tag;
    }

    public void v(String message) {
        Log.v(mTag, message);
    }

    public void i(String message) {
        Log.i(mTag, message);
    }

    public void w(String message) {
        Log.w(mTag, message);
    }

    public void w(String message, Throwable error) {
        Log.w(mTag, message, error);
    }

    public void e(String message) {
        Log.e(mTag, message);
    }

    public void e(String message, Throwable error) {
        Log.e(mTag, message, error);
    }
}
