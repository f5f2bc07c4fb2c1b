/*
 * Turns single taps on the snapshot list into actions. A tap on the placeholder asks the callback
 * to add an image, and a tap on an image removes it from the adapter and deletes its file. It
 * intercepts touch events on the RecyclerView and maps the touched child to its adapter entry.
 */
package com.talriza.chat.me.setting.feedback.protocol;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.me.setting.feedback.adapter.FeedbackSnapshotAdapter;

public class SnapshotTouchListener implements RecyclerView.OnItemTouchListener {
    private final GestureDetector gestureDetector;
    private final FeedbackSnapshotAdapter adapter;
    private final TapCallback callback;

    public SnapshotTouchListener(Context context,
                                 FeedbackSnapshotAdapter adapter,
                                 TapCallback listener) {
        this.adapter = adapter;
        this.callback = listener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent report true for the event that
                // completes a single tap, which onInterceptTouchEvent waits for.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            // When the child has no adapter position, -1 is passed on, getSnapshot returns null,
            // and the touch is not consumed.
            int position = rv.getChildAdapterPosition(child);
            FeedbackSnapshotAdapter.SnapshotItem item = adapter.getSnapshot(position);
            if (item == null) {
                Log.w("FeedbackImageListener", "can not get item");
                return false;
            }
            if (item.isPlaceholder()) {
                if (callback != null) {
                    callback.onAddClick();
                }
            } else {
                adapter.deleteImage(position);
            }
            // Intercepting the event keeps the tap from also reaching the child view.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public interface TapCallback {
        void onAddClick();
    }
}
