/*
 * Base for screens: onCreate caches the application context, the application object and its shared
 * AppAction, then registers the activity with the application; onDestroy removes it again.
 * Subclasses must call super.onCreate before using these fields.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.domain.webrequest.AppAction;

/**
 * 所有页面的基类：初始化公共资源，并登记到Application的页面列表
 * 页面内容由子类设置（通常通过TitleBarUtil）
 */
public abstract class BaseActivity extends Activity {
    // 上下文
    protected Context context;
    // 业务请求
    protected AppAction appAction;
    // 应用
    protected SAASIPSmartApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context, not this activity, so holding it does not keep the screen
        // alive.
        context = getApplicationContext();
        application = (SAASIPSmartApplication) getApplication();
        appAction = application.getAppAction();
        application.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        application.removeActivity(this);
        super.onDestroy();
    }

    /**
     * 初始化界面组件
     */
    public abstract void initViews();
}
