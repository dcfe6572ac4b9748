/*
 * Formats the current time, offsets in days and epoch milliseconds as date strings. Each call
 * builds its own SimpleDateFormat, which uses the default time zone and locale.
 */
package com.caltavia.tests.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {


    /**
     * Prints the dates 25 through 31 days before today, one per line.
     */
    public static void main(String[] args) {
        for (int i = 25; i < 32; i++) {
            String rec_day = TimeUtil.getDateStr(-i);
            System.out.println(rec_day);
        }
    }

    //获取当前时间
    public static String getNow() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str = sdf.format(date);
        return str;
    }

    //获取今天日期
    public static String getToday() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String str = sdf.format(date);
        return str;
    }

    //按指定格式获取当前时间
    public static String getFormatDayStr(String format) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String str = sdf.format(date);
        return str;
    }

    public static String getDateStr(int i) {
        return getDateStr(i, "yyyy-MM-dd");
    }

    public static String getDateStr(int i, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        // Adding to DATE rolls over months and years, so March 3 plus -5 lands in late February.
        calendar.add(calendar.DATE, i);
        Date endDate = calendar.getTime();
        return sdf.format(endDate);
    }

    public static String getDateBefore(int day) {
        // 24L makes the product a long, so large day counts do not overflow int; it steps back
        // whole 24-hour spans of milliseconds, such as 86,400,000 ms for one day, rather than
        // calendar days.
        Date date = new Date(System.currentTimeMillis() - day * 24L * 60 * 60 * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String str = sdf.format(date);
        return str;
    }

    /**
     * time is milliseconds since the epoch, as returned by System.currentTimeMillis().
     */
    public static String convertTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }
}
