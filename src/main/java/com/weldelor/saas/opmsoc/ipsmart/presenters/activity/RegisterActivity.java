/*
 * First step of sign-up: checks the typed mobile number locally, then sends it through
 * appAction.getMobileInfo. When the reply contains _SUCCESS_ it opens Register2Activity with the
 * number in the MobileNum extra and closes itself. The number is copied from the edit text on
 * focus loss and again in toRegister, so the check uses the current text. Validation messages go
 * to txtHint, network outcomes to toasts, and a progress dialog covers the time between sending
 * the request and either listener running.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.ConnectionChangeReceiver;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.CoreUtil;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.RegisterParam;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.DialogShowUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TitleBarUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TrafficUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	private Button btnRegister;

	private TextView txtHint;

	private EditText edtPhoneNumber;

	private String title = "注册";

	/**
	 * Holds the number typed so far; passed on unchanged to the next step.
	 */
	private String phoneNumber = "";

	private Dialog progressDialog;
	private static String TAG = "RegisterActivity";
	/**
	 * OnCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomUtils.writeToFile(TAG, "--进入注册页面--");
		TitleBarUtil.leftTitleBar(this, R.layout.activity_register,R.layout.titlebar_form,R.drawable.back_btn_bg, title);
		this.initViews();
		TrafficUtil.trafficStatsStart("注册页");
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initViews() {
		edtPhoneNumber = (EditText) this.findViewById(R.id.edt_reg_phonenumber);
		edtPhoneNumber.setOnFocusChangeListener(onFocusChangeListener);
		//设置输入法监听
		edtPhoneNumber.setOnEditorActionListener(onEditorActionListener);

		btnRegister = (Button) this.findViewById(R.id.btn_reg_register);
		btnRegister.setOnClickListener(onClickListener);

		txtHint = (TextView) this.findViewById(R.id.txtv_reg_hint);

		//设置联系电话
		TextView phoneTxtv = (TextView) this.findViewById(R.id.txtv_register_phone);
		phoneTxtv.setOnClickListener(onClickListener);

		//设置咨询
		TextView contactTxtv = (TextView) this.findViewById(R.id.txtv_register_contact);
		contactTxtv.setOnClickListener(onClickListener);

	}

	/**
	 *
	 * 创建输入法监听事件
	 */
	TextView.OnEditorActionListener onEditorActionListener=new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Clearing focus also fires onFocusChangeListener, which saves the typed number.
			edtPhoneNumber.clearFocus();
			//隐藏键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtPhoneNumber.getWindowToken(), 0);
			// Returning false lets the default editor action run as well.
			return false;
		}
	};

	/**
	 * Button按钮创建监听事件，及服务
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_reg_register://注册按钮
				toRegister();
				break;
			case R.id.txtv_register_contact://咨询按钮
				Intent intent = new Intent(context, ContactActivity.class);
				startActivity(intent);
				break;
			case R.id.txtv_register_phone:
				// ACTION_CALL places the call directly, so the platform requires the CALL_PHONE
				// permission.
				Intent phoneintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+Common.customerPhone));
				startActivity(phoneintent);
				break;

			}
		}
	};

	/**
	 * 焦点离开edt_reg_phonenumber时，保存输入的手机号
	 */
	View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				switch (v.getId()) {
				case R.id.edt_reg_phonenumber:
					// Copies the text on focus loss so phoneNumber tracks the field even before
					// the button is pressed.
					phoneNumber = edtPhoneNumber.getText().toString();
					break;
				}
			}
		}
	};

	/**
	 * 验证手机号
	 * @return
	 */
	private boolean checkPhoneNumber() {
		// && binds tighter than ||, so this fails for a non-empty string rejected by
		// CoreUtil.isPhoneNumber, or for any length from 1 to 10; "1380013" (7 characters) fails
		// on length, and only "" reaches the empty-number branch.
		if(!phoneNumber.equals("") && !CoreUtil.isPhoneNumber(phoneNumber)||(phoneNumber.length() < 11 && phoneNumber.length() > 0)){
			txtHint.setText("请输入正确11位手机号");
			return false;
		}else if (phoneNumber.equals("")){
			txtHint.setText("手机号不能为空");
			return false;
		}
		txtHint.setText("");
		return true;
	}

	private void toRegister(){
		clearFocus();
		// Read the field directly after clearFocus so validation uses what is on screen.
		phoneNumber = edtPhoneNumber.getText().toString();
		if (checkPhoneNumber()){
			if (ConnectionChangeReceiver.isNetworkAvailable(context)) {//判断网络是否可用
				// The dialog stays up until one of the two listeners dismisses it.
				progressDialog = DialogShowUtil.showUploadDialog(this, "请稍等");
				progressDialog.show();
				RegisterParam param = new RegisterParam(phoneNumber);
				appAction.getMobileInfo(param, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							// Dismiss first so the dialog closes even if reading _FAIL_ throws.
							progressDialog.dismiss();
							if (jsonObject.has("_SUCCESS_")) {
								turnToNextPage();
							} else if (jsonObject.has("_FAIL_")) {
								Util.makeToast(context,jsonObject.getString("_FAIL_"));
							} else {
								Util.makeToast(context, "注册失败！");
							}
						} catch (Exception e) {
							// Parse failures are only logged; the user sees no message.
							CustomUtils.writeToFile(TAG+"下一步", e.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						progressDialog.dismiss();
						// Errors are sorted by substrings of toString(): timeouts and no
						// connection, then parse errors, otherwise the raw error text.
						if(volleyError.toString().contains("Timeout")||volleyError.toString().contains("NoConnectionError")){
							Util.makeToastLong(context, "失败：当前网络欠佳！");
						}else if (volleyError.toString().contains("ParseError")) {
							Util.makeToastLong(context, "当前网络需要注册，请确认！");
						}else {
							Util.makeToastLong(context, "失败：" + volleyError.toString());
						}
						CustomUtils.writeToFile(TAG+"-下一步", "失败:" + volleyError.toString());
					}
				});
			} else {
				Util.makeToast(context, "当前无网络，无法进行注册");
			}
		}
	}
	/**
	 * 转到下一界面
	 */
	private void turnToNextPage() {
		TrafficUtil.trafficStats("注册页");
		// Register2Activity reads the number back from the MobileNum extra.
		Intent intent = new Intent(context, Register2Activity.class);
		intent.putExtra("MobileNum", phoneNumber);
		startActivity(intent);
		// finish() drops this step, so Back from the code screen skips it.
		finish();
	}
	/**
	 * //清除焦点
	 */
	private void clearFocus() {
		edtPhoneNumber.clearFocus();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart/onResume here pair with onPageEnd/onPause in onPause under the same TAG.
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
