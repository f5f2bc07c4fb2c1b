/*
 * Item decoration for a two-column StaggeredGridLayoutManager list. It converts a spacing given in
 * dp to pixels and splits it between neighbouring columns, adding a full gap under each item.
 */
package com.talriza.chat.ui.activity.home;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private Context context;

    public GridSpacingDecoration(Context context, int spacing) {
        this.context = context;
        this.spacing = spacing;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast requires the RecyclerView to use StaggeredGridLayoutManager; any other layout
        // manager's params would throw here.
        StaggeredGridLayoutManager.LayoutParams staggeredGridLayoutManager = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();

        int spanIndex = staggeredGridLayoutManager.getSpanIndex();
        // Converted on every call using the current display density. For example, 8 dp at density
        // 2.0 gives 16 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, context.getResources().getDisplayMetrics());
        // Even spans take px/2 on the right and odd spans take the remainder on the left, so an
        // odd total is still fully used. For px 5, that is right 2 and left 3, a 5 px gap between
        // columns, with none at the outer edges.
        if (spanIndex % 2 == 0) {
            outRect.left = 0;
            outRect.right = px / 2;
        } else {
            outRect.left = px - px / 2;
            outRect.right = 0;
        }

        outRect.bottom = px;
        outRect.top = 0;
    }
}
