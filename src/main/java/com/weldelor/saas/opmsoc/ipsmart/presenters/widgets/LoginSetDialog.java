/*
 * Modal dialog where the user enters a server host and port, which it stores as the app's server
 * endpoints. The constructor first builds an untitled window sized from DeviceInfoBo and then
 * wires the save button. The layout must be inflated before initViews looks up its children. On
 * save, both fields are trimmed. If either field is empty, a tip is shown and the dialog stays
 * open. Otherwise Common receives an HTTP base URL and the bare host, and the dialog closes.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.model.DeviceInfoBo;

public class LoginSetDialog extends Dialog {
	
	/**
	 * Root of the inflated layout. initViews finds the inputs through it, so initDialog must set
	 * it first.
	 */
	LinearLayout dialogLayout;
	 
	public LoginSetDialog(Context context) {
		super(context);

		initDialog(context);
		initViews();
	}
	
	private void initDialog(Context context) {
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示标题栏
		
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	dialogLayout = (LinearLayout)inflater.inflate(R.layout.widget_loginset_dialog, null);

    	this.setContentView(dialogLayout);
    	
    	Window mWindow = this.getWindow();
		WindowManager.LayoutParams params = mWindow.getAttributes();

		// The dialog takes 80% of the window width and 60% of its height. For example, a 1080 by
		// 1920 window gives an 864 by 1152 dialog, and the int cast drops any fraction.
		params.width = (int) (DeviceInfoBo.getWindowsWidth() * 0.8);
		params.height = (int) (DeviceInfoBo.getWindowsHeight() * 0.6);
		params.gravity = Gravity.CENTER;
		
		mWindow.setAttributes(params);
	}
	
	// 确认后设置IP和端口号
	private void initViews() {
		
		final EditText edt_ip = (EditText) dialogLayout.findViewById(R.id.edt_login_ip);
		final EditText edt_port = (EditText) dialogLayout.findViewById(R.id.edt_login_sprot);
		final TextView txtv_tip = (TextView) dialogLayout.findViewById(R.id.txtv_set_tip);
		Button btn_save = (Button) dialogLayout.findViewById(R.id.btn_login_set_ok);
		
		btn_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url_IPString = edt_ip.getText().toString().trim();
				String url_PortString = edt_port.getText().toString().trim();
				
				// The check runs after trim, so input made only of spaces also counts as empty.
				if(url_IPString.equals("") || url_PortString.equals("")) {
					txtv_tip.setText("地址和端口号均不能为空");
					txtv_tip.setVisibility(View.VISIBLE);
				} else {
					txtv_tip.setVisibility(View.VISIBLE);
					// 重新设置地址
					Common.setServerUrl("http://"+ url_IPString + ":" + url_PortString );
					Common.setTcpServerUrl(url_IPString);
					LoginSetDialog.this.dismiss();
				}
			}
		});
	}

}
