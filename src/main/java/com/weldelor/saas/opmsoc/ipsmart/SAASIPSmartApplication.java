/*
 * Application subclass that, on start, stores itself and its context in statics and loads the
 * server host and ports from resources into Common. It also holds lazily created shared objects
 * (the Volley queue, AppAction and SoundUtils) and a slot for the event page's Handler.
 * initTcpConnector builds the TCP connector on a background thread, and getTcpConnector waits for
 * that thread to finish. exit finishes every page recorded through addActivity.
 */
package com.weldelor.saas.opmsoc.ipsmart;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.gps.GPSManager;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.tcp.TCPConnector;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.domain.webrequest.AppAction;
import com.weldelor.saas.opmsoc.ipsmart.domain.webrequest.AppActionImpl;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.SoundUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口：保存全局单例（请求队列、业务请求、TCP连接、提示音）和打开的页面列表
 */
public class SAASIPSmartApplication extends Application {
    private static final String TAG = "SAASIPSmartApplication";

    private static SAASIPSmartApplication instance;
    private static Context context;

    // 实时服务器的TCP连接
    private static TCPConnector tcpConnector;
    // 正在建立TCP连接的线程
    private static Thread tcpInitThread;
    // 提示音
    private static SoundUtils soundUtils;

    // Volley请求队列
    private RequestQueue requestQueue;
    // 业务请求
    private AppAction appAction;
    // GPS定位
    private GPSManager gpsManager;
    // 事件处理页面的回调
    private Handler eventHandler;
    // 打开的页面
    private List<Activity> activityList = new LinkedList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance and getContext return non-null for anything that runs
        // after this point.
        instance = this;
        context = getApplicationContext();
        // Common's server settings are filled here; getServerUrl and the TCP getters return null
        // until this runs.
        loadSettings();
        CustomUtils.i(TAG, "服务器：" + Common.getServerUrl() + "，实时服务器：" + Common.getTcpServerUrl() + ":" + Common.getTcpPort());
    }

    /**
     * 从res/values/config.xml读取服务器设置
     */
    private void loadSettings() {
        Resources res = getResources();
        String host = res.getString(R.string.server_host);
        Common.setServerUrl("http://" + host + ":" + res.getInteger(R.integer.server_http_port));
        Common.setTcpServerUrl(host);
        Common.setTcpPort(res.getInteger(R.integer.server_tcp_port));
        Common.customerPhone = res.getString(R.string.customer_phone);
    }

    public static Context getContext() {
        return context;
    }

    public static SAASIPSmartApplication getInstance() {
        return instance;
    }

    /**
     * 获取TCP连接；连接正在建立时等待其完成
     */
    public static TCPConnector getTcpConnector() {
        // The thread is read once into a local, so the null check and the join act on the same
        // object.
        Thread initThread = tcpInitThread;
        // The join is skipped when called from the init thread itself, which would otherwise wait
        // on its own end forever. Once that thread has finished, join returns at once.
        if (initThread != null && initThread != Thread.currentThread()) {
            try {
                initThread.join();
            } catch (InterruptedException e) {
                CustomUtils.e(TAG, "等待TCP连接被中断");
            }
        }
        return tcpConnector;
    }

    public static void setTcpConnector(TCPConnector connector) {
        tcpConnector = connector;
    }

    /**
     * 初始化静态TCP连接（在子线程中连接，不阻塞界面）
     */
    public static void initTcpConnector() {
        // Each call replaces tcpInitThread, so getTcpConnector waits for the most recent attempt.
        tcpInitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    tcpConnector = TCPConnector.getInstance(Common.getTcpServerUrl(), Common.getTcpPort());
                } catch (Exception e) {
                    CustomUtils.e(TAG, "初始化TCP连接出错：" + e.getMessage());
                }
            }
        });
        tcpInitThread.start();
    }

    public static SoundUtils getSoundUtils() {
        if (soundUtils == null) {
            soundUtils = new SoundUtils();
        }
        return soundUtils;
    }

    public synchronized RequestQueue getRequestQueue() {
        // Built once per Application and then shared; synchronized so two threads can't each build
        // a queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public synchronized AppAction getAppAction() {
        if (appAction == null) {
            appAction = new AppActionImpl(this);
        }
        return appAction;
    }

    public GPSManager getGpsManager() {
        return gpsManager;
    }

    public Handler getEventHandler() {
        return eventHandler;
    }

    public void setEventHandler(Handler handler) {
        eventHandler = handler;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭所有打开的页面
     */
    public void exit() {
        // A copy is iterated, so the loop stays valid even if removeActivity runs while the
        // activities finish.
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            activity.finish();
        }
        // Clearing afterward drops references left by activities that did not remove themselves.
        activityList.clear();
    }
}
