/*
 * Gives every grid cell the same padding on all four sides, and gives the adapter's final item a
 * separate bottom value.
 */
package com.talriza.chat.camera.mv.selectmedia.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int bottomSpacing;

    public GridSpacingDecoration(int spacing, int bottomSpacing) {
        this.spacing = spacing;
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.top = spacing;
        outRect.bottom = spacing;
        outRect.left = spacing;
        outRect.right = spacing;

        int count = parent.getAdapter().getItemCount();
        // Only the single last position gets bottomSpacing (for example position 9 of 10 items);
        // the other cells in that last row keep spacing.
        if (position == count - 1) {
            outRect.bottom = bottomSpacing;
        }
    }
}
