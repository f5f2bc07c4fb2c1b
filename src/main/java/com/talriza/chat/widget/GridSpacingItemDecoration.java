/*
 * Spreads one gap across the columns of a grid so that every cell loses the same width, and adds a
 * top gap only from the second row on.
 */
package com.talriza.chat.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps of the given size between the cells of a grid of spanCount columns, none at the outer
 * edges.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int spanCount;

    public GridSpacingItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed or not yet bound has no adapter position, so it keeps zero offsets.
        if (position < 0) {
            return;
        }
        // The column is taken from the position, which assumes every item takes exactly one span.
        int column = position % spanCount;
        // Neighbouring offsets add up to spacing, and every cell loses the same total. With
        // spacing 12 and 3 columns, the left/right offsets are 0/8, 4/4 and 8/0.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        if (position >= spanCount) {
            outRect.top = spacing;
        }
    }
}
