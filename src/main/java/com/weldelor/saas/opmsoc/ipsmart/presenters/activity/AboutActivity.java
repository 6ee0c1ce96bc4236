/*
 * About screen: after BaseActivity setup it logs entry to file, builds a back-button title bar
 * around the activity_service_provision layout, then loads the bundled about.html into its
 * WebView.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TitleBarUtil;

/**
 * 显示关于页面（assets中的HTML）
 */
public class AboutActivity extends BaseActivity {
    private String title = "关于";
    private String TAG = "AboutActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomUtils.writeToFile(TAG, "--进入关于页面--");
        TitleBarUtil.leftTitleBar(this, R.layout.activity_service_provision, R.layout.titlebar_form, R.drawable.back_btn_bg, title);
        initViews();
    }

    @Override
    public void initViews() {
        // The WebView exists only after TitleBarUtil has set the content view, so initViews must
        // run after it.
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl("file:///android_asset/about.html");
    }
}
