/*
 * Static helpers: a tap debounce sharing one last-tap time, and a timestamp file name builder.
 */
package com.galviza.lannetro.effect.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {
    private static long lastclicked;
    private static final long INTERVAL = 300;

    /**
     * Every call updates the stored time, so taps at 1000, 1200 and 1400 ms give false, true,
     * true; the first compares against 0.
     */
    public static boolean isFastClick() {
        long current = System.currentTimeMillis();
        boolean fast = (current - lastclicked) < INTERVAL;
        if (fast) {
            lastclicked = System.currentTimeMillis();
            return true;
        }
        lastclicked = System.currentTimeMillis();
        return false;
    }

    @SuppressLint("SimpleDateFormat")
    @SuppressWarnings("unused")
    public static synchronized String createtFileName(String filetype) {
        Date date = new Date(System.currentTimeMillis()); //获取系统时间
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // The 17-digit timestamp is joined directly to filetype, so callers pass the dot, as in
        // ".jpg".
        String fileName = dateFormat.format(date) + filetype;
        return fileName;
    }
}
