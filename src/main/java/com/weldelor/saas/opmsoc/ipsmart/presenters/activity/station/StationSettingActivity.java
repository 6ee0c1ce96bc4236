/*
 * Settings page with one switch that turns RFID scanning on or off. Each change stores the state
 * under "rfid" in the private "SetNotify" preferences, copies it to Common.isRFIDSwitchOn and
 * shows a toast. initViews sets the switch's shown state from the stored value, defaulting to off.
 * Page start and end, and resume and pause, are reported to MobclickAgent.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity.station;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.BaseActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TitleBarUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.widgets.SwitchButton;
import com.umeng.analytics.MobclickAgent;

public class StationSettingActivity extends BaseActivity {

	private SwitchButton rfidSwitch = null;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	private String title = "设置";
	
	private String TAG = "StationSettingActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CustomUtils.writeToFile(TAG, "--进入RFID设置页--");
		
		TitleBarUtil.leftTitleBar(this,R.layout.activity_station_setting,
				R.layout.titlebar_form, R.drawable.back_btn_bg, title);
		
		// preferences and editor must exist before initViews reads from them and before the
		// listener can write.
		preferences = getApplicationContext().getSharedPreferences(
				"SetNotify",MODE_PRIVATE);
		editor = preferences.edit();
		
		rfidSwitch = (SwitchButton) findViewById(R.id.switch1);
		rfidSwitch.setOnChangeListener(new SwitchButton.OnChangeListener() {
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				if(state){
					editor.putBoolean("rfid", state);
				}else{
					editor.putBoolean("rfid", state);
				}
				
				// commit writes synchronously, so the value is stored before Common is updated and
				// the toast appears.
				editor.commit();
				Common.isRFIDSwitchOn = state;
				Toast.makeText(StationSettingActivity.this,state?"RFID扫码开启":"RFID扫码关闭",Toast.LENGTH_SHORT).show();
				
				
			}
		});	
		
		initViews();
	}



			
	@Override
	public void initViews() {
		// This sets only the switch; Common.isRFIDSwitchOn is changed solely in the change
		// listener.
		boolean bool = preferences.getBoolean("rfid", false);
		rfidSwitch.setFlage(bool);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 友盟统计

	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(TAG); // 统计页面
		MobclickAgent.onPause(this); // 友盟统计

	}
	
	


}
