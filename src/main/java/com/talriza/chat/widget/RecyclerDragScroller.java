/*
 * Fakes a touch gesture on a RecyclerView by sending it synthetic motion events from its centre:
 * start sends a down, each drag sends a move, and stop sends an up. The tracking flag keeps that
 * order. drag and stop do nothing before start, and start does nothing while a gesture is open.
 */
package com.talriza.chat.widget;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drags a RecyclerView by code (a swipe hint): start() puts a finger down, drag() moves it,
 * stop() lifts it so the list settles as after a real swipe.
 */
public class RecyclerDragScroller {

    private final RecyclerView recyclerView;
    private final Context context;
    private boolean tracking;
    private long downTime;
    private float x;
    private float y;

    public RecyclerDragScroller(RecyclerView recyclerView, Context context) {
        this.recyclerView = recyclerView;
        this.context = context;
    }

    public boolean isTracking() {
        return tracking;
    }

    public void start() {
        if (recyclerView == null || tracking) {
            return;
        }
        tracking = true;
        downTime = SystemClock.uptimeMillis();
        // The finger starts at the list's centre, so the list must already be laid out to get a
        // non-zero point.
        x = recyclerView.getWidth() / 2f;
        y = recyclerView.getHeight() / 2f;
        dispatch(MotionEvent.ACTION_DOWN);
    }

    /** Moves the finger by distance px: down when isDown, else up. */
    public void drag(float distance, boolean isDown) {
        if (recyclerView == null || !tracking) {
            return;
        }
        // Only y changes, and it accumulates across calls, so each move is relative to the
        // previous one.
        y += isDown ? distance : -distance;
        dispatch(MotionEvent.ACTION_MOVE);
    }

    public void stop() {
        if (recyclerView == null || !tracking) {
            return;
        }
        tracking = false;
        dispatch(MotionEvent.ACTION_UP);
    }

    private void dispatch(int action) {
        // Every event carries the same downTime, so the list sees one continuing gesture.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        recyclerView.dispatchTouchEvent(event);
        // The event goes back to the pool right after dispatch and is not kept beyond this call.
        event.recycle();
    }
}
