/*
 * Item touch listener that reacts only to single taps. It finds the row under the tap and asks the
 * provider for that row's item and clickable view ids. It then reports the first listed view that
 * contains the tap, or the row itself with id 0. The listener's return value decides whether the
 * RecyclerView takes over the gesture.
 */
package com.talriza.chat.widget.afrecyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns taps on the rows of a RecyclerView into OnItemClickListener calls, telling which of the
 * row's clickable child views (ItemProvider.getViewIds) was hit.
 */
public class RecyclerItemClickListener<T> implements RecyclerView.OnItemTouchListener {

    private final AfRecyclerAdapter.ItemProvider<T> provider;
    private final AfRecyclerAdapter.OnItemClickListener<T> listener;
    private final GestureDetector detector;

    public RecyclerItemClickListener(Context context, AfRecyclerAdapter.ItemProvider<T> provider,
                                     AfRecyclerAdapter.OnItemClickListener<T> listener) {
        this.provider = provider;
        this.listener = listener;
        // Because onSingleTapUp returns true, detector.onTouchEvent is true only on the up event
        // of a single tap, so every other event passes through untouched.
        this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (!detector.onTouchEvent(e) || provider == null || listener == null || !provider.isEnabled()) {
            return false;
        }
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child == null) {
            return false;
        }
        int position = rv.getChildAdapterPosition(child);
        // A row that is being removed or is not yet laid out has no adapter position, and it is
        // ignored.
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        T item = provider.getItem(position);
        int[] ids = provider.getViewIds(item);
        if (ids != null) {
            // Raw screen coordinates are used because contains compares against
            // getLocationOnScreen.
            int x = (int) e.getRawX();
            int y = (int) e.getRawY();
            for (int id : ids) {
                View target = child.findViewById(id);
                // Ids are tried in the given order and the first hit wins, so an inner view must
                // be listed before a view that encloses it; views that aren't shown are skipped.
                if (target != null && target.isShown() && contains(target, x, y)) {
                    return listener.onItemClick(target, id, item, position);
                }
            }
        }
        return listener.onItemClick(child, 0, item, position);
    }

    private static boolean contains(View view, int rawX, int rawY) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        Rect rect = new Rect(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
        return rect.contains(rawX, rawY);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
