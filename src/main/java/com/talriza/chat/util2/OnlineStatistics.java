/*
 * Process-wide singleton that owns an ActivityTracker and forwards foreground queries and login
 * and sign-in flags to it. init must run first with a non-null context. Before that, the
 * forwarding methods do nothing and isForeground returns false. The reportEnabled flag lives here,
 * and the tracker's background check reads it and turns it off.
 */
package com.talriza.chat.util2;

import android.content.Context;

import com.talriza.chat.base.log.LannetroLog;

public class OnlineStatistics {

    private static OnlineStatistics instance;
    private ActivityTracker tracker;
    private String TAG = "OnLineStatics";
    private boolean reportEnabled = false;

    private OnlineStatistics() {

    }

    /**
     * Double-checked locking creates the instance lazily on the first call.
     */
    public static OnlineStatistics getInstance() {
        if (instance == null) {
            synchronized (OnlineStatistics.class) {
                if (instance == null) {
                    instance = new OnlineStatistics();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        if (context == null) {
            LannetroLog.logErrorWithPrefix(TAG, "OnLineStatics init failed,because context cann't be null ");
            return;
        }
        // Each call builds and registers a new tracker, and later calls on this object reach only
        // the newest one.
        tracker = new ActivityTracker();
        tracker.init(context);
    }

    public boolean isForeground() {
        boolean back = false;
        if (tracker != null && tracker.isForeground()) {
            back = true;
        }
        LannetroLog.logDebugWithPrefix(TAG, "isForeground: " + back);
        return back;
    }

    public void setCallback(StatsCallback callback) {
        if (tracker != null) {
            tracker.setCallback(callback);
        } else {
            LannetroLog.logDebugWithPrefix(TAG, "please init OnLineStatics first ,you can init it with 'OnLineStatics.init(context);' in you BaseApplication ");
        }
    }

    public void setLoginPending(boolean loginPending) {
        if (tracker != null) {
            tracker.setLoginPending(loginPending);
        }
    }

    public void flagPendingLogin() {
        if (tracker != null) {
            tracker.markSignInFlow();
        }
    }

    /**
     * Enabling makes the next background report use its "1" variant, after which the tracker
     * switches it off again.
     */
    public void setReportEnabled(boolean enable) {
        this.reportEnabled = enable;
    }

    public boolean getReportEnabled() {
        return this.reportEnabled;
    }

    public void clearReportedBackground() {
        if (tracker != null) {
            tracker.clearBackgroundReport();
        }
    }
}
