/*
 * Gathers stateless display helpers: launching another installed app, colouring a keyword inside a
 * TextView, and turning byte counts, millisecond durations and epoch timestamps into text. The
 * relative-time path chains formatRelativeTime into formatElapsedAgo, which round-trips through
 * formatDateTime. Each date helper builds a new SimpleDateFormat on every call, using the default
 * locale and time zone, so no formatter instance is shared.
 */
package com.lannetro.downloadstatus.simple.util;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.lannetro.status.R;
import com.talriza.chat.base.util.ToastHelper;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommonUtils {
    /**
     * When the package manager has no launch intent for the package, for example when it is not
     * installed, the app_not_available toast is shown instead.
     */
    public static void launchApp(Context context, String appPackageName) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        } else {
            ToastHelper.getInstance().show(context, R.string.app_not_available);
        }
    }

    public static void highlightText(final TextView textView, String fullName, String
            keyword, int color) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fullName);
        // Matching ignores case and finds only the first occurrence. color is a colour resource id
        // resolved through the view's resources, not a packed colour value.
        int start = fullName.toLowerCase().indexOf(keyword.toLowerCase());
        int end = start + keyword.toLowerCase().length();
        // start is -1 when the keyword is absent, and the text is then set unstyled. An empty
        // keyword matches at 0 with end 0, giving a zero-length span.
        if (start > -1 && end > -1) {
            // Lower-casing can change the length of some strings, so end is checked against the
            // original text before the span is applied.
            if (spannableStringBuilder.length() >= end) {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(textView.getContext().getResources().getColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(spannableStringBuilder);
        } else {
            textView.setText(fullName);
        }
    }
    /**
     * Divides by 1024 per unit and casts back to long each time, so the fraction is dropped before
     * formatting. For example, 1536 becomes 1 and prints "1KB", and 5,000,000 becomes 4882, then
     * 4, and prints "4MB". Negative sizes print as "0B".
     */
    public static String formatFileSize(long size) {
        if (size < 0) {
            size = 0;
        }
        String[] type = {"B", "KB", "MB", "GB"};
        DecimalFormat decimalFormat = new DecimalFormat("##0.#");
        for (String aType : type) {
            if (size < 1024) {
                return decimalFormat.format(size) + aType;
            } else {
                size = (long) (size / 1024.0);
            }
        }
        return decimalFormat.format(size) + "GB";
    }

    public static String formatDateTime(Long timeStamp) {
        return formatDateWithPattern(timeStamp, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatDateWithPattern(Long timestamp, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(new Date(timestamp));
    }

    private static synchronized DateFormat getMonthDayFormat() {
        return new SimpleDateFormat("MM-dd");
    }

    /**
     * Input is in milliseconds and is truncated to whole seconds, and the hours field appears only
     * when it is non-zero. For example, 3,725,000 ms prints "01:02:05", 65,000 ms prints "01:05",
     * and anything under 1000 ms prints "00:00".
     */
    public static String formatDuration(long duration) {
        duration = duration / 1000;
        if (duration <= 0) return "00:00";
        long h = duration / 3600;
        long m = (duration % 3600) / 60;
        long s = duration % 60;
        StringBuffer buffer = new StringBuffer();
        if (h != 0) {
            buffer.append(padTwoDigits(h));
            buffer.append(":");
        }
        buffer.append(padTwoDigits(m));
        buffer.append(":");
        buffer.append(padTwoDigits(s));
        return buffer.toString();
    }

    private static String padTwoDigits(long m) {
        return String.format("%02d", m);
    }

    /**
     * A timestamp of exactly 0 means just now. Otherwise the year and then the month are compared
     * with the current calendar. A different year prints yyyy-MM-dd, and the same year with a
     * different month prints MM-dd. Within the same month, every week and day branch delegates to
     * formatElapsedAgo with the current time. Any exception yields an empty string.
     */
    public static String formatRelativeTime(Context context, long timestamp) {
        try {
            if (timestamp == 0) {
                return context.getString(R.string.just_now);
            }
            Calendar curCalendar = Calendar.getInstance();
            long curTimeStamp = curCalendar.getTimeInMillis();
            int day =  curCalendar.get(Calendar.DAY_OF_WEEK);
            int week = curCalendar.get(Calendar.WEEK_OF_MONTH);
            int month = curCalendar.get(Calendar.MONTH) + 1;
            int year = curCalendar.get(Calendar.YEAR);

            Calendar targetCalendar = Calendar.getInstance();
            targetCalendar.setTimeInMillis(timestamp);
            long targetTimeStamp = targetCalendar.getTimeInMillis();
            int tempDay =  targetCalendar.get(Calendar.DAY_OF_WEEK);
            int tempWeek = targetCalendar.get(Calendar.WEEK_OF_MONTH);
            int tempMonth = targetCalendar.get(Calendar.MONTH) + 1;
            int tempYear = targetCalendar.get(Calendar.YEAR);

            if(Math.abs(year - tempYear) > 0){
                //返回年
                return new SimpleDateFormat("yyyy-MM-dd").format(targetTimeStamp);
            }else if(year == tempYear){
                if(Math.abs(month - tempMonth) > 0){
                    //返回月
                    return getMonthDayFormat().format(targetTimeStamp);
                }else if(month == tempMonth){
                    if(Math.abs(week - tempWeek) > 0){
                        // 返回多少天前、小时前、分钟前
                        return formatElapsedAgo(context, timestamp, curTimeStamp);
                    }else if(week == tempWeek ){
                        int diff = day - tempDay;
                        if(Math.abs(diff) > 1){
                            // 返回多少天前、小时前、分钟前
                            return formatElapsedAgo(context, timestamp, curTimeStamp);
                        }else if(Math.abs(diff) == 1){
                            // 返回多少天前、小时前、分钟前
                            return formatElapsedAgo(context, timestamp, curTimeStamp);
                        }else{
                            // 返回多少天前、小时前、分钟前
                            return formatElapsedAgo(context, timestamp, curTimeStamp);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Both instants are formatted to whole seconds and parsed back, so milliseconds are dropped
     * before subtracting. The largest non-zero unit wins. For example, 26 h 30 min gives day 1 and
     * day_ago with "{$target}" replaced by 1, and 90 min gives hour 1. A gap under a minute, or a
     * startTime later than endTime, gives just_now.
     */
    public static String formatElapsedAgo(Context context, long startTime, long endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = sdf.parse(formatDateTime(startTime));
            Date d2 = sdf.parse(formatDateTime(endTime));
            long ms = d2.getTime() - d1.getTime();
            long hour = ms % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);
            long minute = ms % (24 * 60 * 60 * 1000) % (60 * 60 * 1000)
                    / (60 * 1000);
            long day = ms / (24 * 60 * 60 * 1000);
            if(day > 0){
                return context.getString(R.string.day_ago).replace("{$target}", "" + day);
            }else if(hour > 0){
                return context.getString(R.string.hour_ago).replace("{$target}", "" + hour);
            }else if(minute > 0){
                return context.getString(R.string.minute_ago).replace("{$target}", "" + minute);
            }else{
                return context.getString(R.string.just_now);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reformats a yyyyMMdd string as yyyy/MM/dd and returns null, not an empty string, when
     * parsing fails.
     */
    public static String formatCompactDate(String dateString) {
        SimpleDateFormat srcFormat = new SimpleDateFormat("yyyyMMdd");
        String result = null;
        try {
            Date date = srcFormat.parse(dateString);
            SimpleDateFormat dstFormat = new SimpleDateFormat("yyyy/MM/dd");
            result = dstFormat.format(date);
        } catch (ParseException e) {
          e.printStackTrace();
        }
        return result;
    }
}
