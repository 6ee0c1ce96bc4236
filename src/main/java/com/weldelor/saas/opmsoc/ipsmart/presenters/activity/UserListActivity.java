/*
 * Runs the user-list screen, where one user entry and an add icon share a single click listener.
 * Tapping the entry shows a loading tip and the progress bar, calls CoreUtil.getUUID and opens
 * MainActivity. Tapping the add icon opens LoginActivity. After any click through that listener,
 * the activity removes itself from the application's activity registry and finishes. MobclickAgent
 * is told about each resume and pause for analytics.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldelor.saas.opmsoc.ipsmart.Global;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.CoreUtil;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.umeng.analytics.MobclickAgent;

public class UserListActivity extends BaseActivity {

	private String TAG = "UserListActivity";
	private TextView txtvTip;
	private TextView userTxtv;
	private ProgressBar mProgress;
	/**
	 * Loading text written into the tip view when the user entry is tapped.
	 */
	private String textTip = "努力加载中...";

	private View.OnClickListener userClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The entry and the add icon both use this listener, so the view id decides which
			// screen to open.
			switch (v.getId()) {
				case R.id.txtv_userlist_user:
					txtvTip.setText(textTip);
					mProgress.setVisibility(View.VISIBLE);
					CoreUtil.getUUID();
					
					Intent intentMain = Global.getExchangeIntent(UserListActivity.this, 
							MainActivity.class, null);
					startActivity(intentMain);
					
					break;
				case R.id.imgv_user_add:
					Intent intentLogin = Global.getExchangeIntent(UserListActivity.this, 
							LoginActivity.class, null);
					startActivity(intentLogin);
					break;
				default:
					break;
			}
			
			((SAASIPSmartApplication) getApplication()).removeActivity(UserListActivity.this);
			finish();
		}
		
	};
	
	private View.OnLongClickListener userLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// Returning false leaves the long press unconsumed, so releasing it can still fire the
			// click handler above.
			return false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomUtils.writeToFile(TAG, "--进入用户列表界页面--");
		setContentView(R.layout.activity_user_list);
		initViews();
	}

	@Override
	protected void onStart() {
		// The tip is cleared each time the screen becomes visible, so an earlier loading message
		// does not linger.
		txtvTip.setText("");
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void initViews() {
		// These lookups need the layout set in onCreate, so initViews must run after
		// setContentView.
		txtvTip = (TextView) findViewById(R.id.txtv_userlist_tip);
		mProgress = (ProgressBar) findViewById(R.id.login_progress);
		userTxtv = (TextView) findViewById(R.id.txtv_userlist_user);
		userTxtv.setOnClickListener(userClickListener);
		userTxtv.setOnLongClickListener(userLongClickListener);
		ImageView imgvUserAdd = (ImageView) findViewById(R.id.imgv_user_add);
		imgvUserAdd.setOnClickListener(userClickListener);
	}

	@Override
	public void onBackPressed() {
		// Back only finishes and does not call removeActivity, unlike the click path.
		finish();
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
