/*
 * Shows a picture through one shared Matrix. fitToView resets the matrix to cover the view
 * whenever the drawable or the view size changes. Drag and pinch then post-multiply translations
 * and scales onto that matrix. applyMatrix is the single place that optionally clamps the
 * translation and pushes the matrix to the view. getClippedBitmap renders the view as it currently
 * appears and crops a box from it.
 */
package com.talriza.chat.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The picture under a ClipView: moved with one finger, zoomed with two. getClippedBitmap cuts out
 * the part under the clip box.
 */
public class ClipImageView extends AppCompatImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    private boolean canDragOut = true;
    /**
     * The default 544×960 clip size only sets the aspect ratio of the box used by the no-argument
     * getClippedBitmap.
     */
    private int clipWidth = 544;
    private int clipHeight = 960;
    /**
     * The fitted flag keeps repeated fitToView calls from undoing the user's zoom and drag. It is
     * cleared on a new drawable or a size change so that the next call refits.
     */
    private boolean fitted;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setClipSize(int width, int height) {
        clipWidth = width;
        clipHeight = height;
    }

    public void setCanDragOut(boolean canDragOut) {
        this.canDragOut = canDragOut;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitted = false;
        // Before the first layout the width is 0, so fitToView returns early. The fit is then done
        // by onSizeChanged.
        fitToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitted = false;
        fitToView();
    }

    /** Scales the picture to cover the view, centred. */
    private void fitToView() {
        Drawable d = getDrawable();
        if (fitted || d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // The larger ratio makes the picture cover the view and overflow on one axis. For a
        // 1080×1920 view and a 1000×1000 picture, the scale is max(1.08, 1.92) = 1.92. The picture
        // becomes 1920×1920 and is shifted x by (1080 − 1920) / 2 = −420.
        float scale = Math.max(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2f, (getHeight() - d.getIntrinsicHeight() * scale) / 2f);
        fitted = true;
        applyMatrix();
    }

    private void applyMatrix() {
        // Only the translation is corrected here; the scale is never limited. If the picture is
        // narrower than the view, both horizontal checks hold and the later one wins, aligning the
        // right edge.
        if (!canDragOut) {
            Drawable d = getDrawable();
            if (d != null) {
                RectF bounds = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                matrix.mapRect(bounds);
                float dx = 0;
                float dy = 0;
                // For example, a mapped left edge at 30 gives dx = −30, moving that edge back to
                // the view's left side.
                if (bounds.left > 0) dx = -bounds.left;
                if (bounds.right < getWidth()) dx = getWidth() - bounds.right;
                if (bounds.top > 0) dy = -bounds.top;
                if (bounds.bottom < getHeight()) dy = getHeight() - bounds.bottom;
                matrix.postTranslate(dx, dy);
            }
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first. This lets isInProgress below keep a
        // two-finger pinch from also being applied as a drag.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                // The last position is updated on every move, including during a pinch, so the
                // next drag step is relative to the latest point.
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Consuming every event keeps the whole gesture, from ACTION_DOWN onward, coming to this
        // view.
        return true;
    }

    /** The part of the picture under a centred box of the clip size's aspect ratio. */
    public Bitmap getClippedBitmap() {
        int w = getWidth();
        int h = getHeight();
        // This is the largest box with the clip aspect that fits inside the view. For a 544×1920
        // view and a 544×960 clip, the scale is min(1.0, 2.0) = 1.0. The box is 544×960 with left
        // 0 and top (1920 − 960) / 2 = 480.
        float scale = Math.min(w / (float) clipWidth, h / (float) clipHeight);
        int boxW = (int) (clipWidth * scale);
        int boxH = (int) (clipHeight * scale);
        int left = (w - boxW) / 2;
        int top = (h - boxH) / 2;
        return getClippedBitmap(new Rect(left, top, left + boxW, top + boxH));
    }

    /** The part of the picture under rect (in this view's coordinates). */
    public Bitmap getClippedBitmap(Rect rect) {
        // Returns null before layout.
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        // The output is the view's own drawing, at view resolution and including any background
        // and padding. It is not the source image's pixels.
        Bitmap full = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(full));
        // A null rect returns the uncropped full view.
        if (rect == null) {
            return full;
        }
        Rect r = new Rect(rect);
        // intersect trims the rect to the bitmap bounds. If the rect lies wholly outside, the
        // uncropped full bitmap is returned instead.
        if (!r.intersect(0, 0, full.getWidth(), full.getHeight()) || r.width() <= 0 || r.height() <= 0) {
            return full;
        }
        Bitmap clipped = Bitmap.createBitmap(full, r.left, r.top, r.width(), r.height());
        // createBitmap may return the source itself when the rect covers the whole bitmap.
        // Recycling in that case would destroy the returned bitmap.
        if (clipped != full) {
            full.recycle();
        }
        return clipped;
    }
}
