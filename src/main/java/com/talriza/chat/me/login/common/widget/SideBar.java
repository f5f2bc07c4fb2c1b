/*
 * Draws a vertical column of index strings and turns touches on it into selections of those
 * strings. setIndexs stores the list, loads the text size and row height once, and sets the view's
 * height to one row per entry. onDraw then paints each entry on its own row and highlights
 * currentIndex. dispatchTouchEvent maps the touch's y to an entry, updates currentIndex, tells the
 * ScrollerListener when the entry changes, and clears the highlight when the touch ends.
 */
package com.talriza.chat.me.login.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lannetro.status.R;

import java.util.List;

public class SideBar extends View {

    /**
     * Entry highlighted while a touch is in progress; -1 means none.
     */
    private int currentIndex = -1;
    private TextPaint paint;
    private ScrollerListener scrollerListener;

    /**
     * A value of -1 on itemHeight, textSize and startX means not yet computed; the textSize < 0
     * check gates the one-time load of text size, color and row height.
     */
    private float itemHeight = -1;
    private List<String> indexes;
    private int textSize = -1;
    private int normalColor = -1;
    /**
     * Computed from the first drawn entry's width and then reused as the x of every entry, so all
     * entries share one left edge.
     */
    private float startX = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != indexes && !indexes.isEmpty()) {
            if (null == paint) {
                paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            }
            drawIndexes(canvas);
        }
    }

    private void drawIndexes(Canvas canvas) {
        if (textSize < 0) {
            textSize = getContext().getResources().getDimensionPixelSize(R.dimen.side_bar_txt_size);
            normalColor = Color.parseColor("#4C000000");
            // Row height is 1.5 times the text size, e.g. 20 px text gives 30 px rows, with
            // baselines at 30, 60, 90 px from the top.
            itemHeight = textSize * 1.5f;
        }
        int i = 0;
        for (String index : indexes) {
            paint.setTextSize(textSize);
            paint.setAntiAlias(true);
            paint.setColor(normalColor);
            if (i == currentIndex) {
                paint.setColor(Color.BLACK);
                paint.setFakeBoldText(true);
            }
            if (startX < 0) {
                startX = 1f * getWidth() / 2 - paint.measureText(index) / 2;
            }
            canvas.drawText(index, startX, itemHeight + i * itemHeight, paint);
            // reset clears the color and fake bold so the highlight on currentIndex does not carry
            // over to later entries; the settings are reapplied at the top of each pass.
            paint.reset();
            i++;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (null == indexes) {
            return super.dispatchTouchEvent(event);
        }
        final int action = event.getAction();
        event.getX();
        final float y = event.getY();
        // Entries split the view's height evenly: with 10 entries and a 300 px tall view, y = 145
        // gives (int)(145 / 300 * 10) = 4; results outside 0 to size - 1 are ignored below.
        final int oldIndex = currentIndex;
        // map the touch position to an index entry
        final int newIndex = (int) (y / getHeight() * indexes.size());
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                // Ending or cancelling the touch removes the highlight without notifying the
                // listener.
                currentIndex = -1;
                invalidate();
                break;
            default:
                setBackgroundColor(Color.TRANSPARENT);
                // The listener fires only when the touch moves onto a different in-range entry, so
                // dragging within one row reports once.
                if (oldIndex != newIndex && newIndex >= 0 && newIndex < indexes.size()) {
                    if (null != scrollerListener) {
                        scrollerListener.onLetterSelected(indexes.get(newIndex));
                    }
                    currentIndex = newIndex;
                    invalidate();
                }
                break;
        }
        // Returns true for every event once indexes is set, so the view keeps receiving the rest
        // of the gesture.
        return true;
    }

    public void setIndexs(List<String> indexs) {
        indexes = null;
        indexes = indexs;
        if (textSize < 0) {
            textSize = getContext().getResources().getDimensionPixelSize(R.dimen.side_bar_txt_size);
            normalColor = Color.parseColor("#4C000000");
            itemHeight = textSize * 1.5f;
        }
        // A null list skips resizing but still invalidates, and onDraw then draws nothing.
        if (null != indexs) {
            final ViewGroup.LayoutParams lp = getLayoutParams();
            // Height is itemHeight times the entry count, e.g. 26 entries at 30 px rows give 780
            // px; the view must already have layout params here.
            lp.height = (int) (itemHeight * indexs.size());
            setLayoutParams(lp);
        }
        invalidate();
    }

    public void setScrollerListener(ScrollerListener scrollerListener) {
        this.scrollerListener = scrollerListener;
    }

}
