/*
 * Shows the walker's unfinished patrol tasks in a pull-to-refresh list and lets the user start one
 * or create a temporary task. A refresh, from onStart or a swipe, asks the server through
 * appAction and then posts a result code to mHandler. The handler redraws the list from the local
 * database through dao and stops the spinner. Starting a task announces it by speech and opens
 * PatrolActivity with the task and its type. A new temporary task is saved locally on a worker
 * thread, uploaded with up to two retries, and opened at once; page analytics are paired across
 * resume, pause and visibility changes.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.ConnectionChangeReceiver;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.CoreUtil;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.Dao;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.JsonConverter;
import com.weldelor.saas.opmsoc.ipsmart.domain.webrequest.ActionCallbackListener;
import com.weldelor.saas.opmsoc.ipsmart.domain.webrequest.AppAction;
import com.weldelor.saas.opmsoc.ipsmart.model.PatrolTaskBo;
import com.weldelor.saas.opmsoc.ipsmart.model.TaskTypes;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.model.YesNo;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.TempTaskQueryParam;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.PatrolActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.adapter.TaskListAdapter;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TextToSpeechUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TrafficUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.UtilDate;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PatrolTaskFragment extends BaseTabFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "PatrolTaskFragment";

    private Context context;

    private ListView listView;

    private SwipeRefreshLayout mSwipeLayout;

    public AppAction appAction;

    // 列表数据
    private List<PatrolTaskBo> patrolTaskList;

    private TaskListAdapter taskListAdapter;

    /**
     * Set to true only when the server answers OK to a temporary task upload; nothing in this
     * class sets it back to false.
     */
    private boolean tempTaskUploadFlag = false;

    /**
     * Reset to 0 in savePatrolTask before each new upload and shared by every upload started from
     * this fragment.
     */
    private int tempTaskRetryNum = 0;// 临时任务上传失败后已重试的次数

    /**
     * Created in onCreateView, so it exists before onStart triggers the first refresh; it is used
     * both on the main thread and on the save thread.
     */
    private Dao dao;

    /**
     * Task List the start listener
     */
    private TaskListAdapter.StartTaskListener startTaskListener = new TaskListAdapter.StartTaskListener() {

        // Called by the adapter when a row's start control is pressed. A null task, a null or
        // empty id, or a type that TaskTypes.getType cannot map is ignored silently. A plan task
        // is announced with its key point count and any other mapped type with the temporary task
        // phrase, then the task is opened.
        @Override
        public void startTaskClick(PatrolTaskBo data, View v) {

            if (data != null && data.getTaskId() != null
                    && !data.getTaskId().isEmpty()) {
                String desc;
                TaskTypes type = TaskTypes.getType(data.getTaskType());
                if (type != null) {

                    if (type.equals(TaskTypes.PLAN_TASK)) {
                        desc = "巡检任务开始,必经点" + data.getKeyPointNumber() + "个，祝您巡检顺利！";
                    } else
                        desc = getString(R.string.yy_task_temp);

                    // 语音播报
                    TextToSpeechUtil.speeking(desc);
                    CustomUtils.i(TAG, "执行任务：" + data.getTaskName());
                    gotoPatrol(type, data);
                }
            }
        }
    };

    SAASIPSmartApplication applicationContext;

    /**
     * Message codes for mHandler: REFRESH_START begins a fetch, and the other two end it and stop
     * the spinner.
     */
    private static final int REFRESH_START = 0x110;
    private static final int REFRESH_COMPLETE = 0X111;
    private static final int RERRESH_ERROR = 0x112;

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the fragment, normally the main thread; network callbacks reach the views only
     * through it. Traffic stats are recorded for every message, including REFRESH_START.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TrafficUtil.trafficStats("任务获取");
            switch (msg.what) {
                case REFRESH_START:
                    getTaskList();
                    break;
                case REFRESH_COMPLETE:
                    // Both outcomes rebuild the list from the local database; only the toast
                    // differs.
                    showTaskList(true);
                    Util.makeToast(context, "获取任务成功");
                    mSwipeLayout.setRefreshing(false);
                    break;
                case RERRESH_ERROR:
                    showTaskList(false);
                    // obj carries the non-empty string that getTaskList received on success. A
                    // network failure, or no connection, sends no obj and gives the default text.
                    if (msg.obj != null) {
                        Util.makeToast(context, msg.obj.toString());
                    } else {
                        Util.makeToast(context, "网络任务未同步");
                    }
                    mSwipeLayout.setRefreshing(false);
                    break;
            }
        }
    };

    public void initFragment(int position) {
    }

    public void initFragment(View view) {

        // Starts with an empty list; showTaskList later replaces both the list and the adapter.
        listView = (ListView) view.findViewById(R.id.patrol_list_task);
        patrolTaskList = new ArrayList<PatrolTaskBo>();
        taskListAdapter = new TaskListAdapter(context, patrolTaskList,
                startTaskListener);
        listView.setAdapter(taskListAdapter);
        // Divider height is given in pixels.
        listView.setDividerHeight(10);
        mSwipeLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.refresh_swipe_layout);
        mSwipeLayout.setOnRefreshListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrafficUtil.trafficStatsStart("任务fragment");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patrol, container, false);

        // The application object is reached through its static context and supplies the shared
        // AppAction used for every request here.
        applicationContext = (SAASIPSmartApplication) SAASIPSmartApplication.getContext().getApplicationContext();
        appAction = applicationContext.getAppAction();
        // The hosting activity is kept as the context for toasts, dialogs and adapters. It is only
        // set here, so it stays null until the view is created.
        context = getActivity();

        initFragment(view);

        dao = new DaoImpl();

        return view;
    }

    @Override
    public void onStart() {
        // Runs on every start, not only the first, so the list is fetched again each time the
        // fragment returns to view. The GPS prompt likewise appears each time GPS is off.
        getTaskList();
        initGPS();
        super.onStart();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The create button lives in the activity's layout, not this fragment's, so it is looked
        // up only once the activity has created its views.
        LinearLayout btnCreateTempTask = (LinearLayout) getActivity().findViewById(R.id.btn_create_temp_task);
        btnCreateTempTask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
    }

    /**
     * 任务名称输入对话框
     */
    private void showDialog() {

        // Builds the name dialog, prefilled with the user name, a dash and the current time.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View view = LayoutInflater.from(SAASIPSmartApplication.getContext())
                .inflate(R.layout.dialog_temp_task_name, null);
        final EditText tempTaskName = (EditText) view
                .findViewById(R.id.txt_temp_task_name);
        final TextView tipTxtv = (TextView) view.findViewById(R.id.txt_tmp_tip);

        builder.setTitle("设置临时任务名称");
        builder.setView(view);

        tempTaskName.setText(UserInfo.getUserName() + "-"
                + CustomUtils.getTime(SAASIPSmartApplication.getContext()));

        // The null listener here is replaced through getButton after show, which keeps the dialog
        // open on invalid input. getButton returns null before show, so this order must stay.
        builder.setPositiveButton("确定", null);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        String taskName = tempTaskName.getText().toString().trim();
                        boolean isTaskNameExist = false;// 任务名称是否存在表示变量
                        // This local Dao shadows the field for the name check only.
                        Dao dao = new DaoImpl();
                        try {
                            // If the lookup throws, the name counts as not taken.
                            isTaskNameExist = dao.checkTaskNameExist(taskName);// 检查任务名称是否存在
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // The empty check comes after the lookup, so the database is queried even
                        // for an empty name. The dialog stays open in this case and in the
                        // duplicate case.
                        if (taskName.equals(""))// 检查任务名称是否为空串
                        {
                            TextToSpeechUtil.speeking(getString(R.string.yy_task_name_empty));
                            tipTxtv.setText("");
                        } else if (isTaskNameExist)// 检查任务名称是否存在
                        {
                            TextToSpeechUtil.speeking(getString(R.string.yy_task_name_copy));
                            tipTxtv.setText("此名称重复");
                        } else {
                            tipTxtv.setText("");
                            // The new task gets a fresh UUID, the current user as walker, the
                            // current time as real start, date and end time from UtilDate, and
                            // fixed speed and buffer limits of 10.0 and 20.0.
                            String tempId = CoreUtil.getUUID();
                            String currentTime = CustomUtils.getTime(SAASIPSmartApplication.getContext());
                            final PatrolTaskBo tempTask = new PatrolTaskBo();
                            tempTask.setTaskId(tempId);
                            tempTask.setHasOver(YesNo.NO.getIndex());
                            tempTask.setWalkerId(UserInfo.getUserCode());
                            tempTask.setRealStartTime(currentTime);
                            tempTask.setSpeedLimit(10.0);
                            tempTask.setBufferLimit(20.0);
                            tempTask.setTaskName(taskName);
                            tempTask.setTaskEndTime(UtilDate.getTadayEndTime());
                            tempTask.setTaskDate(UtilDate.getTodayStr());
                            tempTask.setTaskType(TaskTypes.TEMP_TASK.getIndex());
                            // Saving and uploading are started but not awaited, so PatrolActivity
                            // opens before either is known to have finished.
                            savePatrolTask(TaskTypes.TEMP_TASK, tempTask);
                            gotoPatrol(TaskTypes.TEMP_TASK, tempTask);

                            TextToSpeechUtil.speeking(getString(R.string.yy_task_temp));
                            alertDialog.dismiss();
                        }
                    }
                });

    }

    /**
     * 去巡检
     *
     * @param taskType   任务类型
     * @param patrolTask 任务实体对象
     */
    private void gotoPatrol(TaskTypes taskType, PatrolTaskBo patrolTask) {

        // Starting an activity needs the fragment attached, so a call arriving after detach is
        // only logged.
        if (taskType != null && patrolTask != null) {
            if (!isAdded()) {
                CustomUtils.e(TAG,
                        "Detached from activity, so stopping update.");
            } else {
                Intent intent = new Intent(SAASIPSmartApplication.getContext(), PatrolActivity.class);
                // Any receiver of this intent must use the keys currentTask and taskType.
                intent.putExtra("currentTask", patrolTask);// 传递整个任务对象
                intent.putExtra("taskType", taskType);// 传递任务的类型
                startActivity(intent);
            }
        } else {
            CustomUtils.e(TAG, "该任务无效,任务ID：" + patrolTask.getTaskId());
        }
    }

    /**
     * 保存待巡检的任务
     *
     * @param taskType 任务类型
     * @param task     任务对象
     */
    private void savePatrolTask(TaskTypes taskType,
                                final PatrolTaskBo task) {
        // Only temporary tasks are saved here; any other type does nothing.
        switch (taskType) {
            case TEMP_TASK:
                // The database write runs on a new thread that is never joined, so it may finish
                // after the upload starts or after the patrol screen opens.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The type is set again inside the thread, just before the save.
                        task.setTaskType(TaskTypes.TEMP_TASK.getIndex());
                        dao.savePatrolTask(task);
                    }
                }).start();

                // 上传相应的临时任务信息
                if (CoreUtil.hasInternet(SAASIPSmartApplication.getContext())) {
                    tempTaskRetryNum = 0;
                    startTempTaskResponse(task);
                }

                break;
            default:
                break;
        }
    }

    /**
     * 上传创建的临时任务
     *
     * @param patrolTask
     */
    private void startTempTaskResponse(final PatrolTaskBo patrolTask) {
        // Sends the task id, name, both limits and real start time as strings, with an empty end
        // time.
        String taskId = patrolTask.getTaskId();
        String taskName = patrolTask.getTaskName();
        String speedLimit = String.valueOf(patrolTask.getSpeedLimit());
        String bufferLimit = String.valueOf(patrolTask.getBufferLimit());
        String taskBTime = String.valueOf(patrolTask.getRealStartTime());
        String taskETime = "";

        TempTaskQueryParam tempTaskQueryParam = new TempTaskQueryParam(
                taskId, taskName, bufferLimit, speedLimit, taskBTime, taskETime);

        appAction.uploadTempTask(UserInfo.getToken(), tempTaskQueryParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The reply is read as a map, and its _MSG_ text decides the outcome
                        // through substring tests taken in order.
                        Map<String, Object> rs = JsonConverter.fromFeatureJson(
                                jsonObject.toString(),
                                new HashMap<String, Object>().getClass());
                        String msg = rs.get("_MSG_").toString();

                        CustomUtils.e(TAG, "临时任务：" + msg);

                        // 如果token过期，则提示重新登录（成功的回复带有任务编号，编号里也可能有401）
                        if (!msg.contains("OK") && msg.contains("401")) {
                            Toast.makeText(SAASIPSmartApplication.getContext(), "您的账号已经过期，请重新进行登陆", Toast.LENGTH_LONG).show();
                        } else if (msg.contains("_ERROR_")) {
                            // An _ERROR_ reply shows a toast only when it contains the database
                            // error text; other errors are just logged above.
                            if (msg.contains("数据库错误")) {
                                Toast.makeText(SAASIPSmartApplication.getContext(), "临时任务上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                            }
                        } else if (msg.contains("OK")) {
                            Toast.makeText(SAASIPSmartApplication.getContext(), "临时任务上传成功", Toast.LENGTH_LONG).show();
                            // Example: an OK reply whose task number contains 401 fails the first
                            // test because it contains OK, skips the _ERROR_ branch, and lands
                            // here.
                            tempTaskUploadFlag = true;
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        CustomUtils.i("InterfaceTest",
                                "临时任务error-response:" + volleyError.toString());
                        // The post-increment compares before counting. Failures seen with the
                        // counter at 0 and at 1 retry; the third failure sees 2 and stops, so one
                        // task gets at most three attempts.
                        if (tempTaskRetryNum++ < 2) {
                            startTempTaskResponse(patrolTask);// 递归上传，最多重试2次，未上传的由补传上传
                        }
                    }
                });

    }

    /**
     * fragment用于配置
     *
     * @param content
     * @return
     */
    public static PatrolTaskFragment newInstance(String content) {
        // Stores content in the arguments bundle under the key ARGS.
        Bundle args = new Bundle();
        args.putString("ARGS", content);
        PatrolTaskFragment fragment = new PatrolTaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 获取任务列表
     */
    private void getTaskList() {

        // 判断是否有网络
        boolean isNetworkAvailable = ConnectionChangeReceiver.isNetworkAvailable(context);
        // Without a network the error path runs at once, and it still redraws the list from the
        // local database.
        if (isNetworkAvailable) {

            appAction.getTaskList(UserInfo.getToken(), new ActionCallbackListener<String>() {

                @Override
                public void onSuccess(String data) {

                    // A non-empty string is treated as a message for the user and goes down the
                    // error path as obj. Only an empty string counts as completion.
                    if (data.length() > 0) {
                        sendHandlerMsg(RERRESH_ERROR, data);
                    } else {
                        sendHandlerMsg(REFRESH_COMPLETE, data);
                    }

                }

                @Override
                public void onFailure(String errorEvent, String message) {
                    CustomUtils.e(TAG, "获取任务失败：" + errorEvent + "message" + message);
                    // No obj is sent, so the handler falls back to its default toast.
                    mHandler.sendEmptyMessage(RERRESH_ERROR);
                }
            });
        } else {
            mHandler.sendEmptyMessage(RERRESH_ERROR);
        }
    }

    /**
     * Replaces the list with the unfinished tasks from the local database. If the query throws,
     * the previous list is kept. Either way, finally sets a new adapter so the view matches
     * patrolTaskList.
     */
    private void showTaskList(boolean isSpeeking) {
        try {
            // 从本地数据库查询所有未完成的任务
            patrolTaskList = dao.getTaskDisComplete();
        } catch (DbException e) {
            CustomUtils.e(TAG, "获取任务出错：" + e.getMessage());
        } finally {
            taskListAdapter = new TaskListAdapter(context, patrolTaskList, startTaskListener);
            listView.setAdapter(taskListAdapter);
        }
    }

    /**
     * Returns true when either the GPS or the network location provider is enabled, and shows a
     * toast prompt otherwise.
     */
    public boolean isOPen() {
        boolean isOpened = false;
        LocationManager locationManager = (LocationManager) SAASIPSmartApplication
                .getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (gps || network) {
            isOpened = true;
        } else {
            Toast.makeText(
                    SAASIPSmartApplication.getContext(),
                    "GPS未开启，为了方便您的使用，请到设置中开启", Toast.LENGTH_SHORT).show();
        }
        return isOpened;
    }

    /**
     * Checks only the GPS provider, so a device with only network location enabled still sees the
     * prompt. Confirming opens the system location settings with request code 0.
     */
    private void initGPS() {
        LocationManager locationManager = (LocationManager) SAASIPSmartApplication
                .getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage("GPS未开启，请打开GPS");
            dialog.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // 转到手机设置界面，用户设置GPS
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 0); // 设置完成后返回到原来的界面
                        }
                    });
            dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing starts only when the fragment is both resumed and visible, matching
        // setUserVisibleHint. Each onPageStart therefore pairs with one onPageEnd as tabs switch
        // or the screen pauses.
        if (getUserVisibleHint()) {
            MobclickAgent.onPageStart("PatrolTaskFragment"); //统计页面
        }
    }

    @Override
    public void onPause() {
        if (getUserVisibleHint()) {
            MobclickAgent.onPageEnd("PatrolTaskFragment");
        }
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes from the pager count only while resumed; before that, onResume makes
        // the start call.
        if (isVisibleToUser) {
            if (isResumed()) {
                MobclickAgent.onPageStart("PatrolTaskFragment");
            }
        } else {
            if (isResumed()) {
                MobclickAgent.onPageEnd("PatrolTaskFragment");
            }
        }
    }

    @Override
    public void onRefresh() {
        // Posting instead of calling getTaskList directly runs the fetch on the handler's thread.
        mHandler.sendEmptyMessage(REFRESH_START);
    }

    /**
     * 发送json消息到handler
     *
     * @param type
     * @param obj
     */
    private void sendHandlerMsg(int type, Object obj) {
        // Message.obtain takes a message from the shared pool instead of allocating a new one.
        Message msg = Message.obtain();
        msg.what = type;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }
}
