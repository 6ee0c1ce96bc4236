/*
 * Shows one station inspection task: its points in a list, a progress bar counting fully checked
 * points, and buttons to save or upload. On create it either starts a new task from a plan passed
 * in the intent, writing the task and its points to the local database, or reloads an existing
 * task by id. A point's code can be checked three ways: a built-in RFID reader when a GPIO pin
 * file exists, an RFID reader reached over a Bluetooth connection picked from a dialog, or NFC
 * tags delivered through foreground dispatch. Each match updates the point's codeStatus and
 * checkFlag, and a background thread recounts checked points and posts the count to
 * progressHandler. Saving writes points and task through the Dao, and uploading needs 100%
 * progress and a network.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity.station;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.ConnectionChangeReceiver;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.CoreUtil;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.Dao;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.domain.webrequest.AppAction;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.StationTaskParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.StationUploadParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.TaskPointParam;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationItemBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationPlanBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationPointBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationTaskBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.MainActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.adapter.MyAdapter;
import com.weldelor.saas.opmsoc.ipsmart.presenters.adapter.StationPointAdapter;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.RFIDUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TextToSpeechUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TitleBarUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.UploadUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.bluetooth.AcceptThread;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.bluetooth.ConnectThread;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.bluetooth.ConnectedThread;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.nfc.NFCUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 站内任务回填界面
 * <p>
 * 1.在开始任务或者回填任务时调用
 */
public class TaskDetailActivity extends Activity {

    private static String TAG = "站内-详细";
    /**
     * Assigned only in initBluetooth; connectBluetooth and connect dereference it, so
     * initBluetooth must have returned true first.
     */
    private BluetoothAdapter btAdapter;

    /**
     * For a new task this is the plan name followed by the current time; for a reloaded task it is
     * the stored task name. It becomes the title bar text.
     */
    private String title = "";

    private TextView progressTxtv;
    private LinearLayout layoutProgress;
    private ProgressBar progressBar;
    private ListView listView;
    private Dao dao;
    /**
     * True when an existing task was loaded, so fillDatas asks the database for the checked count
     * instead of starting at 0.
     */
    private boolean isNeedFill = false;
    /**
     * Set once every point is checked, either on load in fillDatas or in saveTask. saveTask uses
     * it so the end time and the plan reset are written only the first time progress reaches 100.
     */
    private boolean isComplete = false;
    private StationPointAdapter taskAdapter;
    LinearLayout layoutBtn;
    private String taskId;
    private StationPlanBo planBo;
    private StationTaskBo taskBo;
    /**
     * Total point count copied from the task in fillDatas; it is the divisor for every progress
     * percentage.
     */
    private int pointNum;
    /**
     * Working list shared by the adapter, scan matching and saving. Row positions from the adapter
     * and the listener index straight into it.
     */
    private List<StationPointBo> pointBoList;
    ImageView imgvInfo;
    LinearLayout layoutInfo;
    /**
     * 1 means the task was already uploaded: the button row is hidden and saveTask writes nothing.
     * Only the task-id path in initTask sets it from the task.
     */
    int uploadFlag = 0;

    private Dialog dialog;
    private ListView foundList;
    private ProgressBar discoveryPro;
    /**
     * Devices seen in the current Bluetooth discovery. connectBluetooth recreates it, and the
     * receiver adds a device only if its address is not already present.
     */
    List<BluetoothDevice> foundDevices;


    /**
     * Codes handled by mHandler. The first three come from the discovery receiver; mHandler is
     * also handed to the connection threads.
     */
    private static final int FOUND_DEVICE = 1;
    private static final int START_DISCOVERY = 2;
    private static final int FINISH_DISCOVERY = 3;
    private static final int CONNECT_FAIL = 4;
    private static final int CONNECT_SUCCEED_P = 5;
    private static final int CONNECT_SUCCEED_N = 6;
    private static final int RECEIVE_MSG = 7;
    private static final int SEND_MSG = 8;
    public static final int CONNECT_INTERRUPT = 101;

    /**
     * socket is taken from whichever thread reports a successful connection. backToMain interrupts
     * all three threads and closes it.
     */
    AcceptThread acceptThread;
    ConnectThread connectThread;
    ConnectedThread connectedThread;
    BluetoothSocket socket;

