/*
 * Dialog that shows one image file in an untitled window and closes on a tap on its root layout.
 * The constructor decodes the file at imgPath with the decode options from UtilPicture and hands
 * the resulting bitmap to the ImageView.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.UtilPicture;

public class PhotoEntryDialog extends Dialog {

	/**
	 * Attached to the root layout, so any tap that no child consumes dismisses the dialog.
	 */
	private View.OnClickListener dialogClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PhotoEntryDialog.this.dismiss();
		}
	};

	public PhotoEntryDialog(Context context, String imgPath) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示标题栏
		RelativeLayout dialogLayout = (RelativeLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_photo_entry, null);

		this.setContentView(dialogLayout);
		ImageView imgv = (ImageView) dialogLayout.findViewById(R.id.large_image);
		// decodeFile returns null when the file cannot be decoded. In that case the ImageView is
		// left showing no image.
		Bitmap bitmap_temp = BitmapFactory.decodeFile(imgPath, UtilPicture.setDoubleOption());
		imgv.setImageBitmap(bitmap_temp);

		dialogLayout.setOnClickListener(dialogClickListener);
	}

	/**
	 * 获取屏幕密度
	 * @param context 
	 * @return 屏幕密度
	 */
	private float getDensity(Context context) {
		// Returns the display's logical density scale, for example 2.0 on a 320 dpi screen, since
		// the scale is dpi divided by 160.
		Resources mResources = context.getResources();
		DisplayMetrics dm = mResources.getDisplayMetrics();
		float density = dm.density;
		
		return  density;
	}
	

}
