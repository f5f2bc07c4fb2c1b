/*
 * Thin wrapper over android.util.Log under one tag. Verbose and debug lines print only while
 * MamAgent.get() returns an agent whose config has debug on. Info, warn and error always print.
 */
package com.netease.mam.agent.util;

import android.util.Log;

import com.netease.mam.agent.MamAgent;

/**
 * Agent log (tag "NAPM"); debug and verbose lines only when the agent runs in debug mode.
 */
public class DebugLogger {
    private static final String TAG = "NAPM";

    private static boolean isDebug() {
        MamAgent agent = MamAgent.get();
        // No agent yet (null) counts as non-debug, so debug-level logging before the agent exists
        // is silent.
        return agent != null && agent.getConfig().isDebug();
    }

    public static void verbose(String msg) {
        if (isDebug()) {
            // String.valueOf makes a null message print as "null" rather than being passed to Log
            // as null.
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
