/*
 * Opens the store page of the running app through UpdateManager. The market URI is built from the
 * activity's package name at call time.
 */
package com.talriza.chat.util2;

import android.app.Activity;

import org.peldelin.version.UpdateManager;

/**
 * Gets the new version for the user: opens the app's page in the store (or the browser).
 */
public class UpgradeDownloader {

    private final Activity activity;

    public UpgradeDownloader(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        // Nothing happens without an activity or once it is finishing, because the page is opened
        // from that activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        UpdateManager.getInstance().openStore(activity, "market://details?id=" + activity.getPackageName());
    }
}
