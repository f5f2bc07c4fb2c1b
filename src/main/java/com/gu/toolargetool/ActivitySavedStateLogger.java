/*
 * Logs the size of each activity's saved-state bundle once that activity stops or is destroyed.
 * When fragment logging is on, it also hooks a FragmentBundleTracker into every FragmentActivity's
 * fragment manager. Bundles are captured in onActivitySaveInstanceState into a map keyed by
 * activity. They are removed on stop or destroy, whichever comes first, so each bundle is logged
 * at most once and the map does not keep the activity after logging.
 */
package com.gu.toolargetool;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity callbacks that log each activity's saved-state bundle when it stops, and put a
 * FragmentBundleTracker on every FragmentActivity's fragment manager.
 */
public final class ActivitySavedStateLogger implements Application.ActivityLifecycleCallbacks {
    private final BundleFormatter formatter;
    private final TooLargeLogger logger;
    private final FragmentBundleTracker fragmentTracker;
    private final Map<Activity, Bundle> savedStates = new HashMap<>();
    /**
     * disable only stops new bundles from being captured; bundles already stored are still logged
     * on stop.
     */
    private boolean enabled = true;

    public ActivitySavedStateLogger(BundleFormatter formatter, TooLargeLogger logger, boolean logFragments) {
        this.formatter = formatter;
        this.logger = logger;
        // Null when fragments are not logged, and every use checks for null.
        this.fragmentTracker = logFragments ? new FragmentBundleTracker(formatter, logger) : null;
    }

    public void enable() {
        enabled = true;
        if (fragmentTracker != null) {
            fragmentTracker.enable();
        }
    }

    public void disable() {
        enabled = false;
        if (fragmentTracker != null) {
            fragmentTracker.disable();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Passing true registers the tracker for nested child fragment managers too.
        if (fragmentTracker != null && activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager()
                    .registerFragmentLifecycleCallbacks(fragmentTracker, true);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (enabled) {
            savedStates.put(activity, outState);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        logAndRemove(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        logAndRemove(activity);
    }

    @Override
    public void onActivityPostDestroyed(Activity activity) {
        // After the activity's onDestroy, so its fragments' destroy callbacks still log their bundles.
        if (fragmentTracker != null && activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager()
                    .unregisterFragmentLifecycleCallbacks(fragmentTracker);
        }
    }

    private void logAndRemove(Activity activity) {
        Bundle bundle = savedStates.remove(activity);
        if (bundle != null) {
            // A failure while formatting or logging goes to logException instead of escaping the
            // lifecycle callback.
            try {
                logger.logMessage(formatter.formatActivity(activity, bundle));
            } catch (RuntimeException e) {
                logger.logException(e);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }
}