    /**
     * Built on the first scan on a device that has the GPIO pin file, then reused.
     */
    private RFIDUtil util = null;
    /**
     * Built lazily in scanRFID. CommonBluetooth.connFlag is static, so once it is true later scans
     * read the tag directly without reconnecting.
     */
    private CommonBluetooth btUtil = null;
    /**
     * Discovery receiver, null when not registered. registerBroadReceiver, backToMain and
     * onDestroy each unregister it only when it is non-null.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Taken from the plan. "1" or "3" turns on NFC through isOpen; the RFID button works for "2",
     * or for "3" when the point's own tag type is "2".
     */
    private String tagType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent must be read first because initTask branches on planBo and taskId.
        super.onCreate(savedInstanceState);
        CustomUtils.writeToFile(TAG, "--进入站内详细页面--");
        getPlanIntent();
        initTask();
        // initTask leaves taskBo null and shows a toast when neither a plan nor a task id led to a
        // task.
        if (taskBo == null) {// 任务加载失败：已提示，关闭页面
            finish();
            return;
        }
        TitleBarUtil.leftTitleBar(this, R.layout.activity_task, R.layout.titlebar_form, R.drawable.back_btn_bg, title);
        initViews();
        // fillDatas must come after initViews because it writes to the progress views and
        // layoutBtn found there.
        fillDatas();
    }

    /**
     * 获取传过来的值
     */
    private Boolean getPlanIntent() {
        // A plan extra wins over a task-id extra. With neither, both fields stay unset and
        // initTask shows a load error.
        boolean flag = false;
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("currentPlan")) {
            planBo = (StationPlanBo) intent.getSerializableExtra("currentPlan");
            flag = true;
        } else if (intent != null && intent.hasExtra("currentSTask")) {
            taskId = intent.getStringExtra("currentSTask");
        }
        return flag;
    }

    /**
     * 1.初始化任务，包括回填任务和新增任务
     */
    private void initTask() {
        dao = new DaoImpl(1);
        pointBoList = new ArrayList<>();
        if (planBo != null) {
            tagType = planBo.getTagType();
            // A plan with no task id starts a new task. A plan that still carries a task id has an
            // unfinished task, which is reloaded along with its points.
            if (planBo.getTaskId() == null || planBo.getTaskId().trim().equals("")) {
                initTitle();//初始化标题
                initData();
            } else {
                taskBo = dao.getTaskById(planBo.getTaskId());
                if (taskBo != null) {
                    title = taskBo.getTaskName();
                    pointBoList = dao.getPointsByTaskId(planBo.getTaskId());
                    isNeedFill = true;
                } else {
                    Util.makeToast(this, "回填数据失败！");
                }
            }
        } else if (taskId != null && !taskId.equals("")) {
            // This path is used when a task id is passed in. Only tasks not yet uploaded look up
            // their plan for tagType, so an uploaded task keeps tagType "" and both NFC and the
            // RFID button stay off.
            taskBo = dao.getTaskById(taskId);
            if (taskBo != null) {
                title = taskBo.getTaskName();
                pointBoList = dao.getPointsByTaskId(taskId);
                isNeedFill = true;
                uploadFlag = taskBo.getUploadFlag();
                if (uploadFlag != 1) {
                    try {
                        String planId = taskBo.getPlanId();
                        StationPlanBo planBo = dao.getPlanById(planId);
                        if (planBo != null) {
                            tagType = planBo.getTagType();
                        }
                    } catch (Exception e) {
                        CustomUtils.e(TAG + "-getPlanById", "出错：" + e.getMessage());
                    }
                }
            } else {
                Util.makeToast(this, "回填数据失败！");
            }
        } else {
            Util.makeToast(this, "加载错误，请返回后重新开始！");
        }

        // isOpen gates the NFC setup in onStart, onResume, onPause and onNewIntent.
        if (tagType.equals("1") || tagType.equals("3")) {
            isOpen = true;
        }
    }

    /**
     * title starts as "", so without a plan the title is only the time.
     */
    private void initTitle() {
        if (planBo != null) {
            title = planBo.getPlanName();
        }
        String time = CustomUtils.getLongTimeToMinute(this);
        title += time;
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        // The back image lives in the title bar, so it is found through the window's decor view.
        ImageView imgBtnCancel = (ImageView) getWindow().getDecorView().findViewById(R.id.bar_left_img);
        imgBtnCancel.setOnClickListener(clickListener);
        progressTxtv = (TextView) findViewById(R.id.txtv_s_task_prog);
        progressBar = (ProgressBar) findViewById(R.id.s_prog_task);
        // A max of 100 makes progress a whole-number percentage; saveTask and upload test for
        // exactly 100.
        progressBar.setMax(100);
        layoutProgress = (LinearLayout) findViewById(R.id.layout_s_task_progress);
        ImageView imgvInfo = (ImageView) findViewById(R.id.img_task_point);
        imgvInfo.setOnClickListener(clickListener);

        listView = (ListView) findViewById(R.id.list_s_task);
        // The adapter shares pointBoList, so changes to its elements appear after
        // notifyDataSetChanged. Row button clicks reach pointListener.
        taskAdapter = new StationPointAdapter(this, pointBoList, pointListener);
        listView.setAdapter(taskAdapter);
        layoutBtn = (LinearLayout) findViewById(R.id.layout_s_task_btn);
        // Uploaded tasks get no save buttons; otherwise both buttons go to clickListener.
        if (uploadFlag == 1) {
            layoutBtn.setVisibility(View.GONE);
        } else {
            Button saveBtn = (Button) findViewById(R.id.btn_s_task_save);
            Button saveAndUploadBtn = (Button) findViewById(R.id.btn_s_task_saveUpload);
            saveBtn.setOnClickListener(clickListener);
            saveAndUploadBtn.setOnClickListener(clickListener);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * 初始化任务信息，
     */
    private void initData() {
        // The new task gets a fresh UUID and takes its point count from the plan.
        String taskId = CoreUtil.getUUID();
        taskBo = new StationTaskBo(taskId, planBo.getId(), title, UserInfo.getUserCode(), CustomUtils.getTime(this), planBo.getPointNum());
        dao.saveTask(taskBo);
        taskBo.setTaskName(title);
        // savePoints builds the point rows for this task from the plan and returns them as the
        // working list.
        pointBoList = dao.savePoints(taskId, planBo.getId());
        planBo.setTaskId(taskId);
        // Linking the plan to the new task id means reopening the plan reloads this task instead
        // of starting another; saveTask clears the link once the task is complete.
        dao.updatePlanStatus(planBo);
    }

    /**
     * 填充巡检进度数据
     */
    private void fillDatas() {
        int patroledNum = 0;
        if (isNeedFill) {
            // A new task starts at 0 checked; a reloaded one counts checked points in the
            // database.
            patroledNum = dao.patroledPointNum(taskBo.getTaskId());
        }
        pointNum = taskBo.getPointNum();
        progressTxtv.setText("已检查" + patroledNum + "/" + pointNum + "个点");
        // Integer percentage: for example, 3 of 8 points gives 300 / 8 = 37.
        progressBar.setProgress(patroledNum * 100 / pointNum);
        // When all points are checked the button row is shown, but only for a task not yet
        // uploaded.
        if (patroledNum == pointNum) {
            isComplete = true;
            if (taskBo.getUploadFlag() == 0) {
                layoutBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 提示窗口
     *
     * @param tip 提示语
     */
    private void showTip(String tip) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("提示");
        builder1.setMessage(tip);
        builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CustomUtils.i(TAG, "点击‘确定’按钮啦！");
                dialog.dismiss();
            }
        });
        builder1.create().show();
    }

    private void scanRFID(int position) {
        // Whether this pin file exists decides between the built-in RFID reader and a Bluetooth
        // reader.
        String path = "/sys/class/misc/mtgpio/pin";
        File pinFile = new File(path);
        Boolean exist = pinFile.exists();
        if (exist ){
            if (util == null) {
                util = new RFIDUtil(this);
            }
            String rfidCode = util.StartRfidReturn();
            compareRFID(position, rfidCode);
        } else {
            if (btUtil == null) {
                btUtil = new CommonBluetooth(this);
            }
            // With an open Bluetooth link the tag is read and compared at once.
            if (CommonBluetooth.connFlag) {
                String rfidTag = btUtil.readTag();
                compareRFID(position, rfidTag);
            } else {
                // With no link, discovery is started and a picker dialog shown. The row is kept in
                // itemPosition so that mHandler compares the tag it reads after connecting against
                // that same row.
                if (initBluetooth()) {
                    //注册广播接收器
                    registerBroadReceiver();
                    //设置handler
                    ConnectedThread.setHandler(mHandler);
                    connectBluetooth();
                    itemPosition = position;
                }
            }
        }
    }

    /**
     * 比较rfid
     *
     * @param position position
     * @param rfidCode RFID码
     */
    private void compareRFID(int position, String rfidCode) {
        // A reply holding the failure text is treated as an error message, not a code. A match
        // sets codeStatus 1 and a mismatch sets 2; either way the scan step counts as done through
        // setChecked(position, 2).
        if (rfidCode != null && !rfidCode.equals("") && !rfidCode.contains("失败")) {
            if (rfidCode.equals(pointBoList.get(position).getUseCode())) {
                pointBoList.get(position).setCodeStatus(1);
                scanFailTip("扫描成功！");
                pointBoList.get(position).setScanResult("扫描成功");
            } else {
                pointBoList.get(position).setCodeStatus(2);
                scanFailTip("扫描失败！");
                pointBoList.get(position).setScanResult("扫描失败");
            }
            setChecked(position, 2);
        } else {
            // The reader's own error text is shown when there is one; otherwise a generic message.
            if (rfidCode != null && !rfidCode.equals("")) {
                Util.makeLongToast(this, rfidCode);
            } else {
                Util.makeLongToast(this, "扫码失败");
            }
        }
    }

    /**
     * 设置选中状态及巡检进度；defaultNum：2为扫码完成，3为状态已选
     */
    private void setChecked(int position, int defaultNum) {
        // checkFlag: 0 nothing done, 2 scan done, 3 status chosen, 1 fully checked. With the RFID
        // switch on, both steps are needed. For example, pressing normal on flag 0 stores 3, and a
        // later scan (2) sees 3 and completes the point to 1. Repeating the same step changes
        // nothing, and flag 1 matches no case.
        if (Common.isRFIDSwitchOn) {

            if (pointBoList.get(position).getCheckFlag() != defaultNum) {
                switch (pointBoList.get(position).getCheckFlag()) {
                    case 0:
                        pointBoList.get(position).setCheckFlag(defaultNum);
                        break;
                    case 2:
                    case 3:
                        setChecked(position);
                        break;
                }
            }
        } else {
            // With the switch off, only choosing a status counts. Any flag other than 3 goes
            // straight to 1, while a scan alone never completes a point.
            if (defaultNum == 3 && pointBoList.get(position).getCheckFlag() != defaultNum) {
                setChecked(position);
            }
        }

        taskAdapter.notifyDataSetChanged();
    }

    /**
     * 设置选中状态，同时增加巡检进度
     */
    private void setChecked(final int position) {
        // The flag is set on the calling thread. The recount then runs on a new thread over the
        // whole list and reaches the UI through progressHandler. Because it counts instead of
        // adding one, repeated calls for the same point do not inflate progress.
        pointBoList.get(position).setCheckFlag(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int patroledNum = 0;
                for (StationPointBo pointBo : pointBoList) {
                    if (pointBo.getCheckFlag() == 1) {
                        patroledNum++;
                    }
                }
                sendHandlerMsg(2, patroledNum);
            }
        }).start();
    }

    /**
     * 发送Handler消息
     *
     * @param type 消息类型
     * @param obj  消息携带数据
     */
    private void sendHandlerMsg(int type, Object obj) {
        // Message.obtain takes a message from the shared pool instead of allocating one.
        Message msg = Message.obtain();
        msg.what = type;
        msg.obj = obj;
        progressHandler.sendMessage(msg);
    }

    /**
     * 跳到任务记录页面
     */
    private void gotoTaskRecord() {
        // This only opens MainActivity; callers decide whether this activity finishes.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("mainDefaultFragment", 0);
        intent.putExtra("moduleType", 1);//moduleType为1时代表站内
        startActivity(intent);
    }

    /**
     * 保存数据
     */
    private void saveTask() {
        // Already uploaded tasks are never written again.
        if (uploadFlag == 0) {
            dao.updatePoints(pointBoList);
            // Runs once, when progress first reaches 100. It stamps the end time and clears the
            // plan's task id, so the plan starts a new task next time.
            if (progressBar.getProgress() == 100 && !isComplete) {
                taskBo.setEndTime(CustomUtils.getTime(this));

                isComplete = true;
                // When opened by task id there is no plan object, so a bare one carrying only the
                // plan id is built for the status update.
                if (planBo == null) {
                    planBo = new StationPlanBo();
                    planBo.setId(taskBo.getPlanId());
                }
                planBo.setTaskId("");
                dao.updatePlanStatus(planBo);
            }
            // The task row is written on every save, including any new end time.
            dao.saveTask(taskBo);
        }
    }

    /**
     * 1.保存并上传
     */
    private void saveAndUpload() {
        // Saving first keeps the database in step with the list before upload reads point items
        // from it.
        saveTask();

        boolean isupload = false;
        // The first point that is unscanned (0) or mismatched (2) stops the loop, so at most one
        // prompt is spoken and one dialog shown.
        for (StationPointBo pointBo : pointBoList) {
            if (pointBo.getCodeStatus() == 0) {
                TextToSpeechUtil.speeking("有未扫描设备，是否上报？");
                isupload = true;
                uploadDialog("有未扫描设备，是否上报？");
                break;
            } else if (pointBo.getCodeStatus() == 2) {
                TextToSpeechUtil.speeking("有扫描失败设备，是否上报？");
                isupload = true;
                uploadDialog("有扫描失败设备，是否上报？");
                break;
            }
        }
        if (!isupload) {
            upload();
        }
    }

    /**
     * 提示窗口
     */
    private void uploadDialog(String tip) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(tip);

        // The positive button declines the upload, and the negative button uploads.
        builder.setPositiveButton("不上报", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                return;
            }
        });
        builder.setNegativeButton("上报", new DialogInterface.OnClickListener() {
            //上传到服务器
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                upload();
            }
        });

        builder.show();
    }

    /**
     * 2.提交到服务器
     */
    private void upload() {
        //先判断进度是否是100
        if (progressBar.getProgress() == 100) {
            //判断当前网络连接情况,有网络提交到服务器，无网络给出提示
            if (ConnectionChangeReceiver.isNetworkAvailable(this)) {
                // The payload holds one task with a parameter per point, each carrying that
                // point's items read from the database.
                List<StationTaskParam> tasklists = new ArrayList<>();
                List<TaskPointParam> pointParams = new ArrayList<>();
                for (StationPointBo pointBo : pointBoList) {
                    List<StationItemBo> itemBos = dao.getItemsByPointId(pointBo.getPointId());
                    TaskPointParam pointParam = new TaskPointParam(pointBo, itemBos);
                    pointParams.add(pointParam);
                }
                StationTaskParam taskParam = new StationTaskParam(taskBo, pointParams);
                tasklists.add(taskParam);
                StationUploadParam param = new StationUploadParam(tasklists);
                SAASIPSmartApplication applicationContext = (SAASIPSmartApplication) SAASIPSmartApplication.getContext().getApplicationContext();
                AppAction appAction = applicationContext.getAppAction();
                // Both success and failure speak a result and open the task record screen.
                appAction.uploadTaskList(UserInfo.getToken(), param, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        TextToSpeechUtil.speeking("上报成功");
                        CustomUtils.i(TAG, "上传成功:" + taskBo.getTaskName());
                        gotoTaskRecord();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        TextToSpeechUtil.speeking("上报失败");
                        CustomUtils.e("PatrolTaskFragment", "上传任务失败：" + volleyError.getCause());
                        gotoTaskRecord();
                    }
                });
                // Photo upload starts right after the task request is queued, without waiting for
                // its reply.
                UploadUtil.uploadPhoto(pointBoList);
            } else {
                Util.makeLongToast(this, "当前无网络，无法上报");
            }
            // The activity finishes whether or not a request was sent; nothing is finished when
            // progress is below 100.
            finish();
        } else {
            Util.makeToast(this, "您还未巡检完毕，不能上报！");
        }
    }

    private void backToMain() {
        // Saves first, then tears down Bluetooth: resetting connFlag makes the next scan
        // reconnect, and itemPosition -1 means no row is waiting.
        saveTask();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        itemPosition = -1;
        //重置连接标志
        CommonBluetooth.connFlag = false;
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

    @Override
    public void onBackPressed() {
        // Saves before the default handling finishes the activity.
        backToMain();
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        // On return from another screen such as PointActivity, the list, adapter and task are
        // reloaded from the database. isNeedFill makes fillDatas count checked points there.
        pointBoList = dao.getPointsByTaskId(taskBo.getTaskId());
        taskAdapter = new StationPointAdapter(this, pointBoList, pointListener);
        listView.setAdapter(taskAdapter);
        taskBo = dao.getTaskById(taskBo.getTaskId());
        isNeedFill = true;
        fillDatas();
        CustomUtils.i(TAG, "onRestart");

        super.onRestart();
    }

    /**
     * Created on the main thread, so handleMessage can touch views. Only type 2, the checked count
     * sent by setChecked, is handled.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2://检查完成数量
                    int num = (Integer) msg.obj;
                    // Same percentage as fillDatas. When the count reaches the total, the button
                    // row appears.
                    progressBar.setProgress(num * 100 / pointNum);
                    progressTxtv.setText("已检查" + num + "/" + pointNum + "个点");
                    if (num == pointNum) {
                        layoutBtn.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

        ;
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.s_task_info://展开和隐藏
                    if (layoutInfo.getVisibility() == View.GONE) {
                        layoutInfo.setVisibility(View.VISIBLE);
                        imgvInfo.setBackgroundResource(R.mipmap.station_icon_down);
                    } else {
                        layoutInfo.setVisibility(View.GONE);
                        imgvInfo.setBackgroundResource(R.mipmap.station_icon_up);
                    }
                    break;

                case R.id.txtv_s_task_progress://展开和隐藏
                    if (layoutProgress.getVisibility() == View.GONE) {
                        layoutProgress.setVisibility(View.VISIBLE);
                    } else {
                        layoutProgress.setVisibility(View.GONE);
                    }

                    break;

                case R.id.img_task_point:
                    // The help text explains the scan, status and progress rules shown in each
                    // row.
                    String tip = "“扫码匹配”：RFID扫描，默认非必填，在“我的 -> 设置”打开RFID开关，则为必填。\n" +
                            "“正常、异常”：该设备当前状态，必填。\n" +
                            "“进度”：某设备所有必填项均检查，则进度+1。\n" +
                            "“>”：点击进入详细巡检。";
                    showTip(tip);
                    break;
                case R.id.btn_s_task_save://保存
                    // Saves and opens the task record screen; this activity is not finished here.
                    saveTask();
                    gotoTaskRecord();
                    break;
                case R.id.btn_s_task_saveUpload://保存并上传
                    // Nothing happens for an uploaded task.
                    if (uploadFlag == 0) {
                        saveAndUpload();
                    }
                    break;
                case R.id.bar_left_img://返回

                    // Same teardown as the back key, then the activity closes.
                    backToMain();
                    finish();
                    break;
            }

        }
    };

    /**
     * 列表项点击，进入点详细页面并释放蓝牙连接
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent intent = new Intent(TaskDetailActivity.this, PointActivity.class);
            intent.putExtra("currentSPoint", pointBoList.get(position));
            intent.putExtra("currentSPointNum", pointBoList.size());
            intent.putExtra("taskUploadFlag", uploadFlag);
            intent.putExtra("isOpen", isOpen);
            startActivity(intent);
            unregisterReceiver(mReceiver);
            itemPosition = -1;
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
    };

    private StationPointAdapter.PointListener pointListener = new StationPointAdapter.PointListener() {
        @Override
        public void pointClick(int position, View v) {
            switch (v.getId()) {
                case R.id.txtv_s_code_btn:
                    // Scanning works only for RFID tag types. gotoPoint runs right away, so for a
                    // Bluetooth scan that must first connect, the comparison happens later in
                    // mHandler.
                    if (tagType.equals("2") || (tagType.equals("3") && pointBoList.get(position).getTagType().equals("2"))) {
                        scanRFID(position);
                        gotoPoint(position);
                    }
                    break;
                case R.id.btn_s_point_normal:
                    // radioStatus 1 is normal and 2 is abnormal. Either choice counts as the
                    // status step (3).
                    pointBoList.get(position).setRadioStatus(1);
                    setChecked(position, 3);
                    break;
                case R.id.btn_s_point_abnormal:
                    pointBoList.get(position).setRadioStatus(2);
                    setChecked(position, 3);
                    break;
                case R.id.layout_s_point_right:
                case R.id.imgb_s_point_right:
                    gotoPoint(position);
                    break;
            }
        }
    };


    /**
     * 注册监听器
     */
    private void registerBroadReceiver() {
        // Unregisters the previous scan's receiver so repeated scans do not pile up receivers.
        if (mReceiver != null) {// 注销上次扫描注册的广播
            unregisterReceiver(mReceiver);
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String actionStr = intent.getAction();
                Log.e("actionStr",actionStr);
                // Each found device is added once by address. FOUND_DEVICE makes mHandler rebuild
                // the found list adapter, even when the device was a duplicate.
                if (actionStr.equals(BluetoothDevice.ACTION_FOUND)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (!isFoundDevices(device)) {
                        foundDevices.add(device);
                    }
                    mHandler.sendEmptyMessage(FOUND_DEVICE);
                } else if (actionStr.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                    mHandler.sendEmptyMessage(START_DISCOVERY);
                } else if (actionStr.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                    mHandler.sendEmptyMessage(FINISH_DISCOVERY);
                }
            }
        };

        IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        IntentFilter filter3 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter1);
        registerReceiver(mReceiver, filter2);
        registerReceiver(mReceiver, filter3);
    }

    /**
     * 判断该设备是否被添加进foundDevices
     *
     * @param device :从intent获得的设备
     * @return true：已经加入；false：未加入
     */
    private boolean isFoundDevices(BluetoothDevice device) {
        // A null or empty list means the device is new.
        if (null == foundDevices || foundDevices.isEmpty()) {
            return false;
        }

        for (BluetoothDevice devices : foundDevices) {
            if (device.getAddress().equals(devices.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测设备是否支持蓝牙，是否开启蓝牙功能
     *
     * @return true：可以使用
     */
    private boolean initBluetooth() {
        // Returns false with a spoken tip when there is no adapter or Bluetooth is off; it does
        // not ask to turn Bluetooth on.
        boolean result = false;
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            scanFailTip("此设备不支持蓝牙!");
        } else {
            if (!btAdapter.isEnabled()) {
                scanFailTip("您未开启蓝牙功能!");
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 连接蓝牙
     */
    private void connectBluetooth() {
        // Cancelling first restarts any discovery already running.
        btAdapter.cancelDiscovery();
        btAdapter.startDiscovery();

        View view = getLayoutInflater().inflate(R.layout.dialog, null);
        discoveryPro = (ProgressBar) view.findViewById(R.id.discoveryPro);
        ListView bondedList = (ListView) view.findViewById(R.id.bondedList);
        foundList = (ListView) view.findViewById(R.id.foundList);

        // Paired devices are listed at once, while the found list fills as the receiver reports
        // devices.
        Set<BluetoothDevice> deviceSet = btAdapter.getBondedDevices();

        final List<BluetoothDevice> bondedDevices = new ArrayList<>();
        if (deviceSet.size() > 0) {
            Iterator<BluetoothDevice> it = deviceSet.iterator();
            while (it.hasNext()) {
                BluetoothDevice device = it.next();
                bondedDevices.add(device);
            }
        }
        bondedList.setAdapter(new MyAdapter(this, bondedDevices));

        foundDevices = new ArrayList<>();
        foundList.setAdapter(new MyAdapter(this, foundDevices));
        bondedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = bondedDevices.get(position);//获得点击项中的蓝牙设备
                connect(device);
            }
        });

        foundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = foundDevices.get(position);//获得点击项中的蓝牙设备
                connect(device);
            }
        });

        // The cancel button only stops discovery. The shown dialog is kept so connect can dismiss
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("请选择要连接的蓝牙设备")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        btAdapter.cancelDiscovery();
                    }
                });
        builder.setView(view);
        builder.create();
        dialog = builder.show();
    }

    /**
     * The no-argument Handler constructor is deprecated; created here, it runs on the main thread.
     */
    @SuppressWarnings("deprecation")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FOUND_DEVICE:
                    foundList.setAdapter(new MyAdapter(TaskDetailActivity.this, foundDevices));
                    break;
                case START_DISCOVERY:
                    discoveryPro.setVisibility(View.VISIBLE);
                    break;
                case FINISH_DISCOVERY:
                    discoveryPro.setVisibility(View.GONE);
                    break;
                case CONNECT_SUCCEED_P:
                case CONNECT_SUCCEED_N:
                    Log.i(TAG, "连接成功-----");
                    // For P the socket comes from connectThread and the accept side is stopped;
                    // for N it comes from acceptThread and the connect side is stopped. Either way
                    // a ConnectedThread takes over the socket.
                    if (msg.what == CONNECT_SUCCEED_P) {
                        if (acceptThread != null) {
                            acceptThread.interrupt();
                        }
                        socket = connectThread.getSocket();

                        connectedThread = new ConnectedThread(socket, mHandler);
                        connectedThread.start();
                    } else {
                        if (connectThread != null) {
                            connectThread.interrupt();
                        }
                        socket = acceptThread.getSocket();

                        connectedThread = new ConnectedThread(socket, mHandler);
                        connectedThread.start();
                    }
                    String deviceName = msg.getData().getString("name");
                    Util.makeToast(TaskDetailActivity.this, "连接成功:" + deviceName);
                    // Marks the link open, then reads a tag at once and compares it against the
                    // row saved in itemPosition. btUtil already exists because scanRFID built it
                    // before connecting.
                    CommonBluetooth.connFlag = true;
                    btUtil.init();
                    String rfidTag = btUtil.readTag();
                    compareRFID(itemPosition, rfidTag);
                    break;
                case CONNECT_FAIL:
                    // Clearing connFlag makes the next scan open the picker again.
                    CommonBluetooth.connFlag = false;
                    Toast.makeText(TaskDetailActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
                    break;
                // These two codes are accepted but change nothing.
                case RECEIVE_MSG:

                    break;
                case SEND_MSG:

                    break;
                case CONNECT_INTERRUPT:
                    Toast.makeText(getApplicationContext(), "连接已断开,请重新连接", Toast.LENGTH_SHORT).show();
                    //出现连接丢失之后将连接标志改为false
                    CommonBluetooth.connFlag = false;
                    break;

            }
        }
    };

    public void connect(BluetoothDevice device) {
        // Discovery is stopped and the picker closed before the connect thread starts with
        // mHandler for its results.
        btAdapter.cancelDiscovery();//连接前取消搜索
        dialog.dismiss();

        Toast.makeText(this, "正在与 " + device.getName() + " 连接 .... ", Toast.LENGTH_LONG).show();

        connectThread = new ConnectThread(device, mHandler, true);
        connectThread.start();
    }

    private final int REQUEST_OPEN_BT = 101;
    /**
     * 重写父类（Activity）中的onActivityResult（）方法处理打开蓝牙功能的回调（这里未做拒绝操作的处理）
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("", "requestCode = " + requestCode + "; resultCode = " + resultCode);
        // Only this request code is handled, and any result other than cancel counts as Bluetooth
        // opened; paired devices are then only logged.
        if (requestCode == REQUEST_OPEN_BT && resultCode != Activity.RESULT_CANCELED) {
            Toast.makeText(getApplicationContext(), "bluetooth open success!", Toast.LENGTH_SHORT).show();
            Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    Log.e("BluetoothDevice", "Name = " + device.getName() + "; Address = " + device.getAddress());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Row waiting for a Bluetooth scan result; set to -1 by the teardown paths.
     */
    private int itemPosition;

    private void gotoPoint(int position) {
        // Only points with checkItemFlag "1" open the detail screen. The task is saved first so
        // the detail screen and the reload in onRestart see current data.
        if (pointBoList.get(position).getCheckItemFlag().equals("1")) {
            saveTask();
            Intent intent = new Intent(TaskDetailActivity.this, PointActivity.class);
            intent.putExtra("currentSPoint", pointBoList.get(position));
            intent.putExtra("currentSPointNum", pointBoList.size());
            // The index is 1-based, so the first row sends 1.
            intent.putExtra("currentSPointIndex", position + 1);
            intent.putExtra("taskUploadFlag", uploadFlag);
            // NFC is on for the detail screen when it applies to this point: tagType "1", or "3"
            // with the point's type "1".
            if (tagType.equals("1") || (tagType.equals("3") && pointBoList.get(position).getTagType().equals("1"))) {
                intent.putExtra("isOpen", true);
            } else {
                intent.putExtra("isOpen", false);
            }
            startActivity(intent);
        }
    }

    protected boolean isOpen = false;
    protected PendingIntent mPendingIntent;
    protected NfcAdapter mNfcAdapter;
    protected Tag mTag;
    private String nfcText = "";
    /**
     * Set false when NFC is missing or off, which stops onResume, onPause and onNewIntent from
     * using it.
     */
    private boolean canNFC = true;

    @Override
    protected void onStart() {
        super.onStart();

        // The PendingIntent reopens this same class, so foreground dispatch hands scanned tags to
        // onNewIntent.
        if (isOpen) {
            // 获得NfcAdapter对象。当手机为非NFC手机时，该对象为null
            mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (mNfcAdapter == null) {
                scanFailTip("设备不支持NFC功能!");
                canNFC = false;
            } else {
                //判断有没有打开NFC设备
                if (!mNfcAdapter.isEnabled()) {
                    scanFailTip("您未开启NFC功能!");
                    canNFC = false;
                } else {
                    //定义前台分发使用的PendingIntent
                    mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()), 0);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isOpen && canNFC) {
            // A missing tag extra gets a spoken message only.
            mTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (mTag == null) {
                TextToSpeechUtil.speeking("不能识别的标签类型！");
            } else {
                // Ndef.get returns null for a tag without NDEF support, which is reported as a
                // failed scan.
                Ndef ndef = Ndef.get(mTag);
                try {
                    if (ndef != null) {
                        ndef.connect();
                        NdefMessage ndefMessage = ndef.getNdefMessage();
                        if (ndefMessage != null) {
                            // Only the first NDEF record is parsed into nfcText before matching.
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
                    // The connection is closed on every path, including after a read error.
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

    /**
     * 匹配NFCCode和Point.getUseCode()
     */
    private void matchNFC() {
        // Finds the first point whose code equals the tag text and whose tag type allows NFC. A
        // point already at codeStatus 1 gets "already scanned" and returns without the failure
        // tip. Otherwise the point is marked, counted through setChecked(i, 2) and opened through
        // gotoPoint. A matching code on a point that does not allow NFC counts as a failure.
        int size = pointBoList.size();
        boolean matchFlag = false;
        for (int i = 0; i < size; i++) {
            //如果code一致，且存在手持机标签，提示扫描成功，否则提示扫描失败
            if (nfcText.equals(pointBoList.get(i).getUseCode()) && (tagType.equals("1") || (tagType.equals("3") && pointBoList.get(i).getTagType().equals("1")))) {
                if (pointBoList.get(i).getCodeStatus() == 1) {
                    scanFailTip("已扫描！");
                    return;
                } else {
                    TextToSpeechUtil.speeking("扫描成功！");
                    pointBoList.get(i).setCodeStatus(1);
                    pointBoList.get(i).setScanResult("扫描成功");
                    setChecked(i, 2);
                    matchFlag = true;
                    Util.makeToast(this, "扫描成功！");
                    gotoPoint(i);
                }
                break;
            }
        }
        if (!matchFlag) {
            scanFailTip("扫描失败！");
        }
    }

    /**
     * Speaks and toasts the message; it is also used for success and info messages.
     */
    private void scanFailTip(String tip) {
        TextToSpeechUtil.speeking(tip);
        Util.makeToast(this, tip);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isOpen && mNfcAdapter != null && canNFC) {
            // Foreground dispatch is turned on only while the activity is in front and turned off
            // again in onPause.
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isOpen && mNfcAdapter != null && canNFC) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onDestroy() {
        // 经保存、上报离开时注销蓝牙广播
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }
}
