// Stand-in for the Aliyun svideo SDK widget (com.aliyun.quview.FanProgressBar): a ring-shaped progress view.
package com.aliyun.quview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Draws the done part (0..100) of a ring of the given radius and stroke width. */
public class FanProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int outRadius;
    private int offsetX;
    private int offsetY;
    private int progress;

    public FanProgressBar(Context context) {
        this(context, null);
    }

    public FanProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    public void setOutRadius(int radius) {
        this.outRadius = radius;
        invalidate();
    }

    public void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
        invalidate();
    }

    public void setOutStrokeWidth(int width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        oval.set(offsetX, offsetY, offsetX + 2f * outRadius, offsetY + 2f * outRadius);
        canvas.drawArc(oval, -90f, 360f * progress / 100f, false, paint);
    }
}
