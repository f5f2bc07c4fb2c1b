/*
 * Header view holding only a centred spinner, with no state of its own; the list that places it
 * decides when it shows and hides.
 */
package com.talriza.chat.widget.afrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Header row of a list shown while it refreshes: a spinner.
 */
public class RefreshHeaderView extends FrameLayout {

    public RefreshHeaderView(Context context) {
        this(context, null);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Wrap size plus CENTER gravity keeps the spinner in the middle however tall or wide the
        // frame is made.
        ProgressBar progress = new ProgressBar(context);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
