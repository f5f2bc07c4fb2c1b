/*
 * Captures each fragment's saved-state bundle when its state is saved and reports it once the
 * fragment is stopped or destroyed. Bundles wait in a map keyed by fragment; logAndRemoveBundle
 * takes the entry out, formats it with the BundleFormatter and passes the text to the
 * TooLargeLogger. The enabled flag gates only capture, so bundles already stored are still logged
 * after disable.
 */
package com.gu.toolargetool;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class FragmentBundleTracker extends FragmentManager.FragmentLifecycleCallbacks {
    private final HashMap fragmentBundles;
    private final BundleFormatter formatter;
    private final TooLargeLogger logger;
    private boolean enabled;

    @Override
    public void onFragmentSaveInstanceState(FragmentManager fragmentManager, Fragment fragment, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(fragmentManager, "fm");
        Intrinsics.checkParameterIsNotNull(fragment, "f");
        Intrinsics.checkParameterIsNotNull(bundle, "outState");
        if(this.enabled) {
            // Stores the outState reference itself, so formatting sees what the bundle holds
            // later; a second save before a stop replaces the first.
            this.fragmentBundles.put(fragment, bundle);
        }
    }

    @Override
    public void onFragmentStopped(FragmentManager fragmentManager, Fragment fragment) {
        Intrinsics.checkParameterIsNotNull(fragmentManager, "fm");
        Intrinsics.checkParameterIsNotNull(fragment, "f");
        // The entry is removed on first use, so whichever of stop or destroy comes first does the
        // logging and the other finds nothing.
        this.logAndRemoveBundle(fragment, fragmentManager);
    }

    @Override
    public void onFragmentDestroyed(FragmentManager fragmentManager, Fragment fragment) {
        Intrinsics.checkParameterIsNotNull(fragmentManager, "fm");
        Intrinsics.checkParameterIsNotNull(fragment, "f");
        this.logAndRemoveBundle(fragment, fragmentManager);
    }

    private final void logAndRemoveBundle(Fragment fragment, FragmentManager fragmentManager) {
        Bundle bundle = (Bundle)this.fragmentBundles.remove(fragment);
        if(bundle != null) {
            String message;
            try {
                message = this.formatter.formatFragment(fragmentManager, fragment, bundle);
                this.logger.logMessage(message);
            } catch (RuntimeException e) {
                this.logger.logException(e);
            }
        }
    }

    public final void enable() {
        this.enabled = true;
    }

    public final void disable() {
        this.enabled = false;
    }

    public FragmentBundleTracker(BundleFormatter formatter, TooLargeLogger logger) {
        super();
        Intrinsics.checkParameterIsNotNull(formatter, "formatter");
        Intrinsics.checkParameterIsNotNull(logger, "logger");
        this.formatter = formatter;
        this.logger = logger;
        this.fragmentBundles = new HashMap();
        this.enabled = true;
    }
}
