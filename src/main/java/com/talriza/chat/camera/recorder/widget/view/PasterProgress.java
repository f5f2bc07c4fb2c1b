/*
 * Circular progress indicator: a translucent filled oval covers the whole view, and a white
 * stroked arc, inset by padding, sweeps clockwise as progress grows. onSizeChanged sets both
 * bounds, setProgress stores a sweep fraction, and onDraw paints from that state.
 */
package com.talriza.chat.camera.recorder.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talriza.chat.base.util.DeviceUtils;

public class PasterProgress extends View {
    private RectF arcBounds;
    private RectF ovalBounds;
    /**
     * Fraction of a full circle, from 0.2 to 1.0 once setProgress has been called. It stays 0,
     * with no arc, until then.
     */
    private float progress;
    private int viewHeight;
    private int viewWidth;
    private Paint paint;

    public PasterProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    private void initPaint(Context mContext) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStrokeWidth(DeviceUtils.dipToPx(mContext, 1));
        paint.setStyle(Paint.Style.STROKE);
        arcBounds = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        viewWidth = w;
        viewHeight = h;
        arcBounds.left = getPaddingStart();
        arcBounds.right = viewWidth - getPaddingEnd();
        arcBounds.top = getPaddingTop();
        arcBounds.bottom = viewHeight - getPaddingBottom();
        // The oval uses the full view, ignoring padding, while the arc is inset by padding.
        ovalBounds = new RectF(0, 0, viewWidth, viewHeight);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One Paint serves both shapes, so its style and colour are reset before each shape on
        // every draw.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#33000000"));
        canvas.drawOval(ovalBounds, paint);
        paint.setColor( 0xFFFF_FFFF );
        paint.setStyle(Paint.Style.STROKE);
        // A start angle of 0 begins the arc at the three o'clock position.
        canvas.drawArc(arcBounds, 0, progress * 360, false, paint);
    }

    public void setProgress(float progress) {
        // Maps 0..100 onto 20%..100% of the full circle
        this.progress = (progress / 100) * 0.8f + 0.2f;

        // For example, 50 gives 0.5 × 0.8 + 0.2 = 0.6, a sweep of 216 degrees. invalidate
        // schedules the redraw.
        invalidate();
    }
}
