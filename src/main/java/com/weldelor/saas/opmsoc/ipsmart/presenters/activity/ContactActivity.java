/*
 * Contact screen built like the About screen: log entry, back-button title bar over
 * activity_service_provision, then contact.html from assets shown in the WebView.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TitleBarUtil;

/**
 * 显示联系方式页面（assets中的HTML）
 */
public class ContactActivity extends BaseActivity {
    private String title = "联系我们";
    private String TAG = "ContactActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomUtils.writeToFile(TAG, "--进入联系方式页面--");
        TitleBarUtil.leftTitleBar(this, R.layout.activity_service_provision, R.layout.titlebar_form, R.drawable.back_btn_bg, title);
        initViews();
    }

    @Override
    public void initViews() {
        // findViewById works only because leftTitleBar has already installed the layout holding
        // R.id.webview.
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl("file:///android_asset/contact.html");
    }
}
