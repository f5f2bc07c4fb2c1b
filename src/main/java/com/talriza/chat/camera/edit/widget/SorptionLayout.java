/*
 * A RelativeLayout that draws white centre-line guide marks over its children. Drawing runs in
 * dispatchDraw, after the children, and the two setters switch each mark on or off and repaint. A
 * gesture detector and a scale detector are built in init. Their listeners record the scale factor
 * and a drag offset into fields, and the drag path only logs its result.
 */
package com.talriza.chat.camera.edit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

import com.talriza.chat.base.util.DeviceUtils;

public class SorptionLayout extends RelativeLayout {

    private static final String TAG = "SorptionLayout";

    private Paint mIndicatorPaint;
    private int mWidth;
    private int mHeight;
    private int mIndicatorLongSide;
    private int mIndicatorShortSide;

    private boolean mXIndicatorShown = false;
    private boolean mYIndicatorShown = false;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private float mScaleFactor = 1;
    private boolean mScaling = false;
    private boolean mDragging;
    private int mDragStartX = 0;
    private int mDragStartY = 0;
    private int mScrollX = 0;
    private int mScrollY = 0;
    private boolean mMoved;

    /**
     * init runs before the paint is created, which works because init never touches the paint.
     */
    public SorptionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndicatorPaint.setColor(Color.WHITE);
        mIndicatorPaint.setStyle(Paint.Style.FILL);
        mIndicatorPaint.setStrokeWidth(DeviceUtils.dipToPx(context, 1));
    }

    private void init(Context context) {
        // A ViewGroup skips its own drawing by default, so this flag is cleared to let the drawing
        // passes run.
        setWillNotDraw(false);
        mIndicatorLongSide = DeviceUtils.dipToPx(context, 80);
        mIndicatorShortSide = DeviceUtils.dipToPx(context, 40);
        mGestureDetector = new GestureDetector(context, new GestureListener());
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }


    /**
     * record measured size
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the marks drawn after them sit on top.
        super.dispatchDraw(canvas);
        //draw indicator above all subview
        if (mXIndicatorShown) {
            drawHorizontalIndicator(canvas);
        }
        if (mYIndicatorShown) {
            drawVerticalIndicator(canvas);
        }
    }


    /**
     * Draws two segments, each mIndicatorShortSide long, at the vertical middle: one from the left
     * edge and one ending at the right edge. The middle stays open.
     */
    private void drawHorizontalIndicator(Canvas canvas) {
        canvas.drawLine(0, mHeight / 2f, mIndicatorShortSide, mHeight / 2f, mIndicatorPaint);
        canvas.drawLine(mWidth - mIndicatorShortSide, mHeight / 2f, mWidth, mHeight / 2f, mIndicatorPaint);
    }

    /**
     * Draws two segments, each mIndicatorLongSide long, at the horizontal middle: one down from
     * the top and one up to the bottom.
     */
    private void drawVerticalIndicator(Canvas canvas) {
        canvas.drawLine(mWidth / 2f, 0, mWidth / 2f, mIndicatorLongSide, mIndicatorPaint);
        canvas.drawLine(mWidth / 2f, mHeight - mIndicatorLongSide, mWidth / 2f, mHeight, mIndicatorPaint);
    }


    public void setXIndicatorCanShow(boolean canShow) {
        mXIndicatorShown = canShow;
        invalidate();
    }

    public void setYIndicatorCanShow(boolean canShow) {
        mYIndicatorShown = canShow;
        invalidate();
    }


    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The detector's factor is relative to the previous scale event, not to the start of
            // the gesture.
            mScaleFactor = mScaleDetector.getScaleFactor();
            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mScaling = true;
            Log.d(TAG, "onScaleBegin ... ..." + mScaleDetector.getScaleFactor());
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Log.d(TAG, "onScaleEnd ... ..." + mScaleDetector.getScaleFactor());
            super.onScaleEnd(detector);
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The first scroll event only marks the drag as started. Offsets are computed from the
            // second event onward.
            if (!mDragging) {
                mDragging = true;
                Log.d(TAG, "drag begin distanceX " + distanceX + " distanceY " + distanceY);
            } else {
                Log.d(TAG, "drag distanceX " + distanceX + " distanceY " + distanceY);
                handleDrag(e1, e2, distanceX, distanceY);
            }
            return true;
        }
    }


    /**
     * The offset comes from raw screen coordinates between the gesture's first event and the
     * current one, so it does not depend on this view's own position. For example, with rawX 100
     * at the start and 160 now, deltaX is 60 and mScrollX is -60, which is logged as a translation
     * of 60/width.
     */
    private void handleDrag(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        int deltaX = (int) (e2.getRawX() - e1.getRawX());
        int deltaY = (int) (e2.getRawY() - e1.getRawY());
        Log.d(TAG, "drag diffX " + deltaX + " diffY " + deltaY);
        mScrollX = mDragStartX - deltaX;
        mScrollY = mDragStartY - deltaY;
        Log.d(TAG, "getWidth " + getWidth()  + " getHeight " + getHeight());

        Log.d(TAG, "getTranslateX " + getTranslationX()  + " getTranslationY " + getTranslationY());

        Log.d(TAG, "getScrollX " +mScrollX + " getScrollY " + mScrollY);
        // Dividing by the size is only done when both sides are positive, so a zero size never
        // causes a division by zero.
        if ((getWidth() > 0 ) && (getHeight() > 0)) {
            Log.d(TAG, "set translate=" + ((0-mScrollX)/(float)getWidth()) + ":" + ((0-mScrollY)/(float)getHeight()));
        } else {
            Log.e(TAG, "error width or height is zero:" + getWidth() + "," + getHeight());
        }

    }
}
