/*
 * One instance remembers the id of the last accepted view and the time it was accepted.
 * isFastClick compares each new click against them, and the many boolean aliases all use the 800
 * ms default. A lifecycle observer clears the state on destroy and then unregisters itself.
 */
package com.talriza.chat.base.util;

import android.os.SystemClock;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Filters repeated clicks on a view within a time window. The state is dropped when the owner's
 * lifecycle is destroyed.
 */
public class ClickFilter {

    public static final long DEFAULT_INTERVAL = 800;

    /**
     * Integer.MIN_VALUE marks no click yet. Null views and views without an id both map to -1, so
     * they share one slot.
     */
    private int lastViewId = Integer.MIN_VALUE;
    private long lastClickTime;

    public ClickFilter(Lifecycle lifecycle) {
        // An already destroyed lifecycle gets no observer, and with a null one the state is never
        // reset automatically.
        if (lifecycle != null && lifecycle.getCurrentState() != Lifecycle.State.DESTROYED) {
            lifecycle.addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        reset();
                        lifecycle.removeObserver(this);
                    }
                }
            });
        }
    }

    public ClickFilter(LifecycleOwner owner) {
        this(owner != null ? owner.getLifecycle() : null);
    }

    public boolean isFastClick(View v) {
        return isFastClick(v, DEFAULT_INTERVAL);
    }

    /**
     * True when the same view was accepted less than intervalMs ago; the window counts from the
     * last accepted click.
     */
    public synchronized boolean isFastClick(View v, long intervalMs) {
        int id = v != null ? v.getId() : -1;
        // elapsedRealtime is monotonic, so changing the wall clock cannot shorten or stretch the
        // window.
        long now = SystemClock.elapsedRealtime();
        // Example with 800 ms: accepted at 1000, a click at 1800 is filtered (800 <= 800) without
        // moving lastClickTime, so a click at 1801 is accepted. A different view in between
        // restarts the comparison.
        if (id == lastViewId && now - lastClickTime <= intervalMs) {
            return true;
        }
        lastViewId = id;
        lastClickTime = now;
        return false;
    }

    public boolean isFastDoubleClick() {
        return isFastClick(null, DEFAULT_INTERVAL);
    }

    public boolean isDoubleClick(View v) {
        return isFastClick(v);
    }

    public boolean isRepeatedClick(View v) {
        return isFastClick(v);
    }

    public boolean shouldFilter(View v) {
        return isFastClick(v);
    }

    public boolean intercept(View v) {
        return isFastClick(v);
    }

    public boolean shouldIntercept(View v) {
        return isFastClick(v);
    }

    public boolean shouldIgnoreClick(View v) {
        return isFastClick(v);
    }

    public synchronized void reset() {
        lastViewId = Integer.MIN_VALUE;
        lastClickTime = 0;
    }
}
