/*
 * Draws photoCount equal bars across the padded width, each in a dim colour with a bright fill
 * over it. The fill length comes from one percentage, which is set directly or derived from a
 * photo index, and every setter redraws.
 */
package com.talriza.chat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Photo-album progress: one bar segment per photo with gaps between them. Either a whole-album
 * progress (0-100) or the index of the shown photo fills the segments.
 */
public class PhotoProgressView extends View {

    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int photoCount = 1;
    private float progress;
    private int interval;

    public PhotoProgressView(Context context) {
        this(context, null);
    }

    public PhotoProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backPaint.setColor(0x66FFFFFF);
        frontPaint.setColor(0xFFFFFFFF);
        // The default gap is 2 dp converted to pixels.
        interval = Math.round(2 * getResources().getDisplayMetrics().density);
    }

    public void setPhotoCount(int count) {
        // A count of zero or less becomes 1, so onDraw never divides by zero.
        photoCount = Math.max(1, count);
        invalidate();
    }

    /** Album progress in percent (0-100). */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    /** Gap between the segments, in px. */
    public void setProgressInterval(int interval) {
        this.interval = interval;
        invalidate();
    }

    /** Fills the segments up to and including the photo at index. */
    public void setCurrentPhotoIndex(int index) {
        // Index i of n photos maps to (i+1)/n of the bar. Index 1 of 4 gives 50%, which fills two
        // segments, and indexes past the end clamp to 100.
        setProgress((index + 1) * 100f / photoCount);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        // The gaps are taken out first and the rest is split evenly. A width of 100 with 3 photos
        // and a gap of 2 gives segments of 32.
        float segment = (width - interval * (photoCount - 1)) / photoCount;
        // The fill is measured over the whole width, gaps included. With the numbers above, index
        // 0 of 3 fills 33.3 px: segment 0 (0 to 32) is full and segment 1, starting at 34, gets
        // nothing.
        float filled = width * progress / 100f;
        float x = getPaddingLeft();
        for (int i = 0; i < photoCount; i++) {
            canvas.drawRect(x, top, x + segment, bottom, backPaint);
            float start = i * (segment + interval);
            // This is the part of this segment the fill covers, clamped to 0..segment.
            float done = Math.max(0f, Math.min(segment, filled - start));
            // At 100 every segment is drawn full, so rounding in the fill length cannot leave the
            // last one short.
            if (progress >= 100f) {
                done = segment;
            }
            if (done > 0) {
                canvas.drawRect(x, top, x + done, bottom, frontPaint);
            }
            x += segment + interval;
        }
    }
}
