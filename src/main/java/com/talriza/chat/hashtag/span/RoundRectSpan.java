/*
 * Replaces a text range with the same text drawn on a rounded box; padding, insets and the 3 dp
 * corner radius are stored in dp and converted to pixels through the application context on every
 * use.
 */
package com.talriza.chat.hashtag.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.util2.CommonUtils;

/**
 * 圆角span
 */

public class RoundRectSpan extends ReplacementSpan {
    private int backgroundColor;
    private int textColor;
    private int horizontalPadding = 5;

    private int topInset = 2;
    private int bottomInset = 1;

    public RoundRectSpan(int backgroundColor, int textColor, int hp, int topInset, int bottomInset) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.horizontalPadding = hp;
        this.topInset = topInset;
        this.bottomInset = bottomInset;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return ((int)paint.measureText(text, start, end)) + dpToPx(horizontalPadding * 2);
    }

    private int dpToPx(int dp) {
        return CommonUtils.dpToPx(VshowApplication.getInstance().getApplicationContext(), (float)dp);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Skip if the indexes are out of bounds
        if ((start | end | end - start | text.length() - end) < 0) {
            return;
        }
        int memcolor = paint.getColor();
        // Change the color of our pain before drawing the rectangle
        paint.setColor(backgroundColor);
        // draw the rounded rectangle
        canvas.drawRoundRect(
                new RectF(x,  top + dpToPx(topInset),  ((int)paint.measureText(text, start, end)) + dpToPx(horizontalPadding * 2) + x, bottom - dpToPx(bottomInset)),
                dpToPx(3),
                dpToPx(3),
                paint
        );
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x+ dpToPx(horizontalPadding), y, paint);
        paint.setColor(memcolor);
    }

}
