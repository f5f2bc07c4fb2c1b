/*
 * Draws a dimmed mask over everything except a centred crop box, then outlines the box. rect()
 * works out the box from the stored clip size and the current view size. onDraw uses that same box
 * both to cut the hole and to place the outline, so getClipRect() returns exactly the drawn area.
 * The setters invalidate, so each change shows on the next draw; the static clipMode picks a
 * circle or a rectangle.
 */
package com.talriza.chat.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The crop frame drawn over ClipImageView: the area outside a centred clip box is dimmed. The box
 * keeps the clip size's aspect ratio and is scaled to fit the view unless sizeNeedChange is off.
 */
public class ClipView extends View {

    /** 0: rectangular frame; 1: round frame (avatar). Shared by every ClipView. */
    public static int clipMode = 0;

    private final Paint dimPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Default clip size until setClipSize is called. While sizeNeedChange is on, only the ratio of
     * width to height matters, because the box is scaled to fit the view.
     */
    private int clipWidth = 544;
    private int clipHeight = 960;
    private boolean needDivider = true;
    private boolean sizeNeedChange = true;

    public ClipView(Context context) {
        this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dimPaint.setColor(0x99000000);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        // A stroke width of one density unit gives a 1dp outline at every screen density.
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setClipSize(int width, int height) {
        clipWidth = width;
        clipHeight = height;
        invalidate();
    }

    public int getClipWidth() {
        return clipWidth;
    }

    public int getClipHeight() {
        return clipHeight;
    }

    public void setNeedDivider(boolean needDivider) {
        this.needDivider = needDivider;
        invalidate();
    }

    public void setSizeNeedChange(boolean sizeNeedChange) {
        this.sizeNeedChange = sizeNeedChange;
        invalidate();
    }

    /** The clip box in this view's coordinates. */
    public Rect rect() {
        int w = getWidth();
        int h = getHeight();
        float boxW = clipWidth;
        float boxH = clipHeight;
        // Scaling runs only after layout and when both clip sides are positive, which also guards
        // the divisions; otherwise the box keeps the raw clip size in pixels. Example: view
        // 1080×1920, clip 544×960 gives scale = min(1.985, 2.0) = 1.985 and a box of 1080×1905.9,
        // so left 0, top 7, bottom 1912.
        if (sizeNeedChange && w > 0 && h > 0 && clipWidth > 0 && clipHeight > 0) {
            float scale = Math.min(w / (float) clipWidth, h / (float) clipHeight);
            boxW = clipWidth * scale;
            boxH = clipHeight * scale;
        }
        // Centres the box by half the slack. When the box is larger than the view (sizeNeedChange
        // off), left and top become negative.
        int left = (int) ((w - boxW) / 2);
        int top = (int) ((h - boxH) / 2);
        return new Rect(left, top, (int) (left + boxW), (int) (top + boxH));
    }

    public Rect getClipRect() {
        return rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect r = rect();
        Path outside = new Path();
        // EVEN_ODD leaves unfilled the area covered by both the full-view rectangle and the inner
        // shape, so one drawPath dims only the outside.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (clipMode == 1) {
            // Round mode uses half the shorter box side as the radius, so a box that is not square
            // still shows a true circle.
            outside.addCircle(r.exactCenterX(), r.exactCenterY(), Math.min(r.width(), r.height()) / 2f, Path.Direction.CW);
        } else {
            outside.addRect(r.left, r.top, r.right, r.bottom, Path.Direction.CW);
        }
        canvas.drawPath(outside, dimPaint);
        if (clipMode == 1) {
            canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), Math.min(r.width(), r.height()) / 2f, linePaint);
        } else {
            canvas.drawRect(r, linePaint);
            // Divider lines apply only to the rectangular frame. i = 1 and 2 place lines at one
            // third and two thirds of each side, giving a 3×3 grid.
            if (needDivider) {
                for (int i = 1; i < 3; i++) {
                    float x = r.left + r.width() * i / 3f;
                    float y = r.top + r.height() * i / 3f;
                    canvas.drawLine(x, r.top, x, r.bottom, linePaint);
                    canvas.drawLine(r.left, y, r.right, y, linePaint);
                }
            }
        }
    }
}
