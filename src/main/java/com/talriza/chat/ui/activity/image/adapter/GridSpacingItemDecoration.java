/*
 * Gives each RecyclerView item fixed left, top, right and bottom offsets and, with includeEdge,
 * trims them at the edges. In a grid, a 1-based position modulo the span count picks the column:
 * the first column loses its left offset, the last loses its right, and the first row loses its
 * top. In a linear list the first item keeps its left offset, the others drop it, and the last
 * item moves its left spacing to the right when right is 0.
 */
package com.talriza.chat.ui.activity.image.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Recycle view 用到的间隔样式
 */

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final boolean includeEdge;
    private int left;
    private int top;
    private int bottom;
    private int right;

    public GridSpacingItemDecoration(int left, int top, int right, int bottom, boolean includeEdge) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = left;
        outRect.top = top;
        outRect.right = right;
        outRect.bottom = bottom;

        if (!includeEdge) {
            return;
        }

        //只对 grid/ linear layout进行边距设置
        int itemPosition = parent.getChildAdapterPosition(view) + 1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            int column = itemPosition % spanCount;

            if (column == 0) {
                outRect.right = 0;
            } else if (column == 1) {
                outRect.left = 0;
            }

            if (itemPosition <= spanCount) {
                outRect.top = 0;
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            if (itemPosition == 1) {
                outRect.left = left;
            } else {
                // Example: left 10 and right 0 give the last item left 0 and right 10, closing the
                // gap at the end of the list.
                if (itemPosition == parent.getAdapter().getItemCount() && right == 0 && left > 0) {
                    outRect.left = 0;
                    outRect.right = left;
                } else {
                    outRect.left = 0;
                }
            }
        }
    }
}
