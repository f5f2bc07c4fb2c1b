/*
 * Stateless calendar helpers, reached through the INSTANCE singleton, that compare timestamps
 * against the current local time and format today's date and time.
 */
package com.lannetro.downloadstatus.simple.util;

import java.util.Calendar;

public final class DateUtils {
    public static final DateUtils INSTANCE = new DateUtils();

    private DateUtils() {
    }

    public final boolean isDifferentDay(long timeMillis) {
        Calendar lastCalendar = Calendar.getInstance();
        lastCalendar.setTimeInMillis(timeMillis);
        Calendar calendar = Calendar.getInstance();
        // Compares YEAR, MONTH and DAY_OF_YEAR, so a timestamp on any other calendar day, earlier
        // or later, counts as different.
        return lastCalendar.get(1) != calendar.get(1) || lastCalendar.get(2) != calendar.get(2) || lastCalendar.get(6) != calendar.get(6);
    }

    public final boolean isWithinMinutes(long timeMillis, int minutes) {
        // For 30 minutes the limit is 30*60*1000 = 1,800,000 ms, and a future timestamp gives a
        // negative gap that counts as within.
        return System.currentTimeMillis() - timeMillis <= ((long) ((minutes * 60) * 1000));
    }

    // Today's date as an integer in the form yyyyMMdd.
    public final int getTodayDate() {
        Calendar calendar = Calendar.getInstance();
        // MONTH is zero-based, hence the +1, so a March date adds 3*100.
        return (calendar.get(1) * 10000) + ((calendar.get(2) + 1) * 100) + calendar.get(5);
    }

    public final String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        int amPm = calendar.get(9);
        int hour = calendar.get(10);
        int minute = calendar.get(12);
        // HOUR runs 0 to 11 and the minute is not padded, so 9:05 PM yields "9:5PM" and noon
        // yields "0:0PM".
        return "" + hour + ":" + minute + (amPm == 0 ? "AM" : "PM");
    }
}
