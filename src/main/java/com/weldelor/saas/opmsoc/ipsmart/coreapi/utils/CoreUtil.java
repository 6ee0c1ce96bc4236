/*
 * Static helpers wrapping Android calls: a network check, the ANDROID_ID device id, sending a
 * broadcast with one string extra, random UUIDs, the external storage state, and mobile number
 * checking.
 */
package com.weldelor.saas.opmsoc.ipsmart.coreapi.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 核心工具：网络、设备标识、广播、UUID、存储卡、手机号校验
 */
public class CoreUtil {

    // 手机号：1开头的11位数字
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 网络是否可用
     */
    public static boolean hasInternet(Context context) {
        return ConnectionChangeReceiver.isNetworkAvailable(context);
    }

    /**
     * 设备标识（ANDROID_ID）
     */
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 发送广播
     *
     * @param action 广播动作
     * @param key    附带数据的键
     * @param value  附带数据
     */
    public static void sendMsg(Context context, String action, String key, String value) {
        // The Intent carries only an action, so any receiver registered for that action gets the
        // broadcast.
        Intent intent = new Intent(action);
        intent.putExtra(key, value);
        context.sendBroadcast(intent);
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 存储卡是否可用
     */
    public static boolean getAvailableStore() {
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isPhoneNumber(String phoneNumber) {
        // The second digit must be 3 to 9, so 13800000000 passes and 12800000000 fails. A null
        // argument throws.
        return PHONE_PATTERN.matcher(phoneNumber).matches();
    }
}
