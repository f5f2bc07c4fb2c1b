/*
 * Adds two things to the material AppBarLayout behaviour. On first layout it hooks an offset
 * listener onto the bar and turns each offset into a 0–1 collapse fraction plus a direction for
 * the single OffsetListener. It also stops a fling (non-touch nested scroll) once the bar has
 * reached the end the fling pushes toward. lastOffset is state shared across callbacks: it is
 * updated on every offset callback, even when nothing is reported, so direction is always measured
 * from the latest offset seen.
 */
package com.talriza.chat.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * AppBarLayout behaviour that stops a fling at either end (no jitter), and reports the bar's
 * collapse fraction (0 = fully expanded, 1 = collapsed) with whether it is moving toward
 * expanded.
 */
public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public interface OffsetListener {
        void onOffsetChanged(float offset, boolean isExpand);
    }

    private OffsetListener offsetListener;
    private AppBarLayout attached;
    private int lastOffset = Integer.MIN_VALUE;

    public FixAppBarLayoutBehavior() {
        super();
    }

    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOffsetListener(OffsetListener listener) {
        this.offsetListener = listener;
    }

    /**
     * Uses the same single listener slot as setOffsetListener, so setting one replaces the other.
     */
    public void setPullListener(OffsetListener listener) {
        setOffsetListener(listener);
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout abl, int layoutDirection) {
        boolean handled = super.onLayoutChild(parent, abl, layoutDirection);
        // Registering only when the bar instance changes keeps repeated layout passes from adding
        // another offset listener each time.
        if (attached != abl) {
            attached = abl;
            abl.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) this::dispatchOffset);
        }
        return handled;
    }

    private void dispatchOffset(AppBarLayout appBarLayout, int verticalOffset) {
        int range = appBarLayout.getTotalScrollRange();
        // Nothing is reported when there is no listener, when the scroll range is zero (the
        // fraction would divide by it) or when the offset repeats.
        if (offsetListener == null || range <= 0 || verticalOffset == lastOffset) {
            lastOffset = verticalOffset;
            return;
        }
        // Offsets run from 0 (expanded) down to -range (collapsed), so a larger value means moving
        // toward expanded. Example: range 300 and offset -150 after -200 give fraction 0.5 with
        // expanding true. The first call compares against Integer.MIN_VALUE and so always reports
        // expanding.
        boolean expanding = verticalOffset > lastOffset;
        lastOffset = verticalOffset;
        offsetListener.onOffsetChanged(Math.abs(verticalOffset) / (float) range, expanding);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child,
                               @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed, int type, @NonNull int[] consumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed, type, consumed);
        stopNestedScrollIfNeeded(dyUnconsumed, child, target, type);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child,
                                  @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        stopNestedScrollIfNeeded(dy, child, target, type);
    }

    private void stopNestedScrollIfNeeded(int dy, AppBarLayout child, View target, int type) {
        // Only fling (TYPE_NON_TOUCH) scrolls are stopped. A negative dy pulls toward expanded and
        // can't move the bar at offset 0; a positive dy pulls toward collapsed and can't move it
        // at -range. In those cases the fling is ended instead of continuing to feed the bar.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            final int currOffset = getTopAndBottomOffset();
            if ((dy < 0 && currOffset == 0) || (dy > 0 && currOffset == -child.getTotalScrollRange())) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }
}
