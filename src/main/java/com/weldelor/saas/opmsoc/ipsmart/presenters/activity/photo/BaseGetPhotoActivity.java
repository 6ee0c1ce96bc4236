/*
 * Offers subclasses three ways to obtain media: a camera photo, a camera video, and a multi-select
 * album screen, each launched with startActivityForResult under its own request code. Camera and
 * video captures write to a timestamp-named file whose path is kept in a field and saved across
 * recreation, since the result intent does not carry it back. onActivityResult turns each
 * successful result into a list of path strings and hands it to the abstract
 * addphotoToContent(List), which subclasses implement to show the images.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.weldelor.saas.opmsoc.ipsmart.Global;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.FileUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 * @ClassName: BaseGetPhotoActivity
 * @Description: 获取图片基类
 */
public abstract class BaseGetPhotoActivity extends Activity {
	/**
	 * Request codes that onActivityResult switches on to tell which launcher returned;
	 * PHOTO_PICKED_WITH_DATA (20) is also the result code the album screen sets on success.
	 */
	private static final int CAMERA_WITH_DATA = 3023;//相机
	private static final int PHOTO_PICKED_WITH_DATA = 20;//相册
	private static final int VIDEO_WITH_DATA = 30;//视频
	/**
	 * Scratch bitmap that subclasses may decode into; onActivityResult drops it after each handled
	 * result.
	 */
	protected Bitmap bitmap;// 图片
	private  FileUtil fileUtil;// 文件帮助类

	/**
	 * Set just before launching the camera and read back in onActivityResult, so it must survive
	 * recreation and is written out in onSaveInstanceState.
	 */
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	private File mCurrentVideoFile;// 拍摄视频得到的文件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		fileUtil = new FileUtil();
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {// 界面被系统回收重建时，取回拍照前记下的文件
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("mCurrentPhotoFile");
			mCurrentVideoFile = (File) savedInstanceState.getSerializable("mCurrentVideoFile");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// File is Serializable, so the pending capture targets come back as-is in onCreate; these
		// keys must match the ones read there.
		outState.putSerializable("mCurrentPhotoFile", mCurrentPhotoFile);
		outState.putSerializable("mCurrentVideoFile", mCurrentVideoFile);
	}

	/********** 拍摄照片 *************/

	/**
	 * 拍摄照片（需要SD卡）
	 */
	public void doPickPhotoAction(File dirPath, int photoSizeEnable) {
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Holo_Light);
		String takePhoto = getString(R.string.take_photo);
		String[] choices = new String[1];
		choices[0] = takePhoto; // 拍照
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		// 判断是否存在sd卡
		String status = Environment.getExternalStorageState();
		// Capture needs mounted external storage; otherwise only a toast is shown and nothing is
		// launched.
		if (status.equals(Environment.MEDIA_MOUNTED)) {

			doTakePhoto(dirPath);

		} else {
			Util.makeToast(BaseGetPhotoActivity.this,"没有SD卡");
		}
	}

	protected void doTakePhoto(File dirPath) {
		try {
			dirPath.mkdirs(); // 创建照片的存储目录
			mCurrentPhotoFile = new File(dirPath, getPhotoFileName()); // 给新照的照片文件命名

			// EXTRA_OUTPUT makes the camera write the full image to this file instead of returning
			// a thumbnail in the intent, which is why the result handler uses the stored file
			// path.
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));

			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 视频
	 */
	protected void doTakeVideo() {
		try {
			Global.NOTE_VIDEO_DIR.mkdirs(); // 创建视频的存储目录
			mCurrentVideoFile = new File(Global.NOTE_VIDEO_DIR,
					getVideoFileName()); // 给新拍的视频文件命名

			final Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE,
					null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentVideoFile));

			startActivityForResult(intent, VIDEO_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 用当前时间给取得的图片命名
	 */
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted img is literal text; the rest orders names by capture time down to the
		// second, and .png is appended.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'img'_yyyy_MM_dd_HH_mm_ss");	
		return dateFormat.format(date) + ".png";
	}

	/***
	 * 用当前时间给取得的视频命名
	 */
	@SuppressLint("SimpleDateFormat")
	private String getVideoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'vid'_yyyy_MM_dd_HH_mm_ss");	
		return dateFormat.format(date) + ".3gp";
	}


	/**
	 * 从相册取照片
	 */
	protected void doPickPhotoFromGallery() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			// 打开一个相册
			startActivityForResult(Intent.createChooser(intent, "选择图片"),
					PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 *
	 * 查询选择图片
	 */
	protected void doPickPhotoFromGalleryNew(int photoSizeEnable) {
		try {
			// Opens the in-app album and passes the selection limit as photoSize; that screen
			// returns the chosen paths under the listBitmap extra with result code 20.
			Intent intent = new Intent(this,PhotoAlbumActivity.class);
			intent.putExtra("photoSize", photoSizeEnable);
			startActivityForResult(intent,PHOTO_PICKED_WITH_DATA);
		}catch (Exception e) {
			Toast.makeText(this, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		List<String> list = new ArrayList<String>();
		String path = null;
		switch (requestCode) {
		// 如果是直接从相册获取
		case PHOTO_PICKED_WITH_DATA:
			super.onActivityResult(requestCode, resultCode, data);
			// Success here is result code 20 from the album screen, not RESULT_OK; any other code,
			// including a cancel, shows a retry toast and falls through with an empty list.
			if(resultCode == PHOTO_PICKED_WITH_DATA){
				if(data.hasExtra("listBitmap")){
					list = (List<String>) (data.getSerializableExtra("listBitmap"));

				}
			}else{
				Toast.makeText(BaseGetPhotoActivity.this,
						"请重新选择图片", Toast.LENGTH_SHORT).show();
			}
			break;

		// 相机拍照后，得到图片
		case CAMERA_WITH_DATA:
			if (resultCode == RESULT_OK) {
				// Concatenation yields the File's path string; the camera reported success, so the
				// file at that path holds the photo.
				path = "" + mCurrentPhotoFile;
				list.add(path);
			} else {
				// A cancelled capture returns early, so neither the subclass call nor the bitmap
				// cleanup runs.
				return;
			}
			break;

		// 视频拍摄后返回
		case VIDEO_WITH_DATA:
			if (resultCode == RESULT_OK) {

				path = "" + mCurrentVideoFile;
				list.add(path);
			} else {
				return;
			}
			break;
		}
		// Subclasses are only called when at least one path was collected; unknown request codes
		// also arrive here with an empty list.
		if(list != null && list.size() >0){
			addphotoToContent(list);
		}

		// Releases the reference to the last decoded bitmap once the subclass has consumed it.
		if (this.bitmap != null && !this.bitmap.isRecycled()) {
			this.bitmap = null;
		}

	}


	/**
	 * 添加一张图片（单选）
	 *
	 * @Title: addphotoToContent
	 */
	protected abstract void addphotoToContent(String path);


	/**
	 * 添加多张图片（多选）
	 *
	 * @Title: addphotoToContent
	 */
	protected abstract void addphotoToContent(List<String> paths);



}
