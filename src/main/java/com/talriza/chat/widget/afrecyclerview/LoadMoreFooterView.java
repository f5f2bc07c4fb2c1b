/*
 * Footer view holding only a centred spinner, with no state of its own; the list that places it
 * decides when it shows.
 */
package com.talriza.chat.widget.afrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Footer row of a list shown while the next page loads: a spinner.
 */
public class LoadMoreFooterView extends FrameLayout {

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The spinner is wrap-sized and centred, so the frame's own size sets the row height.
        ProgressBar progress = new ProgressBar(context);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
