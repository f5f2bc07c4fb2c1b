/*
 * Timer record that writes its results to Logcat under the "TimerRecord" tag.
 */
package com.galviza.lannetro.effect.utils;

import android.util.Log;

public class LogTimerRecord extends TimerRecord {
    public LogTimerRecord() {
        super();
    }

    public LogTimerRecord(int round, boolean needPrintOnce, boolean needPrintAverage) {
        super(round, needPrintOnce, needPrintAverage);
    }

    @Override
    protected void recordOnce(String content, long time) {
        // Scales by 0.000001, so 2,500,000 is logged as 2.500000; the average line labels this
        // unit ms.
        Log.i("TimerRecord", String.format("%s %f", content, time * 0.000001));
    }

    @Override
    protected void recordAverage(String content, double time, int round) {
        Log.i("TimerRecord", String.format("%s average time is %f ms in %d round",
                content, time * 0.000001, round));
    }
}
