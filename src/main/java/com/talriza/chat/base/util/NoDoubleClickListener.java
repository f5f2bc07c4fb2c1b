/*
 * Each listener owns its own ClickFilter, so one listener shared by several views filters only
 * repeats on the same view. Its state resets when the given lifecycle is destroyed.
 */
package com.talriza.chat.base.util;

import android.view.View;

import androidx.lifecycle.Lifecycle;

/**
 * A click listener that drops a second click on the same view within the filter's window.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private final ClickFilter filter;

    public NoDoubleClickListener(Lifecycle lifecycle) {
        filter = new ClickFilter(lifecycle);
    }

    @Override
    public void onClick(View v) {
        if (!filter.isFastClick(v)) {
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
