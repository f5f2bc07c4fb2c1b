/*
 * Custom view that holds one boolean and draws it as a pill-shaped track coloured by state, with a
 * white thumb at the left (off) or right (on) end. A click goes through toggle to setChecked,
 * which redraws and notifies the listener only on a real change. There is no animation; the thumb
 * jumps.
 */
package com.talriza.chat.ui.customview.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round thumb; a click toggles it.
 */
public class SwitchButton extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private static final int ON_COLOR = 0xFF2ECC71;
    private static final int OFF_COLOR = 0xFFCCCCCC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Toggling is wired through the view's own click listener, so a later setOnClickListener
        // call replaces it and clicks stop toggling.
        setClickable(true);
        setOnClickListener(v -> toggle());
    }

    public boolean isChecked() {
        return checked;
    }

    /** Sets the state; the listener hears only a change. */
    public void setChecked(boolean checked) {
        // No redraw or callback happens when the state is unchanged. Programmatic changes notify
        // the listener too, not only clicks.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void toggle() {
        setChecked(!checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 52×30dp. resolveSize keeps an EXACTLY size, caps the default at an
        // AT_MOST limit and uses the default when unspecified.
        int w = resolveSize((int) (52 * density), widthMeasureSpec);
        int h = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Track width is capped at 1.75× the height and aligned to the right padding. Example:
        // content 90px tall and 200px wide gives a 157.5px track starting 42.5px in from the left
        // padding.
        float w = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), h * 1.75f);
        float left = getWidth() - getPaddingRight() - w;
        float top = getPaddingTop();
        rect.set(left, top, left + w, top + h);
        paint.setColor(checked ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        // Thumb radius leaves a margin of 8% of the height: 90px gives 45 − 7.2 = 37.8px. The
        // centre sits half a height in from the track end that matches the state.
        float radius = h / 2 - h * 0.08f;
        float cx = checked ? rect.right - h / 2 : rect.left + h / 2;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + h / 2, radius, paint);
    }
}
