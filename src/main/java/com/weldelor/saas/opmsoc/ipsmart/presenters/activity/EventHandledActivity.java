/*
 * Records how one event was handled: a handle time, a remark and camera photos. The record and its
 * photo rows are saved to the local database, then uploaded on a background thread. The intent
 * extra destState picks the mode: closing, handling, or a read-only view (VIEW_STATE) that shows a
 * stored record and its stored photos. onCreate runs initData, builds the title bar layout and
 * runs initViews, and onResume rebinds the photo grid through initUI. commitHandle writes
 * everything locally, may mark the event closed and notify the caller's handler, then starts
 * uploadRunnable and finishes. photoBoList is shared by the grid, the camera result, the commit
 * step and the upload thread.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldelor.saas.opmsoc.ipsmart.Global;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.CoreUtil;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.FileUtil;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.Dao;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.EventBo;
import com.weldelor.saas.opmsoc.ipsmart.model.EventHandleRecordBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PhotoBo;
import com.weldelor.saas.opmsoc.ipsmart.model.ProcessState;
import com.weldelor.saas.opmsoc.ipsmart.model.ServParamEnum;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.model.YesNo;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.EventRecordParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.SamplePhotoQueryParam;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.photo.GetPictureActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.adapter.HorizontalListViewAdapter;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TitleBarUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TrafficUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.UtilPicture;
import com.weldelor.saas.opmsoc.ipsmart.presenters.widgets.PhotoEntryDialog;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the time field, camera icon and commit button, and as the
 * item listener for the photo grid.
 */
public class EventHandledActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener
{
	public static final String TAG = "EventHandledActivity";

	/**
	 * 查看页面
	 */
	public static final int VIEW_STATE = 0x0222;
	/**
	 * Default title, kept only when destState matches none of the cases in initData.
	 */
	private String title = "事件处理";
	/**
	 * Stays 0 when the intent carries no destState extra. It is compared with VIEW_STATE and
	 * ProcessState indexes, and it is stored into the new record.
	 */
	private int destState;
	/**
	 * Id of the event being handled; it goes into the new record and, when closing, into the event
	 * state update.
	 */
	private String eventId;
	/**
	 * Handler obtained from the application, used to tell the caller screen that the event view
	 * changed after a close.
	 */
	private Handler callBackHandler;
	/**
	 * False only in VIEW_STATE. It is also passed on to the photo page.
	 */
	private boolean editable;
	private EditText eventTime;
	private String eventTimeStr;
	private AlertDialog alertDialog;
	/**
	 * Existing record passed in for view mode; its time, remark and photo lookup keys fill the
	 * read-only screen.
	 */
	private EventHandleRecordBo recordBo;
	/**
	 * Record created by commitHandle and read later by uploadRunnable on another thread.
	 */
	private EventHandleRecordBo eventHandleRecordBo;
	private HorizontalListViewAdapter hListViewAdapter;
	private ArrayList<PhotoBo> photoBoList = new ArrayList<PhotoBo>();
	/**
	 * Target file handed to the camera; onActivityResult reads it back, so it is kept across
	 * recreation by onSaveInstanceState.
	 */
	private File mCurrentPhotoFile;
	private EditText eventRemark;
	private String eventRemarkStr;
	private TextView photoStr;
	private ImageView eventImg;
	private TextView photoNumView;
	private Button commitBtn;
	private GridView gdvPhotos;
	private GridView imgGridView;
	/**
	 * Bitmaps decoded in initData from the paths of photoBoList.
	 */
	private List<Bitmap> photos = new ArrayList<Bitmap>();
	/**
	 * Request code that routes the camera result in onActivityResult.
	 */
	private static final int CAMERA_WITH_DATA = 3023;

