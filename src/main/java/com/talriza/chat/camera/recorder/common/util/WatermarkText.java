package com.talriza.chat.camera.recorder.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The logo image that WaterMarkUtils lays over a video: the app name drawn in white on a
 * transparent 128x50 picture (the logo size at scale 1), written once to the cache folder.
 */
public class WatermarkText {
    private static final String FILE_NAME = "watermark_logo.png";

    /**
     * Returns the path of the logo PNG, writing it first when it is not there; null when it could
     * not be written.
     */
    public static synchronized String getWatermark() {
        Context context = VshowApplication.getAppContext();
        File file = new File(context.getCacheDir(), FILE_NAME);
        if (file.exists() && file.length() > 0) {
            return file.getAbsolutePath();
        }
        int width = 128;
        int height = 50;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        String text = context.getString(R.string.app_name);
        float textSize = 28f;
        paint.setTextSize(textSize);
        // shrink the text until it fits the logo width
        while (textSize > 8f && paint.measureText(text) > width - 4) {
            textSize -= 2f;
            paint.setTextSize(textSize);
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = (height - fm.bottom - fm.top) / 2f;
        canvas.drawText(text, width - 2, baseline, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return null;
        } finally {
            bitmap.recycle();
        }
        return file.getAbsolutePath();
    }
}
