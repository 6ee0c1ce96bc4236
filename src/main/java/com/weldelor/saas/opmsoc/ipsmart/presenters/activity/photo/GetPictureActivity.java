/*
 * Lets the user gather up to five photos for a form in a grid whose first cell is an add tile that
 * opens the camera. Paths delivered by the base class's result handling are appended to mImageBos
 * and the grid is refreshed; the save button returns the list, minus the add tile, to the caller.
 * In read-only mode the grid shows photos passed in the intent, and tapping any cell only previews
 * it.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity.photo;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.weldelor.saas.opmsoc.ipsmart.Global;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.ImageBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PhotoBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.adapter.PictureAdapter;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TitleBarUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;
import com.weldelor.saas.opmsoc.ipsmart.presenters.widgets.PhotoEntryDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: GetPictureActivity
 * @Description: 获取图片
 */
public class GetPictureActivity extends BaseGetPhotoActivity {
	public static final String TAG = "GetPictureActivity";
	private String formId = null; // 表单ID
	/**
	 * Read from the editable extra; it decides whether mImageBos starts with a placeholder at
	 * index 0 and whether position 0 means add.
	 */
	private boolean editable = true; // 是否可编辑（默认可编辑）
	private EditText edtGetPicture;// 图片描述
	private GridView gridvPicture;// 图片GridView
	private PictureAdapter pictureAdapter;// 图片适配器
	private Button savePhotoBtn;// 保存图片
	// 图片集合
	private ArrayList<PhotoBo> mImageBos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base onCreate restores any pending camera file before the views are built.
		super.onCreate(savedInstanceState);
		// 设置TitleBar
		TitleBarUtil.leftTitleBar(GetPictureActivity.this,
				R.layout.activity_get_picture, R.layout.titlebar_form,
				R.drawable.back_btn_bg, "获取图片");
		
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 初始化View
		initView();
		// 获取Intent中的数据
		getIntentData();
		
