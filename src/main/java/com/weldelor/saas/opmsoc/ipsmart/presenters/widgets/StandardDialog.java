/*
 * Generic message dialog with a title and a content area whose body is chosen by a type string.
 * Both constructors build an untitled window at the full DeviceInfoBo dialog width and half its
 * height. The four-argument constructor then sets the title and the content. That must come after
 * initView, because both look up views in the inflated layout. Of the three type constants, only
 * the text type adds a body.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.model.DeviceInfoBo;

/**
 * 标准提示框，内容类型：文字信息、编辑框、进度
 */
public class StandardDialog extends Dialog {

	private Context mContext;
	private View view;

	/**
	 * Type keys that initContent compares with equals. Any other value adds no content.
	 */
	public static String DIALPG_TYPE_TEXT = "text";
	public static String DIALPG_TYPE_EDIT = "edit";
	public static String DIALPG_TYPE_PROGRESS = "progress";

	public StandardDialog(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public StandardDialog(Context context, String title, String contentType,
			String contentText) {
		super(context);
		mContext = context;

		initView();
		initTitle(title);
		initContent(contentType, contentText);
	}

	private void initView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.dialog_common, null);
		this.setContentView(view);

		Window mWindow = this.getWindow();
		WindowManager.LayoutParams params = mWindow.getAttributes();

		params.width = DeviceInfoBo.getDialogWidth();
		// Half the shared dialog height, so 800 becomes 400. The cast drops any fraction.
		params.height = (int) (DeviceInfoBo.getDialogHeight() * 0.5);
		params.gravity = Gravity.CENTER;

		mWindow.setAttributes(params);
	}

	private void initTitle(String title) {
		TextView titlteTxtv = (TextView) view
				.findViewById(R.id.dialog_comm_title);

		titlteTxtv.setText(title);
	}

	private void initContent(String type, String text) {
		LinearLayout contextView = (LinearLayout) view
				.findViewById(R.id.layout_dialog_content);

		// type must not be null, because equals is called on it.
		if (type.equals(DIALPG_TYPE_TEXT)) {
			TextView childView = (TextView) View.inflate(mContext,
					R.layout.dialog_common_text, null);

			childView.setText(text);
			// View.inflate with a null root returns the TextView itself, which is then appended to
			// the content container.
			contextView.addView(childView);
		} else if (type.equals(DIALPG_TYPE_EDIT)) {

		} else if (type.equals(DIALPG_TYPE_PROGRESS)) {

		}
	}

	private void initButton() {

	}
}
