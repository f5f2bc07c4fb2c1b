/*
 * Singleton holding the latest offer stored by VersionChecker and one page callback. startUpdate()
 * registers that callback with the checker before running a check. startUpdate(Activity) passes
 * the offer's download URL to UpdateManager.openStore.
 */
package org.peldelin.version;

import android.app.Activity;

/**
 * Carries out an update: opens the store (or the offer's download page) for the newest offer the
 * checker found, and lets a page start a check whose result goes to its callback.
 */
public class VersionUpdater {
    private static volatile VersionUpdater instance;
    /**
     * Volatile because the checker writes it and pages read it, possibly from different threads.
     */
    private volatile VersionBean versionBean;
    private volatile UpdateCallback callback;

    /**
     * Told about an upgrade check: the offer to show, and the result code (0 new version shown,
     * 1 already newest, -2 a check is already running, anything else a network failure).
     */
    public interface UpdateCallback {
        void showUpdateDialog(VersionBean data);

        void onDismiss();

        void onUpdateResult(int resultCode);

        boolean isSilent();
    }

    private VersionUpdater() {
    }

    public static VersionUpdater getInstance() {
        if (instance == null) {
            synchronized (VersionUpdater.class) {
                if (instance == null) {
                    instance = new VersionUpdater();
                }
            }
        }
        return instance;
    }

    public VersionBean getVersionBean() {
        return versionBean;
    }

    void setVersionBean(VersionBean versionBean) {
        this.versionBean = versionBean;
    }

    public void setVersionInfo(UpdateCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts a check whose result is also told to the callback given to setVersionInfo.
     */
    public void startUpdate() {
        UpdateCallback cb = callback;
        VersionChecker checker = VersionChecker.getInstance();
        if (cb != null) {
            // addListener skips a callback already in the list, so calling this repeatedly doesn't
            // double each result.
            checker.addListener(cb);
        }
        checker.checkUpdate();
    }

    /**
     * Opens the newest offer's download page, or the store page of this app when there is none.
     */
    public void startUpdate(Activity activity) {
        VersionBean bean = versionBean;
        // The field is read once, so a concurrent setVersionBean can't swap the offer between the
        // null check and getDownloadUrl.
        UpdateManager.getInstance().openStore(activity, bean == null ? null : bean.getDownloadUrl());
    }
}
