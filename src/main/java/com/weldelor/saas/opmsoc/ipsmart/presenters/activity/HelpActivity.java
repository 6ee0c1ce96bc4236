/*
 * Shows one bundled HTML help page in a WebView. The page is chosen by the integer "index" extra
 * and loaded from the app's assets as help-<index>.html. The page is also reported to analytics as
 * it resumes and pauses.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TitleBarUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 显示电子说明书HTML页面
 */

public class HelpActivity extends BaseActivity {
    private WebView webView;
    private String title = "帮助";
    private String TAG = "HelpActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomUtils.writeToFile(TAG,"--进入帮助与反馈页--");
        TitleBarUtil.leftTitleBar(this, R.layout.activity_help, R.layout.titlebar_form, R.drawable.back_btn_bg, title);
        webView = (WebView) findViewById(R.id.help_webview);
        init();
    }

    private void init() {
        int index = 0;

        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("index")){
            index = intent.getIntExtra("index",0);
        }
        String path = "file:///android_asset/help/help-"+index+".html";
        webView.loadUrl(path);//加载assets目录下的页面

        CustomUtils.i(TAG, "进入帮助：" + path);
    }

    /**
     * Left empty because the WebView is looked up directly in onCreate.
     */
    @Override
    public void initViews() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);	// 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause(); // 统计时长
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
