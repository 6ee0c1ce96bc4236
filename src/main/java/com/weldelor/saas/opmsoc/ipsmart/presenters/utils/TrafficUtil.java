/*
 * Measures how many bytes this app's uid received plus sent between a start call and an end call
 * for each tag, and logs the difference. Starts and ends are matched through one shared
 * synchronized map keyed by tag, so a second start for the same tag overwrites the first.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.utils;

import android.net.TrafficStats;
import android.os.Process;

import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 流量统计：按页面/功能记录本应用收发的字节数
 * trafficStatsStart(tag)开始统计，trafficStats(tag)写日志
 */
public class TrafficUtil {
    private static final String TAG = "流量统计";

    // 各统计项开始时的已用流量（字节）
    private static Map<String, Long> startBytes = Collections.synchronizedMap(new HashMap<String, Long>());

    /**
     * 开始新一轮统计（应用启动时），清除以前的记录
     */
    public TrafficUtil() {
        // This clears the static map that all calls share, so creating an instance drops any
        // measurement still open.
        startBytes.clear();
    }

    public static void trafficStatsStart(String tag) {
        startBytes.put(tag, getUidBytes());
    }

    public static void trafficStats(String tag) {
        // remove, not get, so each start is reported at most once. A second end for the tag logs
        // the not-started message.
        Long start = startBytes.remove(tag);
        if (start == null) {
            CustomUtils.i(TAG, tag + "：未开始统计");
            return;
        }
        CustomUtils.i(TAG, tag + "：" + (getUidBytes() - start) + " 字节");
    }

    // 本应用收发的总字节数
    private static long getUidBytes() {
        int uid = Process.myUid();
        return TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
    }
}
