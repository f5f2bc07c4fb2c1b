/*
 * Reserves a band of size px after each row, below it in a vertical list and to its right
 * otherwise. It paints that band in the given colour beneath the rows, across the list's padded
 * width or height.
 */
package com.talriza.chat.widget.afrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A plain line of the given size and colour between the rows of a list.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int size;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Any orientation other than LinearLayoutManager.VERTICAL is treated as horizontal in both
     * methods.
     */
    public DividerDecoration(Context context, int orientation, int size, int color) {
        this.orientation = orientation;
        this.size = size;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Every row gets the band, the last one too, so the list ends with a divider.
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        // Only attached children are visited, so the work follows the rows currently laid out.
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            // RecyclerView children carry RecyclerView.LayoutParams, so the margins can be read
            // here. Decoration offsets lie outside the margins, so the band starts where the
            // margin ends.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The line runs from the row's bottom plus its margin to size px lower, which is
                // the band getItemOffsets reserved.
                int top = child.getBottom() + lp.bottomMargin;
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            } else {
                int left = child.getRight() + lp.rightMargin;
                c.drawRect(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
