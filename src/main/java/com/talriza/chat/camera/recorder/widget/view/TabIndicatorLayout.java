/*
 * Positions its first child, an indicator, centred under a horizontal span that the caller
 * supplies, and mirrors that position in right-to-left layouts. getMLeft then reports the
 * indicator's leading edge.
 */
package com.talriza.chat.camera.recorder.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.talriza.chat.base.util.DeviceUtils;

public class TabIndicatorLayout extends FrameLayout {

    private View child;
    private int left;
    private int right;

    public TabIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only the child at index 0 is tracked, whichever view was just added.
        this.child = getChildAt(0);
    }


    public void layoutChild(int x, int width) {
        // Example: x=100, width=200 and a child 80 wide give left=160 and right=240.
        left = x + (width - child.getMeasuredWidth()) / 2;
        right = left + child.getMeasuredWidth();
        if (DeviceUtils.isRtlLayout()) {
            // Mirrors across this view's width. With width 1000 the example becomes left=760 and
            // right=840.
            left = this.getMeasuredWidth() - left - child.getMeasuredWidth();
            right = left + child.getMeasuredWidth();
        }
        // Only the horizontal position changes, and the child keeps its current top and bottom.
        child.layout(left, child.getTop(), right, child.getBottom());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Skipping unchanged layouts keeps the position set by layoutChild from being reset by the
        // FrameLayout.
        if (changed) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    /**
     * Returns right in right-to-left layouts, so the result is the edge where reading starts. Both
     * values come from the last layoutChild call.
     */
    public int getMLeft() {
        if (DeviceUtils.isRtlLayout()) {
            return right;
        } else {
            return left;
        }
    }
}
