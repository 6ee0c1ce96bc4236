/*
 * Supplies today's date as a yyyy-MM-dd string. A value stored through setTodayStr is used first,
 * and the device clock is used while that value is empty. Helpers also format a millisecond time
 * and give a date's month length and Chinese weekday name.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：当天日期（登录时按服务器时间校准）、月天数、星期
 */
public class UtilDate {

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    // 当天日期（yyyy-MM-dd），来自服务器时间
    private static String todayStr = "";

    public static void setTodayStr(String today) {
        // Callers must pass a non-null string, because getTodayStr calls length() on it. An empty
        // string switches back to the device date.
        todayStr = today;
    }

    /**
     * 当天日期（yyyy-MM-dd）；未与服务器校准时取本机日期
     */
    public static String getTodayStr() {
        if (todayStr.length() == 0) {
            return getLocalToday(getTodayTime());
        }
        return todayStr;
    }

    /**
     * 当天的结束时间（yyyy-MM-dd 23:59:59）
     */
    public static String getTadayEndTime() {
        return getTodayStr() + " 23:59:59";
    }

    /**
     * 本机当前时间（毫秒）
     */
    public static long getTodayTime() {
        return System.currentTimeMillis();
    }

    /**
     * 将时间（毫秒）格式化为日期（yyyy-MM-dd）
     */
    public static String getLocalToday(long time) {
        // Each call makes a new SimpleDateFormat, since that class is not thread-safe. Formatting
        // uses the device's default time zone.
        return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date(time));
    }

    /**
     * 日期所在月的天数
     */
    public static int getDaysOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // getActualMaximum follows the month and leap years, so the result is 28, 29, 30 or 31.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 日期是星期几（星期日……星期六）
     */
    public static String getWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting 1 indexes WEEK_DAYS
        // with Sunday first.
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
