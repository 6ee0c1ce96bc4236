/*
 * Runs the launch screen. If a launcher intent starts it when it is not the task root, it finishes
 * at once. Otherwise it loads device info and notification switches each time it starts. On the
 * first start it either runs a version check or, with no network, shows a toast and moves on.
 * Results of the check return through mHandler. Every outcome that moves on calls gotoNextPage,
 * which opens LoginActivity after one second and finishes this screen.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.ConnectionChangeReceiver;
import com.weldelor.saas.opmsoc.ipsmart.domain.CheckUpdateTask;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.DeviceInfoBo;
import com.weldelor.saas.opmsoc.ipsmart.model.UpdateVersionInfo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.DeviceUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TrafficUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends BaseActivity {

	private static final String TAG = "WelcomeActivity";
	/**
	 * Receives CheckUpdateTask results, which is why the handler is handed to the task in
	 * checkNewVersion. An update failure and a cancel both still lead to the login page.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UpdateVersionInfo.VERSION_INIT_OVER:
					if (UpdateVersionInfo.IS_VERSION_UPDATE) {
						// When an update is offered, nothing moves on here; going on waits for a
						// later message such as the cancel case.
						checkUpdateTask.showNoticeDialog();// 显示版本更新对话框
					} else {
						gotoNextPage();
					}
					break;
				case UpdateVersionInfo.VERSION_DOWN_FAIL: // 版本更新错误
					Util.makeToast(WelcomeActivity.this, "由于网络原因，版本更新失败");
					gotoNextPage();
					break;
				case UpdateVersionInfo.VERSION_UPDATE_CANCLE: // 执行登录操作
					gotoNextPage();
					break;
				default:
					break;
			}
		}

	};
	private CheckUpdateTask checkUpdateTask;
	/**
	 * Keeps checkNewVersion and gotoNextPage from running again when the screen returns to the
	 * foreground.
	 */
	private boolean isStarted = false; // 是否已检测版本或跳转（onStart只做一次）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomUtils.i(TAG, "--启动应用---");
		// A non-root instance started from the launcher finishes without setting a layout and
		// returns, so the rest of onCreate is skipped.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			if (intent != null) {
				String action = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
						&& Intent.ACTION_MAIN.equals(action)) {
					new TrafficUtil();
					finish();
					return;
				}
			}
		}
		setContentView(R.layout.activity_welcome_page);
		new TrafficUtil();
		TrafficUtil.trafficStatsStart("应用启动");
		
	}

	@Override
	protected void onStart() {
		// Device info and preferences are reloaded on every start, while the version check below
		// is guarded by isStarted.
		initDeviceInfo();

		boolean isNetworkAvailable = ConnectionChangeReceiver
				.isNetworkAvailable(context);
		// First start with network runs the check; first start without network shows a toast and
		// moves on; later starts do neither.
		if (!isStarted && isNetworkAvailable) {
			checkNewVersion();
		} else if (!isStarted) {
			Util.makeToast(this, "当前网络不可用，请设置");
			gotoNextPage();
		}
		isStarted = true;
		super.onStart();
	}

	/**
	 * 跳转到登陆界面
	 * */
	private void gotoNextPage() {
		// The 1000 ms delay keeps the welcome layout on screen for a second. Calling finish after
		// startActivity removes this screen from the back stack.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}, 1000);
		TrafficUtil.trafficStats("欢迎页");
	}

	private void initDeviceInfo() {
		DeviceUtil.getDeviceID(this);
		CustomUtils.d(TAG, "获取设备码为：" + DeviceInfoBo.getImei());
		DeviceUtil.getDeviceInfo();
		getInit();
	}
	
	@Override
	public void initViews() {
	
	}
	
	/**
	 * 检测新版本
	 * */
	private void checkNewVersion() {
		checkUpdateTask = new CheckUpdateTask(this, mHandler);
		checkUpdateTask.checkVersionUpdate();
	}
	
	/**
	 * 获取报警信息
	 * */
	private void getInitSound() {
		// If a key was never saved, the overspeed and overscope switches default to on and RFID
		// defaults to off.
		SharedPreferences setNotify = getSharedPreferences("SetNotify", MODE_PRIVATE);
		Common.isOverSpeedSwitchOn = setNotify.getBoolean("isOverSpeed", true);
		Common.isOverScopeSwitchOn = setNotify.getBoolean("isOverScope", true);
		Common.isRFIDSwitchOn = setNotify.getBoolean("rfid", false);
	}

	private void getInit() {
		getInitSound();
	
		DeviceUtil.getWindowWidth(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
