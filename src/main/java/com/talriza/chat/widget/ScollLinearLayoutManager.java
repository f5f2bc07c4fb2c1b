/*
 * A non-reversed linear layout manager whose smooth scrolls run through a scroller with a slowed
 * speed per pixel, while every other behaviour stays the stock LinearLayoutManager.
 */
package com.talriza.chat.widget;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A linear layout manager whose smooth scroll runs slowly, for the endless background image
 * columns.
 */
public class ScollLinearLayoutManager extends LinearLayoutManager {

    /** Milliseconds per inch of the smooth scroll. */
    private static final float MILLIS_PER_INCH = 20000f;

    public ScollLinearLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Each call builds a new scroller, aims it at the target position and starts it on this
        // manager, replacing any smooth scroll already running.
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // This returns milliseconds per pixel. At 480 dpi it gives 20000/480, about 41.7
                // ms, so a 1000 px scroll takes about 42 seconds.
                return MILLIS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
