/*
 * Draws a ProgressBar as a ring with the progress number in its centre. Attributes are read once
 * during construction into colors, stroke widths and a radius. onMeasure forces a square size and
 * rewrites radius to fit inside it. onDraw then uses that radius and inset with one shared Paint,
 * switching its style, color and width before each of its three drawing steps.
 */
package com.talriza.chat.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.talriza.chat.AppResourceIds;
import com.talriza.chat.base.util.DeviceUtils;

public class CircleNumberProgressBar extends ProgressBar {
    /**
     * The larger of the two stroke widths; it is set in onMeasure and used in onDraw to keep half
     * a stroke clear of the edges.
     */
    protected int inset;

    protected int textColor = 0xFFFF4081;
    /**
     * These defaults call getResources, which works because field initializers run after the
     * ProgressBar constructor returns. parseAttributes then replaces each default when its
     * attribute is set.
     */
    protected int textSize = spToPx(10);

    protected int backgroundColor = 0xFF3F51B5;
    protected int backgroundStrokeWidth = dipToPx(2);

    protected int progressColor = 0xFFFF4081;
    protected int progressStrokeWidth = dipToPx(3);

    protected Paint paint;
    protected int radius = dipToPx(20);

    public CircleNumberProgressBar(Context context,
                                   AttributeSet attrs) {
        this(DeviceUtils.getAppContext(context), attrs, 0);
    }

    public CircleNumberProgressBar(Context context,
                                   AttributeSet attrs,
                                   int defStyleAttr) {
        super(DeviceUtils.getAppContext(context), attrs, defStyleAttr);
        parseAttributes(attrs);
    }

    public void parseAttributes(AttributeSet attrs) {
        final TypedArray attributes = getContext().obtainStyledAttributes(attrs, AppResourceIds.Styleable.CircleNumberProgressBar);
        textColor = attributes.getColor(3, textColor);
        textSize = (int) attributes.getDimension(4, textSize);
        progressColor = attributes.getColor(1, progressColor);
        progressStrokeWidth = (int) attributes.getDimension(2, progressStrokeWidth);
        backgroundColor = attributes.getColor(6, backgroundColor);
        backgroundStrokeWidth = (int) attributes.getDimension(5, backgroundStrokeWidth);
        radius = (int) attributes.getDimension(0, radius);
        attributes.recycle();

        paint = new Paint();
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: radius 40, inset 6 and no padding ask for 86. If the parent caps the width at
        // 60, the square side is 60 and the radius becomes (60 - 6) / 2 = 27.
        inset = Math.max(progressStrokeWidth, backgroundStrokeWidth);
        int expect = radius * 2 + inset + getPaddingRight() + getPaddingLeft();
        int width = resolveSize(expect, widthMeasureSpec);
        int height = resolveSize(expect, heightMeasureSpec);
        int size = Math.min(width, height);
        radius = (size - getPaddingLeft() - getPaddingRight() - inset) / 2;
        setMeasuredDimension(size, size);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Shows the raw progress value followed by %, so the number is a true percentage only when
        // max is 100.
        String number = getProgress() + "%";
        float textWidth = paint.measureText(number);

        // ascent is negative, so half of descent plus ascent is the offset from the baseline to
        // the text's vertical middle. Subtracting it from radius centers the text on the circle.
        float textHeight = (paint.descent() + paint.ascent()) / 2.0f;

        canvas.save();
        // Shifting by half the inset keeps the outer half of the thicker stroke inside the view.
        canvas.translate(getPaddingLeft() + inset / 2, getPaddingRight() + inset / 2);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(backgroundColor);
        paint.setStrokeWidth(backgroundStrokeWidth);
        canvas.drawCircle(radius, radius, radius, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        canvas.drawText(number, radius - textWidth / 2.0f, radius - textHeight, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(progressColor);
        paint.setStrokeWidth(progressStrokeWidth);
        // The sweep starts at -90 degrees, the top of the circle, and runs clockwise; for example,
        // 25 of 100 gives 90 degrees. The arc is drawn last, so it covers the background ring.
        float sweepAngle = 1.0f * getProgress() / getMax() * 360;
        RectF rectF = new RectF(0, 0, radius * 2, radius * 2);
        canvas.drawArc(rectF, -90, sweepAngle, false, paint);

        canvas.restore();
    }

    /**
     * Transform sp to pixel
     */
    public int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * Transform dip to pixel
     */
    public int dipToPx(int dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, getResources().getDisplayMetrics());
    }
}
