/*
 * Shows the terms of service and privacy policy page by loading a local HTML file from the app's
 * assets into a WebView under a standard back-button title bar, and reports page visits to Umeng
 * analytics.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TitleBarUtil;
import com.umeng.analytics.MobclickAgent;

public class ServiceProvisionActivity extends BaseActivity {
	private WebView webView;
	private String title = "服务条款与隐私政策";
	private String TAG="ServiceProvisionActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomUtils.writeToFile(TAG,"--进入服务条款与隐私政策页面--");
		TitleBarUtil.leftTitleBar(this, R.layout.activity_service_provision,R.layout.titlebar_form,R.drawable.back_btn_bg, title);
		webView = (WebView) this.findViewById(R.id.webview);
		webView.loadUrl("file:///android_asset/service.html");
	}

	@Override
	public void initViews() {
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Starts page and duration tracking; onPause ends both under the same TAG.
		MobclickAgent.onPageStart(TAG); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
