/*
 * Adds horizontal gaps between RecyclerView items, swapping left and right in right-to-left
 * layouts, with optional custom gaps for the first and last items.
 */
package com.talriza.chat.camera.recorder.grid.spacing;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.base.util.DeviceUtils;

/**
 * @Description 透明间距
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    /**
     * -1 means unset. The edge gaps apply only when both values are zero or more.
     */
    private int firstSpacing = -1, lastSpacing = -1;

    public SpaceItemDecoration(int spacing, int firstSpacing, int lastSpacing) {
        this.spacing = spacing;
        this.firstSpacing = firstSpacing;
        this.lastSpacing = lastSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //不是第一个的格子都设一个起始边的间距
        if (parent.getChildPosition(view) != 0) {
            if (DeviceUtils.isRtlLayout()) {
                outRect.right = spacing;
            } else {
                outRect.left = spacing;
            }
        }

        // Example in a left-to-right layout with spacing 8, first 16 and last 16: item 0 gets left
        // 16; middle items get left 8; the last item keeps left 8 from above and gets right 16.
        if (firstSpacing >= 0 && lastSpacing >= 0) {
            final int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                if (DeviceUtils.isRtlLayout()) {
                    outRect.right = firstSpacing;
                } else {
                    outRect.left = firstSpacing;
                }
            } else if (isLastItem(position, parent.getAdapter())) {
                if (DeviceUtils.isRtlLayout()) {
                    outRect.left = lastSpacing;
                } else {
                    outRect.right = lastSpacing;
                }
            }
        }
    }

    /**
     * Without an adapter, no item counts as the last one, so lastSpacing is never applied.
     */
    private boolean isLastItem(int position, RecyclerView.Adapter adapter) {
        if (adapter == null) {
            return false;
        }
        return position == (adapter.getItemCount() - 1);
    }
}
