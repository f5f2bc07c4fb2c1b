/*
 * Records the application context and the start time in static fields when the daemon starts.
 */
package com.drarivio.leoric;

import android.content.Context;

/**
 * Process-wide state of the daemon, filled when it is started.
 */
public class DaemonEnvironment {

    public static class State {
        public static long startTimeMillis;
        public static Context context;
    }

    public static void init(Context context) {
        // A null context throws NullPointerException here, before the start time is set.
        State.context = context.getApplicationContext();
        State.startTimeMillis = System.currentTimeMillis();
    }
}
