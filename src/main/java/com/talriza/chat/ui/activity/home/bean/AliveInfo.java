/*
 * Gives start and end times derived from optional time strings through DateUtil, with fixed
 * defaults when a string is missing, plus an enabled flag.
 */
package com.talriza.chat.ui.activity.home.bean;

import android.text.TextUtils;

import com.talriza.chat.util2.DateUtil;

public class AliveInfo {
    /**
     * 23 × 3,600,000 ms; the 7 o'clock value below is 7 × 3,600,000 = 25,200,000 ms.
     */
    public final static long TIME_AT_23_CLOCK = 82800000L;
    public final static long TIME_AT_7_CLOCK = 25200000L;
    private String startTime;
    private String endTime;
    private boolean enableStatus;

    public long getStartTime() {
        if (TextUtils.isEmpty(startTime)) {
            return TIME_AT_7_CLOCK;
        }
        return DateUtil.diffFromToday(startTime, TIME_AT_7_CLOCK);
    }

    public long getEndTime() {
        if (TextUtils.isEmpty(endTime)) {
            return TIME_AT_23_CLOCK;
        }
        return DateUtil.diffFromToday(endTime, TIME_AT_23_CLOCK);
    }

    public boolean isEnableStatus() {
        return enableStatus;
    }
}
