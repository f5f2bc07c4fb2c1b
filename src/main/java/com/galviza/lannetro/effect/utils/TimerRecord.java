/*
 * Times named spans: record stores a start time per key, and stop computes the elapsed
 * nanoseconds. Depending on the flags, stop reports each span through recordOnce, adds it to a
 * per-key batch, or both. A full batch is reported as an average through recordAverage and then
 * restarts.
 */
package com.galviza.lannetro.effect.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures named durations (record/stop) in nanoseconds, reporting each one and/or the average
 * over a number of rounds. Subclasses decide where the figures go.
 */
public abstract class TimerRecord {
    private static final int DEFAULT_ROUND = 100;

    /**
     * Pending start times by key. stop removes the entry, so a stop without an earlier record, or
     * a second stop, is ignored.
     */
    private final Map<String, Long> mStart = new HashMap<>();
    /**
     * For each key, [0] holds the summed nanoseconds and [1] the number of samples.
     */
    private final Map<String, long[]> mSum = new HashMap<>();
    private final int mRound;
    private final boolean mNeedPrintOnce;
    private final boolean mNeedPrintAverage;

    public TimerRecord() {
        this(DEFAULT_ROUND, true, true);
    }

    /**
     * A round of 0 or less reports on every stop, because the count is at least 1 by the time it
     * is checked.
     */
    public TimerRecord(int round, boolean needPrintOnce, boolean needPrintAverage) {
        mRound = round;
        mNeedPrintOnce = needPrintOnce;
        mNeedPrintAverage = needPrintAverage;
    }

    public void record(String key) {
        mStart.put(key, System.nanoTime());
    }

    public void stop(String key) {
        Long start = mStart.remove(key);
        if (start == null) {
            return;
        }
        long time = System.nanoTime() - start;
        if (mNeedPrintOnce) {
            recordOnce(key, time);
        }
        if (mNeedPrintAverage) {
            long[] sum = mSum.get(key);
            if (sum == null) {
                sum = new long[2];
                mSum.put(key, sum);
            }
            sum[0] += time;
            sum[1]++;
            // With round 100, the 100th stop reports sum / 100 and both counters reset, so each
            // average covers its own batch.
            if (sum[1] >= mRound) {
                recordAverage(key, (double) sum[0] / sum[1], (int) sum[1]);
                sum[0] = 0;
                sum[1] = 0;
            }
        }
    }

    protected abstract void recordOnce(String content, long time);

    protected abstract void recordAverage(String content, double time, int round);
}
