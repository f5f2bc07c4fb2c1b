/*
 * A View that lets the user pick a start and end position by dragging two thumbs along a
 * horizontal strip, and can also show a playback marker inside that range. The constructors read
 * style attributes and decode the thumb bitmaps. Geometry that depends on the view width is
 * computed in init(), which runs on the first window focus or on reset(). Touch moves go through
 * adjustSliceXY for clamping and then notifySeekBarValueChanged, which redraws and reports offsets
 * to the listener. The field type picks one of two drawing styles (0 or 1) for both layout and
 * onDraw.
 */
package com.aliyun.quview;

import android.annotation.SuppressLint;

import com.lannetro.status.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * 主要用来选择视频的起止位置
 */
public class VideoSeekBar extends View {
    /**
     * Progress values are percentages on this scale; calculateCorrds maps 0..100 onto the view
     * width minus one thumb width.
     */
    private static final float maxValue = 100;
    private static final int PADDING_LEFT_RIGHT = 0;
    /**
     * Taken from the first context passed to dpToPx and then shared by every instance.
     */
    private static DisplayMetrics displayMetrics;
    Paint paintLine;
    private Bitmap thumbSlice;
    private Bitmap thumbSliceRight;
    private Bitmap thumbFrame;
    private Paint paintThumb;
    /**
     * Which thumb the current gesture drags; it is NONE between gestures.
     */
    private SELECT_THUMB selectedThumb;
    /**
     * Raw X of the previous touch event; each MOVE adds the difference from it to the selected
     * thumb.
     */
    private float mStartX;
    /**
     * X where the left thumb bitmap is drawn; the right thumb bitmap is drawn 1dp left of
     * thumbSliceRightX.
     */
    private int thumbSliceLeftX;
    private int thumbSliceRightX;
    private int thumbSliceHalfWidth;
    /**
     * Minimum gap between the thumbs, in percent; its pixel form is kept in progressMinDiffPixels.
     */
    private int progressMinDiff = 25;
    private SeekBarChangeListener scl;
    private int progressMinDiffPixels;
    private boolean isInited;
    private boolean needFrameProgress;
    /**
     * Marker position as a fraction of the selectable width; setFrameProgress caps it at 1.
     */
    private float frameProgress;
    private Paint paintbackground = new Paint();
    private int resSweepLeft = R.mipmap.icon_sweep_left;
    private int resSweepRight = R.mipmap.icon_sweep_right;
    private int resFrame = R.mipmap.icon_frame;
    private int paddingBottomTop = 10;

    private int mResFrameHeight = 0;

    private int paddingBottomTopItem = 10;
    private boolean blocked;

    public VideoSeekBar(Context context) {
        super(context);
        paintThumb = new Paint();
        initValue(null);
    }

