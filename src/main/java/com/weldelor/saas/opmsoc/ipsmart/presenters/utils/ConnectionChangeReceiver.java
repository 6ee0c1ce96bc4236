/*
 * Listens for connectivity-change broadcasts, classifies the active network and shows a toast
 * describing it. Its static helpers can also be called directly to get a network code or a
 * connected flag without a broadcast.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;

/**
 * ClassName: ConnectionChangeReceiver<br/>
 * Description: 监测网络变化并处理<br/>
 */

public class ConnectionChangeReceiver extends BroadcastReceiver {
    private String TAG = "NetWork";
    /**
     * 网络变化状态标识
     */
    public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        // TextUtils.equals accepts a null action, so an intent without an action is simply
        // ignored. The code returned by getActiveNetwork is discarded here; only its toasts
        // matter.
        if (TextUtils.equals(action,CONNECTIVITY_CHANGE_ACTION)) {
            CustomUtils.i(TAG,"网络变化了");
            getActiveNetwork(context);
        }
    }

    /**
     * 根据当前网络状态返回连接类型。
     * 如果是"wi-fi"返回1
     * 如果是"mobile data"返回2
     * 其他返回0
     *
     * @param context   上下文
     * @return int
     */
    public static int getActiveNetwork(Context context) {
        //初始状态
        int activeNetWork = 0;
        // Each early return leaves the code at 0, the same value used for an unknown network type.
        if (context == null) {
            return activeNetWork;
        }
        ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnMgr == null) {
            return activeNetWork;
        }
        NetworkInfo aActiveInfo = mConnMgr.getActiveNetworkInfo(); // 获取活动网络连接信息
        // With no active network the user gets a toast, and the method still returns 0.
        if (aActiveInfo == null) {
            Util.makeToast(context, "当前无网络，请进行设置");
            return activeNetWork;
        }
        String netWorkType = aActiveInfo.getTypeName();
        // WIFI is compared case-sensitively and mobile case-insensitively. For example, a type
        // name of "MOBILE" gives 2 with a tariff warning, while "ETHERNET" gives 0 with a warning
        // that names the type.
        if (netWorkType.equals("WIFI")) {
            activeNetWork = 1;
        } else if (netWorkType.equalsIgnoreCase("mobile")) {
            activeNetWork = 2;
            Util.makeToast(context, "当前网络为 ：3G，可能会产生资费问题。");
        }else {
            Util.makeToast(context, "当前网络为 ："+netWorkType+"，不明来源，请谨慎使用");
        }
        return activeNetWork;
    }
    public static boolean isNetworkAvailable(Context context){
        ConnectivityManager connectivity = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // Returns true at the first network in the CONNECTED state. A null manager or null
            // array gives false. Unlike getActiveNetwork, the context is dereferenced without a
            // null check.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for ( int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
