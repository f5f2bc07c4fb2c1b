package com.talriza.chat.util2;

/**
 * Receives foreground timings from ActivityTracker, all measured on elapsedRealtime.
 */
public interface StatsCallback {
    /**
     * @param duration 本次进入前台的时间，ms为单位
     */
    void onForegroundDuration(long duration);

    /**
     * 获取新的 onResume 时间
     *
     * @param resumeTime SystemClock.elapsedRealtime() 此值
     */
    void onResumeTime(long resumeTime);
}
