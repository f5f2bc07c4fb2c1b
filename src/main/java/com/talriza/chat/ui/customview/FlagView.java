/*
 * AppCompatTextView subclass with no behaviour of its own: the three constructors only forward to
 * the superclass, so its look comes from layout attributes and callers.
 */
package com.talriza.chat.ui.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** Small text label laid over a video cover (pinned, demo, first, original). */
public class FlagView extends AppCompatTextView {
    public FlagView(Context context) {
        super(context);
    }

    public FlagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
