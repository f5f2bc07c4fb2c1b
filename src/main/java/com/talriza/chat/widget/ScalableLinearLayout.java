/*
 * A LinearLayout with only the XML inflation constructor and no behaviour of its own, so code
 * cannot create one from a context alone.
 */
package com.talriza.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout for screen adaptation: subclasses inflate it from XML like a LinearLayout.
 */
public class ScalableLinearLayout extends LinearLayout {

    public ScalableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
