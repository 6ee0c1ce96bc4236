/*
 * Shows a grid of sample photos and returns the collected list to the caller. The grid's first
 * cell is a placeholder that opens the camera. onCreate builds the views and both lists in
 * initViews. getIntentData then either copies photos passed under "photo" into both lists or opens
 * the camera at once. Each new photo comes back through addphotoToContent and is appended to
 * mImageBos, which the grid shows, and to resultImageBos, which is returned. The save button sends
 * resultImageBos back with result code 21 under "photoes" and finishes.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity.photo;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.model.ImageBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.adapter.PictureAdapter;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TitleBarUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍摄取样的照片集合
 */
public class TakeSamplePhotoActivity extends BaseTakePhotoActivity {

	private GridView gridvPicture;
	
	private PictureAdapter pictureAdapter;
	
	/**
	 * Index 0 holds the placeholder added in initViews and every later photo is appended after it,
	 * so the size is one more than the photo count.
	 */
	private ArrayList<ImageBo> mImageBos;
	/**
	 * Holds no placeholder, so the size check on save means at least one photo was taken or passed
	 * in.
	 */
	private ArrayList<ImageBo> resultImageBos;// 返回给调用方的图片列表，保存时去除bitmap
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TitleBarUtil.leftAndRightTitleBar(this,
				R.layout.activity_get_picture,
				R.layout.titlebar_form,
				R.drawable.back_btn_bg, "获取图片",
				R.drawable.form_title_save_bg);
		
		// 开始的时候，软键盘不显示
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						
		// initViews must run before getIntentData, which adds into the lists it creates and
		// notifies its adapter.
		initViews();
		
		getIntentData();
		
		((SAASIPSmartApplication) getApplication()).addActivity(this);

	}
	
	@Override
	protected void onDestroy() {

		// Both lists are released on a separate thread, so this may run before or after
		// super.onDestroy and removeActivity.
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				// 释放图片列表
				if (mImageBos != null) {

					PictureAdapter adapter = (PictureAdapter) gridvPicture.getAdapter();
					mImageBos = null;
				}				
				if (resultImageBos != null) {

					resultImageBos.clear();
					resultImageBos = null;
				}

				System.gc();

			}}).start();

		super.onDestroy();
		
		((SAASIPSmartApplication) getApplication()).removeActivity(this);

	}
	
	/**
	 * 获取传过来的参数
	 */
	private void getIntentData() {
		
		
		// 接收参数
		Intent infoIntent = getIntent();

		// Without a "photo" extra the camera opens at once; an extra holding a null or empty list
		// leaves only the placeholder in the grid.
		if (infoIntent != null && infoIntent.hasExtra("photo")) {

			if (infoIntent.hasExtra("photo")) {

				@SuppressWarnings("unchecked")
				List<ImageBo> imageBos = (List<ImageBo>) infoIntent.getSerializableExtra("photo");

				if (imageBos != null && imageBos.size()>0) {

					// Passed-in photos are the same objects in both lists.
					mImageBos.addAll(imageBos);
					resultImageBos.addAll(imageBos);
					
					pictureAdapter.notifyDataSetChanged();

				}

			}

		}
		
		else{			
			// 直接拍照
			takePhoto();
		}
	}
	
	@Override
	public void initViews() {
		resultImageBos = new ArrayList<ImageBo>();//先初始化io信息
		ImageView btnSave = (ImageView) getWindow().getDecorView()
				.findViewById(R.id.bar_right_img);
		btnSave.setOnClickListener(saveBtnClickListener);		
		
		gridvPicture = (GridView) findViewById(R.id.gridv_get_Picture);
		
		// Placeholder with a null image and empty name and path, used as the camera entry at
		// position 0.
		ImageBo imageBo = new ImageBo(null, "", "");
		mImageBos = new ArrayList<ImageBo>();
		mImageBos.add(0, imageBo);
		pictureAdapter = new PictureAdapter(this, (List) mImageBos);
		gridvPicture.setAdapter(pictureAdapter);
		gridvPicture.setOnItemClickListener(userItemClickListener);
	}
	
	private AdapterView.OnItemClickListener userItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			// Taps on any other position do nothing.
			if (position == 0) {
				takePhoto();// 第一项为拍照入口
			}

		}
	};
	
	private void takePhoto() {

		// The size includes the placeholder, so with 9 photos it is 10 and a further shot is
		// refused.
		if (mImageBos!=null && mImageBos.size() >= 10) {
			Util.makeToast(TakeSamplePhotoActivity.this, "已达到最大限制！");
			return;
		}

		// Photos are taken only when external storage is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			// 所有拍照都保存在这里
			doTakePhoto(Common.SAMPLE_PHOTO_DIR);

		} else {

			Util.makeToast(TakeSamplePhotoActivity.this, "没有SD卡");

		}

	}
	
	/**
	 * Left empty; this screen receives photos through the list overload below.
	 */
	@Override
	protected void addphotoToContent(String photoName) {
		
	}
	
	@Override
	protected void addphotoToContent(List<String> photoPaths) {

		for (String photo : photoPaths) {// 遍历 拍摄到的图片路径

			String nameString = Util.getImageName(photo);

			// 显示图片
			bitmap = BitmapFactory.decodeFile(photo, Util.setBitmapOption());
			

			// 获取图片被旋转的角度
			int degree = Util.readPictureDegree(photo);
			if (degree != 0) {// 部分手机返回图片角度补偿
				bitmap = Util.rotaingImageView(degree, bitmap);
			}

			// Each list gets its own instance here, unlike photos passed in through the intent,
			// which share one object.
			ImageBo imageBo = new ImageBo(null, nameString, photo);		
			mImageBos.add(imageBo);
			
			ImageBo resultImageBo = new ImageBo(null, nameString,photo);
			resultImageBos.add(resultImageBo);
			
		}

		// The grid is refreshed once after all paths are added.
		pictureAdapter.notifyDataSetChanged();

	}


	
	/**
	 * 
	 * 保存按钮 -> send
	 * 
	 */
	private View.OnClickListener saveBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (resultImageBos.size() > 0){
				
				
				ArrayList<ImageBo> imageBos = new ArrayList<ImageBo>();
				// Setting the image to null changes the objects held in resultImageBos themselves,
				// not copies.
				for (ImageBo imageBo : resultImageBos) {
					
					imageBo.setImage(null);
					imageBos.add(imageBo);
				}
				
				
								
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putSerializable("photoes", imageBos);
				intent.putExtras(bundle);
				// The caller gets result code 21 with the list under "photoes"; with no photos the
				// screen stays open and only a toast is shown.
				setResult(21, intent);				
				
				finish();
			}
			else
				Util.makeToast(TakeSamplePhotoActivity.this, "还未拍摄图片！");

		}
	};
	


}