		((SAASIPSmartApplication) getApplication()).addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Drops the list reference on a worker thread and requests a collection.
		new Thread(new Runnable() {
            
            @Override
            public void run() {
                if (mImageBos != null) {
                    mImageBos = null;
                }
                System.gc();
            }
        }).start();
		super.onDestroy();
		((SAASIPSmartApplication) getApplication()).removeActivity(this);
	}

	/**
	 * 获取Intent中的数据
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		// With a form ID, incoming photos are not loaded and save returns only a count; without
		// one, photos passed in the intent are appended for editing.
		if (intent.hasExtra("ID")) {
			formId = intent.getStringExtra("ID");
		} else {
			// 填充界面
			fillControl();
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		CustomUtils.d(TAG, "initView() executed");
		edtGetPicture = (EditText) findViewById(R.id.edt_get_Picture);
		savePhotoBtn = (Button) findViewById(R.id.photo_save_btn);
		savePhotoBtn.setOnClickListener(saveBtnClickListener);
		gridvPicture = (GridView) findViewById(R.id.gridv_get_Picture);
		// 获取界面传递过来的值
		final Intent infoIntent = getIntent();
		CustomUtils.d(TAG, "editable" + infoIntent.getBooleanExtra("editable", true));
		editable = infoIntent.getBooleanExtra("editable", true);
		if (editable) {
			// A placeholder PhotoBo with empty fields occupies index 0 as the add tile; the save
			// handler removes it, and the size checks count it.
			PhotoBo imageBo = new PhotoBo("","","","");
			mImageBos = new ArrayList<PhotoBo>();
			mImageBos.add(0,imageBo);
			pictureAdapter = new PictureAdapter(this, mImageBos);
		} else {
			// Read-only mode has no placeholder, so grid positions map straight to photos.
			mImageBos = (ArrayList) infoIntent.getSerializableExtra("photoes");
			pictureAdapter = new PictureAdapter(this, mImageBos, false);
			// 控制不能编辑界面的显示
			savePhotoBtn.setVisibility(View.GONE);
		}
		gridvPicture.setAdapter(pictureAdapter);
		gridvPicture.setOnItemClickListener(userItemClickListener);
		CustomUtils.d(TAG, "initView() finish");
	}

	/**
	 * 填充控件
	 */
	private void fillControl() {
		CustomUtils.d(TAG, "fillControl() executed");
		final Intent infoIntent = getIntent();
		editable = infoIntent.getBooleanExtra("editable", true);
		// Only editable mode appends here; read-only mode already used the photoes list directly
		// in initView.
		if (infoIntent != null && infoIntent.hasExtra("photoes")) {
			if (editable) {
				if (infoIntent.hasExtra("photoes")) {
					List<PhotoBo> imageBos = (List<PhotoBo>) infoIntent
							.getSerializableExtra("photoes");
					CustomUtils.d(TAG, "fill photo" + imageBos.toString());
					if (imageBos != null && imageBos.size() > 0) {
						// Appends after the placeholder created in initView, which is why initView
						// has to run before getIntentData.
						mImageBos.addAll(imageBos);
						pictureAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		CustomUtils.d(TAG, "fillControl() finish");
	}

	/**
	 * GridView Item的点击事件
	 */
	private AdapterView.OnItemClickListener userItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			if (editable) {
				// Position 0 is the add tile in editable mode; any other cell opens a full preview
				// of that photo's path.
				if (position == 0) {
					// 相机获取图片
					doPickPhotoAction(Global.PHOTO_DIR,10);
				} else {
					PhotoEntryDialog photoEntryDialog = new PhotoEntryDialog(
							GetPictureActivity.this, mImageBos.get(position).getPath());
					photoEntryDialog.show();
				}
			} else {
				PhotoEntryDialog photoEntryDialog = new PhotoEntryDialog(
						GetPictureActivity.this, mImageBos.get(position).getPath());
				photoEntryDialog.show();
			}

		}
	};

	/**
	 * 保存按钮点击事件
	 */
	private View.OnClickListener saveBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A size above 1 means at least one real photo besides the placeholder.
			if (mImageBos.size() > 1) {
				// Works on a copy, so removing the placeholder leaves the on-screen list intact.
				ArrayList<PhotoBo> imageBos = new ArrayList<PhotoBo>();
				for (PhotoBo imageBo : mImageBos) {
					imageBos.add(imageBo);
				}
				// 排除添加照片的图标
				imageBos.remove(0);
				String describe = edtGetPicture.getText().toString();
				Intent intent = new Intent();
				Bundle data = new Bundle();
				// Result code 24 carries only the count and the form ID; 21 carries the photos and
				// the description text.
				if (formId != null) {
					intent.putExtra("PHOTO_SIZE", imageBos.size());
					intent.putExtra("ID", formId);
					GetPictureActivity.this.setResult(24, intent);
					GetPictureActivity.this.finish();
				} else {
					data.putSerializable("photoes", imageBos);
					data.putString("describe", describe);
					intent.putExtras(data);
					GetPictureActivity.this.setResult(21, intent);
					GetPictureActivity.this.finish();
				}
			} else {
				Util.makeToast(GetPictureActivity.this, "还未选择图片！");
			}

		}
	};

	/**
	 * 拍摄图片，超过数量上限时提示
	 */
	@Override
	protected void doTakePhoto(File dirPath) {
		// The placeholder is counted, so a size of 6 means five photos already exist and a sixth
		// capture is refused with a toast.
		if (mImageBos.size() > 5) {
			Util.makeToast(SAASIPSmartApplication.getContext(),
					"最多上传五张照片！");
		} else {
			super.doTakePhoto(dirPath);
		}
	}

	/**
	 * The single-path variant does nothing on this screen.
	 */
	@Override
	protected void addphotoToContent(String path) {
		
	}

	@Override
	protected void addphotoToContent(List<String> paths) {
		
		for (String path : paths) {
			String nameString = Util.getImageName(path);

			// Decodes with the shared options and rotates the result when the file's recorded
			// orientation is non-zero; the bitmap lands in the inherited field, which the base
			// clears afterwards.
			bitmap = BitmapFactory.decodeFile(path, Util.setBitmapOption());
			int degree = Util.readPictureDegree(path);
			if (degree != 0) {
				bitmap = Util.rotaingImageView(degree, bitmap);
			}
			ImageBo m_imageBo = new ImageBo(null, nameString, path);
			// Each new PhotoBo stores the path and its file name and goes after the existing
			// entries, so the placeholder stays at index 0.
			PhotoBo photoBo = new PhotoBo("","","",path,nameString);
			mImageBos.add(photoBo);
			
		}
		// One refresh after the loop rather than one per photo.
		pictureAdapter.notifyDataSetChanged();
		
		
	}
	
}
