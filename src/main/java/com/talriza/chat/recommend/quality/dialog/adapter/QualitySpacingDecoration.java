/*
 * Adds vertical spacing only above the first item and below the last one, and leaves the middle
 * items with no extra gap.
 */
package com.talriza.chat.recommend.quality.dialog.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class QualitySpacingDecoration extends RecyclerView.ItemDecoration {
    int spacing;

    public QualitySpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        if (parent.getAdapter() != null) {
            int itemCount = parent.getAdapter().getItemCount();
            // A list with a single item only matches the position-0 branch, so that item gets the
            // top gap but no bottom gap.
            if (position == 0) {
                outRect.top = spacing;
            } else if (position == itemCount - 1) {
                outRect.bottom = spacing;
            } else {
                outRect.top = 0;
                outRect.bottom = 0;
            }
        }

    }
}
