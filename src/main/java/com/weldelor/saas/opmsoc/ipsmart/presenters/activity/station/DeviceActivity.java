/*
 * Shows the details of one station device whose id arrives in the "deviceId" extra. onCreate sets
 * the layout and title bar, then initData looks the device up through DaoImpl. If the device is
 * found, initView fills fifteen text views with its fields. A missing extra, an empty id or a
 * failed lookup only shows a toast and leaves the views unfilled.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity.station;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.Dao;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationDeviceBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TitleBarUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;

public class DeviceActivity extends Activity{

	/**
	 * Passed to the title bar as the screen heading.
	 */
	String title = "设备信息";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// The layout must be set here before initData, since initView finds its views in it.
		TitleBarUtil.leftTitleBar(this,R.layout.activity_device,
				R.layout.titlebar_form, R.drawable.back_btn_bg, title);
		
		initData();
	}

	private void initData() {
		
		Intent intent = getIntent();
		// Three failure cases show the same toast: no extra, a null or empty id, and no matching
		// record.
		if (intent != null && intent.hasExtra("deviceId")) {

			String devId = intent.getStringExtra("deviceId");
			if (devId != null && !devId.equals("")) {

				// A new DaoImpl is built on each call, and the lookup runs on the main thread from
				// onCreate.
				Dao dao = new DaoImpl(1);
				StationDeviceBo deviceBo = dao.getDeviceById(devId);
				if (deviceBo != null) {
					initView(deviceBo);
				} else {
					Util.makeToast(DeviceActivity.this, "暂时无法获取到设备信息");
				}
			} else {
				Util.makeToast(DeviceActivity.this, "暂时无法获取到设备信息");
			}
		} else {
			Util.makeToast(DeviceActivity.this, "暂时无法获取到设备信息");
		}
	}

	/**
	 * Each view gets the matching getter's value directly, with no formatting or defaults.
	 */
	private void initView(StationDeviceBo deviceBo) {
		
		TextView txtvName = (TextView) findViewById(R.id.txtv_dev_name);
		
		TextView txtvType = (TextView) findViewById(R.id.txtv_dev_type);
		
		TextView txtvModel = (TextView) findViewById(R.id.txtv_dev_model);
		
		TextView txtvCode = (TextView) findViewById(R.id.txtv_dev_code);
		
		TextView txtvMdept = (TextView) findViewById(R.id.txtv_dev_mdept);
		
		TextView txtvUdept = (TextView) findViewById(R.id.txtv_dev_user_dept);
		
		TextView txtvArea = (TextView) findViewById(R.id.txtv_dev_area);
		
		TextView txtvManufacture = (TextView) findViewById(R.id.txtv_dev_manufacture);
		
		TextView txtvTech = (TextView) findViewById(R.id.txtv_dev_tech);
		
		TextView txtvKeeper = (TextView) findViewById(R.id.txtv_dev_keeper);
		
		TextView txtvUcode = (TextView) findViewById(R.id.txtv_dev_user_code);
		
		TextView txtvUseStatus = (TextView) findViewById(R.id.txtv_dev_use_status);
		
		TextView txtvDevDate = (TextView) findViewById(R.id.txtv_dev_dev_date);
		
		TextView txtvPipData = (TextView) findViewById(R.id.txtv_dev_pip_date);
		
		TextView txtvRemark = (TextView) findViewById(R.id.txtv_dev_remark);

		txtvName.setText(deviceBo.getDevName());
		
		txtvType.setText(deviceBo.getDevType());
	
		txtvModel.setText(deviceBo.getDevModel());
	
		txtvCode.setText(deviceBo.getDevCode());
		
		txtvMdept.setText(deviceBo.getManageDept());
	
		txtvUdept.setText(deviceBo.getUserDept());
		
		txtvArea.setText(deviceBo.getArea());
		
		txtvManufacture.setText(deviceBo.getManufacture());
	
		txtvTech.setText(deviceBo.getTechParam());
		
		txtvKeeper.setText(deviceBo.getKeeper());
		
		txtvUcode.setText(deviceBo.getUseCode());
		
		txtvUseStatus.setText(deviceBo.getUseStatus());
		
		txtvDevDate.setText(deviceBo.getDevDate());
		
		txtvPipData.setText(deviceBo.getPipDate());
		
		txtvRemark.setText(deviceBo.getRemark());
	}
	
	
}
