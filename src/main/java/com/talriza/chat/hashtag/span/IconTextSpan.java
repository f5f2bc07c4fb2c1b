/*
 * Replaces a text range with a rounded box holding the text at a fixed size and an icon at its
 * right. getSize and draw share one width: measured text plus twice the horizontal padding plus
 * the icon's intrinsic width. draw calls getSize so the box fills the reserved space. The icon is
 * loaded lazily and held through a weak reference, and paint colour and text size are restored
 * after each use.
 */
package com.talriza.chat.hashtag.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.Log;

import com.talriza.chat.util2.CommonUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * 带圆角背景并在最右边显示图标的span
 */

public class IconTextSpan extends ReplacementSpan {
    private Context context;
    private int drawableRes;
    private int backgroundColor;
    private int textColor;
    private int paddingHorizontal;

    private Uri uri;
    private WeakReference<Drawable> drawableRef;

    private int cornerRadius;
    private int iconMarginTop;
    private int iconMarginBottom;
    private final float textSize;
    private boolean iconAtEnd;

    /**
     * Padding, icon margins and the 3 dp corner radius become pixels here; textSize is kept as
     * passed.
     */
    public IconTextSpan(Context context, int drawableRes, int textColor, int backgroundColor, float textSize, int paddingHorizontal, boolean iconAtEnd) {
        this.context = context;
        this.drawableRes = drawableRes;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.paddingHorizontal = dpToPx(paddingHorizontal);
        iconMarginTop = dpToPx(1);
        iconMarginBottom = dpToPx(1);
        this.cornerRadius = dpToPx(3);
        this.textSize = textSize;
        this.iconAtEnd = iconAtEnd;
    }

    /**
     * The paint's size is swapped only for measuring and then restored, since the paint is shared.
     * Example: text 40 px, padding 12 px and icon 20 px give 40 + 24 + 20 = 84.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        float beforeTextSize = paint.getTextSize();
        paint.setTextSize(textSize);
        int size = ((int)paint.measureText(text, start, end)) + paddingHorizontal * 2 + iconWidth();
        paint.setTextSize(beforeTextSize);
        return size;
    }

    /**
     * shortText is measured at the paint's current size and countText at this span's textSize; an
     * empty or null part adds nothing.
     */
    public int measureTotal(Paint paint, CharSequence shortText, CharSequence countText) {
        int textWidth = 0;

        int right = paddingHorizontal * 2 + iconWidth();
        if (!TextUtils.isEmpty(shortText)) {
            textWidth = (int)paint.measureText(shortText, 0, shortText.length());
            right += textWidth;
        }

        if (!TextUtils.isEmpty(countText)) {
            float beforeTextSize = paint.getTextSize();
            paint.setTextSize(textSize);
            textWidth = (int)paint.measureText(countText, 0, countText.length());
            right += textWidth;
            paint.setTextSize(beforeTextSize);
        }

        return right;
    }

    private int dpToPx(int dp) {
        return CommonUtils.dpToPx(context, (float)dp);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTextSize(textSize * paint.density);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTextSize(textSize * paint.density);
    }

    /**
     * A missing icon counts as 0 width.
     */
    private int iconWidth() {
        final Drawable d = getCachedDrawable();
        if (d == null) {
            return 0;
        } else {
            return d.getIntrinsicWidth();
        }
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int memcolor = paint.getColor();
        float beforeTextSize = paint.getTextSize();

        // Change the color of our pain before drawing the rectangle
        paint.setColor(backgroundColor);
        // With iconAtEnd the 6 px gap is on the right, otherwise on the left: size 84 at x 10
        // gives a box from 10 to 88, or from 16 to 94.
        int backgroundLeft = iconAtEnd ? 0 : 6;
        int backgroundRight = iconAtEnd ? 6 : 0;
        int size = getSize(paint, text, start, end, paint.getFontMetricsInt());
        // draw the rounded rectangle
        canvas.drawRoundRect(
                new RectF(x + backgroundLeft,  top + iconMarginTop,  x + size - backgroundRight, bottom - iconMarginBottom),
                cornerRadius,
                cornerRadius,
                paint
        );

        paint.setColor(textColor);
        paint.setTextSize(textSize);
        // The baseline rises by the mean of the two margins, e.g. 3 px each lifts the text by 3
        // px.
        int textY = y - (iconMarginTop + iconMarginBottom) / 2;
        canvas.drawText(text, start, end, x+ paddingHorizontal, textY, paint);
        paint.setColor(memcolor);
        paint.setTextSize(beforeTextSize);

        Drawable b = getCachedDrawable();
        if (b != null) {
            final Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            // ascent is negative, so this is the font's vertical centre; subtracting half the
            // bounds height centres the icon on it.
            int centerY = y + (fmPaint.descent + fmPaint.ascent) / 2;
            int transY = centerY - (b.getBounds().bottom / 2);
            canvas.save();
            canvas.translate(x + size - paddingHorizontal - iconWidth() + backgroundLeft, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * A collected or never-loaded referent triggers a reload; a failed load stores a reference to
     * null, so the next call retries.
     */
    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = drawableRef;
        Drawable d = null;

        if (wr != null){
            d = wr.get();
        }

        if (d == null) {
            d = loadDrawable();
            drawableRef = new WeakReference<>(d);
        }

        return d;
    }

    /**
     * A set uri takes priority over drawableRes. Exceptions are logged and d is returned as it
     * stands, null when it was never assigned.
     */
    public Drawable loadDrawable() {
        Drawable d = null;
        if (uri != null) {
            Bitmap bitmap = null;
            InputStream is = null;
            try {
                is = this.context.getContentResolver().openInputStream(
                        uri);
                bitmap = BitmapFactory.decodeStream(is);
                d = new BitmapDrawable(this.context.getResources(), bitmap);
                // Intrinsic bounds are needed because draw centres the icon by getBounds().bottom.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                is.close();
            } catch (Exception e) {
                Log.e("ImageSpan", "Failed to loaded content " + uri, e);
            }
        } else {
            try {
                d = context.getResources().getDrawable(drawableRes);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            } catch (Exception e) {
                Log.e("ImageSpan", "Unable to find resource: " + drawableRes);
            }
        }

        return d;
    }


}
