/*
 * Background service that listens for connectivity changes while it runs, registering in onCreate
 * and unregistering in onDestroy. Each change that leaves the network available calls
 * SupplementUploadUtil.startPatrol first, then uploadAll on a new instance.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.ConnectionChangeReceiver;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.SupplementUploadUtil;

/**
 * 网络状态服务：网络恢复时补传离线保存的数据
 */
public class NetworkStateService extends Service {

    private ConnectionChangeReceiver receiver = new ConnectionChangeReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            // Broadcasts also arrive when the network drops; only an available network starts the
            // upload.
            if (isNetworkAvailable(context)) {
                SupplementUploadUtil.startPatrol();
                new SupplementUploadUtil().uploadAll();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(receiver, new IntentFilter(ConnectionChangeReceiver.CONNECTIVITY_CHANGE_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started, not bound: returning null refuses binding.
        return null;
    }
}
