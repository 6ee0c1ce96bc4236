/*
 * Shows one patrol point of a station inspection task, lets the inspector verify the point's tag
 * and record a normal/abnormal status, temperature, humidity, remarks, up to five named check
 * items and up to five photos, and writes them to the local database through the dao. The
 * launching intent supplies the point, its position and an editable/view-only flag; onCreate reads
 * these, looks up the following point, builds the views and fills them from stored data. A tag is
 * read by a built-in reader when a system pin file exists, otherwise by a Bluetooth reader picked
 * in a dialog, or by NFC foreground dispatch when the intent enables it. Each path compares the
 * read code with the point's use code and updates its code status and check flag. Leaving the
 * screen saves the point, and on the last point the task can be uploaded once every point is
 * marked checked.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity.station;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldelor.saas.opmsoc.ipsmart.Global;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.ConnectionChangeReceiver;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.CoreUtil;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.FileUtil;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.Dao;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.domain.webrequest.AppAction;
import com.weldelor.saas.opmsoc.ipsmart.model.PhotoBo;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.StationTaskParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.StationUploadParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.TaskPointParam;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationItemBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationPlanBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationPointBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationTaskBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.MainActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.adapter.HorizontalListViewAdapter;
import com.weldelor.saas.opmsoc.ipsmart.presenters.adapter.MyAdapter;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.RFIDUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TextToSpeechUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TitleBarUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.UploadUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.bluetooth.AcceptThread;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.bluetooth.ConnectThread;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.bluetooth.ConnectedThread;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.nfc.NFCUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.widgets.PhotoEntryDialog;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class PointActivity extends Activity {
    private static String TAG = "PointActivity";
    /**
     * Request code for the camera intent started in doTakePhoto; onActivityResult matches it to
     * tell a camera result apart from the other request code handled there (21).
     */
    private static final int CAMERA_WITH_DATA = 3024;
    Dao dao;
    /**
     * 任务项目
     */
    private StationPointBo pointBo;
    ImageView imgvInfo;
    private TextView txtvName;
    private TextView txtvScanResult;
    private ImageView txtvScan;
    RadioButton radioNormal;
    RadioButton radioAbnormal;
    private EditText edtvTemp;
    private EditText edtvHumi;
    private EditText edtvRemark;
    private GridView gridvPhoto;
    /**
     * Item rows collected for saving; savePoint clears and refills this list from the five editor
     * rows on every save, so repeated saves never accumulate duplicates.
     */
    private List<StationItemBo> itemBos;
    /**
     * Point that follows this one in the task, or null when this is the last point; initView picks
     * the button layout from it.
     */
    StationPointBo nextPointBo; //下一个点
    private int pointNum;//列表项目数
    LinearLayout layoutInfo;
    private TextView txtvPhotoNum;

    HorizontalListViewAdapter horizontalListViewAdapter;
    private String title = "";
    int index = 0;//位置
    private List<PhotoBo> photoBoList;

    private File mCurrentPhotoFile;
    ImageView imgvPhoto;

    private EditText edtvName1;
    private EditText edtvResult1;
    private EditText edtvName2;
    private EditText edtvResult2;
    private EditText edtvName3;
    private EditText edtvResult3;
    private EditText edtvName4;
    private EditText edtvResult4;
    private EditText edtvName5;
    private EditText edtvResult5;
    /**
     * Five-slot arrays allocated in initData and filled in initView, so that fillData can write
     * stored item i into row i by index.
     */
    EditText[] edtNames;
    EditText[] edtValues;
    /**
     * 上传到后台的标志 0:是可以正常保存这个点的信息的 1：只查看这个点的信息不能保存
     */
    private int uploadFlag;

    private RFIDUtil util = null;

    private BroadcastReceiver mReceiver;

    /**
     * Message codes handled in mHandler. The first three are sent by the discovery receiver; the
     * connection codes are handled there too, and mHandler is handed to the Bluetooth thread
     * classes.
     */
    private static final int FOUND_DEVICE = 1;
    private static final int START_DISCOVERY = 2;
    private static final int FINISH_DISCOVERY = 3;
    private static final int CONNECT_FAIL = 4;
    private static final int CONNECT_SUCCEED_P = 5;
    private static final int CONNECT_SUCCEED_N = 6;
    private static final int RECEIVE_MSG = 7;
    private static final int SEND_MSG = 8;
    public static final int CONNECT_INTERRUPT = 101; //连接已中断
    private final int REQUEST_OPEN_BT = 101;

    private BluetoothAdapter btAdapter;
    private Dialog dialog;
    private ProgressBar discoveryPro;

    /**
     * Devices reported during the current discovery; recreated each time the device dialog opens
     * and kept free of duplicate addresses by isFoundDevices.
     */
    List<BluetoothDevice> foundDevices;
    private ListView foundList;

    AcceptThread acceptThread;
    ConnectThread connectThread;
    ConnectedThread connectedThread;
    /**
     * Socket taken from the thread that reported a successful connection; closeBT closes it when
     * the screen is left.
     */
    BluetoothSocket socket;
    //蓝牙操作
    private CommonBluetooth btUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app can cause this activity to be recreated, so the target file kept by
        // onSaveInstanceState is restored here before onActivityResult needs it.
        if (savedInstanceState != null) {// 界面被系统回收重建时，取回拍照前记下的文件
            mCurrentPhotoFile = (File) savedInstanceState.getSerializable("mCurrentPhotoFile");
        }
        CustomUtils.writeToFile(TAG, "--进入巡检点页面--");
        // Runs before the title bar is built because it produces the title text, and before
        // initData because it supplies pointBo, which the next-point lookup needs.
        getTaskIntent();
        TitleBarUtil.leftRightAndCenterTitleBar(PointActivity.this,
                R.layout.activity_point, R.layout.titlebar_form,
                R.drawable.back_btn_bg, title,
                R.drawable.station_dev_look);
        // initData must precede initView: initView stores views in the arrays initData allocates
        // and reads nextPointBo. fillData comes last because it writes into those views.
        initData();
        initView();
        fillData();
    }

    @Override
    protected void onResume() {

        // onActivityResult only appends the new camera photo to photoBoList; this runs right after
        // it and rebuilds the grid adapter and count label, so the new photo appears on return
        // from the camera.
        if (photoBoList != null) {
            if (photoBoList.size() > 3) {
                ViewGroup.LayoutParams params = gridvPhoto.getLayoutParams();
                params.height = 255;
                gridvPhoto.setLayoutParams(params);
            }
            txtvPhotoNum.setText(String.valueOf(photoBoList.size()));
            horizontalListViewAdapter = new HorizontalListViewAdapter(
                    SAASIPSmartApplication.getContext(), photoBoList);
            gridvPhoto.setAdapter(horizontalListViewAdapter);
        }
        super.onResume();
        // Foreground dispatch may only be active while the activity is resumed; it is switched on
        // here and off in onPause. The condition is the same one onPause uses, and mPendingIntent
        // is created in onStart.
        if (isOpen && mNfcAdapter != null && canNFC) {
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }
    }

    /**
     * 获取任务信息
     */
    private void getTaskIntent() {
        // Without the currentSPoint extra every field keeps its default: pointBo stays null,
        // uploadFlag 0 and isOpen false.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("currentSPoint")) {
                pointBo = (StationPointBo) intent
                        .getSerializableExtra("currentSPoint");
                pointNum = intent.getIntExtra("currentSPointNum", 0);
                index = intent.getIntExtra("currentSPointIndex", 0);
                uploadFlag = intent.getIntExtra("taskUploadFlag", 0);
                // Builds the position title; for example index 2 with pointNum 5 gives "巡检点（2/5）".
                title = "巡检点（" + index + "/" + pointNum + "）";
                isOpen = intent.getBooleanExtra("isOpen", false);
            }
        }
    }

    private void initView() {

        RelativeLayout baseTxt = (RelativeLayout) findViewById(R.id.s_task_info);
        baseTxt.setOnClickListener(clickListener);
        imgvInfo = (ImageView) findViewById(R.id.img_task_info);

        layoutInfo = (LinearLayout) findViewById(R.id.layout_s_task_info);
        txtvName = (TextView) findViewById(R.id.s_txtv_point_name);

        txtvScanResult = (TextView) findViewById(R.id.s_point_txtv_scanresult);
        txtvScan = (ImageView) findViewById(R.id.s_point_txtv_scan);
        //开启NFC时不能使用扫描按钮
        if(isOpen){
            txtvScan.setEnabled(false);
        }else{
            txtvScan.setOnClickListener(clickListener);
        }

        RadioGroup group = (RadioGroup) findViewById(R.id.radioGroup);
        group.setOnCheckedChangeListener(checkListener);
        radioNormal = (RadioButton) findViewById(R.id.radio_s_normale);
        radioAbnormal = (RadioButton) findViewById(R.id.radio_s_abnormale);

        edtvTemp = (EditText) findViewById(R.id.s_point_edt_temp);
        // Number input that also accepts a sign and decimal point, so a reading such as -3.5 can
        // be typed; humidity uses the same setting.
        edtvTemp.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);

        edtvHumi = (EditText) findViewById(R.id.s_point_edt_humi);
        edtvHumi.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);

        edtvRemark = (EditText) findViewById(R.id.edt_spoint_remark);

        imgvPhoto = (ImageView) findViewById(R.id.point_take_photo);
        imgvPhoto.setOnClickListener(clickListener);

        gridvPhoto = (GridView) findViewById(R.id.point_upload_photos);
        gridvPhoto.setOnItemClickListener(onItemClickListener);

        txtvPhotoNum = (TextView) findViewById(R.id.txtv_point_photo_num);

        edtvName1 = (EditText) findViewById(R.id.edit_point_item_name1);
        edtvResult1 = (EditText) findViewById(R.id.edit_point_item_result1);
        edtvResult1.addTextChangedListener(textChanged);

        edtvName2 = (EditText) findViewById(R.id.edit_point_item_name2);
        edtvResult2 = (EditText) findViewById(R.id.edit_point_item_result2);

        edtvName3 = (EditText) findViewById(R.id.edit_point_item_name3);
        edtvResult3 = (EditText) findViewById(R.id.edit_point_item_result3);

        edtvName4 = (EditText) findViewById(R.id.edit_point_item_name4);
        edtvResult4 = (EditText) findViewById(R.id.edit_point_item_result4);

        edtvName5 = (EditText) findViewById(R.id.edit_point_item_name5);
        edtvResult5 = (EditText) findViewById(R.id.edit_point_item_result5);

        // Row k of the layout (1 to 5) sits at array index k-1; the order in which the slots are
        // assigned does not matter.
        edtNames[0] = edtvName1;
        edtNames[1] = edtvName2;
        edtNames[2] = edtvName3;
        edtNames[3] = edtvName4;
        edtNames[4] = edtvName5;

        edtValues[0] = edtvResult1;
        edtValues[1] = edtvResult2;
        edtValues[4] = edtvResult5;
        edtValues[2] = edtvResult3;
        edtValues[3] = edtvResult4;

        ImageView imgBtnDevice = (ImageView) getWindow().getDecorView().findViewById(R.id.bar_right_img);
        ImageView imgBtnCancel = (ImageView) getWindow().getDecorView().findViewById(R.id.bar_left_img);

        imgBtnDevice.setOnClickListener(clickListener);
        imgBtnCancel.setOnClickListener(clickListener);

        // Keeps the soft keyboard closed when the screen opens, even though the form has several
        // text fields.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

        // When a later point exists, the next-point row with back and continue buttons is shown;
        // both buttons only save and finish through backToTask.
        if (nextPointBo != null) {
            TextView txtvNext = (TextView) findViewById(R.id.s_txtv_point_next_name);
            txtvNext.setText(nextPointBo.getPointName());

            Button backBtn = (Button) findViewById(R.id.btn_point_back);
            Button continueBtn = (Button) findViewById(R.id.btn_point_continue);
            backBtn.setOnClickListener(clickListener);
            continueBtn.setOnClickListener(clickListener);
            // In view-only mode the two buttons are only relabelled; their click handling stays
            // the same.
            if(uploadFlag==1){
                continueBtn.setText("下一项");
                backBtn.setText("返  回");
            }
        } else {
            // Last point: the next-point rows are hidden, and the save/upload row is shown and
            // wired only while the point is editable (uploadFlag 0).
            LinearLayout layoutButton = (LinearLayout) findViewById(R.id.layout_point_next);
            layoutButton.setVisibility(View.GONE);
            LinearLayout layoutButton1 = (LinearLayout) findViewById(R.id.layout_point_btn1);
            layoutButton1.setVisibility(View.GONE);
            if (uploadFlag ==0){
                LinearLayout layoutButton2 = (LinearLayout) findViewById(R.id.layout_point_btn2);
                layoutButton2.setVisibility(View.VISIBLE);
                Button saveBtn = (Button) findViewById(R.id.btn_point_save);
                Button uploadBtn = (Button) findViewById(R.id.btn_point_upload);
                saveBtn.setOnClickListener(clickListener);
                uploadBtn.setOnClickListener(clickListener);
            }

        }
    }

    private void initData() {

        dao = new DaoImpl(1);

        itemBos = new ArrayList<StationItemBo>();
        photoBoList = new ArrayList<PhotoBo>();
        edtNames = new EditText[5];
        edtValues = new EditText[5];

        // Asks the dao for the point after this one using the task id and this point's order; a
        // null result makes initView treat this as the last point.
        if (pointBo != null) {
            nextPointBo = dao.getNextPoint(pointBo.getTaskId(), pointBo.getOrder());
        }
    }

    private void fillData() {
        // Restores the stored state. Code status 1 shows success and disables the scan button, 2
        // shows failure, and any other value leaves the stored scan result text. The view tag
        // mirrors the status so that savePoint can read it back.
        if (pointBo != null) {
            txtvName.setText(pointBo.getPointName());
            txtvScanResult.setText(pointBo.getScanResult());
            if (pointBo.getCodeStatus() == 1) {
                txtvScanResult.setText("扫描成功");
                txtvScanResult.setTag(1);
                txtvScan.setImageResource(R.mipmap.station_scan_result_right);
                txtvScan.setEnabled(false);
            } else if (pointBo.getCodeStatus() == 2) {
                txtvScanResult.setTag(2);
                txtvScanResult.setText("扫描失败");
            }
            // The radio listener is already attached, so checking a button here also runs
            // checkListener, which sets the radio status again and calls setChecked(3) on the
            // restored point.
            if (pointBo.getRadioStatus() == 1) {
                radioNormal.setChecked(true);
            } else if (pointBo.getRadioStatus() == 2) {
                radioAbnormal.setChecked(true);
            }
            if (pointBo.getTemp() != null) {
                edtvTemp.setText(pointBo.getTemp());
            }
            if (pointBo.getHumidity() != null) {
                edtvHumi.setText(pointBo.getHumidity());
            }
            edtvRemark.setText(pointBo.getRemark());

            try {
                // Photos are stored per point under a fixed table name; the same name is written
                // by savePhoto, so saved photos are found again here.
                photoBoList = dao.findPhotoDataByIdAndTableName(
                        pointBo.getPointId(), "CPDCP_IPSMART_ST_PATROL_POINT");
                if (photoBoList != null && photoBoList.size() > 0) {
                    // With more than three photos the grid height is raised to 255 so that the
                    // extra photos fit.
                    if (photoBoList.size() > 3) {
                        ViewGroup.LayoutParams params = gridvPhoto.getLayoutParams();
                        params.height = 255;
                        gridvPhoto.setLayoutParams(params);
                    }
                    txtvPhotoNum.setText(String.valueOf(photoBoList.size()));
                    horizontalListViewAdapter = new HorizontalListViewAdapter(
                            SAASIPSmartApplication.getContext(), photoBoList);
                    gridvPhoto.setAdapter(horizontalListViewAdapter);
                }
            } catch (Exception e) {
                CustomUtils.e(TAG, "获取照片出错:" + e.getMessage());
            }

            // This local list is separate from the itemBos field. Stored item i fills editor row
            // i, so the lookup result is expected to hold at most five items.
            List<StationItemBo> itemBos = dao.getItemsByPointId(pointBo.getPointId());
            if (itemBos != null && itemBos.size() > 0) {
                for (int i = 0; i < itemBos.size(); i++) {
                    putValue(itemBos.get(i), edtNames[i], edtValues[i]);
                }
            }
        }
        // Called even when no point was passed, so the view-only state is always applied after the
        // fields are filled.
        readOnly();
    }

    /**
     * 设置不允许输入
     */
    private void readOnly() {
        // View-only mode (uploadFlag 1) disables the scan button, radios, text fields, the camera
        // button and all ten item fields; the navigation buttons stay active.
        if (uploadFlag == 1) {
            txtvScan.setEnabled(false);
            radioNormal.setEnabled(false);
            radioAbnormal.setEnabled(false);

            edtvTemp.setEnabled(false);
            edtvHumi.setEnabled(false);
            edtvRemark.setEnabled(false);

            imgvPhoto.setEnabled(false);

            edtvName1.setEnabled(false);
            edtvResult1.setEnabled(false);
            edtvName2.setEnabled(false);
            edtvResult2.setEnabled(false);
            edtvName3.setEnabled(false);
            edtvResult3.setEnabled(false);
            edtvName4.setEnabled(false);
            edtvResult4.setEnabled(false);
            edtvName5.setEnabled(false);
            edtvResult5.setEnabled(false);
        }
    }

    private void putValue(StationItemBo itemBo, EditText edtName,
                          EditText edtResult) {
        // A null item leaves both fields of its row unchanged.
        if (itemBo != null) {
            edtName.setText(itemBo.getITEM_NAME());
            edtResult.setText(itemBo.getCHECKITEM_STATUS());
        }
    }

    /**
     * 更新检测标志
     *
     * @param defaultNum 2：扫描标签 3：选择正常/异常
     */
    private void setChecked(int defaultNum) {
        // With RFID required, the flag moves 0 to 2 or 3 after the first of scan (2) or radio (3),
        // and to 1 once the other one follows. Example: flag 0, scan gives 2; radio choice then
        // gives 1. Repeating the same step, or a flag already at 1, changes nothing.
        if(Common.isRFIDSwitchOn){
            if (pointBo.getCheckFlag() != defaultNum) {
                switch (pointBo.getCheckFlag()) {
                    case 0:
                        pointBo.setCheckFlag(defaultNum);
                        break;
                    case 2:
                    case 3:
                        pointBo.setCheckFlag(1);
                        break;
                }
            }
        }else{
            // Without RFID only the radio choice counts: setChecked(3) sets the flag straight to
            // 1, and setChecked(2) from a scan leaves it unchanged.
            if (defaultNum == 3) {
                if (pointBo.getCheckFlag() != defaultNum) {
                    pointBo.setCheckFlag(1);
                }
            }
        }

    }

    private RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Maps the checked button to radio status 1 (normal) or 2 (abnormal) on the in-memory
            // point; it is written to the database only by savePoint.
            int radioButtonId = group.getCheckedRadioButtonId();
            if (radioButtonId == R.id.radio_s_normale) {
                pointBo.setRadioStatus(1);
            } else if (radioButtonId == R.id.radio_s_abnormale) {
                pointBo.setRadioStatus(2);
            }
            setChecked(3);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.s_task_info:
                    // Toggles the collapsible info panel and swaps the arrow icon to match its new
                    // state.
                    if (layoutInfo.getVisibility() == View.GONE) {
                        layoutInfo.setVisibility(View.VISIBLE);
                        imgvInfo.setBackgroundResource(R.mipmap.station_icon_down);
                    } else {
                        layoutInfo.setVisibility(View.GONE);
                        imgvInfo.setBackgroundResource(R.mipmap.station_icon_up);
                    }
                    break;

                case R.id.s_point_txtv_scan:
                    scanRFID();
                    break;

                case R.id.point_take_photo:
                    // The count is read back from the label text that onResume keeps equal to
                    // photoBoList.size(); a sixth photo is refused with a toast.
                    if (Integer.parseInt(txtvPhotoNum.getText().toString()) < 5) {
                        doTakePhoto(Global.PHOTO_DIR);
                    } else {
                        Util.makeToast(PointActivity.this, "最多添加5张照片");
                    }

                    break;
                // Back, continue, save and the title-bar back button all save the point and close
                // the screen through backToTask.
                case R.id.btn_point_back:
                    backToTask();
                    break;
                case R.id.btn_point_continue:
                    backToTask();
                    break;
                case R.id.btn_point_save:
                    backToTask();
                    break;
                case R.id.btn_point_upload:
                    uploadTask();
                    break;
                case R.id.bar_left_img:
                    backToTask();
                    break;
                case R.id.bar_right_img:
                    gotoDevice();
                    break;

            }

        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Opens a preview dialog for the tapped photo; the position indexes photoBoList, which
            // backs the grid adapter.
            PhotoEntryDialog photoEntryDialog = new PhotoEntryDialog(
                    PointActivity.this, photoBoList.get(position).getPath());
            photoEntryDialog.show();
        }
    };

    private TextWatcher textChanged = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 扫描rfid标签
     */
    private void scanRFID() {

        // The presence of this system pin file selects the built-in reader; without it a Bluetooth
        // tag reader is used.
        String path = "/sys/class/misc/mtgpio/pin";
        File pinFile = new File(path);
        Boolean exist = pinFile.exists();

        if (exist) {//内置的标签

            if (util == null) {
                util = new RFIDUtil(this);
            }
            // The built-in reader returns the code at once, so it is compared immediately.
            String rfidCode = util.StartRfidReturn();
            compareRFID(rfidCode);
        } else {//连接标签读取器
            if(btUtil ==null){
                btUtil = new CommonBluetooth(this);
            }
            // connFlag is static, so a connection made earlier is reused and the tag is read
            // without showing the device dialog.
            if(CommonBluetooth.connFlag){
                String rfidTag = btUtil.readTag();
                compareRFID(rfidTag);
            }else{
                // The receiver is registered before discovery starts in connectBluetooth, so the
                // discovery-started and device-found broadcasts are received. The handler is
                // registered with ConnectedThread before any connection is made.
                registerBroadReceiver(); // 注册蓝牙监听广播
                initBluetooth(); // 初始化蓝牙适配器
                if (btAdapter != null) {
                    ConnectedThread.setHandler(mHandler);
                    connectBluetooth();
                }
            }
        }
    }

    /**
     * 比较扫描到的标签
     *
     * @param rfidCode
     */
    private void compareRFID(String rfidCode) {

        // A null, empty, or failure-containing ("失败") result counts as a read failure and leaves
        // the point's code status unchanged. Any other code is compared with the point's use code.
        if (rfidCode != null && !rfidCode.equals("") && !rfidCode.contains("失败")) {
            if (rfidCode.equals(pointBo.getUseCode())) {
                TextToSpeechUtil.speeking("扫描成功！");
                pointBo.setCodeStatus(1);
                pointBo.setScanResult("扫描成功");
                txtvScanResult.setText("扫描成功");
                txtvScanResult.setTag(1);
                txtvScan.setImageResource(R.mipmap.station_scan_result_right);
                txtvScan.setEnabled(false);
                Util.makeToast(PointActivity.this, "扫描成功！");
            } else {
                TextToSpeechUtil.speeking("扫描失败！");
                pointBo.setCodeStatus(2);
                pointBo.setScanResult("扫描失败");
                txtvScanResult.setText("扫描失败");
                txtvScanResult.setTag(2);
                Util.makeToast(PointActivity.this, "扫描失败！");
            }
            // Runs for both a match and a mismatch, so a wrong tag still counts as the scan step
            // in the check flag.
            setChecked(2);
        } else {
            TextToSpeechUtil.speeking("扫描失败！");
            if (rfidCode != null && !rfidCode.equals("")) {
                // A non-empty result is the reader's own failure text, so it is shown as it is;
                // otherwise a generic message appears.
                Util.makeLongToast(PointActivity.this, rfidCode);
            } else {
                Util.makeLongToast(PointActivity.this, "扫码失败");
            }
        }
    }

    /**
     * 保存巡检项
     */
    private void savePoint() {
        // Only editable points are written. The scan result, environment fields and remark go
        // first, then new photos, then the item rows, and finally the task completion check.
        if (uploadFlag == 0) {//表示在点保存过程中能保存
            pointBo.setScanResult(txtvScanResult.getText().toString());
            // The tag holds the code status (1 or 2) set by fillData, compareRFID or matchNFC;
            // with no tag the point keeps its current status.
            if(txtvScanResult.getTag()!=null&&!txtvScanResult.getTag().toString().equals("")){
                pointBo.setCodeStatus(Integer.parseInt(txtvScanResult.getTag().toString()));
            }
            pointBo.setHumidity(edtvHumi.getText().toString());
            pointBo.setTemp(edtvTemp.getText().toString());
            pointBo.setRemark(edtvRemark.getText().toString());
            dao.updatePoint(pointBo);
            // Cleared before the five getItemValue calls so that the list holds exactly the
            // current rows when saveItems runs.
            itemBos.clear();
            //保存照片
            savePhoto();
            getItemValue(edtvName1, edtvResult1);
            getItemValue(edtvName2, edtvResult2);
            getItemValue(edtvName3, edtvResult3);
            getItemValue(edtvName4, edtvResult4);
            getItemValue(edtvName5, edtvResult5);
            dao.saveItems(itemBos);
            // Runs after this point is written, so the completion check below sees this point's
            // latest check flag.
            updatePlan();
        }
    }

    /**
     * 当任务都填写完成以后，对该任务所对应的计划的执行状态和巡检任务的结束时间进行更新
     */
    private void updatePlan() {
        // The task counts as complete only if every point of the task has check flag 1; an empty
        // point list also counts as complete. When complete, the plan status is updated and the
        // task end time is set to now.
        Boolean isComplete = true;

        StationTaskBo taskBo = dao.getTaskById(pointBo.getTaskId());
        List<StationPointBo> pointBoList = dao.getPointsByTaskId(taskBo
                .getTaskId());
        for (StationPointBo pointBo : pointBoList) {
            if (pointBo.getCheckFlag() != 1) {
                isComplete = false;
            }
        }
        if (isComplete) {
            StationPlanBo planBo = new StationPlanBo();
            planBo.setId(taskBo.getPlanId());
            planBo.setTaskId("");
            dao.updatePlanStatus(planBo);

            taskBo.setEndTime(CustomUtils.getTime(this));
            dao.updataTaskEndTime(taskBo);
        }

    }

    private void getItemValue(EditText edtName, EditText edtValue) {
        // Rows with a blank name are skipped; a row with a name but a blank value is still saved.
        // Example: name "Voltage" with an empty result gives an item with an empty status and a
        // new UUID.
        if (!edtName.getText().toString().equals("")) {
            StationItemBo itemBo = new StationItemBo(CoreUtil.getUUID(), pointBo.getPointId(), edtName.getText()
                    .toString(), edtValue.getText().toString());
            itemBos.add(itemBo);
        }
    }

    /**
     * 进入到设备界面
     */
    private void gotoDevice() {
        // Saves first so that entries on this screen are kept while the device screen is open.
        savePoint();
        Intent intent = new Intent(PointActivity.this, DeviceActivity.class);
        intent.putExtra("deviceId", pointBo.getDevId());
        startActivity(intent);
    }

    /**
     * 返回到任务列表
     */
    private void backToTask() {
        //保存巡检记录
        savePoint();
        // Closes the Bluetooth connection and receiver before finishing; onDestroy calls closeBT
        // again.
        closeBT();
        finish();
    }

    /**
     * 关闭蓝牙连接
     */
    private void closeBT() {
        // Resets the static connection flag so that the next scan, on any point, opens the device
        // dialog again.
        CommonBluetooth.connFlag = false;
        if (mReceiver != null) {
            // Set to null after unregistering, so the second call from onDestroy skips it;
            // unregistering a receiver twice throws IllegalArgumentException.
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (connectThread != null) {
            connectThread.interrupt();
        }
        if (connectedThread != null) {
            connectedThread.interrupt();
        }
        if (acceptThread != null) {
            acceptThread.interrupt();
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回到巡检记录界面
     */
    private void gotoTaskRecord() {
        // Opens MainActivity with fixed extras after an upload attempt, then releases Bluetooth
        // and finishes this screen.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("mainDefaultFragment", 0);
        intent.putExtra("moduleType", 1);
        startActivity(intent);
        closeBT();
        finish();
    }

    /**
     * 进入下一个点
     */
    private void continuePatrol() {
        Intent intent = new Intent(this, PointActivity.class);
        intent.putExtra("currentSPoint", nextPointBo);
        intent.putExtra("currentSPointNum", pointNum);
        intent.putExtra("currentSPointIndex", index + 1);
        intent.putExtra("taskUploadFlag", uploadFlag);
        startActivity(intent);
        finish();
    }

    /**
     * 上传任务数据
     */
    private void uploadTask() {
        // Saves the current point first so that its latest entries are part of the upload and of
        // the completion check below.
        savePoint();
        final List<StationTaskParam> tasklists = new ArrayList<StationTaskParam>();
        List<TaskPointParam> pointParams = new ArrayList<TaskPointParam>();
        StationTaskBo taskBo = dao.getTaskById(pointBo.getTaskId());
        List<StationPointBo> pointBoList = dao.getPointsByTaskId(taskBo.getTaskId());
        for (StationPointBo pointBo : pointBoList) {
            // Stops at the first point whose check flag is not 1 and names it in a toast; nothing
            // is uploaded. Otherwise each point is paired with its stored items.
            if (pointBo.getCheckFlag() != 1) {
                Util.makeToast(PointActivity.this, pointBo.getPointName() + "：还未检测");
                return;
            }
            List<StationItemBo> itemBos = dao.getItemsByPointId(pointBo.getPointId());
            TaskPointParam pointParam = new TaskPointParam(pointBo, itemBos);
            pointParams.add(pointParam);
        }
        boolean isupload = false;
        // The first point that is unscanned (code status 0) or failed (2) decides the prompt text,
        // and the upload waits for the dialog; if there is none, the upload starts at once.
        for (StationPointBo pointBo : pointBoList) {
            if (pointBo.getCodeStatus() == 0) {
                TextToSpeechUtil.speeking("有未扫描设备，是否上报？");
                isupload = true;
                uploadDialog(tasklists, pointParams, taskBo, pointBoList, "有未扫描设备，是否上报？");
                break;
            } else if (pointBo.getCodeStatus() == 2) {
                TextToSpeechUtil.speeking("有扫描失败设备，是否上报？");
                isupload = true;
                uploadDialog(tasklists, pointParams, taskBo, pointBoList, "有扫描失败设备，是否上报？");
                break;
            }
        }
        if (!isupload) {
            upload(tasklists, pointParams, taskBo, pointBoList);
        }
    }

    /**
     * 上传
     *
     * @param tasklists
     * @param pointParams
     * @param taskBo
     * @param pointBoList
     */
    private void upload(final List<StationTaskParam> tasklists, List<TaskPointParam> pointParams, final StationTaskBo taskBo, final List<StationPointBo> pointBoList) {
        // Nothing is sent without a network; the user only gets a toast. The task and its point
        // parameters are wrapped in a one-task list for the upload request.
        if (ConnectionChangeReceiver.isNetworkAvailable(PointActivity.this)) {
            StationTaskParam taskParam = new StationTaskParam(taskBo, pointParams);
            tasklists.add(taskParam);
            final StationUploadParam param = new StationUploadParam(tasklists);

            final SAASIPSmartApplication applicationContext = (SAASIPSmartApplication) SAASIPSmartApplication
                    .getContext().getApplicationContext();

            final AppAction appAction = applicationContext.getAppAction();
            appAction.uploadTaskList(UserInfo.getToken(),
                    param, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            CustomUtils.i(TAG, "上传成功:"
                                    + taskBo.getTaskName());
                            TextToSpeechUtil.speeking("上报成功");
                            // Success and error both speak a result and go back to the record
                            // screen, so this screen closes either way.
                            gotoTaskRecord();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                            CustomUtils.e("PatrolTaskFragment",
                                    "上传任务失败：" + volleyError.getCause());
                            TextToSpeechUtil.speeking("上报失败");
                            gotoTaskRecord();
                        }
                    });
            // Photo upload starts right after the request is queued, without waiting for the task
            // response.
            UploadUtil.uploadPhoto(pointBoList);
        } else {
            Util.makeLongToast(PointActivity.this,
                    "当前无网络，无法上报");
        }
    }

    private void uploadDialog(final List<StationTaskParam> tasklists, final List<TaskPointParam> pointParams, final StationTaskBo taskBo, final List<StationPointBo> pointBoList, String tip) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(tip);
        // The positive button ("不上报") only closes the dialog; the negative button ("上报") closes it
        // and calls upload with the prepared data.
        builder.setPositiveButton("不上报", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("上报", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                upload(tasklists, pointParams, taskBo, pointBoList);
            }
        });
        builder.show();
    }


    /**
     * 保存照片
     */
    private void savePhoto() {

        // Photos with a null or empty id are new. Each one is copied into the photo directory, its
        // temp copy is deleted, and it is repointed to the new path, linked to this point and
        // stored with a fresh UUID and upload flag "0".
        if (photoBoList != null && photoBoList.size() > 0) {

            for (PhotoBo photoBo : photoBoList) {
                if (photoBo.getPhotoId() == null
                        || photoBo.getPhotoId().equals("")) {
                    CustomUtils.d(TAG, "图片保存:" + photoBo.getPhotoName());
                    String photoId = CoreUtil.getUUID();
                    // 将图片保存到照片目录
                    FileUtil.copyFile(photoBo.getPath(),
                            Global.PHOTO_DIR_PATH + photoBo.getPhotoName());
                    //删除照片temp目录下的图片
                    FileUtil.deleteFile(new File(Global.PHOTO_TEMP_PATH
                            + "/" + photoBo.getPhotoName()));
                    photoBo.setPhotoId(photoId);
                    photoBo.setPath(Global.PHOTO_DIR_PATH + photoBo.getPhotoName());
                    photoBo.setEventId(pointBo.getPointId());
                    photoBo.setTableName("CPDCP_IPSMART_ST_PATROL_POINT");
                    photoBo.setIsUpload("0");
                    try {
                        // A database error is logged and the loop goes on, so the other photos are
                        // still saved.
                        dao.savePhotoData(photoBo);
                    } catch (DbException e) {
                        CustomUtils.e(TAG, "图片保存失败！");
                    }
                }
            }
        }

    }

    /**
     * 拍照
     *
     * @param path
     */
    protected void doTakePhoto(File path) {
        // Creates the directory, names the file after the current time, and passes its file URI as
        // the capture output so the camera writes the image there. The file is kept in
        // mCurrentPhotoFile for onActivityResult.
        try {
            path.mkdirs();
            mCurrentPhotoFile = new File(path, getPhotoFileName());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(mCurrentPhotoFile));
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(SAASIPSmartApplication.getContext(),
                    R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String getPhotoFileName() {
        // Name is the current time from CustomUtils.getTime plus ".png".
        return CustomUtils.getTime(SAASIPSmartApplication.getContext()) + ".png";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 21:
                if (data != null) {
                    if (data.hasExtra("photoes")) {
                        @SuppressWarnings("unchecked")
                        List<PhotoBo> imageBos = (List<PhotoBo>) data
                                .getSerializableExtra("photoes");
                        photoBoList = imageBos;
                        CustomUtils.d(TAG, "onActivityResult() ---"
                                + imageBos.toString());
                        if (imageBos != null && imageBos.size() > 0) {
                        }
                    }
                }
                break;
            case CAMERA_WITH_DATA:
                if (resultCode == Activity.RESULT_OK) {
                    // The photo gets empty ids, so savePhoto treats it as new on the next save.
                    // The file is compressed in place, and the grid is refreshed later by
                    // onResume.
                    String path = "" + mCurrentPhotoFile;
                    String nameString = Util.getImageName(path);
                    PhotoBo photoBo = new PhotoBo("", "", "", path, nameString);
                    if (photoBoList == null) {
                        photoBoList = new ArrayList<>();
                    }
                    photoBoList.add(photoBo);
                    //压缩照片
                    Util.compressPhoto(path);

                }
                break;
        }

    }

    /**
     * 注册广播
     */
    private void registerBroadReceiver() {
        // Any receiver from an earlier scan is unregistered first, so pressing scan repeatedly
        // never leaves several receivers registered.
        if (mReceiver != null) {// 注销上次扫描注册的广播
            unregisterReceiver(mReceiver);
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String actionStr = intent.getAction();
                Log.e("actionStr", actionStr);
                // A found device is added only if its address is new, but the list is redrawn on
                // every found event.
                if (actionStr.equals(BluetoothDevice.ACTION_FOUND)) {
                    BluetoothDevice device = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (!isFoundDevices(device)) {
                        foundDevices.add(device);
                    }
                    mHandler.sendEmptyMessage(FOUND_DEVICE);
                } else if (actionStr
                        .equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                    mHandler.sendEmptyMessage(START_DISCOVERY);
                } else if (actionStr
                        .equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                    mHandler.sendEmptyMessage(FINISH_DISCOVERY);
                }
            }
        };

        IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        IntentFilter filter2 = new IntentFilter(
                BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        IntentFilter filter3 = new IntentFilter(
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // One receiver is registered under three filters, one per action, and tells them apart by
        // the intent action.
        registerReceiver(mReceiver, filter1);
        registerReceiver(mReceiver, filter2);
        registerReceiver(mReceiver, filter3);
    }

    /**
     * Compares by hardware address, because the same device can be reported several times during
     * one discovery.
     */
    private boolean isFoundDevices(BluetoothDevice device) {
        if (foundDevices == null || foundDevices.isEmpty()) {
            return false;
        }
        Iterator<BluetoothDevice> iterator = foundDevices.iterator();
        BluetoothDevice devices;
        while (iterator.hasNext()) {
            devices = iterator.next();
            if (device.getAddress().equals(devices.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no adapter only a toast is shown; scanRFID then skips the device dialog.
     */
    private void initBluetooth() {
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            Util.makeToast(getApplicationContext(), "此设备不支持蓝牙");
        }
    }

    private void connectBluetooth() {

        // Cancelling first restarts any discovery already in progress, so the list starts fresh.
        btAdapter.cancelDiscovery();
        btAdapter.startDiscovery();

        View view = getLayoutInflater().inflate(R.layout.dialog, null);
        discoveryPro = (ProgressBar) view.findViewById(R.id.discoveryPro);
        final ListView bondedList = (ListView) view
                .findViewById(R.id.bondedList);
        foundList = (ListView) view.findViewById(R.id.foundList);

        // Already paired devices are listed at once in their own list; newly found ones fill the
        // second list as discovery events arrive.
        Set<BluetoothDevice> deviceSet = btAdapter.getBondedDevices();
        final List<BluetoothDevice> bondedDevices = new ArrayList<BluetoothDevice>();
        if (deviceSet.size() > 0) {
            Iterator<BluetoothDevice> it = deviceSet.iterator();
            while (it.hasNext()) {
                BluetoothDevice device = it.next();
                bondedDevices.add(device);
            }
        }
        bondedList.setAdapter(new MyAdapter(this, bondedDevices));

        foundDevices = new ArrayList<BluetoothDevice>();
        foundList.setAdapter(new MyAdapter(this, foundDevices));

        // 绑定设备事件
        bondedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                BluetoothDevice device = bondedDevices.get(position);
                connect(device);
            }
        });

        foundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                BluetoothDevice device = foundDevices.get(position);
                connect(device);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("请选择要连接的蓝牙设备").setPositiveButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        btAdapter.cancelDiscovery();
                    }
                });
        builder.setView(view);
        builder.create();
        // The shown dialog is kept so that connect can dismiss it when a device is chosen; the
        // cancel button only stops discovery.
        dialog = builder.show();
    }

    public void connect(BluetoothDevice device) {
        // Discovery is stopped before connecting, then a ConnectThread starts the connection and
        // reports back through mHandler.
        btAdapter.cancelDiscovery();
        dialog.dismiss();
        Toast.makeText(this, "正在与 " + device.getName() + " 连接 .... ",
                Toast.LENGTH_LONG).show();
        connectThread = new ConnectThread(device, mHandler, true);
        connectThread.start();
    }

    /**
     * Runs on the main thread, so the discovery list, progress bar, toasts and tag comparison can
     * touch views directly.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FOUND_DEVICE:
                    // A new adapter is set on each found device, so the list shows the latest
                    // contents of foundDevices.
                    foundList.setAdapter(new MyAdapter(PointActivity.this,
                            foundDevices));
                    break;
                case START_DISCOVERY:
                    discoveryPro.setVisibility(View.VISIBLE);
                    break;
                case FINISH_DISCOVERY:
                    discoveryPro.setVisibility(View.GONE);
                    break;
                //连接失败
                case CONNECT_FAIL:
                    CommonBluetooth.connFlag = false;
                    Toast.makeText(PointActivity.this, "连接失败",
                            Toast.LENGTH_SHORT).show();
                    break;

                //连接成功
                case CONNECT_SUCCEED_P:
                case CONNECT_SUCCEED_N:
                    Log.i(TAG, "连接成功-----");
                    // CONNECT_SUCCEED_P takes the socket from connectThread and stops
                    // acceptThread; CONNECT_SUCCEED_N does the reverse. In both cases a
                    // ConnectedThread is started on that socket.
                    if (msg.what == CONNECT_SUCCEED_P) {
                        if (acceptThread != null) {
                            acceptThread.interrupt();
                        }
                        socket = connectThread.getSocket();
                        connectedThread = new ConnectedThread(socket,
                                mHandler);
                        connectedThread.start();
                    } else {
                        if (connectThread != null) {
                            connectThread.interrupt();
                        }
                        socket = acceptThread.getSocket();
                        connectedThread = new ConnectedThread(socket,
                                mHandler);
                        connectedThread.start();
                    }
                    String deviceName = msg.getData().getString("name");
                    Util.makeToast(PointActivity.this, "连接成功:" + deviceName);
                    // The flag is set before the first read so that later scans go straight to
                    // readTag; the tag read right after connecting is compared at once.
                    CommonBluetooth.connFlag= true;
                    btUtil.init();
                    String rfidTag = btUtil.readTag();
                    compareRFID(rfidTag);
                    break;
                case CONNECT_INTERRUPT:  //连接断开
                    Toast.makeText(getApplicationContext(),
                            "连接已断开,请重新连接", Toast.LENGTH_SHORT).show();
                    // After a disconnect the flag is cleared, so the next scan opens the device
                    // dialog again.
                    CommonBluetooth.connFlag= false;
                    break;
            }
        }
    };

    /**
     * 以下是NFC有关功能
     *
     */
    protected NfcAdapter mNfcAdapter;
    protected Tag mTag;
    protected PendingIntent mPendingIntent;
    /**
     * isOpen comes from the intent and turns on NFC mode; canNFC becomes false when the device has
     * no NFC or it is switched off, which blocks dispatch and tag handling.
     */
    protected boolean isOpen = false;
    private String nfcText = "";
    private boolean canNFC = true;

    @Override
    protected void onStart() {
        super.onStart();
        // Looked up only in NFC mode. A missing or disabled adapter is announced by speech and
        // toast, and the manual scan button stays disabled.
        if (isOpen) {
            mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (mNfcAdapter == null) {
                canNFC = false;
                scanFailTip("设备不支持NFC功能!");
            } else {
                if (!mNfcAdapter.isEnabled()){
                    canNFC = false;
                    scanFailTip("您未开启NFC功能!");
                }else {
                    // The pending intent targets this activity class, so a tag discovered while
                    // dispatch is active comes back as an intent handled in onNewIntent.
                    mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(
                            this, getClass()), 0);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents are treated as tag intents only in NFC mode. A missing tag, a non-NDEF tag, an
        // empty message and read errors each give their own failure message.
        if (isOpen && canNFC) {
            mTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (mTag == null) {
                TextToSpeechUtil.speeking("不能识别的标签类型！");
            } else {
                Ndef ndef = Ndef.get(mTag);
                try {
                    if (ndef != null) {
                        ndef.connect();
                        NdefMessage ndefMessage = ndef.getNdefMessage();
                        if (ndefMessage != null) {
                            // Only the first NDEF record is decoded; its text is then matched
                            // against the point's use code.
                            nfcText = NFCUtil.parseTextRecord(ndefMessage.getRecords()[0]);
                            matchNFC();
                        } else {
                            scanFailTip("空标签");
                        }
                    } else {
                        scanFailTip("扫描失败！");
                    }
                } catch (IOException e) {
                    scanFailTip("扫描失败！");
                    CustomUtils.e(TAG + "-NFC获取标签1", "出错：" + e.getMessage());
                } catch (FormatException e) {
                    scanFailTip("扫描失败！");
                    CustomUtils.e(TAG + "-NFC获取标签2", "出错：" + e.getMessage());
                } finally {
                    // The connection is closed on every path, and a failure to close is reported
                    // like a scan failure.
                    if (ndef != null) {
                        try {
                            ndef.close();
                        } catch (Exception e) {
                            scanFailTip("扫描失败！");
                            CustomUtils.e(TAG + "-NFC获取标签3", "出错：" + e.getMessage());
                        }
                    }
                }
            }
        }
    }

    private void scanFailTip(String tip) {
        TextToSpeechUtil.speeking(tip);
        Util.makeToast(this, tip);
    }

    /**
     * 判断NFC信息
     */
    private void matchNFC() {
        boolean matchFlag = false;
        // Trace: match while status is 1 only repeats "already scanned"; match otherwise sets
        // status 1 and the scan step. A mismatch after an earlier success keeps it and says
        // "already scanned"; any other mismatch sets status 2 without touching the check flag.
        if (nfcText.equals(pointBo.getUseCode())) {
            matchFlag = true;
            if (pointBo.getCodeStatus() == 1) {
                TextToSpeechUtil.speeking("已扫描！");
                Util.makeToast(this, "已扫描！");
                return;
            } else {
                TextToSpeechUtil.speeking("扫描成功！");
                pointBo.setCodeStatus(1);
                txtvScanResult.setTag(1);
                pointBo.setScanResult("扫描成功");
                txtvScanResult.setText("扫描成功");
                txtvScan.setImageResource(R.mipmap.station_scan_result_right);
                txtvScan.setEnabled(false);
                setChecked(2);
                Util.makeToast(this, "扫描成功！");
            }
        }
        if (!matchFlag && pointBo.getCodeStatus() == 1) {
            TextToSpeechUtil.speeking("已扫描！");
            Util.makeToast(this, "已扫描");
        } else if (!matchFlag) {
            TextToSpeechUtil.speeking("扫描失败！");
            pointBo.setCodeStatus(2);
            pointBo.setScanResult("扫描失败");
            txtvScanResult.setText("扫描失败");
            txtvScanResult.setTag(2);
            Util.makeToast(this, "扫描失败");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dispatch is switched off before the activity leaves the foreground, as Android requires,
        // under the same condition onResume used.
        if (isOpen && mNfcAdapter != null && canNFC) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onDestroy() {
        // 未经按钮返回（如系统返回键）时关闭蓝牙连接、注销广播
        closeBT();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target file across recreation; onCreate reads it back under the same
        // key.
        outState.putSerializable("mCurrentPhotoFile", mCurrentPhotoFile);
    }
}
