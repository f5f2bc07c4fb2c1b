/*
 * Hands out a file-system path to a logo image shipped in the app's assets. On first use it copies
 * the image into the cache folder through BitmapSaver.saveStream, and later calls reuse that copy.
 */
package com.talriza.chat.camera.recorder.common.util;

import android.content.Context;

import com.talriza.chat.VshowApplication;

import java.io.File;
import java.io.InputStream;

/**
 * The logo image that WaterMarkUtils lays over a video: assets/watermark_logo.gif (a plain placeholder for the
 * missing logo art), copied once to the cache folder so that FFmpeg can read it.
 */
public class WatermarkText {
    private static final String FILE_NAME = "watermark_logo.gif";

    /**
     * Returns the path of the logo GIF, copying it first when it is not there; null when it could not be
     * copied. A looping GIF because Transcoder.addLannetroLogo reads the logo with -ignore_loop 0 and ends the
     * overlay with the shortest input.
     */
    public static synchronized String getWatermark() {
        // The method is synchronized, so concurrent first calls copy the asset one at a time and
        // later callers find the finished file.
        Context context = VshowApplication.getAppContext();
        File file = new File(context.getCacheDir(), FILE_NAME);
        // An empty file left in the cache is not reused; the asset is copied again.
        if (file.exists() && file.length() > 0) {
            return file.getAbsolutePath();
        }
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            BitmapSaver.saveStream(in, file);
        } catch (Exception e) {
            return null;
        }
        return file.getAbsolutePath();
    }
}
