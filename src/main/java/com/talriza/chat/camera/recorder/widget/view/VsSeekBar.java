/*
 * Draws a horizontal seek bar as a rounded track, a filled progress part and a circular thumb, and
 * turns touches into a 0..1 ratio. Touch events, setProgress and width changes each update
 * progressRatio, then repaint and report the thumb x and a 0..100 integer to the optional
 * listener. onDraw calls measureTrack first, because the trackWidth and viewHeight it sets drive
 * both drawing and the touch-to-ratio mapping. Paint colours, sizes and the initial ratio come
 * from XML attributes.
 */
package com.talriza.chat.camera.recorder.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lannetro.status.R;
import com.talriza.chat.base.util.DeviceUtils;

public final class VsSeekBar extends View {
    public static final Companion Companion = new Companion();
    private int viewHeight;
    /**
     * Fraction of the track that is filled, kept in 0..1 by updateProgressByX and setProgress.
     */
    private float progressRatio;
    private OnSeekChangeListener seekListener;
    private Drawable progressDrawable;
    private final Paint trackPaint;
    private final Paint progressPaint;
    private final Paint thumbPaint;
    private final Paint touchPaint;
    private float barHeight;
    private float thumbRadius;
    private float pressedThumbRadius;
    private float touchRadius;
    private boolean pressed;
    /**
     * Track length in pixels, the view width minus start and end padding; it stays 0 until the
     * first draw.
     */
    private int trackWidth;
    private boolean shadowEnabled;

    public interface OnSeekChangeListener {
        /**
         * x_position is the thumb's x in view pixels, barHeight is passed as 0 at every call in
         * this class, and progress is the ratio times 100 cast to int.
         */
        void onProgressChanged(float x_position, float barHeight, int progress);
    }

    public VsSeekBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VsSeekBar(Context context, AttributeSet attributeSet, int paramInt) {
        super(context, attributeSet, paramInt);
        this.trackPaint = new Paint();
        this.progressPaint = new Paint();
        this.thumbPaint = new Paint();
        this.touchPaint = new Paint();
        this.thumbRadius = 0.0F;
        this.pressedThumbRadius = 0.0F;
        this.touchRadius = 0.0F;
        this.pressed = false;
        this.shadowEnabled = false;
        trackPaint.setAntiAlias(true);
        progressPaint.setAntiAlias(true);
        thumbPaint.setAntiAlias(true);
        touchPaint.setAntiAlias(true);
        // Without attributes the paints keep their default colour and every size stays 0.
        if (attributeSet != null) {
            // The indices read below are positions in the VsSeekBar styleable array; each falls
            // back to a colour resource or to a dp size converted to pixels.
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, com.lannetro.status.R.styleable.VsSeekBar);
            try {
                trackPaint.setColor(typedArray.getColor(1, ContextCompat.getColor(context, R.color.white_30_p)));
                progressPaint.setColor(typedArray.getColor(8, ContextCompat.getColor(context, R.color.white)));
                thumbPaint.setColor(typedArray.getColor(9, ContextCompat.getColor(context, R.color.white)));
                touchPaint.setColor(typedArray.getColor(10, ContextCompat.getColor(context, R.color.white)));
                barHeight = typedArray.getDimension(0, DeviceUtils.dipToPx(context, 2));
                thumbRadius = typedArray.getDimension(2, DeviceUtils.dipToPx(context, 8));
                pressedThumbRadius = typedArray.getDimension(3, DeviceUtils.dipToPx(context, 8));
                touchRadius = typedArray.getDimension(4, DeviceUtils.dipToPx(context, 16));
                pressed = typedArray.getBoolean(5, pressed);
                shadowEnabled = typedArray.getBoolean(6, shadowEnabled);
                progressRatio = typedArray.getFloat(7, progressRatio);
                // Shadow layers are added once at construction, and only on the track and thumb
                // paints.
                if (shadowEnabled) {
                    trackPaint.setShadowLayer(0.1f, 0.0f, 0.0f, ContextCompat.getColor(context, R.color.black_30_p));
                    thumbPaint.setShadowLayer(2.0f, 0.0f, 0.0f, ContextCompat.getColor(context, R.color.color_80000000));
                }
            } finally {
                typedArray.recycle();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Stops the parent from intercepting, so a horizontal drag inside a scrolling container
        // keeps moving the thumb.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (motionEvent.getAction()) {
            // ACTION_DOWN switches to the pressed thumb and touch halo and jumps progress to the
            // touch point.
            case 0:
                pressed = true;
                updateProgressByX(motionEvent.getX());
                break;
            // ACTION_UP and ACTION_CANCEL clear the pressed look but still apply the final x, so a
            // release off the track settles at 0 or 1.
            case 1:
            case 3:
                pressed = false;
                updateProgressByX(motionEvent.getX());
                break;
            case 2:
                updateProgressByX(motionEvent.getX());
                break;
            default:
                break;
        }
        // Returning true for every action keeps the following MOVE and UP events coming to this
        // view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track size is measured on each draw because the width is 0 until layout and may change.
        measureTrack();
        Path path = new Path();
        RectF rectF = new RectF();
        float left = (float) getPaddingStart();
        float right = (float) (getPaddingStart() + trackWidth);
        // The vertical centre is paddingTop plus getCenterY, which is half the padded height.
        float top = ((float) (getPaddingTop() + getCenterY())) - (barHeight / 2.0f);
        float bottom = (barHeight / 2.0f) + ((float) (getPaddingTop() + getCenterY()));
        rectF.set(left, top, right, bottom);
        path.reset();
        // A corner radius of half the bar height gives the track rounded ends.
        path.addRoundRect(rectF, barHeight / 2.0f, barHeight / 2.0f, Path.Direction.CCW);
        path.close();
        if (canvas != null) {
            canvas.drawPath(path, trackPaint);
        }
        // The halo is drawn before the progress fill and the thumb, so those paint over it.
        if (pressed) {
            float touchX = left + (progressRatio * ((float) trackWidth));
            if (canvas != null) {
                canvas.drawCircle(touchX, (float) (getPaddingTop() + getCenterY()), touchRadius, touchPaint);
            }
        }
        // Thumb centre x. For example, paddingStart 10, trackWidth 200 and ratio 0.25 give 10 + 50
        // = 60.
        float progress = left + (progressRatio * ((float) trackWidth));
        Drawable drawable = progressDrawable;
        if (drawable != null) {
            // The drawable is stretched from the track start to the thumb, with its bounds
            // truncated to whole pixels.
            drawable.setBounds((int) left, (int) top, (int) progress, (int) bottom);
            if (canvas != null) {
                drawable.draw(canvas);
            }
        } else {
            rectF.set(left, top, progress, bottom);
            path.reset();
            path.addRoundRect(rectF, barHeight / 2.0f, barHeight / 2.0f, Path.Direction.CCW);
            path.close();
            if (canvas != null) {
                canvas.drawPath(path, progressPaint);
            }
        }
        if (pressed) {
            if (canvas != null) {
                canvas.drawCircle(progress, (float) (getPaddingTop() + getCenterY()), pressedThumbRadius, thumbPaint);
            }
        } else if (canvas != null) {
            canvas.drawCircle(progress, (float) (getPaddingTop() + getCenterY()), thumbRadius, thumbPaint);
        }
    }

