/*
 * First step of a two-screen sign-up: takes the mobile number passed in the MobileNum extra, lets
 * the user type the SMS code, and posts number and code through appAction.nextVilidate. A reply
 * containing _SUCCESS_ opens InfoSettingActivity with the same number and closes this screen.
 * onCreate reads the extra before initViews because initViews writes the prompt built from it. The
 * resend button is driven by mTimerHandler, which initViews hands to RegisterTimerService before
 * starting that service, so the button starts disabled. The typed code is kept in the verification
 * field, refreshed on focus loss and again when the register button is pressed.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.RegisterParam2;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.VerificationCode;
import com.weldelor.saas.opmsoc.ipsmart.presenters.service.RegisterTimerService;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.DialogShowUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TitleBarUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TrafficUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class Register2Activity extends BaseActivity {

	private Button btnRegister, btnVerification;
	private TextView txtHint;
	private EditText edtVerification;
	private String title = "注册";
	/**
	 * Prompt shown above the code field; stays empty when the MobileNum extra is absent.
	 */
	private String remark="";
	private static String TAG="Register2Activity";
	/**
	 * Set only from the MobileNum extra; while it is empty, getVerification does nothing.
	 */
	private String phoneNumber = "";
	private String verification = "";
	private Dialog progressDialog;
	/**
	 * Holds the running instance from initViews until onDestroy sets it back to null.
	 */
	public static Activity registerActivity;
	/**
	 * The same Intent starts the timer service in initViews and getVerification and stops it in
	 * onDestroy.
	 */
	private Intent sIntent;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomUtils.writeToFile(TAG, "--进入注册2页面--");
		TitleBarUtil.leftTitleBar(this, R.layout.activity_register2,R.layout.titlebar_form,R.drawable.back_btn_bg, title);
		this.getReg1Intent();
		this.initViews();
		TrafficUtil.trafficStatsStart("注册页2");
	}

	private void getReg1Intent() {
		Intent intent = getIntent();
		// Without this extra both phoneNumber and remark keep their empty defaults.
		if (intent != null && intent.hasExtra("MobileNum")) {
			phoneNumber = intent.getStringExtra("MobileNum");
			remark = "我们已发短信验证码至" + phoneNumber + "，请填写验证码，若未收到请耐心等候";
		}
	}

	@Override
	public void initViews() {
		TextView textView = (TextView) this.findViewById(R.id.txtv_reg2_text);
		textView.setText(remark);
		edtVerification = (EditText) this.findViewById(R.id.edt_reg_verification);
		edtVerification.setOnFocusChangeListener(onFocusChangeListener);
		edtVerification.setOnEditorActionListener(onEditorActionListener);//设置监听
		btnVerification = (Button) this.findViewById(R.id.btn_reg_verification);
		btnVerification.setOnClickListener(onClickListener);
		btnRegister = (Button) this.findViewById(R.id.btn_reg_register);
		btnRegister.setOnClickListener(onClickListener);
		txtHint = (TextView) this.findViewById(R.id.txtv_reg_hint);
		// Attach the handler before the first startService so the button state and text can follow
		// the timer service's messages.
		RegisterTimerService.setHandler(mTimerHandler);
		sIntent = new Intent(this, RegisterTimerService.class);
		registerActivity=this;
		// The resend button starts disabled and shown pressed; only a 1002 message to
		// mTimerHandler enables it again.
		btnVerification.setEnabled(false);
		btnVerification.setPressed(true);
		startService(sIntent);
		//设置联系电话
		TextView phoneTxtv = (TextView) this.findViewById(R.id.txtv_register_phone);
		phoneTxtv.setOnClickListener(onClickListener);

		TextView contactTxtv = (TextView) this.findViewById(R.id.txtv_register_contact);
		contactTxtv.setOnClickListener(onClickListener);
	}

	/**
	 *
	 * 验证验证码
	 * @return
	 */
	private boolean checkVerification() {
		// Only a lower bound is checked: "12345" has length 5 and gets the length hint, "" gets
		// the empty hint, and any code of 6 or more characters passes and clears the hint.
		if (verification.length() < 6 && verification.length() > 0) {
			txtHint.setText("验证码长度为6位");
			return false;
		}else if (verification.equals("")){
			txtHint.setText("验证码不能为空");
			return false;
		}
		txtHint.setText("");
		return true;
	}
	/**
	 * 注册用户
	 */
	private void toRegister(){
		clearFocus();
		// Read the field again after clearFocus so the check always sees the current text.
		verification = edtVerification.getText().toString();
		if (checkVerification()){//判断验证码是否正确
			if (ConnectionChangeReceiver.isNetworkAvailable(context)) {//判断网络是否可用
				// The dialog is dismissed in both listeners, so each request path must reach one
				// of them.
				progressDialog = DialogShowUtil.showUploadDialog(this, "请稍等");
				progressDialog.show();
				//访问注册接口
				RegisterParam2 param = new RegisterParam2(phoneNumber, verification);
				appAction.nextVilidate(param, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							// Dismiss before reading the reply so the dialog closes even when
							// parsing throws.
							progressDialog.dismiss();
							/**
							 * 如果访问网络返回的_SUCCESS_不为空，即进入下一界面。
							 * 如果访问网络返回的_FAIL_不为空，Toast显示网络返回内容。
							 * 如果两项都为空，Toast显示”验证码错误“。
							 */
							if (jsonObject.has("_SUCCESS_")) {
								turnToNextPage();
							} else if (jsonObject.has("_FAIL_")) {
								Util.makeToast(context,jsonObject.getString("_FAIL_"));
							} else {
								Util.makeToast(context, "验证码错误！");
							}
						} catch (Exception e) {
							// Failures while reading the reply are only logged, with no toast.
							CustomUtils.writeToFile(TAG+"下一步", e.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						progressDialog.dismiss();
						// The error is classified by substrings of its toString(): timeouts and
						// missing connections, then parse errors, then everything else shown raw.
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

	private void turnToNextPage() {
		// Uses the same label as the trafficStatsStart call in onCreate.
		TrafficUtil.trafficStats("注册页2");
		Intent intent1 = new Intent(context,InfoSettingActivity.class);
		intent1.putExtra("MobileNum", phoneNumber);
		startActivity(intent1);
		// finish() removes this step, so Back from the next screen does not return here.
		finish();
	}

	/**
	 * 得到验证码
	 */
	private void getVerification(){
		clearFocus();
		hideKeyboard();
		// With no number from the first step the click is ignored.
		if (!phoneNumber.equals("")){
			if (ConnectionChangeReceiver.isNetworkAvailable(context)) {//判断网络是否可用
				// Disable the button and restart the timer service before sending, so repeated
				// taps cannot queue a second request while one is pending.
				btnVerification.setEnabled(false);
				btnVerification.setPressed(true);
				startService(sIntent);
				VerificationCode param = new VerificationCode(phoneNumber);
				appAction.getVerificationCode(param, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							// getBoolean throws when "success" is missing; the catch below then
							// shows the failure toast.
							Boolean flag = jsonObject.getBoolean("success");
							if (flag) {
								// getString throws if "msg" is absent, which sends even a
								// successful reply to the catch and its failure toast.
								jsonObject.getString("msg");
								Util.makeToast(context, "验证码已下发,请查收");
							} else {
								Util.makeToast(context, "获取验证码失败：" + jsonObject.optString("msg"));
							}
						} catch (Exception e) {
							CustomUtils.writeToFile(TAG+"-验证码", e.getMessage());
							Util.makeToast(context, "获取验证码失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if(volleyError.toString().contains("Timeout")||volleyError.toString().contains("NoConnectionError")){
							Util.makeToastLong(context, "失败：当前网络欠佳！");
						}else if (volleyError.toString().contains("ParseError")) {
							Util.makeToastLong(context, "当前网络需要注册，请确认！");
						}else {
							Util.makeToastLong(context, "失败：" + volleyError.toString());
						}
						CustomUtils.writeToFile(TAG + "-验证码", "失败:" + volleyError.toString());
					}
				});

			} else {
				Util.makeToast(context, "当前无网络，无法进行注册");
			}
		}
	}

	/**
	 *
	 * 创建输入法监听事件
	 */
	TextView.OnEditorActionListener onEditorActionListener=new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			clearFocus();
			hideKeyboard();
			// Returning false leaves the editor action to the default handling as well.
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
				case R.id.txtv_register_contact:
					Intent intent = new  Intent(context,ContactActivity.class);
					startActivity(intent);
					break;
				case R.id.txtv_register_phone:
					// ACTION_CALL dials directly instead of opening the dialer, so the platform
					// requires the CALL_PHONE permission.
					Intent phoneintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+Common.customerPhone));
					startActivity(phoneintent);
					break;
				case R.id.btn_reg_verification://获取验证码按钮
					getVerification();
					break;
			}
		}
	};

	/**
	 * 焦点离开edt_reg_verification时，保存输入的验证码
	 */
	View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				switch (v.getId()) {
					case R.id.edt_reg_verification:
						// Saves the code whenever the field loses focus, including the clearFocus
						// calls in this class.
						verification = edtVerification.getText().toString();
						break;
				}
			}
		}
	};

	//验证码TextView,验证码计时器
	private Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 1001 sets the button text from msg.obj and keeps it disabled; 1002 enables it and
			// sets the text from msg.obj.
			if (msg.what == 1001) {
				btnVerification.setText(msg.obj.toString());
				btnVerification.setEnabled(false);
				btnVerification.setPressed(true);
			} else if (msg.what == 1002) {
				btnVerification.setEnabled(true);
				btnVerification.setPressed(false);
				btnVerification.setText(msg.obj.toString());
			}

		};
	};

	/**
	 * //隐藏键盘
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the code field's window token, so this works only while that view is attached.
		imm.hideSoftInputFromWindow(edtVerification.getWindowToken(), 0);
	}

	/**
	 * //清除焦点
	 */
	private void clearFocus() {
		edtVerification.clearFocus();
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

	@Override
	protected void onDestroy() {
		// 离开页面：停止倒计时服务，清除静态引用
		stopService(sIntent);
		// Clearing it here keeps the static field from pointing at a destroyed activity.
		registerActivity = null;
		super.onDestroy();
	}
}
