// Stand-in for the Transsion core SDK (com.transsion.core.AppContextHolder); only the members the app calls, plus init.
package com.transsion.core;

import android.content.Context;

public class AppContextHolder {
    private static Context context;
    private static boolean debug;

    public static void init(Context appContext, boolean isDebug) {
        context = appContext.getApplicationContext();
        debug = isDebug;
    }

    /** The application context; throws when init has not run. */
    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("AppContextHolder not initialised");
        }
        return context;
    }

    public static boolean isDebug() {
        return debug;
    }
}