	/**
	 * Created while the activity is constructed, so it runs on the main thread; uploadPhoto posts
	 * its results here from the upload thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case UPLOAD_SUCCESS:
					CustomUtils.d(TAG, "afterUploadPhotoSuccess() executed");
					PhotoBo photoBo = (PhotoBo) msg.obj;
					CustomUtils.d(TAG, photoBo.toString());
					// Only UPLOAD_SUCCESS messages carry a PhotoBo in obj; it is flagged "1" so
					// the database shows the file as uploaded.
					if (photoBo != null)
					{
						CustomUtils.d(TAG, "set photo is upload.");
						photoBo.setIsUpload("1");
						try
						{
							dao.updatePhotoFlag(photoBo);
						}
						catch (DbException e)
						{
							CustomUtils.e("EventFragment-db",
									"update photo flag fail:" + e.toString());
						}
					}
					break;
				case UPLOAD_CANCEL:
					break;
			}
			// Runs after every message, including UPLOAD_CANCEL and unmatched codes.
			TrafficUtil.trafficStats("事件处理页");
		}
	};
	private Dao dao = new DaoImpl();

	/**
	 * Message codes for mHandler, sent by uploadPhoto.
	 */
	private static final int UPLOAD_SUCCESS = 1;
	private static final int UPLOAD_CANCEL = 2;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The camera app can run while this activity is destroyed, so the saved target file must
		// be restored before the result arrives.
		if (savedInstanceState != null)
		{// 界面被系统回收重建时，取回拍照前记下的文件
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("mCurrentPhotoFile");
		}

		// 初始化业务数据
		initData();

		// 初始化界面
		TitleBarUtil.leftTitleBar(this, R.layout.activity_event_handled,
				R.layout.titlebar_form, R.drawable.back_btn_bg, title);
		// initData must run first: it resolves the title passed to the title bar and the time and
		// remark text shown here.
		initViews();

