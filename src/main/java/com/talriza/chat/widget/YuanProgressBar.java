/*
 * Draws a faint full circle with a white arc over it, sweeping clockwise from the top by the
 * progress share, and centres a text label inside. The setters clamp or replace bad input and
 * redraw. init puts the view back to 0% and makes it visible.
 */
package com.talriza.chat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress ring (0..100) with a short text in its middle.
 */
public class YuanProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private String text = "";

    public YuanProgressBar(Context context) {
        this(context, null);
    }

    public YuanProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YuanProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        // Both rings are 3 dp thick, and onDraw insets the oval by this width.
        trackPaint.setStrokeWidth(3 * density);
        trackPaint.setColor(0x33FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3 * density);
        progressPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Back to the start: empty ring, "0%", shown. */
    public void init() {
        progress = 0;
        text = "0%";
        // init also makes the view visible, so a view hidden earlier can be reused.
        setVisibility(VISIBLE);
        invalidate();
    }

    public void setProgress(int progress) {
        // Progress is clamped to 0..100, so the sweep below never exceeds a full circle.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setText(String text) {
        // Null becomes an empty string, so drawText always gets a string.
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = trackPaint.getStrokeWidth();
        // The oval is inset by a whole stroke inside the padding. The stroke is centred on the
        // path, so half a stroke of margin remains at each edge.
        oval.set(getPaddingLeft() + stroke, getPaddingTop() + stroke,
                getWidth() - getPaddingRight() - stroke, getHeight() - getPaddingBottom() - stroke);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // The arc starts at -90 degrees, which is the top, and sweeps clockwise: a progress of 25
        // gives a 90 degree arc.
        canvas.drawArc(oval, -90, 360f * progress / 100f, false, progressPaint);
        // Ascent is negative, so subtracting half of descent+ascent moves the baseline down to
        // centre the glyphs. With ascent -10 and descent 3, the baseline sits 3.5 px below the
        // middle.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, y, textPaint);
    }
}
