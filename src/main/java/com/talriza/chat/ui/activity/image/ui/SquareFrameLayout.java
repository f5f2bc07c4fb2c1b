/*
 * FrameLayout whose height is forced to equal its measured width.
 */
package com.talriza.chat.ui.activity.image.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout 
{
    // 构造函数，用于初始化SquareFrameLayout对象
    public SquareFrameLayout(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }
    
    // 重写onMeasure方法，用于实现正方形布局
    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        // 设置测量后的宽度和高度
        setMeasuredDimension(
            getDefaultSize(0, widthMeasureSpec),
            getDefaultSize(0, heightMeasureSpec));
        // 根据测量后的宽度，设置测量后的高宽
        int childWidthSize = getMeasuredWidth();
        // Reusing the width spec for the height makes super measure a square: an exact width of
        // 300 px yields 300 by 300, and an unspecified width gives 0.
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // 调用父类的onMeasure方法
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
    
}
