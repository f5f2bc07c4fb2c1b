/*
 * Passes the context and XML attributes straight to ScalableLinearLayout and adds no behavior of
 * its own.
 */
package com.talriza.chat.recommend.following.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.talriza.chat.widget.ScalableLinearLayout;

/**
 * 屏幕适配自定义布局
 */
public class ScreenAdapterLayout extends ScalableLinearLayout {

    public ScreenAdapterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


}
