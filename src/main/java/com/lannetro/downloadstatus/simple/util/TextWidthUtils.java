/*
 * Measures text width in pixels at 14sp with a new default Paint per call, through one shared
 * instance.
 */
package com.lannetro.downloadstatus.simple.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * Measures how wide a line of text is drawn at the notification title size (14sp).
 */
public final class TextWidthUtils {
    public static final TextWidthUtils INSTANCE = new TextWidthUtils();

    private TextWidthUtils() {
    }

    /**
     * Width in pixels of the text in one line; 0 for empty text.
     */
    public final int getTextWidth(Context context, String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        Paint paint = new Paint();
        // COMPLEX_UNIT_SP scales by the display's font scale, e.g. 14sp becomes 28px at a scale of
        // 2.0.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f,
                context.getResources().getDisplayMetrics()));
        // Rounded up, so 100.2px is reported as 101 and never less than what is drawn.
        return (int) Math.ceil(paint.measureText(text));
    }
}
