/*
 * Draws a row of five equal cells, each as a circle that is coloured when its index is below the
 * current score. Lifting a finger picks the score from the cell under it and reports it as a
 * click. The score stays within 0..5 whether it is set by code or by touch.
 */
package com.talriza.chat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars picked by tapping; getCurrentIndex is the chosen score 1..5, 0 before any tap.
 */
public class ScoreRatingBar extends View {

    private static final int COUNT = 5;
    private final Paint onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint offPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentIndex;

    public ScoreRatingBar(Context context) {
        this(context, null);
    }

    public ScoreRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoreRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onPaint.setColor(Color.rgb(255, 184, 0));
        offPaint.setColor(Color.rgb(220, 220, 220));
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // The value is clamped to 0..5, so 0 means no circle is lit and out-of-range values never
        // reach onDraw.
        currentIndex = Math.max(0, Math.min(COUNT, index));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // The score is the cell number plus one. With width 500 and x 230, the cell is 2 and
            // the score is 3. An x at or past the right edge gives 6, which clamps to 5.
            setCurrentIndex((int) (event.getX() / (getWidth() / (float) COUNT)) + 1);
            performClick();
        }
        // Every event is consumed, including the down, so that the following up is delivered here.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() / (float) COUNT;
        // The radius is 40% of the smaller of cell width and height, so neighbouring circles never
        // touch.
        float r = Math.min(cell, getHeight()) * 0.4f;
        for (int i = 0; i < COUNT; i++) {
            canvas.drawCircle(cell * i + cell / 2f, getHeight() / 2f, r, i < currentIndex ? onPaint : offPaint);
        }
    }
}
