/*
 * Measures wall-clock elapsed time in milliseconds: start() records System.currentTimeMillis(),
 * and each end variant logs the difference from that mark, two of them also returning it. Ending
 * does not clear the mark, so several end calls after one start all measure from the same point,
 * while reset() sets it to zero.
 */
package com.galviza.lannetro.duet.utils;

import android.os.Looper;
import android.util.Log;

public class DurationUtils {
    private long startTime;
    private static final String TAG = "DurationUtils_record";

    public void start(){
        startTime = System.currentTimeMillis();
    }

    public void end(){
        long end = System.currentTimeMillis();
        Log.i(TAG, "end: "+(end-startTime));
    }

    public long end(String tag){
        long end = System.currentTimeMillis();
        Log.i(TAG, "end: "+ tag +":"+(end-startTime));
        return end-startTime;
    }

    public long endTime(){
        long end = System.currentTimeMillis();
        Log.i(TAG, "end: "+(end-startTime));
        // Dumps the main thread's stack, not the caller's, after logging the elapsed time.
        StackTraceElement[] stackElements = Looper.getMainLooper().getThread().getStackTrace();
        for (int i = 0; i < stackElements.length; i++) {
            Log.i(TAG, "endTime: "+stackElements[i].toString());
        }
        return end-startTime;
    }

    public void reset(){
        startTime = 0;
    }
}
