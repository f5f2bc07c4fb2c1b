package com.talriza.chat.me.person.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.Toolbar;

/**
 * A toolbar that lets touches fall through to whatever lies beneath it.
 */
public class NoTouchToolBar extends Toolbar {

    public NoTouchToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // never handle touches here so they reach the views below the toolbar
        return false;
    }
}
