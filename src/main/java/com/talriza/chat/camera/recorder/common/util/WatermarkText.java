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
    private static final String FILE_NAME = "watermark_logo.gif";

    /**
     * Returns the path of the logo GIF, writing it first when it is not there; null when it could
     * not be written. A GIF because Transcoder.addLannetroLogo reads the logo with the GIF input
     * option -ignore_loop.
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
            writeGif(bitmap, out);
        } catch (Exception e) {
            return null;
        } finally {
            bitmap.recycle();
        }
        return file.getAbsolutePath();
    }

    /**
     * A two-colour GIF (transparent, white where the logo is mostly opaque). The LZW stream sends
     * every pixel as a literal and a clear code after each two, so the code size stays 3 bits.
     */
    private static void writeGif(Bitmap bitmap, java.io.OutputStream out) throws java.io.IOException {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        java.io.ByteArrayOutputStream codes = new java.io.ByteArrayOutputStream();
        int bits = 0;
        int bitCount = 0;
        for (int i = 0; i <= pixels.length; i++) {
            int code;
            if (i == pixels.length) {
                code = 5;
            } else {
                code = Color.alpha(pixels[i]) >= 128 ? 1 : 0;
            }
            if (i % 2 == 0) {
                bits |= 4 << bitCount;
                bitCount += 3;
            }
            bits |= code << bitCount;
            bitCount += 3;
            while (bitCount >= 8) {
                codes.write(bits & 0xff);
                bits >>>= 8;
                bitCount -= 8;
            }
        }
        if (bitCount > 0) {
            codes.write(bits & 0xff);
        }
        out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a', (byte) w, (byte) (w >> 8), (byte) h, (byte) (h >> 8),
                (byte) 0xF0, 0, 0, 0, 0, 0, (byte) 255, (byte) 255, (byte) 255,
                0x21, (byte) 0xF9, 4, 1, 0, 0, 0, 0,
                0x2C, 0, 0, 0, 0, (byte) w, (byte) (w >> 8), (byte) h, (byte) (h >> 8), 0, 2});
        byte[] data = codes.toByteArray();
        for (int off = 0; off < data.length; off += 255) {
            int len = Math.min(255, data.length - off);
            out.write(len);
            out.write(data, off, len);
        }
        out.write(new byte[]{0, 0x3B});
    }
}
