/*
 * Dialog that shows a scanned QR result with a save button and a cancel button, and lets the
 * caller decide what a rescan does. The constructor stores the context, the result text and the
 * extensions, then calls initDialog. initDialog inflates the layout, sizes the window from
 * DeviceInfoBo, stops outside touches from cancelling, and binds both buttons to one shared
 * listener. Save finishes the owner activity. Cancel dismisses the dialog and then calls
 * restartCodeListener.repeatScan, or finishes the owner activity when no listener is set.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.model.DeviceInfoBo;

/**
 * qrcode 的扫描结果界面
 */
public class QRCodeDialog extends Dialog {
	
	/**
	 * Optional. The caller sets it before cancel is pressed so that scanning restarts instead of
	 * the screen closing.
	 */
	public QRCodeListener restartCodeListener = null;
	
	public interface QRCodeListener {
		public abstract void repeatScan();
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_dialog_qr_save:
				if (itemExtends == null || itemExtends.isEmpty()) {
				} else {
				}
				// getOwnerActivity is non-null only if the dialog was built with an Activity
				// context or setOwnerActivity was called.
				QRCodeDialog.this.getOwnerActivity().finish();
				break;
			case R.id.btn_dialog_qr_cancel:
				// The dialog is dismissed first, so the rescan starts with this dialog already
				// closed.
				QRCodeDialog.this.dismiss();
				if (restartCodeListener != null) {
					restartCodeListener.repeatScan();
				} else {
					QRCodeDialog.this.getOwnerActivity().finish();
				}
				break;
			default:
				break;
			}

		}
	};

	private Context mContext;
	private String result;
	private String itemExtends;

	public QRCodeDialog(Context context, String result, String extensions) {
		super(context);
		mContext = context;
		this.result = result;
		this.itemExtends = extensions;

		initDialog();
	}

	private void initDialog() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示标题栏

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout dialogLayout = (LinearLayout) inflater.inflate(
				R.layout.widget_qrcode_dialog, null);

		this.setContentView(dialogLayout);

		Window mWindow = this.getWindow();
		WindowManager.LayoutParams params = mWindow.getAttributes();

		params.width = DeviceInfoBo.getDialogWidth();
		params.height = DeviceInfoBo.getDialogHeight();
		params.gravity = Gravity.CENTER;

		mWindow.setAttributes(params);
		// With this set, only the two buttons close the dialog, and taps outside the window are
		// ignored.
		this.setCanceledOnTouchOutside(false);

		/* 获取并设置扫描结果 */
		TextView txtv_result = (TextView) getWindow().getDecorView()
				.findViewById(R.id.txtv_qrcode_result);
		// Looked up through the decor view, which works because setContentView has already
		// attached the layout.
		txtv_result.setText(result);

		/* 扫描二维码返回扫描结果的显示 */
		Button btn_cancel = (Button) dialogLayout
				.findViewById(R.id.btn_dialog_qr_cancel);
		btn_cancel.setOnClickListener(btnClickListener);

		Button btn_save = (Button) dialogLayout
				.findViewById(R.id.btn_dialog_qr_save);
		btn_save.setOnClickListener(btnClickListener);
	}

}
