/*
 * Adds NFC tag reading to an activity once a subclass sets isOpen to true. onStart looks up the
 * default adapter and finishes with a toast if it is missing or disabled; otherwise it builds a
 * PendingIntent for this same class. Between onResume and onPause, foreground dispatch sends
 * scanned tags to this activity, and onNewIntent stores the latest one in mTag.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity.station;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/*
 * 该基类为实现了NFC相关功能的一个父类
 * 子类可继承并访问相应的常用变量如：mNfcAdapter,mTag等，或在此基类中扩充相关代码（相应的增加子类方法；在子类中重载相应的基类方法）
 */
public class BaseNfcActivity extends AppCompatActivity {

	protected PendingIntent mPendingIntent;	
	protected Tag mTag;
	protected NfcAdapter mNfcAdapter;
	// 是否开启NFC功能设置，方便子类关掉该功能。
	protected boolean isOpen=false;

	@Override
	protected void onStart() {
		super.onStart();
		// 开启了NFC功能才进行判断
		if (isOpen) {
			// 获得NFC Adapter
			mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
			if (mNfcAdapter == null) {
				Toast.makeText(this, "设备不支持NFC功能!", Toast.LENGTH_SHORT).show();
				finish();
			} else if (!mNfcAdapter.isEnabled()) {				
				Toast.makeText(this, "请到 系统设置->无线和网络 中打开NFC功能!",
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// getClass() targets the concrete subclass, so subclasses need no override.
				mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, getClass()), 0);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// mTag is overwritten on every new intent and becomes null when the intent carries no tag.
		if (isOpen) {
			// 初始化tag
			mTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isOpen) {
			// Null filters and tech lists ask for every tag to be dispatched here.
			if (mNfcAdapter != null)
				// 设置前台接收
				mNfcAdapter.enableForegroundDispatch(this, mPendingIntent,
						null, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isOpen) {
			if (mNfcAdapter != null)
				mNfcAdapter.disableForegroundDispatch(this);
		}
	}
}
