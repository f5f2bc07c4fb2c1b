/*
 * Keeps at most one ActivitySavedStateLogger registered on the application, and all methods share
 * the class lock. startLogging creates and registers it on the first call and re-enables it after
 * that. stopLogging disables it, unregisters it and drops it.
 */
package com.gu.toolargetool;

import android.app.Application;

/**
 * Entry point: TooLargeTool.startLogging(application) logs the size of every saved-state bundle
 * (activities and fragments) to logcat under "TooLargeTool"; stopLogging ends it.
 */
public final class TooLargeTool {
    private static ActivitySavedStateLogger activityLogger;

    private TooLargeTool() {
    }

    public static synchronized void startLogging(Application application) {
        startLogging(application, new DefaultFormatter(), new LogcatLogger());
    }

    public static synchronized void startLogging(Application application, BundleFormatter formatter, TooLargeLogger logger) {
        // A second start while logging keeps the first formatter and logger; stop and then start
        // to change them.
        if (activityLogger == null) {
            activityLogger = new ActivitySavedStateLogger(formatter, logger, true);
            application.registerActivityLifecycleCallbacks(activityLogger);
        }
        activityLogger.enable();
    }

    public static synchronized void stopLogging(Application application) {
        if (activityLogger != null) {
            activityLogger.disable();
            application.unregisterActivityLifecycleCallbacks(activityLogger);
            activityLogger = null;
        }
    }

    public static synchronized boolean isLogging() {
        return activityLogger != null;
    }
}
