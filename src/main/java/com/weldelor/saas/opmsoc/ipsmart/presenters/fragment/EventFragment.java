/*
 * Provides a form for reporting a field event: the user picks an event type, time, description and
 * up to five camera photos, then uploads it. Upload is refused until a device location with both
 * coordinates non-zero is known. The event, a handled-record row and the photos are saved to the
 * local database first. A background thread then sends the event and its photos to the server.
 * Server replies come back through Volley callbacks and the mHandler messages, which clear the
 * form and set upload flags. After a successful event upload, a notification message is pushed
 * over TCP to other terminals.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldelor.saas.opmsoc.ipsmart.Global;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.gps.GPSManager;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.gps.GaodeGPSManager;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.tcp.TCPConnector;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.ConnectionChangeReceiver;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.CoreUtil;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.FileUtil;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.Dao;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.domain.exception.MultipleLoginException;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.AssetsAnalysis;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.JsonConverter;
import com.weldelor.saas.opmsoc.ipsmart.model.EventBo;
import com.weldelor.saas.opmsoc.ipsmart.model.EventHandleRecordBo;
import com.weldelor.saas.opmsoc.ipsmart.model.EventTypeBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PhotoBo;
import com.weldelor.saas.opmsoc.ipsmart.model.ProcessState;
import com.weldelor.saas.opmsoc.ipsmart.model.ServParamEnum;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.model.YesNo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.EvntNotifyMsgBo;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.EventQueryParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.SamplePhotoQueryParam;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.photo.GetPictureActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.adapter.HorizontalListViewAdapter;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TrafficUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;
import com.weldelor.saas.opmsoc.ipsmart.presenters.widgets.ExpandableListDialog;
import com.weldelor.saas.opmsoc.ipsmart.presenters.widgets.PhotoEntryDialog;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EventFragment extends Fragment {

    private static final String TAG = "EventFragment";

    private TextView eventType, edtDateTime;
    private EditText edtInfo, edtLoc;
    private ImageView imgPhoto, takePhoto;
    private Button btnPhoto, btnUpload;

    private TextView txtPhotNum;
    private GridView gdvPhotos;

    private List<String> paths = new ArrayList<>();
    /**
     * Photos of the event being composed. initData and the photo page result both replace this
     * list with a new object, so code that needs a fixed set must copy it first, as
     * uploadEventThread does.
     */
    private ArrayList<PhotoBo> photoBoList = new ArrayList<>();
    private String taskId;
    private String[] events;
    private ArrayAdapter<String> adapter;
    /**
     * Read from the fragment arguments; when true, the host activity is finished as soon as an
     * upload has been handed to the background thread.
     */
    private boolean fromActivity = false;

    private Activity fatherActivity;
    private Location location;

    private GPSManager gpsManager;

    SAASIPSmartApplication applicationContext;
    private GaodeGPSManager gaodeGPSManager;
    /**
     * Latest fix from the AMap location client, stored by aMapLocationListener; uploadEvent reads
     * its coordinates from location instead.
     */
    private AMapLocation aMapLocation;

    PhotoBo photoBo;
    EventBo eventBo;
    /**
     * Local store for events, handled records and photos; every write catches DbException and only
     * logs it, so a failed save never stops the upload flow.
     */
    Dao dao = new DaoImpl();

    /**
     * Filled by the time dialog's confirm button just before they are formatted into dateTime.
     */
    private int year, month, day, hour, minute;
    /**
     * eventId stays null until uploadEvent assigns a UUID, and initData sets it back to null. An
     * upload refused for missing location keeps the ID, so a retry reuses it.
     */
    private String dateTime, detailInfo, eventId;
    /**
     * Assigned at the end of timeClickListener; the confirm and cancel buttons read it only at
     * click time, after it has been created.
     */
    private AlertDialog alertDialog;
    private static final int TAKE_PICTURE = 188;
    private String locInfo;

    List<EventTypeBo> eventList;
    /**
     * Camera output file chosen in doTakePhoto and kept here so onActivityResult knows which path
     * the camera wrote to.
     */
    private File mCurrentPhotoFile;
    /**
     * Request code that routes the camera result to the CAMERA_WITH_DATA branch of
     * onActivityResult.
     */
    private static final int CAMERA_WITH_DATA = 3023;

    /**
     *   地图定位  监听器
     */
    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Only records the fix; nothing here triggers an upload.
            EventFragment.this.aMapLocation = aMapLocation;
        }
    };

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Runs only when this fragment built its own GPSManager in onResume and passed this
            // listener in; it keeps location current between resumes.
            EventFragment.this.location = location;
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    /**
     *
     *   选择事件类型
     *
     */
    View.OnClickListener eventTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // eventList comes from the assets file parsed in analysisEventType; the dialog reports
            // the choice back through eventTypeHandler.
            if (eventList != null){
                ExpandableListDialog expandableListDialog = new ExpandableListDialog(getActivity(), eventList, eventTypeHandler);
                expandableListDialog.show();
            }else{
                Util.makeLongToast(getActivity(),"暂无事件类型");
            }
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event, container, false);

        // Expects arguments holding "taskId" and "fromActivity"; without any arguments bundle is
        // null and the next line throws.
        Bundle bundle = getArguments();
        taskId = bundle.getString("taskId");
        fromActivity = bundle.getBoolean("fromActivity");
        fatherActivity = getActivity();

        applicationContext = (SAASIPSmartApplication) getActivity().getApplication().getApplicationContext();
        applicationContext.getAppAction();

        initView(view);
        // Starts traffic measurement under this label; onDestroy closes it with the same label.
        TrafficUtil.trafficStatsStart("事件添加");

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {

        // A new AMap client is built on every resume because onPause stops the previous one.
        gaodeGPSManager = new GaodeGPSManager(SAASIPSmartApplication.getContext(), aMapLocationListener, true);
        gaodeGPSManager.startLocation(); //启动定位

        // Prefers the application-wide GPS manager and only builds its own, wired to
        // locationListener, when none exists.
        gpsManager = SAASIPSmartApplication.getInstance().getGpsManager();
        if (gpsManager == null) {
            gpsManager = new GPSManager(fatherActivity, locationListener);
        }
        gpsManager.openGps(gpsManager.getGPSManagerProvider());
        // Takes the current fix once per resume; uploadEvent validates whatever this or
        // locationListener last stored.
        location = gpsManager.getLocation();

        // Refreshes the photo count and grid here because camera and photo-page results arrive
        // while the fragment is paused and only change the list. The null check covers a photo
        // page result that returns a null list.
        if (photoBoList != null) {
            txtPhotNum.setText(String.valueOf(photoBoList.size()));
            HorizontalListViewAdapter adapter = new HorizontalListViewAdapter(SAASIPSmartApplication.getContext(), photoBoList);
            gdvPhotos.setAdapter(adapter);
        }
        super.onResume();
        MobclickAgent.onPageStart("EventFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the AMap client that onResume started, so only one is active while the fragment is
        // visible.
        gaodeGPSManager.stopAmap(); //停止定位，onResume时重新启动
        MobclickAgent.onPageEnd("EventFragment");
    }

    //展示碎片fragment
    public static EventFragment newInstance(String content){
        // Stores the content under "ARGS"; onCreateView reads "taskId" and "fromActivity" from the
        // same bundle.
        Bundle args = new Bundle();
        args.putString("ARGS", content);
        EventFragment eventFragment = new EventFragment();
        eventFragment.setArguments(args);
        return eventFragment;
    }

    /**
     *   上传事件
     */
    private void uploadEvent() {
        // The tag holds the event type code set by initEventType or eventTypeHandler; without it
        // there is nothing to send as the type.
        if (eventType.getTag() == null) {//事件类型未取到
            Util.makeLongToast(getActivity(), "暂无事件类型");
            return;
        }
        // Disabled to prevent double submission. Every path that ends the attempt enables it
        // again: missing location, network error, no network, and each server reply branch.
        btnUpload.setEnabled(false);
        String eventTime = edtDateTime.getText().toString();
        boolean flag = true;

        // One ID per event. It is kept if the location check fails below, and it is set back to
        // null only by initData.
        if (eventId == null) {
            eventId = CoreUtil.getUUID();
        }

        String longtitude = "";
        String latitide = "";

        // A null location throws here and the catch treats it as no fix, so both a missing fix and
        // any coordinate equal to 0.0 reach the outdoor-location toast.
        try{
            if (location.getLatitude() == 0.0 || location.getLongitude() == 0.0) {
                flag = false;
            } else {
                longtitude = location.getLongitude() + "";
                latitide = location.getLatitude() + "";
            }
        }catch (Exception e){
            flag = false;
        }

        // Local saving happens only when a valid fix exists, so events without coordinates are
        // never stored.
        if (flag) {    //GPS定位成功.
            String eventRemark = edtInfo.getText().toString() ;
            String eventTypeInfo = eventType.getTag().toString();

            //本地数据库保存事件类型
            eventBo = new EventBo(eventId, taskId, eventRemark, eventTypeInfo, location.getLongitude(), location.getLatitude(), eventTime);

            try {
                // The event is written locally before any network call, so the no-network toast
                // can tell the user it has been saved.
                dao.saveEventData(eventBo);
                //本地记录已上传了的事件信息

                EventHandleRecordBo eventHandleRecordBo = new EventHandleRecordBo(CoreUtil.getUUID(), eventId, eventTime,
                        eventBo.getEventUploader(), eventRemark, ProcessState.UNPROCESSED.getIndex());
                // The handled record is stored already marked YES and in the UNPROCESSED state,
                // with the uploader taken from the new EventBo.
                eventHandleRecordBo.setIsUpload(YesNo.YES.getIndex());
                dao.saveEventHandledRecord(eventHandleRecordBo);
                CustomUtils.d(TAG, "事件数据保存至数据库，eventBo:" + eventBo.getEventId().toString());
            } catch (DbException e) {
                CustomUtils.e(TAG + "-db", "save EventBo data has problem:" + e.toString());
            }

            //保存照片
            savePhoto();

            // savePhoto above must run before uploadEventThread: it assigns each photo's ID, final
            // path and event ID, and uploadPhoto skips photos without an ID.
            CustomUtils.d(TAG, "上传事件开始 ---");
            //服务器端请求
            EventQueryParam eventQueryParam = new EventQueryParam(eventId, taskId, eventTime,
                    longtitude, latitide, eventRemark, "10", eventTypeInfo);

            // Returns at once; the request and photo uploads run on a new thread, and results
            // arrive through Volley callbacks and mHandler.
            uploadEventThread(eventQueryParam);

            // Finishing here does not cancel the upload already started on the background thread.
            if (getActivity() != null && fromActivity) {
                getActivity().finish();
            }
        } else {
            // Nothing is saved in this branch, and the form keeps its contents so the user can
            // retry.
            CustomUtils.d("uploadEvent", "无法获取到经纬度.");
            Toast.makeText(SAASIPSmartApplication.getContext(), "请到户外进行事件上报操作", Toast.LENGTH_LONG).show();
            btnUpload.setEnabled(true);
        }
    }

    /**
     *   保存事件图片，将图片从缓存中删除
     */
    private  void savePhoto(){
        // Edits each PhotoBo in place, so the same objects in photoBoList carry their new ID and
        // path when uploadEventThread copies the list.
        if (photoBoList != null && photoBoList.size() > 0) {
            for (PhotoBo photoBo : photoBoList) {
                CustomUtils.d(TAG, "图片保存:" + photoBo.getPhotoName());
                String photoId = CoreUtil.getUUID();
                // Copies from the photo's current path into the permanent photo directory under
                // the same file name, then removes the temporary-directory file of that name.
                FileUtil.copyFile(photoBo.getPath(), Global.PHOTO_DIR_PATH + photoBo.getPhotoName());
                FileUtil.deleteFile(new File(Global.PHOTO_TEMP_PATH + "/" + photoBo.getPhotoName()));

                // Each photo gets its own UUID as photoId; eventId links it to the current event,
                // and isUpload starts at "0" until mHandler sets "1".
                photoBo.setPhotoId(photoId);
                photoBo.setPath(Global.PHOTO_DIR_PATH + photoBo.getPhotoName());
                photoBo.setEventId(eventId);
                photoBo.setTableName("CPDCP_IPSMART_EVENT_DATA");
                photoBo.setIsUpload("0");
                try {
                    // A failed save is only logged; the photo is still uploaded because its fields
                    // were already set above.
                    dao.savePhotoData(photoBo);
                } catch (DbException e) {
                    CustomUtils.e(TAG, "图片保存失败！");
                }
            }
        }
    }


    /**
     *  上传事件线程
     * @param eventQueryParam
     */
    private void uploadEventThread(final EventQueryParam eventQueryParam){
        // The copy is taken on the UI thread before starting the thread. initData may replace
        // photoBoList before or while the thread runs, and the copy keeps this event's photos.
        final List<PhotoBo> photos = new ArrayList<>(photoBoList);//本事件的照片，界面线程中取出
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network check runs on the worker thread; without a network, the event stays
                // saved locally and UPLOAD_NO_NET is posted to the UI-thread handler.
                if (ConnectionChangeReceiver.isNetworkAvailable(SAASIPSmartApplication.getContext())) {
                    CustomUtils.d(TAG, "uploadEventThread-开始上传任务");
                    final String userToken = UserInfo.getToken();
                    CustomUtils.d(TAG, "request param eventQueryParam:" + eventQueryParam.toString());
                    // The event request is queued and the photos are uploaded right after it on
                    // this thread, without waiting for the event reply, so photo results can reach
                    // mHandler before the event response.
                    applicationContext.getAppAction().uploadEvent(userToken, eventQueryParam, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            // Volley delivers listener callbacks on the main thread, so the button
                            // and toasts can be touched directly here.
                            btnUpload.setEnabled(true);
                            String jsonString = jsonObject.toString();
                            // The reply is read as a map and only its "_MSG_" entry is checked.
                            // The substring tests run in order: "401" wins over "ERROR", which
                            // wins over "OK".
                            Map czResultMap = JsonConverter.fromFeatureJson(jsonString,
                                    new HashMap<String, String >().getClass());

                            // A missing "_MSG_" key throws here, inside the callback.
                            String result = czResultMap.get("_MSG_").toString();
                            // The 401 and ERROR branches leave the form and eventId untouched;
                            // only the OK branch clears the form.
                            if (result.contains("401")) {
                                CustomUtils.i(TAG, "账号Token过期");
                                Toast.makeText(SAASIPSmartApplication.getContext(), "您的账号已经过期，请重新进行登陆", Toast.LENGTH_LONG).show();
                            }else if (result.contains("ERROR")) {
                                if (result.contains("数据库错误")) {
                                    Toast.makeText(SAASIPSmartApplication.getContext(), "事件上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                                }else if (result.contains("不能为空")) {
                                    Toast.makeText(SAASIPSmartApplication.getContext(), "事件上传失败，事件类型不能为空", Toast.LENGTH_SHORT).show();
                                }
                            }else if (result.contains("OK")) {
                                // These fields are read before afterUploadSuccess calls initData,
                                // which clears eventId and resets the type and time. So
                                // sendEventMsg must come before it.
                                EvntNotifyMsgBo eventMsgBo = new EvntNotifyMsgBo();
                                eventMsgBo.setEventId(eventId);
                                eventMsgBo.setEventType(eventType.getText().toString());
                                eventMsgBo.setLat(location.getLatitude());
                                eventMsgBo.setLon(location.getLongitude());
                                eventMsgBo.setTime(edtDateTime.getText().toString());
                                eventMsgBo.setOdeptId(UserInfo.getOdeptCode());
                                //事件通知  通过TCP进行事件定向通知其他终端
                                sendEventMsg(eventMsgBo);

                                // Clears the form and marks the stored event as uploaded.
                                afterUploadSuccess();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            CustomUtils.d("uploadEvent", "上传事件结束,上传事件失败 --网络请求失败");
                            // Network failure clears the form even though the event and photos
                            // stay in the database with their upload flags unset.
                            afterUploadCancel();
                            //上传失败
                            CustomUtils.d("InterfaceTest", volleyError.toString());
                            btnUpload.setEnabled(true);
                        }
                    });

                    //照片上传
                    uploadPhoto(applicationContext, eventId, photos);
                } else {
                    // The handler runs on the thread that built the fragment, so the toast and
                    // button change happen there rather than on this worker thread.
                    mHandler.sendEmptyMessage(UPLOAD_NO_NET);
                }
            }
        }).start();
    }

    //图片上传。
    //执行请求
    private static final int UPLOAD_SUCCESS = 1;
    /**
     * Message codes for mHandler. UPLOAD_SUCCESS carries the uploaded PhotoBo in msg.obj; the
     * other two are empty messages.
     */
    private static final int UPLOAD_CANCEL = 2;
    private static final int UPLOAD_NO_NET = 3;

    /**
     * The handler is an inner instance created when the fragment object is built, so its messages
     * run on that thread's looper and it keeps the fragment reachable while messages are queued.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_SUCCESS:
                    CustomUtils.d(TAG, "afterUploadPhotoSuccess() executed");
                    // msg.obj is the PhotoBo that uploadPhoto sent with obtainMessage, so the flag
                    // update targets exactly that photo row.
                    PhotoBo photoBo = (PhotoBo) msg.obj;
                    CustomUtils.d(TAG, photoBo.toString());
                    if (photoBo != null) {
                        CustomUtils.d(TAG, "set photo is upload.");
                        // "1" marks the photo uploaded, matching the "0" written by savePhoto.
                        photoBo.setIsUpload("1");
                        try {
                            dao.updatePhotoFlag(photoBo);
                        } catch (DbException e) {
                            CustomUtils.e(TAG + "-db", "update photo flag fail:" + e.toString());
                        }
                    }
                    break;
                case UPLOAD_CANCEL:
                    afterUploadCancel();
                    break;
                case UPLOAD_NO_NET:
                    // The event and its photos are already in the database from uploadEvent; the
                    // form is cleared and the button enabled again.
                    Toast.makeText(SAASIPSmartApplication.getContext(), "当前无网络，事件已保存，网络恢复后自动上传", Toast.LENGTH_LONG).show();
                    afterUploadCancel();
                    btnUpload.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 上传成功后需要的执行的事件
     */
    private void afterUploadSuccess() {
        CustomUtils.d(TAG, "afterUploadSuccess() executed");
        Toast.makeText(SAASIPSmartApplication.getContext(), "事件上传成功", Toast.LENGTH_LONG).show();
        //发送广播
        Intent intent = new Intent("receiverEventUploadSuccess");
        // Broadcast with action "receiverEventUploadSuccess" through the application context, so
        // receivers registered for that action can refresh.
        applicationContext.sendBroadcast(intent);
        btnUpload.setEnabled(true);
        // Clears the form and eventId; eventBo itself is not cleared, so the update below still
        // targets the event just sent.
        initData();

        // eventBo is the object built in the last uploadEvent call; setting YES and updating marks
        // that local row as uploaded.
        if (eventBo != null) {
            CustomUtils.d(TAG, "set event is upload.");
            eventBo.setIsUpload(YesNo.YES.getIndex());
            try {
                dao.updateEventData(eventBo);
            } catch (DbException e) {
                CustomUtils.e(TAG + "-db", "update photo flag fail:" + e.toString());
            }
        }
    }

    /**
     * 照片上传成功后需要的执行的事件
     */
    public void afterUploadPhotoSuccess() {
        CustomUtils.d(TAG, "afterUploadPhotoSuccess() executed");
        // Uses the photoBo field, which the photo upload path does not set; photo flags from
        // uploadPhoto are updated in mHandler instead.
        if (photoBo != null) {
            CustomUtils.d(TAG, "set photo is upload.");
            photoBo.setIsUpload("1");
            try {
                dao.updatePhotoFlag(photoBo);
            } catch (DbException e) {
                CustomUtils.e(TAG + "-db", "update photo flag fail:" + e.toString());
            }
        }
    }


    /**
     *  上传失败的处理信息。
     *  重置输入数据。
     */
    private void afterUploadCancel() {
        CustomUtils.d(TAG, "afterUploadCancel() is executed");
        // Failure only clears the form; nothing is deleted from the database. uploadPhoto posts
        // UPLOAD_CANCEL for each failed photo, so this can run more than once per upload.
        initData();
    }

    /**
     * 时间格式.
     *
     * @param data
     * @return
     */
    private String formateDate(int data) {
        // Pads to two digits: 7 gives 7 / 10 = 0, so it returns "07"; 12 gives 1, so "12"; 0
        // becomes "00".
        int temp = data / 10;
        if (temp > 0) {
            return String.valueOf(data);
        } else {
            return "0" + String.valueOf(data);
        }
    }


    /**
     * 初始化控件
     *
     * @param view
     */
    private void initView(View view) {

        //获取时间
        dateTime = CustomUtils.getTime(SAASIPSmartApplication.getContext());
        //形成事件信息
        eventType = (TextView) view.findViewById(R.id.event_type);
        // Clicks on the whole row layouts open the pickers, not only the text views inside them.
        LinearLayout eventTypeLayout = (LinearLayout) view.findViewById(R.id.layout_event_type);

        edtDateTime = (TextView) view.findViewById(R.id.edt_event_date);
        LinearLayout eventTimeLayout = (LinearLayout) view.findViewById(R.id.layout_event_time);
        txtPhotNum = (TextView) view.findViewById(R.id.txtv_photo_num);
        gdvPhotos = (GridView) view.findViewById(R.id.event_upload_photos);
        takePhoto = (ImageView) view.findViewById(R.id.event_take_photo);
        // Shows the current time from CustomUtils; initData sets the same value again right after.
        edtDateTime.setText(dateTime);
        edtInfo = (EditText) view.findViewById(R.id.edt_event_info);
        btnUpload = (Button) view.findViewById(R.id.btn_event_upload);

        //event类型选择监听器
        eventTypeLayout.setOnClickListener(eventTypeClickListener);
        //时间选择监听器
        eventTimeLayout.setOnClickListener(timeClickListener);
        //输入描述
        edtInfo.setOnFocusChangeListener(infoListener);
        // Handles Enter on the description field; see keyListener.
        edtInfo.setOnKeyListener(keyListener);
        //上传
        btnUpload.setOnClickListener(uploadClickListener);
        //拍照
        takePhoto.setOnClickListener(photoClickListener);
        //图片列表
        gdvPhotos.setOnItemClickListener(onItemClickListener);

        // Type data must be parsed before initData, because initData calls initEventType, which
        // reads eventList.
        analysisEventType();
        initData();
    }

    /**
     * 初始化数据.*
     */
    private void initData() {
        CustomUtils.d(TAG, "initData() executed");
        // Also used after every upload result, so each finished or failed upload returns the form
        // to the default type, current time, empty text and no photos.
        initEventType();
        dateTime = CustomUtils.getTime(SAASIPSmartApplication.getContext());
        edtDateTime.setText(dateTime);
        edtInfo.setText("");
        // Clearing the ID makes the next uploadEvent create a new UUID instead of overwriting this
        // event.
        eventId = null;   //每次存入本地数据库后eventId为空
        // A new list rather than clear(), so the list copied by uploadEventThread is not affected.
        photoBoList = new ArrayList<>();   //照片随事件保存后清空
        txtPhotNum.setText("0");
        // The adapter is replaced together with the list; an adapter still holding the old list
        // would keep showing the old photos.
        gdvPhotos.setAdapter(new HorizontalListViewAdapter(SAASIPSmartApplication.getContext(), photoBoList));
    }


    /**
     * 分析我的事件类型数据.
     */
    public void analysisEventType() {
        // Parses event types from the app's assets and then selects the default type.
        eventList = AssetsAnalysis.analysisEventType();
        initEventType();
    }

    private void initEventType() {
        if (eventList != null){
            // The default is always the first top-level type; when that type has sub-items, its
            // first sub-item is used instead. For example, a first type with sub-items A and B
            // shows A's name and stores A's code in the tag.
            EventTypeBo eventTypeObj = eventList.get(0);
            if (eventTypeObj != null){
                List<EventTypeBo.SubEventTypeBo> subList = eventTypeObj.getSUBITEM();
                // Text shows the name and the tag holds the code; uploadEvent sends the tag.
                if(subList != null && subList.size() > 0) {
                    eventType.setText(subList.get(0).getNAME());
                    eventType.setTag(subList.get(0).getCODE());
                }else{
                    eventType.setText(eventTypeObj.getNAME());
                    eventType.setTag(eventTypeObj.getCODE());
                }
            }
        }
    }

    /**
     *  查看照片
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
            // Position i indexes photoBoList directly, so the grid adapter must be built from that
            // same list, as onResume and initData do.
            PhotoEntryDialog photoEntryDialog = new PhotoEntryDialog(getContext(), photoBoList.get(i).getPath());
            photoEntryDialog.show();
        }
    };
    /**
     * 上传照片
     * @param applicationContext
     * @param eventId
     * @param photoBoList 本事件的照片
     */
    private void uploadPhoto(SAASIPSmartApplication applicationContext, String eventId, List<PhotoBo> photoBoList) {
        CustomUtils.d(TAG, "uploadPhoto() executed");
        //独立线程来执行任务  ---事件 那个照片
        if (photoBoList != null && photoBoList.size() > 0) {
            for (PhotoBo photoBo : photoBoList) {
                // Photos only get an ID in savePhoto; any without one are skipped rather than
                // uploaded without a database row.
                if (photoBo.getPhotoId() == null) {
                    CustomUtils.d(TAG, "照片上传：photoId is null");
                    continue;
                }
                SamplePhotoQueryParam samplePhotoQueryParam = new SamplePhotoQueryParam(photoBo.getPhotoId(), ServParamEnum.EVENT_SERV,
                        photoBo.getEventId(), UserInfo.getUserCode(),"photo_upload");
                // Uses the path set by savePhoto; a photo whose file is missing is skipped without
                // any message.
                File mCurrentPhotoFile = new File(photoBo.getPath());
                if (mCurrentPhotoFile != null && mCurrentPhotoFile.exists()) {
                    // Called on the upload worker thread; the call returns the server result as a
                    // string, or null, for each photo in turn.
                    String resultStr = applicationContext.getAppAction().uploadSamplePhoto(samplePhotoQueryParam, mCurrentPhotoFile, UserInfo.getToken());
                    CustomUtils.d(TAG, "上传照片：" + photoBo.getPath() + " 照片上传结果：" + resultStr);
                    // Null and any result containing "ERROR" are both failures and trigger a form
                    // reset through UPLOAD_CANCEL.
                    if (resultStr == null){
                        mHandler.sendEmptyMessage(UPLOAD_CANCEL);
                    }else if (resultStr.contains("ERROR")) {
                        mHandler.sendEmptyMessage(UPLOAD_CANCEL);
                    } else{
                        // The PhotoBo rides in msg.obj so the UI thread can set its flag and
                        // update its row.
                        mHandler.obtainMessage(UPLOAD_SUCCESS, photoBo).sendToTarget();
                    }
                }
            }
        }
        CustomUtils.d(TAG, "照片上传完毕！");
    }

    // 拍照事件，激活系统相机
    protected void doTakePhoto(File path) {
        try {
            // Creates the target directory if it is missing; the camera writes straight into it.
            path.mkdirs();
            // The file name is the current time plus ".png", so two photos taken within the time
            // string's resolution would share a name.
            mCurrentPhotoFile = new File(path, getPhotoFileName()); // 源文件
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            // EXTRA_OUTPUT makes the camera write the full image to this file; the result intent
            // carries no image data, so onActivityResult uses mCurrentPhotoFile.
            i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
            // Started from the fragment so the result comes back to this fragment's
            // onActivityResult.
            startActivityForResult(i, CAMERA_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(SAASIPSmartApplication.getContext(), R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String getPhotoFileName() {
        // Same time source as the event time field, with ".png" appended.
        return CustomUtils.getTime(SAASIPSmartApplication.getContext()) + ".png";
    }

    //跳转到照片查看页面。
    public void turnToPhotoPage() {
        CustomUtils.d(TAG, "turnToPhotoPage() executed");
        Intent intent = new Intent(getActivity(), GetPictureActivity.class);
        //允许编辑。
        intent.putExtra("editable", true);
        if (photoBoList != null) {
            Bundle bundle = new Bundle();
            CustomUtils.d(TAG, photoBoList.toString());
            // Passes the current list under "photoes"; the result under the same key replaces
            // photoBoList in onActivityResult.
            bundle.putSerializable("photoes", photoBoList);
            intent.putExtras(bundle);
        }
        // Request code 21 matches the first case in onActivityResult.
        startActivityForResult(intent, 21);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 21:
                // A result without "photoes" leaves photoBoList unchanged; a returned list
                // replaces it whole, so deletions made on the photo page apply here.
                if ((data != null) && data.hasExtra("photoes")) { // 如果是经过我们处理的图片
                    ArrayList<PhotoBo> imageBos = (ArrayList) data.getSerializableExtra("photoes");
                    // The grid and count are not refreshed here; onResume does that when the
                    // fragment becomes visible again.
                    photoBoList = imageBos;
                    CustomUtils.d(TAG, "onActivityResult() ---" + imageBos.toString());
                    if (imageBos != null && imageBos.size() > 0) {
                    }
                }
                break;

            case CAMERA_WITH_DATA:
                // A cancelled capture adds nothing, although the camera may already have created
                // the file.
                if (resultCode == Activity.RESULT_OK) {
                    // String concatenation gives the File's path string.
                    String path = mCurrentPhotoFile + "";
                    String imageName = Util.getImageName(path);
                    // The first three fields are left empty here; savePhoto fills the ID, event ID
                    // and final path when the event is uploaded.
                    PhotoBo photoBo = new PhotoBo("", "", "", path, imageName);
                    photoBoList.add(photoBo);
                    // Compresses the file in place at this path before it is copied or uploaded.
                    Util.compressPhoto(path);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 获取事件类型选择返回过来的数据
     */
    private Handler eventTypeHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what == 1 carries the selected type's "name" and "code" in the message data;
                // other codes are ignored.
                case 1:
                    Bundle data = msg.getData();
                    CustomUtils.d(TAG, "data- name:" + data.getString("name") + ",code:" + data.getString("code"));
                    eventType.setText(data.getString("name"));
                    eventType.setTag(data.getString("code"));
                    break;
            }
        }
    };


    /**
     * 事件时间选择监听
     */
    View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view_release = LayoutInflater.from(SAASIPSmartApplication.getContext()).inflate(R.layout.common_datetime, null);

            final DatePicker datePicker = (DatePicker) view_release.findViewById(R.id.date_picker);
            final TimePicker timePicker = (TimePicker) view_release.findViewById(R.id.time_picker);

            // 24-hour mode makes getCurrentHour return 0 to 23, which formateDate pads to two
            // digits.
            timePicker.setIs24HourView(true);

            Resources systemResources = Resources.getSystem();
            // Looks up the framework's internal hour and minute picker IDs by name so their
            // dividers can be restyled.
            int hourNumberPickerId = systemResources.getIdentifier("hour", "id", "android");
            int minuteNumberPickerId = systemResources.getIdentifier("minute", "id", "android");

            NumberPicker hourNumberPicker = (NumberPicker) timePicker.findViewById(hourNumberPickerId);
            NumberPicker minuteNumberPicker = (NumberPicker) timePicker.findViewById(minuteNumberPickerId);

            // Only changes the look of the pickers; the chosen values are read when confirm is
            // pressed.
            setDatePickerDividerHightAndColor(datePicker);
            setNumberPickerDivider(minuteNumberPicker);
            setNumberPickerDivider(hourNumberPicker);

            builder.setView(view_release);
            Button btn_ok = (Button) view_release.findViewById(R.id.btn_datetime_confirm);

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    year = datePicker.getYear();
                    // DatePicker months are zero-based, so March comes back as 2 and is stored as
                    // 3.
                    month = datePicker.getMonth() + 1;
                    day = datePicker.getDayOfMonth();
                    hour = timePicker.getCurrentHour();
                    minute = timePicker.getCurrentMinute();

                    // Builds "year-MM-dd HH:mm". Month 3, day 7, hour 9 and minute 5 become
                    // "-03-07 09:05" after the year.
                    dateTime = year + "-" + formateDate(month) + "-" + formateDate(day) + " " + formateDate(hour) + ":" + formateDate(minute);
                    edtDateTime.setText(dateTime);
                    // The value is only written to the label; uploadEvent reads it back from
                    // edtDateTime.
                    alertDialog.cancel();
                }
            });

            Button btn_cancel = (Button) view_release.findViewById(R.id.btn_datetime_cancel);

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });

            // Created after both listeners exist; clicks can only happen after show, when the
            // field is set.
            alertDialog = builder.create();
            alertDialog.show();
        }
    };

    /**
     * 详细信息
     */
    View.OnFocusChangeListener infoListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Stores the description only when focus is lost; uploadClickListener clears focus
            // first so this runs before an upload.
            if (!b) {
                detailInfo = edtInfo.getText().toString();
            }
        }
    };

    /**
     * 监控键盘回车事件
     */
    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {

            // Enter in the description drops focus, which fires infoListener, and hides the soft
            // keyboard.
            if (edtInfo.hasFocus() && keyCode == KeyEvent.KEYCODE_ENTER) {
                edtInfo.clearFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtInfo.getWindowToken(), 0);
            }

            // Returning false lets the key event continue to the field's normal handling.
            return false;
        }
    };

    /**
     * 点击上传
     */
    View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing focus first runs infoListener, so detailInfo is updated before uploadEvent
            // starts.
            edtInfo.clearFocus();

            uploadEvent();
        }
    };

    /**
     * 拍照，最多5张
     */
    View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The limit reads the count label, which only onResume and initData update, so it
            // reflects the list as last shown.
            if (Integer.parseInt(txtPhotNum.getText().toString()) < 5){
                doTakePhoto(Global.PHOTO_DIR);
            }else {
                Util.makeToast(getContext(), "最多添加5张照片");
            }
        }
    };

    /**
     * 读取assets json 字符串
     *
     * @param context
     * @param fileName
     * @return
     */
    public static String getJson(Context context, String fileName) {

        // Lines are joined without separators, so the result is the asset's text with its line
        // breaks removed.
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            // readLine returns null at end of stream, which ends the loop.
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            CustomUtils.e(TAG, "出错：" + e.getMessage());
        }
        // On an IOException the error is logged and the text read so far, possibly empty, is
        // returned.
        return stringBuilder.toString();
    }

    /**
     * Sends the event notice from its own thread because building or using the TCP connection can
     * block.
     */
    private void sendEventMsg(final EvntNotifyMsgBo eventMsgBo) {
        try{
            CustomUtils.writeToFile("sendEventMsg", "事件通知");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Serialised on the worker thread; a null result skips sending.
                    String eventMsgJson = JsonConverter.toJson(eventMsgBo);
                    try {
                        // Uses the connector shared by the application when there is one,
                        // otherwise asks TCPConnector for an instance from the configured server
                        // address and port.
                        TCPConnector tcpConnector = SAASIPSmartApplication.getTcpConnector();
                        if (tcpConnector == null) {
                            try {
                                // If this throws, the error is logged, tcpConnector stays null,
                                // and the send below is skipped.
                                tcpConnector = TCPConnector.getInstance(Common.getTcpServerUrl(), Common.getTcpPort());
                            } catch (UnknownHostException e) {
                                CustomUtils.e(TAG, "出错：" + e.getMessage());
                            } catch (Exception e) {
                                CustomUtils.e(TAG, "出错：" + e.getMessage());
                            }
                        }
                        CustomUtils.d(TAG, "eventMsgJson :" + eventMsgJson);
                        // Sends only when both the JSON and a connector exist; an IOException from
                        // sending is caught below and ignored.
                        if (eventMsgJson != null && tcpConnector != null) {
                            tcpConnector.sendMsg(eventMsgJson);
                        }
                    } catch (IOException e) {
                    } catch (MultipleLoginException e) {
                        // A multiple-login exception is written to the log file, and the notice is
                        // not sent again.
                        CustomUtils.writeToFile("MultipleLoginException", e.getMessage());
                    }
                }
            }).start();
        }catch (Exception e){
            // Catches failures while starting the thread; failures inside the thread are handled
            // by its own catches.
            CustomUtils.writeToFile("sendEventMsg", "出错" + e.getMessage());
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

   private void setDatePickerDividerHightAndColor(DatePicker datePicker){
        // Assumes the DatePicker's first child is a LinearLayout whose first child holds one
        // NumberPicker per date field; a different layout fails these casts.
        LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);
        LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);
        for (int i = 0; i < mSpinners.getChildCount(); i++) {
            NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);
            // Scans NumberPicker's own declared fields by name, so the private divider fields are
            // found even though they are not public.
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                // Replaces the selection divider drawable with a solid ColorDrawable.
                if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);
                    try {
                        pf.set(picker, new ColorDrawable(Color.parseColor("#dc4242")));
                    } catch (IllegalArgumentException e) {
                        CustomUtils.e(TAG, "出错：" + e.getMessage());
                    } catch (Resources.NotFoundException e) {
                        CustomUtils.e(TAG, "出错：" + e.getMessage());
                    } catch (IllegalAccessException e) {
                        CustomUtils.e(TAG, "出错：" + e.getMessage());
                    }
                }

                // Sets the distance between the two selection dividers to 80.
                if (pf.getName().equals("mSelectionDividersDistance")) {
                    pf.setAccessible(true);
                    try {
                        pf.set(picker, 80);
                    } catch (IllegalArgumentException e) {
                        CustomUtils.e(TAG, "出错：" + e.getMessage());
                    } catch (Resources.NotFoundException e) {
                        CustomUtils.e(TAG, "出错：" + e.getMessage());
                    } catch (IllegalAccessException e) {
                        CustomUtils.e(TAG, "出错：" + e.getMessage());
                    }
                }
            }
        }
    }

   private void setNumberPickerDivider(NumberPicker numberPicker) {
        // The loop repeats the two reflective assignments once per child view of the picker.
        final int count = numberPicker.getChildCount();

        for (int i = 0; i < count; i++) {
            try {

                // getClass() looks on the runtime class, so a picker subclass that lacks these
                // fields throws NoSuchFieldException, which is logged as a warning.
                Field colorField = numberPicker.getClass().getDeclaredField("mSelectionDivider");
                colorField.setAccessible(true);
                ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#dc4242"));

                colorField.set(numberPicker, colorDrawable);
                numberPicker.invalidate();

                // Same divider distance as the date picker, so all pickers in the dialog match.
                Field hightField = numberPicker.getClass().getDeclaredField("mSelectionDividersDistance");
                hightField.setAccessible(true);
                hightField.set(numberPicker, 80);
                numberPicker.invalidate();

            } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
                CustomUtils.w("setNumberPickerTxtClr", e.getMessage());
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the traffic measurement started in onCreateView under the same label.
        TrafficUtil.trafficStats("事件添加");
    }
}