		TrafficUtil.trafficStatsStart("事件处理页");
	}

	/**
	 * Called from every onResume, so the grid gets a new adapter over the current photoBoList,
	 * which includes photos added by the camera or the photo page. The counter is only rewritten
	 * when the list is non-empty.
	 */
	public void initUI()
	{
		gdvPhotos = (GridView) findViewById(R.id.event_upload_photos);
		if (photoBoList != null)
		{
			hListViewAdapter = new HorizontalListViewAdapter(
					getApplicationContext(), photoBoList);
			gdvPhotos.setAdapter(hListViewAdapter);

			if (photoBoList != null && photoBoList.size() > 0)
			{
				photoNumView.setText(String.valueOf(photoBoList.size()));
			}
		}
		gdvPhotos.setOnItemClickListener(this);
	}

	/**
	 * 初始化业务数据
	 */
	public void initData()
	{
		CustomUtils.d(TAG, "--initData start--");
		Intent intent = getIntent();
		if (intent != null)
		{
			Bundle bundle = getIntent().getExtras();
			// Each extra is read only when present, so missing values keep their defaults (0 or
			// null).
			if (intent.hasExtra("destState"))
			{
				destState = bundle.getInt("destState", 0);
			}
			if (intent.hasExtra("eventId"))
			{
				eventId = bundle.getString("eventId");
			}
			if (intent.hasExtra("recordBo"))
			{
				recordBo = (EventHandleRecordBo) bundle.getSerializable("recordBo");
			}
		}
		// The editable modes start with the current time. View mode replaces it with the stored
		// handle time below.
		eventTimeStr = CustomUtils.getTime(SAASIPSmartApplication.getContext());

		if (destState == EventHandledActivity.VIEW_STATE)
		{
			editable = false;
		}
		else
		{
			editable = true;
		}

		callBackHandler = application.getEventHandler();

		// PROCESSED and PROCESSING give the close or handle titles. Any other state loads the
		// stored record only when not editable, and that branch needs recordBo to be present.
		if (destState == ProcessState.PROCESSED.getIndex())
		{
			title = getResources().getString(R.string.event_handled_title_close);

		}
		else if (destState == ProcessState.PROCESSING.getIndex())
		{
			title = getResources().getString(R.string.event_handled_title_handle);
		}
		else if (!editable)
		{
			title = getResources().getString(R.string.event_handled_title_view);
			eventTimeStr = recordBo.getHandleTime();
			eventRemarkStr = recordBo.getEventRemark();

			/**
			 * 如果是未处理状态，先前无处理记录
			 */
			try
			{
				// Photos of an unprocessed record are stored under the event id in the event
				// table. Photos of any other record are stored under the record id in the
				// handle-record table.
				if (recordBo.getProcessState() == ProcessState.UNPROCESSED
						.getIndex())
				{
					photoBoList = (ArrayList<PhotoBo>) dao
							.findPhotoDataByIdAndTableName(
									recordBo.getEventId(),
									"CPDCP_IPSMART_EVENT_DATA");
				}
				else
				{
					photoBoList = (ArrayList<PhotoBo>) dao
							.findPhotoDataByIdAndTableName(
									recordBo.getRecordId(),
									"CPDCP_IPSMART_EVENT_HANDLE_RECORD");
				}
			}
			catch (DbException e)
			{
				// On a database error photoBoList keeps its earlier contents, which is the empty
				// initial list.
				CustomUtils.e(TAG, "出错：" + e.getMessage());
			}
		}

		// One bitmap is decoded per photo path, using the option set from UtilPicture.
		if (photoBoList != null && photoBoList.size() > 0)
		{
			for (PhotoBo photo : photoBoList)
			{
				photos.add(BitmapFactory.decodeFile(photo.getPath(),
						UtilPicture.setBitmapOption()));
			}
		}
		CustomUtils.d(TAG, "--initData end--");

	}

	public void initViews()
	{
		// 初始化控件
		eventTime = (EditText) findViewById(R.id.event_operate_date);
		eventRemark = (EditText) findViewById(R.id.event_operate_remark);
		eventImg = (ImageView) findViewById(R.id.event_handled_take_photo);
		commitBtn = (Button) findViewById(R.id.btn_event_operate_commit);
		photoStr = (TextView) findViewById(R.id.event_handled_photo_str);
		photoNumView = (TextView) findViewById(R.id.txtv_photo_num);
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();

		eventTime.setText(eventTimeStr);

		// 事件绑定
		eventImg.setOnClickListener(this);
		commitBtn.setOnClickListener(this);

		// Only the close and handle modes make the time field open the picker. Commit saves the
		// field's text, so this is how the time is changed.
		if (destState == ProcessState.PROCESSED.getIndex())
		{
			commitBtn.setText(getResources().getString(R.string.commit_btn_close));
			eventTime.setOnClickListener(this);

		}
		else if (destState == ProcessState.PROCESSING.getIndex())
		{
			commitBtn
					.setText(getResources().getString(R.string.commit_btn_handle));
			eventTime.setOnClickListener(this);
		}
		else if (!editable)
		{

			// View mode shows the stored remark read-only, hides the camera controls and hides the
			// commit button. INVISIBLE keeps the button's layout space.
			if (eventRemarkStr != null && !eventRemarkStr.equals(""))
				eventRemark.setText(eventRemarkStr);

			eventRemark.setEnabled(false);
			photoStr.setVisibility(View.VISIBLE);
			eventImg.setVisibility(View.GONE);
			findViewById(R.id.event_handled_take_photo_word).setVisibility(View.GONE);
			commitBtn.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.event_operate_date:
				changeDateTime();
				break;
			case R.id.event_handled_take_photo:
				// The limit reads the counter text, not the list size. The counter is set by
				// initUI and onActivityResult, so at 5 or more the camera is not opened.
				if (Integer.parseInt(photoNumView.getText().toString()) < 5)
					doTakePhoto(Global.PHOTO_DIR);
				else
				{
					Util.makeToast(context, "最多添加5张照片");
				}

				break;
			case R.id.btn_event_operate_commit:
				commitHandle();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The position indexes photoBoList, the same list the grid adapter was built from in
		// initUI.
		PhotoEntryDialog photoEntryDialog = new PhotoEntryDialog(this, photoBoList.get(position).getPath());
		photoEntryDialog.show();
	}

	/**
	 * Creates the photo directory, names a new file and asks the camera to write the full image
	 * there through EXTRA_OUTPUT. The result comes back under CAMERA_WITH_DATA. If no app handles
	 * the capture intent, a toast is shown instead.
	 */
	protected void doTakePhoto(File path)
	{
		try
		{
			// Launch camera to take a photo
			path.mkdirs();
			mCurrentPhotoFile = new File(path, getPhotoFileName());
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(SAASIPSmartApplication.getContext(), R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The name is the current time from CustomUtils.getTime plus ".png".
	 */
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName()
	{
		return CustomUtils.getTime(SAASIPSmartApplication.getContext())
				+ ".png";
	}

	/**
	 * Hands the current list and the editable flag to GetPictureActivity. Request code 21 makes
	 * onActivityResult replace photoBoList with the list it returns.
	 */
	public void turnToPhotoPage()
	{
		CustomUtils.d(TAG, "turnToPhotoPage() executed");
		Intent intent = new Intent(this, GetPictureActivity.class);
		CustomUtils.d(TAG, "editable:" + editable);
		intent.putExtra("editable", editable);

		if (photoBoList != null)
		{
			Bundle bundle = new Bundle();
			CustomUtils.d(TAG, photoBoList.toString());

			bundle.putSerializable("photoes", photoBoList);

			intent.putExtras(bundle);
		}

		startActivityForResult(intent, 21);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case 21:
				// The returned list replaces the old one, even when it is empty, but the counter
				// only changes for a non-empty list.
				if (data != null && data.hasExtra("photoes"))
				{
					ArrayList<PhotoBo> imageBos = (ArrayList<PhotoBo>) data
							.getSerializableExtra("photoes");
					photoBoList = imageBos;
					CustomUtils.d(TAG, "onActivityResult() ---" + imageBos.toString());
					if (imageBos != null && imageBos.size() > 0)
					{
						photoNumView.setText(String.valueOf(imageBos.size()));
					}
				}
				break;
			case CAMERA_WITH_DATA:
				// A cancelled capture adds nothing. On success the file path becomes a PhotoBo
				// with empty ids, and onResume's initUI then shows it in the grid.
				if (resultCode == Activity.RESULT_OK)
				{
					// Concatenating with "" turns the File into its path string.
					String path = "" + mCurrentPhotoFile;
					String nameString = Util.getImageName(path);
					PhotoBo photoBo = new PhotoBo("", "", "", path, nameString);
					photoBoList.add(photoBo);
				}
		}
	}

	/**
	 * Saves the new record, then moves and records each photo, then updates the event state when
	 * closing, and only then starts the upload. This order lets the upload thread see the final
	 * paths, ids and table names. Database errors are only logged, and the commit still goes on.
	 */
	private void commitHandle()
	{
		CustomUtils.d(TAG, "commitHandle() executed");

		// A new UUID per commit, so each submission creates a separate record.
		String recordId = CoreUtil.getUUID();

		String remarkStr = eventRemark.getText().toString();
		String handleDate = eventTime.getText().toString();

		// 创建事件处理对象
		eventHandleRecordBo = new EventHandleRecordBo(recordId, eventId,
				handleDate, UserInfo.getUserCode(), remarkStr,
				destState);
		CustomUtils.d(TAG, eventHandleRecordBo.toString());

		// 保存事件处理记录到本地数据库
		try
		{
			dao.saveEventHandledRecord(eventHandleRecordBo);
		}
		catch (DbException e2)
		{
			CustomUtils.d(TAG, "saveEventHandledRecord fail,error:" + e2.getMessage());
		}

		// 获取选取到的照片，移动照片到指定目录，创建照片对象
		if (photoBoList != null && photoBoList.size() > 0)
		{
			// Each photo is copied into the permanent photo directory under its own name, the temp
			// copy with that name is deleted, and the PhotoBo is repointed at the new path. It
			// gets a fresh id and is linked to the new record id (through setEventId) in the
			// handle-record table, with upload flag "0".
			for (PhotoBo photoBo : photoBoList)
			{
				String photoId = CoreUtil.getUUID();
				FileUtil.copyFile(photoBo.getPath(), Global.PHOTO_DIR_PATH + photoBo.getPhotoName());
				CustomUtils.d(TAG, "uploadPhoto -- copy success--");
				FileUtil.deleteFile(new File(Global.PHOTO_TEMP_PATH + photoBo.getPhotoName()));
				CustomUtils.d(TAG, "uploadPhoto -- delete success--");
				photoBo.setPhotoId(photoId);
				CustomUtils.d(TAG, "reset photoBo path:" + Global.PHOTO_DIR_PATH + photoBo.getPhotoName());
				photoBo.setPath(Global.PHOTO_DIR_PATH + photoBo.getPhotoName());
				photoBo.setEventId(recordId);
				photoBo.setTableName("CPDCP_IPSMART_EVENT_HANDLE_RECORD");
				photoBo.setIsUpload("0");
				CustomUtils.d(TAG, "create photoBo:" + photoBo.toString());
				try
				{
					dao.savePhotoData(photoBo);
				}
				catch (DbException e)
				{
					CustomUtils.d(TAG, "save photo data fail");
				}
			}

		}


		/**
		 * 如果是关闭事件，更新本地数据库事件运行状态，并通知事件页面
		 */
		if (destState == ProcessState.PROCESSED.getIndex())
		{
			EventBo eventBo = new EventBo();
			eventBo.setEventId(eventId);
			eventBo.setEventState(destState);
			try
			{
				dao.updateEventState(eventBo);
			}
			catch (DbException e)
			{
				CustomUtils.d(TAG, "updateEventState fail");
			}
			callBackHandler.sendEmptyMessage(EventInfoActivity.VIEW_CHANGE);
		}

		// The upload runs off the main thread. finish() does not wait for it, so the thread keeps
		// using this activity's fields after the screen closes.
		new Thread(new uploadRunnable()).start();

		CustomUtils.d(TAG, "commitHandle() finish");
		finish();
	}

	/**
	 * Builds a date and time dialog. The system ids "hour" and "minute" are looked up to reach the
	 * TimePicker's inner NumberPickers so their dividers can be restyled. alertDialog is assigned
	 * before show(), so the button listeners can use it when clicked.
	 */
	private void changeDateTime()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View view = LayoutInflater.from(SAASIPSmartApplication.getContext()).inflate(R.layout.common_datetime,
				null);
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.date_picker);

		// 修改TimePicker
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
		// 修改TimePicker小时、分钟选择框分隔线

		Resources systemResources = Resources.getSystem();
		int hourNumberPickerId = systemResources.getIdentifier("hour", "id",
				"android");
		int minuteNumberPickerId = systemResources.getIdentifier("minute",
				"id", "android");

		NumberPicker hourNumberPicker = (NumberPicker) timePicker
				.findViewById(hourNumberPickerId);
		NumberPicker minuteNumberPicker = (NumberPicker) timePicker
				.findViewById(minuteNumberPickerId);

		setDatePickerDividerHightAndColor(datePicker);
		setNumberPickerDivider(minuteNumberPicker);
		setNumberPickerDivider(hourNumberPicker);

		// 完成修改
		builder.setView(view);

		Button confirmBtn = (Button) view
				.findViewById(R.id.btn_datetime_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int year = datePicker.getYear();
				// DatePicker months are 0-based, so month index 2 becomes 3 and is printed as
				// "03".
				int month = datePicker.getMonth() + 1;
				int day = datePicker.getDayOfMonth();
				int hour = timePicker.getCurrentHour();
				int minute = timePicker.getCurrentMinute();

				// Builds year-month-day hour:minute with two-digit fields. For example, hour 9 and
				// minute 5 give "09:05".
				String dateTime = String.valueOf(year)
						+ "-"
						+ formatDate(month)
						+ "-"
						+ formatDate(day)
						+ " "
						+ formatDate(hour)
						+ ":"
						+ formatDate(minute);

				eventTime.setText(dateTime);
				alertDialog.cancel();
			}
		});

		Button btnCancel = (Button) view.findViewById(R.id.btn_datetime_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				alertDialog.cancel();
			}
		});
		alertDialog = builder.create();
		alertDialog.show();

	}

	/**
	 * Pads to two digits: 7 / 10 is 0, so it returns "07"; 12 / 10 is 1, so it returns "12".
	 */
	private String formatDate(int data)
	{
		int i = data / 10;
		if (i > 0)
		{
			return String.valueOf(data);
		}
		else
		{
			return "0" + String.valueOf(data);
		}
	}

	/**
	 * Uploads the record first, then the photos, one after the other on the thread started by
	 * commitHandle.
	 */
	class uploadRunnable implements Runnable
	{
		@Override
		public void run()
		{
			// 上传事件处理记录到服务器
			uploadEventRecord(eventHandleRecordBo);
			// 上传照片
			uploadPhoto();
		}
	}

	/**
	 * The Volley request is asynchronous. A response whose text contains "OK" marks the record
	 * uploaded and saves that flag. On an error response, or a response without "OK", the stored
	 * record stays not uploaded.
	 */
	public void uploadEventRecord(final EventHandleRecordBo eventHandleRecordBo)
	{
		CustomUtils.d(TAG, "UploadEventRecord executed");
		EventRecordParam eventRecordParam = new EventRecordParam(
				eventHandleRecordBo);
		CustomUtils.d(TAG, eventRecordParam.toString());

		application.getAppAction().uploadEventRecord(
				eventRecordParam,
				new Response.Listener<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject response)
					{
						String msg = response.toString();
						CustomUtils.d(TAG, "UploadEventRecord request success call back:"
								+ msg);
						if (msg.contains("OK"))
						{
							eventHandleRecordBo.setIsUpload(YesNo.YES.getIndex());
							try
							{
								dao.updateEventHandledRecord(eventHandleRecordBo);
							}
							catch (DbException e)
							{
								CustomUtils.d(TAG, "updateEventHandledRecord fail");
							}
						}
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						CustomUtils.d(TAG,
								"UploadEventRecord request error call back:"
										+ error.getMessage());
					}
				});
	}

	/**
	 * Photos without an id are skipped. Each photo whose file exists is uploaded with the current
	 * token. uploadSamplePhoto returns its result string directly, so each upload blocks this
	 * background thread. A null result sends UPLOAD_CANCEL, and a result without "ERROR" sends
	 * UPLOAD_SUCCESS with the photo. A result containing "ERROR" sends nothing, so the photo's
	 * flag stays "0".
	 */
	private void uploadPhoto()
	{

		CustomUtils.d(TAG, "uploadPhoto() executed");
		if (photoBoList != null && photoBoList.size() > 0)
		{
			for (PhotoBo photoBo : photoBoList)
			{

				// 检测ID是否存在
				if (photoBo.getPhotoId() == null)
				{
					CustomUtils.d(TAG, "photoId is null");
					continue;
				}

				SamplePhotoQueryParam samplePhotoQueryParam = new SamplePhotoQueryParam(
						photoBo.getPhotoId(), ServParamEnum.EVENT_HANDLE_SERV,
						photoBo.getEventId(), UserInfo.getUserCode(),
						"photo_upload");
				// This local variable hides the field of the same name and only points at the
				// committed copy of the photo.
				File mCurrentPhotoFile = new File(photoBo.getPath());
				if (mCurrentPhotoFile != null && mCurrentPhotoFile.exists())
				{
					String resultStr = application.getAppAction()
							.uploadSamplePhoto(samplePhotoQueryParam,
									mCurrentPhotoFile, UserInfo.getToken());
					CustomUtils.d(TAG, "上传照片：" + photoBo.getPath() + " 照片上传结果："
							+ resultStr);
					if (resultStr == null)
					{
						mHandler.sendEmptyMessage(UPLOAD_CANCEL);
					}
					else if (!resultStr.contains("ERROR"))
					{
						mHandler.obtainMessage(UPLOAD_SUCCESS, photoBo)
								.sendToTarget();
					}

				}
			}
		}
		CustomUtils.d(TAG, "uploadPhoto() finish");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("EventHandledActivity");
		MobclickAgent.onResume(this);
		// Rebinding here refreshes the grid after the camera or the photo page returns.
		initUI();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("EventHandledActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate, so a camera result can still find its target file.
		outState.putSerializable("mCurrentPhotoFile", mCurrentPhotoFile);
	}

	/**
	 * datepicker上下横线的颜色和间距修改
	 *
	 * @param mDatePicker
	 */
	private void setDatePickerDividerHightAndColor(DatePicker mDatePicker)
	{
		// Divider changing:

		// 获取第一层 LinearLayout
		LinearLayout llFirst = (LinearLayout) mDatePicker.getChildAt(0);
		// 获取 mSpinners
		LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);
		// Walks the DatePicker's first child layout, then that layout's first child, and treats
		// each child as a NumberPicker. Reflection then sets the private fields mSelectionDivider
		// (a color drawable from the hex string) and mSelectionDividersDistance (80). If a field
		// name is not found, nothing is set for it.
		for (int i = 0; i < mSpinners.getChildCount(); i++)
		{
			NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);
			Field[] pickerFields = NumberPicker.class.getDeclaredFields();
			for (Field pf : pickerFields)
			{
				if (pf.getName().equals("mSelectionDivider"))
				{
					pf.setAccessible(true);
					try
					{
						// 设置分隔线的颜色值
						pf.set(picker, new ColorDrawable(Color
								.parseColor("#dc4242")));
					}
					catch (IllegalArgumentException e)
					{
						CustomUtils.e(TAG, "出错：" + e.getMessage());
					}
					catch (Resources.NotFoundException e)
					{
						CustomUtils.e(TAG, "出错：" + e.getMessage());
					}
					catch (IllegalAccessException e)
					{
						CustomUtils.e(TAG, "出错：" + e.getMessage());
					}
				}
				if (pf.getName().equals("mSelectionDividersDistance"))
				{
					pf.setAccessible(true);
					try
					{
						// 设置分隔线的高度
						pf.set(picker, 80);
					}
					catch (IllegalArgumentException e)
					{
						CustomUtils.e(TAG, "出错：" + e.getMessage());
					}
					catch (Resources.NotFoundException e)
					{
						CustomUtils.e(TAG, "出错：" + e.getMessage());
					}
					catch (IllegalAccessException e)
					{
						CustomUtils.e(TAG, "出错：" + e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * 反射修改TimePicker小时、分钟选择框分隔线
	 *
	 * @param numberPicker
	 */
	private void setNumberPickerDivider(NumberPicker numberPicker)
	{
		// getDeclaredField searches only the runtime class, so a missing field throws
		// NoSuchFieldException, which is logged. The loop body does not use i, so it applies the
		// same two settings once per child, and a picker with no children is left unchanged.
		final int count = numberPicker.getChildCount();
		for (int i = 0; i < count; i++)
		{
			try
			{
				Field colorField = numberPicker.getClass().getDeclaredField("mSelectionDivider");
				colorField.setAccessible(true);
				ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#dc4242"));
				colorField.set(numberPicker, colorDrawable);
				numberPicker.invalidate();

				Field hightField = numberPicker.getClass().getDeclaredField("mSelectionDividersDistance");
				hightField.setAccessible(true);
				hightField.set(numberPicker, 80);
				numberPicker.invalidate();
			}
			catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e)
			{
				CustomUtils.w("setNumberPickerTxtClr", e.getMessage());
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Logs the last traffic statistics for this page, after the start logged in onCreate.
		TrafficUtil.trafficStats("事件处理页onDestroy");
	}
}
