/*
 * A SwipeRefreshLayout with its own one-method listener type. Setting one wraps it as the platform
 * refresh listener, so a pull calls loadVideos.
 */
package com.talriza.chat.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh layout whose pull asks its listener for more content.
 */
public class SwipeRefreshLoadLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void loadVideos();
    }

    public SwipeRefreshLoadLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        // The cast picks the SwipeRefreshLayout overload rather than this one. A null listener
        // passes through and clears the listener.
        setOnRefreshListener(listener == null ? null : (SwipeRefreshLayout.OnRefreshListener) listener::loadVideos);
    }
}
