/*
 * Reacts to connectivity broadcasts by checking the active network and showing a toast about it,
 * and offers two static checks that other code can call directly. getActiveNetwork classifies the
 * active network as none/unknown, Wi-Fi or mobile and shows a matching toast as a side effect.
 * isNetworkAvailable checks, without any toast, whether any network reports CONNECTED.
 */
package com.weldelor.saas.opmsoc.ipsmart.coreapi.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;

/**
 * 
 * 通过 广播 实时的 获取 有没有 网络
 * 还有 网络的类型
 * 
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    public static final String CONNECTIVITY_CHANGE_ACTION 	= ConnectivityManager.CONNECTIVITY_ACTION;

    private String tag = "NetWork";


    @Override
    public void onReceive(Context context, Intent intent) {

        String intentAction = intent.getAction();

        // TextUtils.equals is null-safe, so a broadcast with no action is ignored; the returned
        // type is discarded here, and the only effect is the toast.
        if (TextUtils.equals(intentAction, CONNECTIVITY_CHANGE_ACTION)) {
            getActiveNetwork(context);
        }

    }

    /**
     * 通过 connectiviy（连接管理器）来 获取，是否有网络、网络类型
     * 返回值  0代表 无网络或其他类型 ， 1为 WIFI , 2为 3G
     */
    public static int getActiveNetwork(Context context) {

        // Stays 0 for a null context, a missing ConnectivityManager, no active network, or a type
        // name other than "WIFI" or "MOBILE"; for example "WIFI" gives 1 with no toast, "MOBILE"
        // gives 2 plus a data-cost toast, and "ETHERNET" gives 0 plus an unknown-network toast.
        int type = 0;

        if (context != null) {

            ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (mConnMgr != null) {

                NetworkInfo aActiveInfo = mConnMgr.getActiveNetworkInfo();

                // No active network shows the "no network" toast and keeps type 0.
                if (aActiveInfo == null) {

                    Util.makeToast(context, "当前无网络，请进行设置");
                } else {
                    String typeName = aActiveInfo.getTypeName();

                    // 如果是WIFI 网络
                    if (typeName.equals("WIFI")) {
                        type = 1;
                    } else if (typeName.equals("MOBILE")) {

                        type = 2;
                        Util.makeToast(context, "当前网络为 ：3G，可能会产生资费问题。");
                    } else {

                        Util.makeToast(context, "当前网络为 ：" + typeName + "，不明来源，请谨慎使用");
                    }
                }
            }
        }

        return type;
    }

    public static boolean isNetworkAvailable(Context context) {
        // Unlike getActiveNetwork, context is dereferenced without a null check, so callers must
        // pass a non-null context.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    // Returns true as soon as any network, not only the active one, reports
                    // CONNECTED; an empty or null array gives false.
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
