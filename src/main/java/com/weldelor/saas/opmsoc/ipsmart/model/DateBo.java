/*
 * Keeps one process-wide set of date values in static fields: today, week, month and year bounds
 * as strings, and several of them as long times. Every instance shares these fields, so the
 * constructor sets nothing and callers use the static accessors. Only the no-argument setToday
 * computes a value, via UtilDate. Every other field stays null or zero until some caller sets it.
 */
package com.weldelor.saas.opmsoc.ipsmart.model;

import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.UtilDate;

public class DateBo {
    /**
     * Written by either setToday overload; whichever call runs last wins.
     */
    private static String today;

    private static String displayToday;
    private static String firstOfWeek;
    private static String lastOfWeek;

    private static String firstOfMonth;
    private static String lastOfMonth;

    private static String firstOfYear;

    /**
     * The long fields start at zero, so a reader that runs before any setter sees 0 rather than a
     * real time.
     */
    private static long currentTime;

    private static long firstOfMonthTime;
    private static long lastOfMonthTime;

    private static long firstOfYearTime;
    private static long lastOfYearTime;

    public DateBo() {
    }

    public static void setToday() {
        // The current time from UtilDate.getTodayTime is passed to UtilDate.getLocalToday. The
        // string it returns replaces any value stored through setToday(String).
        today = UtilDate.getLocalToday(UtilDate.getTodayTime());

    }

    public static String getToday() {
        return today;
    }

    public static void setToday(String today) {
        // Stores the text as given with no format check, so readers of getToday must accept
        // whatever a caller supplies, including null.
        DateBo.today = today;
    }

    public static String getDisplayToday() {
        return displayToday;
    }

    public static void setDisplayToday(String displayToday) {
        DateBo.displayToday = displayToday;
    }

    public static String getFirstOfWeek() {
        return firstOfWeek;
    }

    public static void setFirstOfWeek(String firstOfWeek) {
        DateBo.firstOfWeek = firstOfWeek;
    }

    public static String getLastOfWeek() {
        return lastOfWeek;
    }

    public static void setLastOfWeek(String lastOfWeek) {
        DateBo.lastOfWeek = lastOfWeek;
    }

    public static String getFirstOfMonth() {
        return firstOfMonth;
    }

    public static void setFirstOfMonth(String firstOfMonth) {
        DateBo.firstOfMonth = firstOfMonth;
    }

    public static String getLastOfMonth() {
        return lastOfMonth;
    }

    public static void setLastOfMonth(String lastOfMonth) {
        DateBo.lastOfMonth = lastOfMonth;
    }

    public static String getFirstOfYear() {
        return firstOfYear;
    }

    public static void setFirstOfYear(String firstOfYear) {
        DateBo.firstOfYear = firstOfYear;
    }

    public static long getCurrentTime() {
        return currentTime;
    }

    public static void setCurrentTime(long currentTime) {
        DateBo.currentTime = currentTime;
    }

    public static long getFirstOfMonthTime() {
        return firstOfMonthTime;
    }

    public static void setFirstOfMonthTime(long firstOfMonthTime) {
        DateBo.firstOfMonthTime = firstOfMonthTime;
    }

    public static long getLastOfMonthTime() {
        return lastOfMonthTime;
    }

    public static void setLastOfMonthTime(long lastOfMonthTime) {
        DateBo.lastOfMonthTime = lastOfMonthTime;
    }

    public static long getFirstOfYearTime() {
        return firstOfYearTime;
    }

    public static void setFirstOfYearTime(long firstOfYearTime) {
        DateBo.firstOfYearTime = firstOfYearTime;
    }

    public static long getLastOfYearTime() {
        return lastOfYearTime;
    }

    public static void setLastOfYearTime(long lastOfYearTime) {
        DateBo.lastOfYearTime = lastOfYearTime;
    }
}
