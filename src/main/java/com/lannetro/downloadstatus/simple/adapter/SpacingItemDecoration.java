/*
 * Pads every RecyclerView item by the same spacing on all four sides, except that the last item
 * gets an 8dp bottom instead.
 */
package com.lannetro.downloadstatus.simple.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.base.util.DeviceUtils;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingItemDecoration(int spacing) {
        // The value is applied as given, in pixels, with no dp conversion.
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPos = parent.getChildAdapterPosition(view);
        outRect.top = spacing;
        outRect.bottom = spacing;
        outRect.left = spacing;
        outRect.right = spacing;
        if ( itemPos == parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = DeviceUtils.dipToPx(parent.getContext(), 8);
        }
    }
}
