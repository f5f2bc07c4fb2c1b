/*
 * Holds a calendar day and a millisecond timestamp and can be serialized for storage. Equality and
 * hashing use only year, month and day, so two instances taken at different times on the same day
 * are equal and can share a map key. The static helpers build yesterday's entry and measure the
 * whole-day distance between timestamps.
 */
package com.talriza.chat.base.score.internal;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.Calendar;

@Keep
public class DateEntity implements Serializable {
    private int mYear;
    private int mMonth;
    private int mDay;
    private long mTime;

    public DateEntity() {
        mYear = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so months are stored as 1 to 12.
        mMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        mDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        mTime = Calendar.getInstance().getTimeInMillis();
    }

    public DateEntity(int year, int month, int day, long time) {
        mYear = year;
        mMonth = month;
        mDay = day;
        mTime = time;
    }

    public int getYear() {
        return mYear;
    }

    public void setYear(int year) {
        mYear = year;
    }

    public int getMonth() {
        return mMonth;
    }

    public void setMonth(int month) {
        mMonth = month;
    }

    public int getDay() {
        return mDay;
    }

    public void setDay(int day) {
        mDay = day;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    @Override
    public int hashCode() {
        long value = getSimpleTime();
        return (int) value ^ (int) (value >> 32);
    }

    private long getSimpleTime() {
        // Collisions are allowed because equals still checks each field: month 1 day 31 and month
        // 2 day 1 both give 61 plus the year term.
        return mYear * 30 * 12 + mMonth * 30 + mDay;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DateEntity) {
            DateEntity entity = (DateEntity) o;
            return entity.mYear == mYear
                    && entity.mMonth == mMonth
                    && entity.mDay == mDay;
        }
        // Objects that are not a DateEntity fall back to identity comparison, which is false for
        // them.
        return super.equals(o);
    }

    public static DateEntity getYesterday() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        long time = calendar.getTimeInMillis();
        return new DateEntity(year, month, day, time);
    }

    public static int getDifferentDays(DateEntity entity1, DateEntity entity2) {
        long diff = entity2.getTime() - entity1.getTime();
        // Truncates toward zero before taking the absolute value, so timestamps 47 hours apart
        // give 1 day and 72 hours apart give 3.
        return Math.abs((int) (diff / (24 * 60 * 60 * 1000)));
    }

    public static int getDifferentDays(long time1, long time2) {
        long diff = time1 - time2;
        return Math.abs((int) (diff / (24 * 60 * 60 * 1000)));
    }
}