    /**
     * Clamps the touch to the track. With paddingStart 10 and trackWidth 200, x 5 gives 0, x 260
     * gives 1, and x 60 gives (60 - 10) / 200 = 0.25, which is reported as progress 25 at x 60.
     * Before the first draw trackWidth is 0, so any x past the start padding gives 1.
     */
    private void updateProgressByX(float x) {
        if (x <= ((float) getPaddingStart())) {
            progressRatio = 0.0f;
        } else if (x >= ((float) (getPaddingStart() + trackWidth))) {
            progressRatio = 1.0f;
        } else {
            progressRatio = (x - ((float) getPaddingStart())) / ((float) trackWidth);
        }
        invalidate();
        OnSeekChangeListener onSeekChangeListener = seekListener;
        if (onSeekChangeListener != null) {
            onSeekChangeListener.onProgressChanged(((float) getPaddingStart()) + (progressRatio * ((float) trackWidth)), 0.0f, (int) (progressRatio * ((float) 100)));
        }
    }

    private int getCenterY() {
        // viewHeight already excludes padding from measureTrack. For example, height 40 with 4 px
        // top and bottom gives viewHeight 32 and centre 32/2 = 16, relative to paddingTop.
        return this.viewHeight / 2;
    }

    private void measureTrack() {
        // Both sizes are recomputed on each call so that they follow a resize.
        int width = (getWidth() - getPaddingStart()) - getPaddingEnd();
        if (this.trackWidth != width) {
            this.trackWidth = width;
            OnSeekChangeListener onSeekChangeListener = this.seekListener;
            if (onSeekChangeListener != null) {
                // Tells the listener the thumb position whenever the width changes, since
                // earlier callbacks used the previous width.
                onSeekChangeListener.onProgressChanged(((float) getPaddingStart()) + (this.progressRatio * ((float) this.trackWidth)), 0.0f, (int) (this.progressRatio * ((float) 100)));
            }
        }
        this.viewHeight = (getHeight() - getPaddingTop()) - getPaddingBottom();
    }

    // progress is expected in the range 0..100
    public final void setProgress(int i) {
        // Starts at 1 so that values above 100 clamp to full, while values below 0 clamp to empty;
        // 25 gives 0.25.
        float ratio = 1.0f;
        if (i < 0) {
            ratio = 0.0f;
        } else if (i <= 100) {
            ratio = ((float) i) * 1.0f / 100.0f;
        }
        this.progressRatio = ratio;
        OnSeekChangeListener onSeekChangeListener = this.seekListener;
        if (onSeekChangeListener != null) {
            // Reports with the current trackWidth, which is 0 before the first draw, so an early
            // call reports x at the start padding. measureTrack reports again once the width is
            // known.
            onSeekChangeListener.onProgressChanged(((float) getPaddingStart()) + (this.progressRatio * ((float) this.trackWidth)), 0.0f, (int) (this.progressRatio * ((float) 100)));
        }
        invalidate();
    }

    public final void setOnSeekChangeListener(OnSeekChangeListener onSeekChangeListener) {
        seekListener = onSeekChangeListener;
    }

    public final void setProgressDrawable(Drawable drawable) {
        // A null drawable makes onDraw fill the progress part with progressPaint instead.
        progressDrawable = drawable;
        invalidate();
    }

    public final void setseekBarBgHeight(int i) {
        // The argument is in dp and is converted to pixels; through barHeight / 2 it also sets the
        // rounded-corner radius.
        this.barHeight = DeviceUtils.dipToPx(getContext(), i);
        invalidate();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
