/*
 * Int and string accessors on the preference file named by SPUtil's CPDCP_PROPERTY; writes use
 * commit, which saves synchronously on the calling thread before returning.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.SPUtil;

/**
 * SharedPreferences存取工具，与SPUtil共用同一个配置文件
 */
public class SpUtils extends SPUtil {

    /**
     * 未保存时的整数值（type_module为2表示尚未选择巡检模块）
     */
    private static final int DEFAULT_INT = 2;

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(CPDCP_PROPERTY, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        // Missing keys read as 2, so type_module stays 2 until EntranceActivity stores 0 or 1.
        return getSp(context).getInt(key, DEFAULT_INT);
    }

    public static void putInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).commit();
    }

    public static String getString(Context context, String key) {
        // Missing string keys read as null.
        return getSp(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).commit();
    }
}
