/*
 * Date helpers that work in the device's default time zone. They compare timestamps by local
 * calendar day and build local midnights with Calendar. They also format and parse dates with
 * SimpleDateFormat, using yyyyMMdd by default.
 */
package com.alibaba.health.pedometer.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeHelper {

    public static boolean isSameDay(long passedTs, long nowTs) {
        long difference = passedTs - nowTs;
        // Timestamps a full day or more apart are never the same day.
        if (difference < 24 * 60 * 60 * 1000 && difference > -24 * 60 * 60 * 1000) {
            // The day check runs only for timestamps less than a day apart.
            long passedDay = getDayIndex(passedTs);
            long nowDay = getDayIndex(nowTs);
            return passedDay == nowDay;
        }
        return false;
    }

    /**
     * Shifts the UTC timestamp by the zone offset in force at that instant, then integer-divides
     * by 86,400,000 to number local days. Because the offset is taken per timestamp, a DST change
     * between two timestamps is accounted for.
     */
    private static long getDayIndex(long ts) {
        return (ts + TimeZone.getDefault().getOffset(ts)) / 86400000;
    }

    /**
     * 获取今天零点的时间戳
     */
    public static long getZeroTimeOfToday() {
        return getDate(0).getTime();
    }

    /**
     * 获取昨天零点的时间戳
     */
    public static long getZeroTimeOfYesterday() {
        return getDate(-1).getTime();
    }

    /**
     * @param day :-1表示昨天，0表示今天，+n表示n天后
     */
    public static Date getDate(int day) {
        Calendar calendar = Calendar.getInstance();
        // Setting HOUR_OF_DAY to day * 24 relies on Calendar's lenient default. For example, -1
        // gives -24 hours, rolling back to yesterday's midnight, and 2 gives 48 hours, two days
        // ahead.
        calendar.set(Calendar.HOUR_OF_DAY, day * 24);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * @return yyyyMMdd format
     */
    public static String getDateFormat(Date date) {
        return getDateFormat(date,"yyyyMMdd");
    }

    public static String getDateFormat(Date date,String pattern) {
        // SimpleDateFormat keeps mutable state, so a fresh instance per call avoids sharing one
        // between threads.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public static Date parseDate(String dateTime) {
       return parseDate(dateTime,"yyyyMMdd");
    }

    public static Date parseDate(String dateTime,String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = sdf.parse(dateTime);
        } catch (ParseException e) {
            // On a ParseException the stack trace is printed and null is returned, so callers must
            // check for null.
            e.printStackTrace();
        }
        return date;
    }


    public static String getTodayByDate(){
        return getDateFormat(new Date());
    }
}
