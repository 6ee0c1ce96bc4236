/*
 * File logger plus clock helpers. The v/d/i/w/e methods compare their level with the fixed LEVEL
 * and pass the message to writeToFile, which appends a timestamped line to a per-day text file
 * under Common.MDC_PATH/Log; deleteLog clears that folder by file modification time. getTime,
 * getTimeSSS and getTimeLong estimate the server clock from "servTime" and "localTime" in the
 * "LoginConfig" preferences. getLongTime and getLongTimeToMinute format the result of getTimeLong.
 * With LEVEL at VERBOSE and isWriteToFile true, all five levels reach the file.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.CoreUtil;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class  CustomUtils {

    private static String TAG = "CustomUtils";
    // 是否需要写入文件
    public static final boolean isWriteToFile = true;


    /**
     * 级别
     */
    public static final int VERBOSE = 1;
    public static final int DEBUG = 2;
    public static final int INFO = 3;
    public static final int WARN = 4;
    public static final int ERROR = 5;
    /**
     * Each method writes when its own level is at least LEVEL, so raising LEVEL to NOTHING would
     * stop all five.
     */
    public static final int NOTHING = 6;

    /**
     * 显示级别
     */
    public static final int LEVEL = VERBOSE;


    /**
     * One formatter shared by every writeToFile call for the line timestamp, in the same pattern
     * as getStringTime.
     */
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * 打印详细
     *
     * @param pTag TAG
     * @param pMsg 日志
     */
    public static void v(String pTag, String pMsg) {
        // VERBOSE equals LEVEL here, so this test passes, as do the four higher levels.
        if (VERBOSE >= LEVEL) {
            writeToFile(pTag, pMsg);
        }
    }

    /**
     * 打印详细
     *
     * @param pTag TAG
     * @param pMsg 日志
     */
    public static void d(String pTag, String pMsg) {
        if (DEBUG >= LEVEL) {
            writeToFile(pTag, pMsg);
        }
    }

    /**
     * 打印详细
     *
     * @param pTag TAG
     * @param pMsg 日志
     */
    public static void i(String pTag, String pMsg) {
        if (INFO >= LEVEL) {
            writeToFile(pTag, pMsg);
        }
    }

    /**
     * 打印警告日志
     *
     * @param pTag TAG
     * @param pMsg 日志
     */
    public static void w(String pTag, String pMsg) {
        if (WARN >= LEVEL) {
            writeToFile(pTag, pMsg);
        }
    }

    /**
     * 打印错误日志
     *
     * @param pTag TAG
     * @param pMsg 日志
     */
    public static void e(String pTag, String pMsg) {
        if (ERROR >= LEVEL) {
            writeToFile(pTag, pMsg);
        }
    }

    /**
     * Writes only to the file, never to the Android log, and drops the message when
     * CoreUtil.getAvailableStore reports no storage; the writer is opened and closed per call, so
     * each line reaches the file before return.
     */
    public static void writeToFile(String pTag, String pMsg) {

        if (isWriteToFile) {
            if (CoreUtil.getAvailableStore()) { // 有SD卡则进行日志写入
                BufferedWriter bufWriter = null;
                FileWriter filerWriter = null; // 创建FileWriter对象，用来写入字符流
                Date nowtime = new Date();
                String needWriteMessage;
                synchronized (myLogSdf) { // SimpleDateFormat 线程不安全，各线程共用时加锁
                    needWriteMessage = myLogSdf.format(nowtime) + "    " + pTag + "    " + pMsg;
                }
                // The result of mkdirs is not checked; if the folder cannot be made, the
                // FileWriter below throws and the catch logs it.
                File filePath = new File(Common.MDC_PATH + "/Log");
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }
                // The name comes from the device clock, not the server-adjusted time, with month
                // and day unpadded, so month 3 day 5 ends in "-3-5.txt".
                File file = new File(Common.MDC_PATH + "/Log/IPSmart_" + (nowtime.getYear() + 1900) + "-" + (nowtime.getMonth() + 1) + "-" + nowtime.getDate() + ".txt");

                try {
                    // Append mode, so each call adds a line to that day's file.
                    filerWriter = new FileWriter(file, true); // 创建FileWriter对象，用来写入字符流，路径，是否追加
                    bufWriter = new BufferedWriter(filerWriter); // 缓冲写入流
                    bufWriter.write(needWriteMessage); // 写入文件
                    bufWriter.newLine();
                } catch (IOException e) {
                    Log.e(TAG, "出错：" + e.getMessage()); // 写不进日志文件时不再写文件，免得无限递归
                } finally {

                    try {
                        // Closing the BufferedWriter flushes the buffered line; the FileWriter
                        // close also covers the case where the BufferedWriter was never created.
                        if (bufWriter != null) {
                            bufWriter.close();
                        }
                        if (filerWriter != null) {
                            filerWriter.close(); // 关闭写入流
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "出错：" + e.getMessage());
                    }
                }
            }
        }
    }

    /***
     * 删除超过三天的日志
     */
    public static void deleteLog() {
        // Both calendars are reused for every file in the loop and reset with setTime each time.
        Calendar cal = Calendar.getInstance();
        Calendar calNow = Calendar.getInstance();
        File filepath = new File(Common.MDC_PATH + "/Log");
        if (filepath.exists() && filepath.isDirectory()) {
            File[] files = filepath.listFiles();
            for (int i = 0; i < files.length; i++) {
                Date date = new Date(files[i].lastModified());
                Date dateNow = new Date();
                cal.setTime(date);
                calNow.setTime(dateNow);
                // A file is deleted once now is at or past lastModified plus three days, e.g. a
                // file last changed three days and one minute ago is removed.
                cal.add(Calendar.DAY_OF_YEAR, 3);
                if (!calNow.before(cal)) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * 获取服务器当前时间（yyyy-MM-dd HH:mm:ss）
     *
     * @return string
     */
    public static String getTime(Context context) {
        // Device time is the fallback when the preferences cannot be read or parsed.
        long servCurrentTime = System.currentTimeMillis();
        try {


            // 获取本地Preference对象
            SharedPreferences preference = context.getSharedPreferences("LoginConfig", Context.MODE_PRIVATE);
            // 获取服务器时间
            String servTime = preference.getString("servTime", "");
            // No saved server time means the device clock is used as is.
            if (servTime == null || "".equals(servTime)) {
                return getStringTime(System.currentTimeMillis());
            } else {
                // Adds device time elapsed since servTime was saved, e.g. servTime 1,000,000,
                // localTime 400,000 and now 460,000 give 1,060,000; a missing "localTime" defaults
                // to now, so servTime is returned unchanged.
                long localLogTime = preference.getLong("localTime", System.currentTimeMillis());
                // A non-numeric servTime throws NumberFormatException, which the catch logs before
                // device time is returned.
                long servTimeL = Long.parseLong(servTime);
                long currentTime = System.currentTimeMillis();

                servCurrentTime = (currentTime - localLogTime) + servTimeL;
            }
        } catch (Exception e) {
            // e() goes through writeToFile, so this error lands in the log file.
            e(TAG, "出错：" + e.getMessage());
        }
        return getStringTime(servCurrentTime);
    }

    /**
     * 获取服务器当前时间（yyyy-MM-dd HH:mm:ss SSS）
     *
     * @return string
     */
    public static String getTimeSSS(Context context) {
        // Same estimate as getTime, but formatted with milliseconds through getStringTimeS.
        long servCurrentTime = System.currentTimeMillis();
        try {


            // 获取本地Preference对象
            SharedPreferences preference = context.getSharedPreferences("LoginConfig", Context.MODE_PRIVATE);
            // 获取服务器时间
            String servTime = preference.getString("servTime", "");
            if (servTime == null || "".equals(servTime)) {
                return getStringTimeS(System.currentTimeMillis());
            } else {
                long localLogTime = preference.getLong("localTime", System.currentTimeMillis());
                long servTimeL = Long.parseLong(servTime);
                long currentTime = System.currentTimeMillis();

                servCurrentTime = (currentTime - localLogTime) + servTimeL;
            }
        } catch (Exception e) {
            e(TAG, "出错：" + e.getMessage());
        }
        return getStringTimeS(servCurrentTime);
    }

    /**
     * 获取服务器当前时间戳
     *
     * @return long
     */
    public static long getTimeLong(Context context) {
        // Same estimate as getTime returned as raw milliseconds; getLongTime and
        // getLongTimeToMinute build on this value.
        long servCurrentTime = System.currentTimeMillis();
        try {
            // 获取本地Preference对象
            SharedPreferences preference = context.getSharedPreferences("LoginConfig", Context.MODE_PRIVATE);
            // 获取服务器时间
            String servTime = preference.getString("servTime", "");
            if (servTime == null || "".equals(servTime)) {

                servCurrentTime = System.currentTimeMillis();
            } else {
                long localLogTime = preference.getLong("localTime", System.currentTimeMillis());
                long servTimeL = Long.parseLong(servTime);
                long currentTime = System.currentTimeMillis();

                servCurrentTime = (currentTime - localLogTime) + servTimeL;
            }
        } catch (Exception e) {
            e(TAG, "出错：" + e.getMessage());
        }
        return servCurrentTime;
    }

    /**
     * 格式化时间（yyyy-MM-dd HH:mm:ss）
     *
     * @return String
     */
    @SuppressLint("SimpleDateFormat")
    public static String getStringTime(long millTime) {
        // A new formatter per call, so it needs no lock, unlike myLogSdf; it formats in the
        // device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 初始化Formatter的转换格式。

        Date curDate = new Date(millTime);
        String str = formatter.format(curDate);
        return str;
    }

    /**
     * 格式化时间（yyyy-MM-dd HH:mm:ss SSS）
     *
     * @return String
     */
    public static String getStringTimeS(long millTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");// 初始化Formatter的转换格式。

        Date curDate = new Date(millTime);
        String str = formatter.format(curDate);
        return str;
    }

    /**
     * 获取服务器当前时间的日期（yyyyMMdd）
     *
     * @return String
     */
    public static String getLongTime(Context context) {
        // Eight-digit server-adjusted date.
        long millTime = getTimeLong(context);
        Date curDate = new Date(millTime);// 获取当前时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");// 初始化Formatter的转换格式。
        String str = formatter.format(curDate);

        return str;
    }

    /**
     * 获取服务器当前时间（yyyyMMddHHmm）
     *
     * @return String
     */
    public static String getLongTimeToMinute(Context context) {
        // Twelve-digit server-adjusted date down to the minute.
        long millTime = getTimeLong(context);
        Date curDate = new Date(millTime);// 获取当前时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");// 初始化Formatter的转换格式。
        String str = formatter.format(curDate);
        return str;
    }

}
