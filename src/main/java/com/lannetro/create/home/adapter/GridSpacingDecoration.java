/*
 * Item decoration for a RecyclerView that adds bottom spacing under the last adapter item only.
 * For a GridLayoutManager it also adds side spacing that depends on the item's column.
 */
package com.lannetro.create.home.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int bottomSpacing;
    private int sideSpacing;

    /**
     * sideSpacing stays 0 here, so a grid gets no horizontal gaps and only the last item is padded
     * below.
     */
    public GridSpacingDecoration(int spacing) {
        this.bottomSpacing = spacing;
    }

    public GridSpacingDecoration(int bottomSpacing, int sideSpacing) {
        this.bottomSpacing = bottomSpacing;
        this.sideSpacing = sideSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();

        // Every item except the last gets bottom 0, and so does every item when no adapter is set.
        if (adapter != null && pos == adapter.getItemCount() - 1) {
            outRect.bottom = bottomSpacing;
        } else {
            outRect.bottom = 0;
        }

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Other layout managers keep whatever left and right offsets outRect already holds, since
        // only the grid branch writes them.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            int spanCount = grid.getSpanCount();
            // Despite the name, this holds the column (span index) of the item, not its width.
            // With spanCount 3, column 0 gets right spacing only, column 2 gets left only, and
            // column 1 gets both. With spanCount 1 the index is always 0, so only the right side
            // is padded.
            int spanSize = grid.getSpanSizeLookup().getSpanIndex(pos, spanCount);
            if (spanSize == 0) {
                outRect.left = 0;
                outRect.right = sideSpacing;
            } else if (spanSize == spanCount - 1) {
                outRect.left = sideSpacing;
                outRect.right = 0;
            } else {

                outRect.left = sideSpacing;
                outRect.right = sideSpacing;
            }
        }

    }

}
