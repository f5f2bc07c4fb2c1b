/*
 * FrameLayout that inflates a seek bar, pins it to the bottom and draws the current progress
 * number above it. The text is centred on the x coordinate that VsSeekBar reports through
 * onProgressChanged. That callback also stores the value and forwards it to an optional
 * SeekBar.OnSeekBarChangeListener. A styleable attribute chooses style 1 or the default, which
 * changes the progress drawable, the track height, the text size and the text's height above the
 * bottom.
 */
package com.talriza.chat.camera.recorder.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.lannetro.status.R;
import com.talriza.chat.AppResourceIds;
import com.talriza.chat.base.util.DeviceUtils;

public class SeekBarTextView extends FrameLayout implements VsSeekBar.OnSeekChangeListener {

    private Paint mPaint;

    /**
     * Horizontal centre for the drawn number, since the paint uses centred text alignment.
     */
    private float mX;
    private int mProgress;

    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = null;
    private VsSeekBar mSeekBar;
    /**
     * Read from the first styleable attribute. It stays 0 when the attribute is absent.
     */
    private int mStyle;

    public SeekBarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Style 1 puts the text baseline 30dp above the bottom edge, and other styles put it 37dp
        // above.
        if (mStyle == 1) {
            canvas.drawText("" + mProgress, mX, getHeight() - DeviceUtils.dipToPx(getContext(), 30), mPaint);
        } else {
            canvas.drawText("" + mProgress, mX, getHeight() - DeviceUtils.dipToPx(getContext(), 37), mPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are laid out again only when this view's bounds change.
        if (changed) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, AppResourceIds.Styleable.SeekBarTextView);
            int size = arr.getIndexCount();
            for (int i = 0; i < size; i++) {
                int index = arr.getIndex(i);
                switch (index) {
                    case 0:
                        mStyle = arr.getInt(index, 0);
                        break;
                    default:
                        break;
                }
            }
            arr.recycle();
        }
        // FrameLayout skips onDraw by default, and the progress text would never appear without
        // this call.
        setWillNotDraw(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_seekbar, this, false);
        // The seek bar is x32 tall and sits at the bottom, which leaves the space above it for the
        // text.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.x32));
        lp.gravity = Gravity.BOTTOM;
        addView(view, lp);
        mSeekBar = view.findViewById(R.id.seekbar);
        if (mStyle == 1) {
            // Context.getDrawable(int) exists from API 21, so older devices keep the layout's
            // default progress drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mSeekBar.setProgressDrawable(context.getDrawable(R.drawable.music_volume_progress));
            }
            mSeekBar.setseekBarBgHeight(4);
        }
        mSeekBar.setOnSeekChangeListener(this);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#ffffff"));
        mPaint.setTextAlign(Paint.Align.CENTER);
        // A soft dark shadow keeps the white digits readable over light backgrounds.
        mPaint.setShadowLayer(3.0f, 0, 0, Color.parseColor("#4D000000"));
        if (mStyle == 1) {
            mPaint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.text_sp_14));
        } else {
            mPaint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.text_sp_18));
        }
    }

    @Override
    public void onProgressChanged(float x, float y, int progress) {
        mX = x;
        mProgress = progress;
        invalidate();
        if (mOnSeekBarChangeListener != null) {
            // The external listener receives null for the SeekBar and false for fromUser, whatever
            // caused the change.
            mOnSeekBarChangeListener.onProgressChanged(null, progress, false);
        }
    }

    /**
     * Returns the last value VsSeekBar reported, or 0 before the first report. It does not read
     * the seek bar directly.
     */
    public int getprogress()
    {
        return mProgress;
    }

    public void setProgress(int progress)
    {
        // The text and getprogress change only if VsSeekBar reports back through
        // onProgressChanged.
        mSeekBar.setProgress(progress);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        mOnSeekBarChangeListener = l;
    }
}
