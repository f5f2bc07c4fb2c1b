/*
 * Formats timestamps for display. It offers fixed-pattern strings, chat labels that switch between
 * a full date, month-day and relative "ago" text, and offsets from today's local midnight.
 * Relative text comes from localized string resources whose {$target} placeholder is replaced by a
 * number, so the application instance must exist before those paths run. Every method builds a new
 * SimpleDateFormat per call, so concurrent calls never share a formatter's mutable state. Calendar
 * work uses the default time zone, and caught parse failures become an empty string, null, an
 * error value or 0.
 */
package com.talriza.chat.util2;

import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    private static DateFormat dateFormat;
    private static DateFormat dateTimeFormat;
    private static DateFormat timeFormat;

    /**
     * 计算相对时间,用于显示刚刚、多少分钟前
     *
     * @param nowDate         起始时间
     * @param compareDateTime 相对参数
     */
    public static String formatRelativeTime(long nowDate, long compareDateTime) {
        // 设置输入字符串的格式
        SimpleDateFormat inputFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // Both timestamps go through a seconds-precision string and back, which drops their
        // milliseconds before the subtraction.
        String time = formatDateTime(nowDate);
        Date fromDate = null;
        Date toDate= null;
        try {
            fromDate = inputFormat.parse(time);
            time = formatDateTime(compareDateTime);
            toDate = inputFormat.parse(time);
            long diff = toDate.getTime() - fromDate.getTime();// 这样得到的差值是毫秒级别
            // Example: a diff of 5,400,000 ms (90 minutes) gives day 0, hours 1 and minutes 30, so
            // the hour_ago text with 1 is returned. Days outrank hours and hours outrank minutes,
            // so 1 day 5 hours reads as 1 day.
            long hours = ((diff % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60));
            long minutes = (((diff % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) / (1000 * 60));
            long day=diff/(1000 * 60 * 60 * 24);
            if(day>0){
                return VshowApplication.getInstance().getString(R.string.day_ago).replace("{$target}",day+"");
            }else if (hours>0){
                return VshowApplication.getInstance().getString(R.string.hour_ago).replace("{$target}",hours+"");
            }else if (minutes>0){
                return VshowApplication.getInstance().getString(R.string.minute_ago).replace("{$target}",minutes+"");
            }else {
                return VshowApplication.getInstance().getString(R.string.just_now);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when parsing throws.
        return "";
    }

    /**
     * 聊天消息时间处理规则
     * 不同年：显示为MM-dd-yyyy
     * 同年不同月：显示为MM-dd
     * 同月：显示相对时间
     */
    public static String formatChatTime(long dateTime) {
        String resultStr = "";
        try {
            //现在的时间
            // 就个东西来说，注意Calendar.MONTH返回的值是0-11，现在需要显示正确的时间，把它加一了，而显示日期时需要保持原值，正确哪！
            Calendar cal = Calendar.getInstance();
            // Now's fields must be read before setTimeInMillis, because the same Calendar is
            // reused for the target.
            long nowTimeMillis = cal.getTimeInMillis();
            int nowDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            int nowWeekOfMonth = cal.get(Calendar.WEEK_OF_MONTH);
            int nowMonth = cal.get(Calendar.MONTH) + 1;
            int nowYear = cal.get(Calendar.YEAR);
            //要比较的时间
            cal.setTimeInMillis(dateTime);
            long targetTimeMillis = cal.getTimeInMillis();
            int targetDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            int targetWeekOfMonth = cal.get(Calendar.WEEK_OF_MONTH);
            int targetMonth = cal.get(Calendar.MONTH) + 1;
            int targetYear = cal.get(Calendar.YEAR);
            //年不同，比如2018 2020
            if (Math.abs(nowYear - targetYear) > 0) {
                resultStr = new SimpleDateFormat("MM-dd-yyyy").format(targetTimeMillis);
            }
            //同一年
            else if (nowYear == targetYear) {
                //年相同
                if (Math.abs(nowMonth - targetMonth) > 0) {
                    //月相差1个月以上
                    resultStr = monthDayFormat().format(targetTimeMillis);
                } else if (nowMonth == targetMonth) {
                    //同月
                    if (Math.abs(nowWeekOfMonth - targetWeekOfMonth) > 0) {
                        //不在同一周
                        resultStr = formatRelativeTime(dateTime, nowTimeMillis);

                    } else if (nowWeekOfMonth == targetWeekOfMonth) {
                        int differenceDays = nowDayOfWeek - targetDayOfWeek;
                        if (Math.abs(differenceDays) > 1) {
                            //相差2天以上
                            resultStr = formatRelativeTime(dateTime, nowTimeMillis);
                        } else if (Math.abs(differenceDays) == 1) {
                            //相差1天
                            resultStr = formatRelativeTime(dateTime, nowTimeMillis);
                        } else {
                            //同一天
                            resultStr = formatRelativeTime(dateTime, nowTimeMillis);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty when an exception was caught.
        return resultStr;
    }

    /**
     * 转换成“月-日”时间
     */
    public static String formatShortTime(long dateTime) {
        String resultStr = "";
        try {
            //现在的时间
            // 就个东西来说，注意Calendar.MONTH返回的值是0-11，现在需要显示正确的时间，把它加一了，而显示日期时需要保持原值，正确哪！
            Calendar cal = Calendar.getInstance();
            long nowTimeMillis = cal.getTimeInMillis();
            int nowDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            int nowWeekOfMonth = cal.get(Calendar.WEEK_OF_MONTH);
            int nowMonth = cal.get(Calendar.MONTH) + 1;
            int nowYear = cal.get(Calendar.YEAR);
            //要比较的时间
            cal.setTimeInMillis(dateTime);
            long targetTimeMillis = cal.getTimeInMillis();
            int targetDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            int targetWeekOfMonth = cal.get(Calendar.WEEK_OF_MONTH);
            int targetMonth = cal.get(Calendar.MONTH) + 1;
            int targetYear = cal.get(Calendar.YEAR);
            //年不同，比如2018 2020
            if (Math.abs(nowYear - targetYear) > 0) {
                resultStr = new SimpleDateFormat("MM-dd-yyyy").format(targetTimeMillis);
            }
            //同一年
            else if (nowYear == targetYear) {
                //年相同
                if (Math.abs(nowMonth - targetMonth) > 0) {
                    //月相差1个月以上
                    resultStr = monthDayFormat().format(targetTimeMillis);
                } else if (nowMonth == targetMonth) {
                    //同月
                    if (Math.abs(nowWeekOfMonth - targetWeekOfMonth) > 0) {
                        //不在同一周
                        resultStr = monthDayFormat().format(targetTimeMillis);

                    } else if (nowWeekOfMonth == targetWeekOfMonth) {
                        // Within one month and one week-of-month row, an equal day-of-week means
                        // the same calendar day. So only today reaches the HH:mm branch, and
                        // yesterday or earlier shows MM-dd.
                        int differenceDays = nowDayOfWeek - targetDayOfWeek;
                        if (Math.abs(differenceDays) > 1) {
                            //相差2天以上
                            resultStr = monthDayFormat().format(targetTimeMillis);
                        } else if (Math.abs(differenceDays) == 1) {
                            //相差1天
                            resultStr = monthDayFormat().format(targetTimeMillis);
                        } else {
                            //同一天
                            //今天，显示为文字格式09:00
                            resultStr = new SimpleDateFormat("HH:mm").format(targetTimeMillis);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultStr;
    }

    /**
     * 求今天targetTime(HH:mm)时刻距今天零点的毫秒数
     */
    public static long diffFromToday(String targetTime, long errValue) {
        SimpleDateFormat sf_date = new SimpleDateFormat("yyyy-MM-dd");
        String today=sf_date.format(new Date());
        long diff=0;
        // Example: "09:30" parses as today at 09:30 and yields 34,200,000 ms after midnight. A
        // string that does not fit HH:mm returns errValue.
        Date targetDate = parseDateTime(today,targetTime);
        if (targetDate == null) {
            return errValue;
        }
        try {
            // Formatting today's date and parsing it back yields local midnight.
            Date midnight=sf_date.parse(today);
                diff = targetDate.getTime() - midnight.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return errValue;
        }
        return diff;
    }

    //获取当前时间的零点
    public static long todayMidnightPlus(long addTime) {
        SimpleDateFormat sf_date = new SimpleDateFormat("yyyy-MM-dd");
        String today=sf_date.format(new Date());
        long diff=0;
        try {
             // Midnight comes from reparsing today's yyyy-MM-dd string, so addTime 3,600,000 gives
             // 01:00 today. On a parse failure, 0 is returned without addTime.
             diff=sf_date.parse(today).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return diff;
        }
        return diff+addTime;
    }

    //拼接日期与时间后解析，失败返回null
    private static Date parseDateTime(String day, String time) {
        // The pattern has no separator between date and time, to match the plain concatenation of
        // day and time below.
        DateFormat df = new SimpleDateFormat("yyyy-MM-ddHH:mm");
        Date date = null;
        try {
            date = df.parse(day + time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


    /**
     * 返回xxxx-xx-xx hh:MM:ss的时间格式
     */
    public static String formatDateTime(Long timeStamp) {
        // The Long argument is unboxed here and in the next two methods, so a null timestamp
        // throws NullPointerException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(timeStamp));
    }

    public static String formatDate(Long timeStamp) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(timeStamp));
    }

    public static String formatDateRange(Long startTimeStamp, Long endTimeStamp) {
        // The start date adds only its month.day and a dash, so the only year printed is the end
        // date's.
        return new SimpleDateFormat("MM.dd-").format(new java.util.Date(startTimeStamp))
                + new SimpleDateFormat("MM.dd yyyy").format(new java.util.Date(endTimeStamp));
    }

    /**
     * @return yyyyMMdd
     */
    public static String formatCompactDate(long milliseconds) {
        Date date = new Date(milliseconds);
        return new SimpleDateFormat("yyyyMMdd").format(date);
    }

    /**
     * Returns a fresh formatter on each call; the lock covers only its creation.
     */
    private synchronized static DateFormat monthDayFormat() {
        return new SimpleDateFormat("MM-dd");
    }

    /**
     * 返回HH:MM的时间格式
     */
    public static String formatHourMinute(long milliseconds) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(milliseconds));
    }

    /**
     * 判断后台时间戳是否为今天
     *
     * @param timestamp 毫秒数
     */
    public static boolean isToday(long timestamp) {
        long currentTimeMillis = System.currentTimeMillis();
        //当前时间
        Date sourceTime = new Date(currentTimeMillis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(sourceTime);
        //截取当前时间的 yyyy-MM-dd 作为开始和结束时间的一部分
        String sta = time.substring(0, 10);
        //开始时间
        String startDateTime = sta + " 00:00:00";
        //结束时间
        String endDateTime = sta + " 23:59:59";
        //开始时间long型
        long start = 0;
        //结束时间long型
        long end = 0;
        try {
            Date stat = sdf.parse(startDateTime);
            Date ends = sdf.parse(endDateTime);
            start = stat.getTime();
            end = ends.getTime();
            // Both bounds are inclusive and in local time.
            if (timestamp >= start && timestamp <= end) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

}
