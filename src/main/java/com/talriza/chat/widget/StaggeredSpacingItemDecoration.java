/*
 * Sets horizontal offsets for each cell of a staggered grid from its span index, using the same
 * even split as a fixed-column grid, and adds a gap below every cell.
 */
package com.talriza.chat.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Gaps for a staggered grid: horizontalSpacing between columns, verticalSpacing between rows,
 * none at the outer edges.
 */
public class StaggeredSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpacing;
    private final int verticalSpacing;

    public StaggeredSpacingItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Under any other layout manager, or with other layout params, the offsets stay zero.
        if (!(lm instanceof StaggeredGridLayoutManager)
                || !(view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)) {
            return;
        }
        int spanCount = ((StaggeredGridLayoutManager) lm).getSpanCount();
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        // A full-span item is treated as column 0: left 0 and right about
        // horizontalSpacing*(spanCount-1)/spanCount.
        int column = lp.isFullSpan() ? 0 : lp.getSpanIndex();
        // With 2 spans and a gap of 10, column 0 gets 0 left and 5 right, and column 1 gets 5 left
        // and 0 right, so 10 px lies between them.
        outRect.left = column * horizontalSpacing / spanCount;
        outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
        // Every item gets a bottom gap, the last row included, and none on top.
        outRect.bottom = verticalSpacing;
    }
}
