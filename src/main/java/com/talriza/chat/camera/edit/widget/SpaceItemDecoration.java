/*
 * Adds horizontal gaps between RecyclerView items. Every item gets spacing on its left, the first
 * item gets edgeSpacing instead, and the last item also gets edgeSpacing on its right. This
 * constructor makes both values equal.
 */
package com.talriza.chat.camera.edit.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 设置item间的间距
 * <p>
 * edgeSpacing 边缘间距(首项左侧、末项右侧)
 * spacing 中间间距
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int edgeSpacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
        this.edgeSpacing=spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int childCount = 0;
        if (parent.getAdapter()!=null){
            childCount=parent.getAdapter().getItemCount();
        }
        int itemPosition = parent.getChildLayoutPosition(view);
        // With 3 items and spacing 10, item 0 gets left 10, item 1 gets left 10, and item 2 gets
        // left 10 and right 10. A single item gets both edges.
        if (childCount != 0 && itemPosition == (childCount - 1)) {
            outRect.right = edgeSpacing;
         }
        // With no adapter, childCount is 0, so the right offset is never set and the left offset
        // falls back to spacing.
        if (childCount != 0 && itemPosition == 0) {
            outRect.left = edgeSpacing;
        } else {
            outRect.left = spacing;
        }
    }

}