    public VideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintThumb = new Paint();
        initValue(attrs);
    }

    public VideoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paintThumb = new Paint();
        initValue(attrs);
    }

    /**
     * These limits are set in init to the starting thumb positions; adjustSliceXY clamps to them
     * and listener offsets are measured from them.
     */
    private int thumbMaxSliceRightx;
    private int thumbMinSliceLeftx;
    private float LINE_HEIGHT_STROKE_WIDTH = 4;
    private float ITEM_MARGIN_LEFT_DP = 20;
    private float ITEM_MARGIN_RIGHT_DP = 20;


    private void getStyleParam(AttributeSet attributeSet) {

        if (attributeSet != null) {
            // getResourceId indexes follow this array's order, so index 5 is the crop style.
            TypedArray ta = getContext()
                    .obtainStyledAttributes(
                            attributeSet,
                            new int[]{R.attr.qusnap_crop_sweep_left, R.attr.qusnap_crop_sweep_right,
                                    R.attr.qusnap_crop_seek_frame, R.attr.qusnap_background_color, R.attr.qusnap_crop_seek_padding_color,
                                    R.attr.qusnap_crop_style});

            resSweepLeft = ta.getResourceId(0, R.mipmap.icon_sweep_left);
            resSweepRight = ta.getResourceId(1, R.mipmap.icon_sweep_right);
            resFrame = ta.getResourceId(2, R.mipmap.icon_frame);
            type = ta.getInt(5, 0);
            ta.recycle();
            // A second read of the crop style through the QuSnap styleable; if that attribute is
            // present it replaces the value read above.
            TypedArray a = getContext().obtainStyledAttributes(attributeSet, R.styleable.QuSnap);
            int count = a.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = a.getIndex(i);
                if (attr == R.styleable.QuSnap_qusnap_crop_style) {
                    type = a.getInt(attr, 0);
                    break;
                }
            }
            a.recycle();
        }


        ITEM_MARGIN_LEFT_DP = dpToPx(getContext(), 12);
        ITEM_MARGIN_RIGHT_DP = dpToPx(getContext(), 12);

        LINE_HEIGHT_STROKE_WIDTH = dpToPx(getContext(), 3);

        int ImageSize = dpToPx(getContext(), 52);

        mResFrameHeight = dpToPx(getContext(), 70);

        int gap = dpToPx(getContext(), 50);


        // Example: a 70dp frame with a 50dp gap leaves a 10dp band top and bottom; items of 52dp
        // get (70-52)/2 = 9dp.
        paddingBottomTop = (mResFrameHeight - gap) / 2;
        paddingBottomTopItem = (mResFrameHeight - ImageSize) / 2;

        paintLine = new Paint();
        // lineWidth still holds its field initializer value here, because field initializers run
        // before the constructor body calls initValue.
        paintLine.setStrokeWidth(lineWidth);
        paintLine.setStrokeCap(Paint.Cap.ROUND);
        paintLine.setAntiAlias(true);
        paintLine.setColor(Color.WHITE);

    }

    /**
     * Method is called when we know that current screen has focus (important for relative layout!)
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // getWidth() is 0 until layout, so width-based setup waits for the first focus; the flag
        // stops later focus changes from moving dragged thumbs back.
        if (!isInited) {
            isInited = true;
            // Initialize thumb images and it size
            // based on it (coz values in percent)
            init();
        }
    }

    /**
     * Clears the positions and rebuilds them through init, which also reapplies any values stored
     * by setStartEndProgress.
     */
    public void reset() {
        // Set all default values
        mStartX = 0;
        thumbSliceLeftX = 0;
        thumbSliceRightX = 0;
        thumbMaxSliceRightx = 0;
        thumbMinSliceLeftx = 0;
        selectedThumb = SELECT_THUMB.SELECT_THUMB_NONE;
        init();
    }

    private void initValue(AttributeSet attributeSet) {

        getStyleParam(attributeSet);

        thumbSlice = BitmapFactory.decodeResource(getResources(), resSweepLeft);

        thumbSliceRight = BitmapFactory.decodeResource(getResources(), resSweepRight);

        thumbFrame = BitmapFactory.decodeResource(getResources(), resFrame);

        int gap = dpToPx(getContext(), 1);

        // The playback marker spans the left thumb's height minus 4dp and starts 2dp below the
        // thumb's top.
        lineHeigh = thumbSlice.getHeight() - gap * 4;
        lineHeighdiff = paddingBottomTopItem + gap * 2;

        invalidate();

    }


    /**
     * Rounds to the nearest pixel: with density 3, 12dp gives 36.5 and then 36.
     */
    public static int dpToPx(Context context, float dp) {
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        return (int) (dp * displayMetrics.density + 0.5);
    }

    /**
     * 初始化几个显示指标信息
     */
    private void init() {
        thumbSliceHalfWidth = thumbSlice.getWidth() / 2;
        progressMinDiffPixels = calculateCorrds(progressMinDiff);
        selectedThumb = SELECT_THUMB.SELECT_THUMB_NONE;
        if (type == 0) {
            // Style 0 puts the left thumb bitmap wholly inside the left margin and starts the
            // right thumb at the right margin; style 1 uses the view edges.
            thumbSliceLeftX = (int) ITEM_MARGIN_LEFT_DP - thumbSlice.getWidth();
            thumbSliceRightX = getWidth() - (int) ITEM_MARGIN_RIGHT_DP;
        } else {
            thumbSliceLeftX = dpToPx(getContext(), 0);
            thumbSliceRightX = getWidth() - dpToPx(getContext(), 0);
        }
        // selectedThumb was just set to NONE, so this only invalidates and makes no listener call.
        notifySeekBarValueChanged();
        // The travel limits equal the starting positions, so the thumbs can't be dragged past
        // where init placed them.
        if (type == 0) {
            thumbMaxSliceRightx = getWidth() - (int) ITEM_MARGIN_RIGHT_DP;
            // 最小位置
            thumbMinSliceLeftx = (int) ITEM_MARGIN_LEFT_DP - thumbSlice.getWidth();
        } else {
            thumbMaxSliceRightx = getWidth() - dpToPx(getContext(), 0);
            // 最小位置
            thumbMinSliceLeftx = dpToPx(getContext(), 0);
        }
        frameProgress = 0;
        invalidate();
        // Stored percentages are applied only when at least one is positive.
        if (leftProgress > 0 || rightProgress > 0) {
            setProgress(leftProgress, rightProgress);
        }
    }

    public void setSeekBarChangeListener(SeekBarChangeListener scl) {
        this.scl = scl;
    }

    public void setFrameProgress(float p) {
        // Values above 1 become 1; smaller values, negatives included, pass through unchanged.
        frameProgress = p >= 1 ? 1 : p;
        invalidate();
    }

    public void showFrameProgress(boolean need) {
        // Takes effect on the next draw; nothing is invalidated here.
        needFrameProgress = need;
    }

    /**
     * Keeps the gap by pushing back the thumb being dragged, e.g. with a 240px minimum, left at
     * 100 and right dragged to 300, the 200px gap is too small, so right becomes 340.
     */
    private void adjustSliceXY() {
        if (thumbSliceRightX - thumbSliceLeftX <= progressMinDiffPixels
                && selectedThumb == SELECT_THUMB.SELECT_THUMB_RIGHT)
            thumbSliceRightX = thumbSliceLeftX + progressMinDiffPixels;
        else if (thumbSliceRightX - thumbSliceLeftX <= progressMinDiffPixels
                && selectedThumb == SELECT_THUMB.SELECT_THUMB_LEFT)
            thumbSliceLeftX = thumbSliceRightX - progressMinDiffPixels;
        // These clamps run after the gap rule, so at a limit they take priority over the minimum
        // gap.
        if (thumbSliceRightX >= thumbMaxSliceRightx) {
            thumbSliceRightX = thumbMaxSliceRightx;
        }
        if (thumbSliceLeftX < thumbMinSliceLeftx) {
            thumbSliceLeftX = thumbMinSliceLeftx;
        }

    }

    private int lineWidth = 6;
    /**
     * Placeholder values from field initializers; initValue replaces both using the decoded thumb
     * bitmap.
     */
    private int lineHeigh = dpToPx(getContext(), 55);
    private int lineHeighdiff = dpToPx(getContext(), 5);

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        int leftX = thumbSliceLeftX;
        int rightX = thumbSliceRightX;

        // Style 0 paints transparent rectangles above, below and outside the range, then two
        // yellow border lines between the thumbs.
        if (type == 0) {
            paintThumb.setColor(Color.TRANSPARENT);
            canvas.drawRect(leftX + PADDING_LEFT_RIGHT, 0, rightX + thumbSlice.getWidth() + PADDING_LEFT_RIGHT, paddingBottomTop, paintThumb);
            canvas.drawRect(leftX + PADDING_LEFT_RIGHT, mResFrameHeight - paddingBottomTop, rightX + thumbSlice.getWidth() + PADDING_LEFT_RIGHT, mResFrameHeight, paintThumb); //mask the video view

            paintThumb.setColor(Color.TRANSPARENT);
            canvas.drawRect(PADDING_LEFT_RIGHT, paddingBottomTop, leftX + PADDING_LEFT_RIGHT, mResFrameHeight - paddingBottomTop, paintThumb);
            canvas.drawRect(rightX + thumbSliceRight.getWidth() - PADDING_LEFT_RIGHT, paddingBottomTop, getWidth(), mResFrameHeight - paddingBottomTop, paintThumb); //mask the video view

            paintThumb.setColor(Color.parseColor("#FFBE00"));
            paintThumb.setStrokeWidth(LINE_HEIGHT_STROKE_WIDTH);
            // The line y values are offset by half the stroke width so each stroke stays within
            // the thumb's height.
            canvas.drawLine(leftX + thumbSlice.getWidth() - PADDING_LEFT_RIGHT, paddingBottomTopItem + (LINE_HEIGHT_STROKE_WIDTH / 2), rightX + thumbSliceRight.getWidth() / 3.0f - PADDING_LEFT_RIGHT, paddingBottomTopItem + (LINE_HEIGHT_STROKE_WIDTH / 2), paintThumb); //top line
            canvas.drawLine(leftX + thumbSlice.getWidth() - PADDING_LEFT_RIGHT, paddingBottomTopItem + thumbSlice.getHeight() - (LINE_HEIGHT_STROKE_WIDTH / 2), rightX + thumbSliceRight.getWidth() / 3.0f - PADDING_LEFT_RIGHT, paddingBottomTopItem + thumbSlice.getHeight() - (LINE_HEIGHT_STROKE_WIDTH / 2), paintThumb); //bottom line
        }

        if (type == 1) {
            // Style 1 shades the parts outside the range with a translucent color across the full
            // frame height.
            paintThumb.setColor(Color.parseColor("#4D373744"));
            canvas.drawRect(0, 0, leftX + PADDING_LEFT_RIGHT, mResFrameHeight, paintThumb);
            canvas.drawRect(rightX + PADDING_LEFT_RIGHT, 0, getWidth(), mResFrameHeight, paintThumb);
        }

        paintThumb.setStrokeWidth(0);
        // Restores full opacity after style 1's translucent color, because drawBitmap uses the
        // paint's alpha.
        paintThumb.setAlpha(255);

        if (type == 0) {
            // draw start/end slice
            canvas.drawBitmap(thumbSlice, leftX, paddingBottomTopItem, paintThumb);
            canvas.drawBitmap(thumbSliceRight, rightX - dpToPx(getContext(), 1), paddingBottomTopItem, paintThumb);
        }

        // draw slice progress
        if (needFrameProgress) {

            if (type == 0) {

                // Example: leftX 10, width 1000 and 36px margins give 10 + 0.5 × 928 = 474 for
                // frameProgress 0.5.
                float progress = leftX + frameProgress * (getWidth() - (int) ITEM_MARGIN_RIGHT_DP - (int) ITEM_MARGIN_LEFT_DP);
                // Keeps the marker from passing the right thumb; the line is then drawn one thumb
                // width to the right of progress.
                if (progress > rightX - thumbSliceHalfWidth * 2) {
                    progress = rightX - thumbSliceHalfWidth * 2;
                }

                Log.d("VideoSeekBar", "progress: " + progress + "frameProgress :" + frameProgress);
                canvas.drawLine(progress + thumbSliceHalfWidth * 2, lineHeighdiff, progress + thumbSliceHalfWidth * 2, lineHeigh + lineHeighdiff, paintLine);

            } else if (type == 1) {

                // Style 1 scales the fraction by the full width, and the shaded rectangle always
                // starts at x 0.
                float progress = leftX + frameProgress * (getWidth());
                LinearGradient linearGradient = new LinearGradient(0,
                        0, 0, mResFrameHeight, new int[]{Color.parseColor("#45C4F1"),
                        Color.parseColor("#9E79F2")},
                        null, Shader.TileMode.CLAMP);
                paintbackground.setShader(linearGradient);
                paintbackground.setAlpha(100);
                canvas.drawRect(0, 0, progress, mResFrameHeight, paintbackground);
            }


        }

        canvas.restore();
    }

    // Move sliding bar touch event listener
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While blocked, every touch event is declined.
        if (blocked) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The left thumb is hit when the touch lies within one thumb width plus
                // DRAG_OFFSET of its drawn x.
                mStartX = ev.getRawX();
                if (mStartX <= thumbSliceLeftX + thumbSliceHalfWidth * 2 + DRAG_OFFSET) {
                    selectedThumb = SELECT_THUMB.SELECT_THUMB_LEFT;
                    if (scl != null) {
                        scl.onSeekStart();
                    }
                    return true;
                }
                // This is tested only when the left test fails, so the left thumb wins when the
                // two hit areas overlap.
                if (mStartX >= thumbSliceRightX - thumbSliceHalfWidth * 2 - DRAG_OFFSET) {
                    selectedThumb = SELECT_THUMB.SELECT_THUMB_RIGHT;
                    if (scl != null) {
                        scl.onSeekStart();
                    }
                    return true;
                }
                // A DOWN that hits neither thumb returns false, so the view gets no further events
                // from that gesture.
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getRawX();
                // Movement is applied as the change since the last event, so the thumb keeps its
                // offset from the finger.
                float deltaX = x - mStartX;
                mStartX = ev.getRawX();
                if (selectedThumb == SELECT_THUMB.SELECT_THUMB_LEFT) {
                    thumbSliceLeftX = (int) (thumbSliceLeftX + deltaX);
                } else if (selectedThumb == SELECT_THUMB.SELECT_THUMB_RIGHT) {
                    thumbSliceRightX = (int) (thumbSliceRightX + deltaX);
                }
                // Clamping happens before the report, so the listener sees only limited positions.
                adjustSliceXY();
                notifySeekBarValueChanged();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mStartX = 0;
                selectedThumb = SELECT_THUMB.SELECT_THUMB_NONE;
                if (scl != null) {
                    scl.onSeekEnd();
                }
                break;
            default:
                // Any other action value, such as a second pointer going down, drops the selection
                // without calling onSeekEnd; later MOVEs then move nothing.
                mStartX = 0;
                selectedThumb = SELECT_THUMB.SELECT_THUMB_NONE;
                break;
        }
        // After a DOWN returned true, the rest of the gesture is still delivered even though these
        // cases return false.
        return false;
    }

    private void notifySeekBarValueChanged() {
        invalidate();
        if (null != scl) {
            // Reports the left offset from its minimum (0 or more) and the right offset from its
            // maximum (0 or less); with no thumb selected nothing is reported.
            if (selectedThumb == SELECT_THUMB.SELECT_THUMB_LEFT) {
                scl.onPositionChanged(thumbSliceLeftX - thumbMinSliceLeftx, thumbSliceRightX - thumbMaxSliceRightx, 0);
            } else if (selectedThumb == SELECT_THUMB.SELECT_THUMB_RIGHT) {
                scl.onPositionChanged(thumbSliceLeftX - thumbMinSliceLeftx, thumbSliceRightX - thumbMaxSliceRightx, 1);
            }
        }
    }

    private int calculateCorrds(int progress) {
        // Example: width 1000 and a 40px thumb give 960 / 100 × 25 = 240 pixels for 25 percent.
        return (int) ((getWidth() - 2 * thumbSliceHalfWidth) / maxValue * progress);
    }

    public void setProgress(int leftProgress, int rightProgress) {
        // Pairs closer than progressMinDiff percent are ignored, and only the redraw and
        // notification happen.
        if (rightProgress - leftProgress >= progressMinDiff) {
            thumbSliceLeftX = calculateCorrds(leftProgress);
            thumbSliceRightX = calculateCorrds(rightProgress);
            // In style 0, a left position of 0 moves to the margin edge.
            if (thumbSliceLeftX == 0) {
                if (type == 0) {
                    thumbSliceLeftX = (int) ITEM_MARGIN_LEFT_DP;
                }
            }
            if (type == 0) {
                if (thumbSliceRightX > getWidth() - (int) ITEM_MARGIN_RIGHT_DP) {
                    thumbSliceRightX = getWidth() - (int) ITEM_MARGIN_RIGHT_DP;
                }
            }
        }
        notifySeekBarValueChanged();
    }

    /**
     * Returns 0 at the right limit and a negative value once the right thumb has moved left.
     */
    public float getrightThumbX() {
        return thumbSliceRightX - thumbMaxSliceRightx;
    }

    private final static int DRAG_OFFSET = 50;
    int type = 0;

    /**
     * Only stores the percentages; they take effect at the next init (first focus or reset).
     */
    public void setStartEndProgress(int leftProgress, int rightProgress) {
        this.leftProgress = leftProgress;
        this.rightProgress = rightProgress;
    }

    int leftProgress = 0;
    int rightProgress = 0;

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
        // Before layout the width is 0, so this gives 0 pixels; init recomputes the value once the
        // width is known.
        progressMinDiffPixels = calculateCorrds(progressMinDiff);
    }

    public int getDefaultThumbSliceDistance() {
        // The full span between the left and right travel limits set by init.
        return thumbMaxSliceRightx - thumbMinSliceLeftx;
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        blocked = sliceBlocked;
        invalidate();
    }

    // Thumb constants (0 - none, 1 - left, 2 - right)
    enum SELECT_THUMB {
        SELECT_THUMB_NONE,
        SELECT_THUMB_LEFT,
        SELECT_THUMB_RIGHT
    }

    /**
     * Listener for thumb movements
     */
    public interface SeekBarChangeListener {
        void onSeekStart();

        void onSeekEnd();

        /**
         * on drag progress bar's thumb
         *
         * @param leftThumb  left thumb offset from its minimum position.
         * @param rightThumb right thumb offset from its maximum position.
         * @param pressedThumb which thumb selected: 0 for left, 1 for right.
         */
        void onPositionChanged(float leftThumb, float rightThumb, int pressedThumb);
    }
}
