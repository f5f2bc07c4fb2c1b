/*
 * Draws a notification badge: a filled pill holding a count, or a plain dot when numbers are
 * hidden or the count is not positive, with an optional outline. The count is turned into display
 * text, and its pixel bounds are measured, whenever it is set. onMeasure derives the badge size
 * from those bounds, the padding and the stroke, and onDraw paints the shapes at that size. For
 * this reason both setters request a new layout before redrawing.
 */
package com.talriza.chat.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.talriza.chat.AppResourceIds;
import com.talriza.chat.base.log.LannetroLog;

public class BadgeView extends View {
    private static final Boolean DEBUG = false;
    private Paint backgroundPaint;
    private long badgeNum;
    private int backgroundColor;
    private boolean showNum;
    private int dotRadius;
    private int strokeColor;
    private int strokeWidth;
    private TextPaint textPaint;
    private int badgeHeight;
    private int badgeWidth;
    private String prefix;
    /**
     * Replaced with 4dp in init; this is the inner margin around the text on every side.
     */
    private int padding = 10;
    private String text = "";
    private Rect textBounds = new Rect();

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResourceIds.Styleable.BadgeView);
        badgeNum = typedArray.getInteger(3, 0);
        backgroundColor = typedArray.getColor(0, Color.rgb(255, 58, 107));
        int textColor = typedArray.getColor(4, Color.WHITE);
        int textSize = typedArray.getDimensionPixelSize(6, spToPx(12));
        showNum = typedArray.getBoolean(8, true);
        dotRadius = typedArray.getDimensionPixelSize(7, dipToPx(4));
        strokeColor = typedArray.getColor(1, Color.WHITE);
        strokeWidth = typedArray.getDimensionPixelSize(2, 0);
        prefix = typedArray.getString(5);
        padding = dipToPx(4);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        typedArray.recycle();
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        // The text and its bounds are computed only after textPaint has its size, because
        // getTextBounds measures with the paint's current settings.
        text = formatNum(badgeNum);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
    }

    public void setBadgeNum(long num) {
        if (DEBUG) {
            LannetroLog.logErrorWithPrefix("BadgeView", "setBadgeNum");
        }
        badgeNum = num;
        // The badge size depends on the text bounds, so a new count needs a layout pass as well as
        // a redraw.
        text = formatNum(badgeNum);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        requestLayout();
        invalidate();
    }

    /**
     * Switching mode changes the size between pill and dot, so it also requests layout; the text
     * itself does not need recomputing.
     */
    public void setShowNum(boolean showNum) {
        this.showNum = showNum;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBadge(canvas);
    }

    private void drawBadge(Canvas canvas) {
        canvas.save();
        drawBadgeContent(canvas);
        canvas.restore();
    }

    private void drawBadgeContent(Canvas canvas) {

        // The outline pass draws the full shape at the outer size. The fill pass below then draws
        // it again inset by strokeWidth, leaving a ring of strokeColor visible.
        if (strokeWidth > 0) {
            backgroundPaint.setStyle(Paint.Style.STROKE);
            backgroundPaint.setColor(strokeColor);
            backgroundPaint.setStrokeWidth(strokeWidth);
            if (showNum && badgeNum > 0) {
                // computeSize makes the badge square when the text is narrower than it is tall,
                // and a square badge is drawn as a circle. Otherwise the pill is two half circles
                // of diameter badgeHeight joined by straight edges.
                if (badgeWidth == badgeHeight) {
                    canvas.drawCircle(badgeWidth * 0.5f, badgeHeight * 0.5f, badgeWidth * 0.5f, backgroundPaint);
                } else {
                    Path path = new Path();
                    path.addArc(new RectF(0, 0, badgeHeight, badgeHeight), 90, 180);
                    path.lineTo(badgeWidth - badgeHeight * 0.5f, 0);
                    path.addArc(new RectF(badgeWidth - badgeHeight, 0, badgeWidth, badgeHeight), 270, 180);
                    path.lineTo(badgeHeight * 0.5f, badgeHeight);
                    canvas.drawPath(path, backgroundPaint);
                }
            } else {
                // Here badgeWidth * 0.5 equals dotRadius + strokeWidth, because the dot badge is
                // square with side 2 * (dotRadius + strokeWidth).
                canvas.drawCircle(badgeWidth * 0.5f, dotRadius + strokeWidth, dotRadius, backgroundPaint);
            }


        }
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        if (showNum && badgeNum > 0) {
            Path path = new Path();
            path.addArc(new RectF(strokeWidth, strokeWidth, badgeHeight - strokeWidth, badgeHeight - strokeWidth), 90, 180);
            path.lineTo(badgeWidth - badgeHeight * 0.5f + strokeWidth, strokeWidth);
            path.addArc(new RectF(badgeWidth - badgeHeight + strokeWidth, strokeWidth, badgeWidth - strokeWidth, badgeHeight - strokeWidth), 270, 180);
            path.lineTo(badgeHeight * 0.5f - strokeWidth, badgeHeight - strokeWidth);
            canvas.drawPath(path, backgroundPaint);
            // The baseline sits padding plus stroke above the bottom edge, matching the margin
            // computeSize added below the text. The CENTER alignment centers the text on
            // badgeWidth * 0.5.
            canvas.drawText(text, badgeWidth * 0.5f, badgeHeight - padding - strokeWidth, textPaint);
        } else {
            canvas.drawCircle(dotRadius + strokeWidth, dotRadius + strokeWidth, dotRadius, backgroundPaint);
        }
    }


    private void computeSize() {
        // Example: with padding 8, no stroke and text bounds 14 wide by 20 tall, the height is 36
        // and the width 30, so the width is raised to 36 and the badge becomes a circle. A count
        // of zero or less uses the dot size instead.
        if (showNum && badgeNum > 0) {
            badgeHeight = textBounds.height() + (padding + strokeWidth) * 2;
            badgeWidth = textBounds.width() + (padding + strokeWidth) * 2;
            if (badgeHeight > badgeWidth) {
                badgeWidth = badgeHeight;
            }
        } else {
            badgeHeight = (dotRadius + strokeWidth) * 2;
            badgeWidth = badgeHeight;
        }
    }

    private String formatNum(long number) {
        // Without a prefix, counts above 99 become 99+. With a prefix, counts above 99 become the
        // prefix followed by 99, and counts from 0 to 99 get the prefix added. Negative counts
        // keep their plain digits in both cases.
        String text = String.valueOf(number);
        if (TextUtils.isEmpty(prefix)) {
            if(number > 99) {
                text = "99+";
            }
        } else {
            if (number > 99) {
                text = prefix + "99";
            } else if (number >= 0){
                text = prefix + number;
            }
        }
        return text;
    }

    private int dipToPx(float value) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, value, this.getResources().getDisplayMetrics());
    }


    private int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The badge size is recomputed on every measure from the current count and mode; padding
        // is then added, and resolveSize lets the parent's constraint take precedence.
        computeSize();

        int widthPadding = getPaddingLeft() + getPaddingRight();
        int heightPadding = getPaddingTop() + getPaddingBottom();

        float viewWidth = resolveSize(widthPadding + badgeWidth, widthMeasureSpec);
        float viewHeight = resolveSize(heightPadding + badgeHeight, heightMeasureSpec);

        setMeasuredDimension((int) Math.floor(viewWidth), (int) Math.floor(viewHeight));
    }
}
