/*
 * Runs the screen for an active patrol task, either a planned task with a fixed set of key points
 * or a temporary task where the user records points by hand. onCreate reads the task from the
 * launching intent, fills the views, starts the patrol timer, and starts and binds PatrolService.
 * The service connection then starts or resumes the planned patrol. While the patrol runs,
 * broadcasts from the service drive the status text, alarm text, speed, mileage and
 * patrolled-point count shown here. Finishing uploads pending points, sends a TCP stop message,
 * saves the task and unbinds the service, on a worker thread or from a dialog. The handler
 * mHandler carries results back to the UI thread.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.tcp.TCPConnector;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.CoreUtil;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.Dao;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.KeyPatrolPointsHelper;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.PathPointHelper;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.PatrolTaskHelper;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.TaskKeyPointHelper;
import com.weldelor.saas.opmsoc.ipsmart.domain.exception.MultipleLoginException;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.JsonConverter;
import com.weldelor.saas.opmsoc.ipsmart.model.EventBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PatrolTaskBo;
import com.weldelor.saas.opmsoc.ipsmart.model.TaskTypes;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.model.YesNo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.GPSInfoMsgBo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.PathPointBo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.TaskKeyPointBo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.TaskStopMsgBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.map.PatrollingMapActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.service.PatrolService;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.DialogShowUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.ScreenListener;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.SupplementUploadUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TextToSpeechUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TitleBarUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TrafficUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.UtilDate;
import com.weldelor.saas.opmsoc.ipsmart.presenters.widgets.RoundRelativeLayout;
import com.weldelor.saas.opmsoc.ipsmart.presenters.widgets.SlidingButton;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared state between the UI thread and the completion thread includes currentTask, clickTime and
 * the two point counters; Common.distance and Common.isTasking are static flags that are set here
 * and read elsewhere.
 */
@SuppressWarnings("deprecation")
public class PatrolActivity extends BaseActivity implements BottomNavigationBar.OnTabSelectedListener,
		View.OnClickListener {
	/** 准备工作相关 */
	private static final String TAG = "PatrolActivity";
	/**
	 * Application instance, kept so application-wide objects can be reached after onCreate.
	 */
	private SAASIPSmartApplication app;
	private TextView txtTaskName; // 巡线名称
	private Button btnEvent, btnPoint, btnLockScreen; // 事件、打点、锁屏按钮
	private TextView txtPtrledPNum, txtMPPNum, txtPtrledPMile; // 任务参数
	private FrameLayout frameUnlockSlide; // 解锁
	private TextView txtVPatrolStatus, txtVPatrolAlarm; // 状态提示,报警提示栏目
	private SlidingButton btnUnlockSlide; // 解锁拖动条
	private TextView txtContentList;
	private TextView text;
	private ImageView imgBtnStopPatrol, imgBtnCancel, imgBtnMap; // 停止巡检按钮   取消图片,地图图片
	private RoundRelativeLayout round, round_temp; // 定时任务和临时任务的进度圆
	private TextView doneScale, eventNum; // 事件个数
	private TextView mileageTxtV; // 巡检界面的里程
	private TextView txtDonePoint; // 临时巡检的打点数
	private Intent dataIntent; // 巡检任务数据
	private PatrolTaskBo currentTask;
	private Dao dao;
	private boolean isScreenLocked = false; // 屏幕是否锁定
	private Intent patrolServiceIntent;
	private PatrolService.PatrolBinder patrolBinder; // 获取services
	private TaskTypes taskTypes;
	private PathPointHelper dataHandler = null; // 路径打点
	private TaskKeyPointHelper taskKeyPointHelper = null;
	/**
	 * Boxed Long values, so equality between the counters is checked with equals(); a plain ==
	 * here would compare references.
	 */
	private Long ptrledPointsNum = 0l; // 巡检状态中：已巡检坐标点数量
	private Long mustPtrlPointsNum = 0l; // 任务应巡检的点数
	/**
	 * For temporary tasks this mirrors currentTask's key point number, and it is restored from the
	 * task in onResume and from the map screen's result.
	 */
	private Long tempPointsNum = 0l; // 临时任务已打的点个数
	private String taskId; // 任务id
	private String taskName; // 任务
	/**
	 * Set only when sendStopPatrolMsg builds a stop message, so it stays null if no stop message
	 * has been built yet.
	 */
	private String stopMessageJson;// 结束巡线消息指令
	private Dialog stopDialog; // 对话框
	/**
	 * Refreshed on every click, back press and automatic completion, and used as the real start,
	 * pause and end time sent to the service and saved on the task.
	 */
	private String clickTime;
	private SupplementUploadUtil uploadUtil; // 补传数据
	private String title = "执行巡检任务";
	private String pauseMessage = "任务已暂停，欢迎稍后回来！";
	private String finishMessage = "您本次的任务已经完成，确认结束？";
	private String unFinishMessage = "您本次的任务未完成，确认结束？";
	private String exitMessage = "退出后任务将暂停，请确认是否退出？";
	private TCPConnector tcp;
	private DecimalFormat decimalFormat;
	/**
	 * Wall-clock time of the last accepted manual point; 0 means no point has been taken yet,
	 * which lets the first tap through without throttling.
	 */
	private long collectPointTime = 0;
	/** 用于锁屏时判断触摸区域 */
	private int screenWidth; // 屏幕宽度
	private int screenHeight; // 屏幕高度
	/**
	 * Set before opening the map or the event page, so onUserLeaveHint stays silent for those
	 * moves; onResume clears it.
	 */
	private boolean gotoMap = false;

	// 与巡检服务的连接：计划任务在连接后开始或恢复巡检
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// This callback can fire more than once, because onResume binds again. After the first
			// start it saves realStartTime, so later connections for a planned task take the
			// resume branch instead of starting again. Offline, a first start only marks the task
			// with isUpload 2 and does not call startPatrol. Temporary tasks only keep the binder.
			patrolBinder = (PatrolService.PatrolBinder) service;
			String realStartTime = currentTask.getRealStartTime();
			if (taskTypes == TaskTypes.PLAN_TASK) {
				if (realStartTime != null && !realStartTime.isEmpty()) {
					// 已开始过的任务：恢复巡检
					if (CoreUtil.hasInternet(SAASIPSmartApplication.getContext())) {
						patrolBinder.resumePatrol(clickTime);
					}
				} else {
					// 首次开始：无网络时标记为待上传
					if (CoreUtil.hasInternet(SAASIPSmartApplication.getContext())) {
						patrolBinder.startPatrol(clickTime, mHandler);
					} else {
						currentTask.setIsUpload(2);
					}
					currentTask.setRealStartTime(clickTime);
					PatrolTaskHelper taskHelper = PatrolTaskHelper.getInstance(context);
					taskHelper.saveOrUpdateTask(currentTask);
				}
			}
		}
	};

	/**
	 * Lets code running on the completion thread act on the UI thread. Message 1 closes the
	 * stopping dialog and finishes the screen, message 2 shows that dialog, and message 3 marks
	 * the task as pending upload and saves it. stopDialog is created in onResume, so messages 1
	 * and 2 depend on onResume having run.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 结束任务，关闭页面
				stopDialog.dismiss();
				CustomUtils.i(TAG, "结束任务-finish");
				Common.isTasking = false;
				finish();
				break;
			case 2: // 显示结束中对话框
				stopDialog.show();
				break;
			case 3: // 标记任务待上传并保存
				currentTask.setIsUpload(2);
				dao.savePatrolTask(currentTask);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomUtils.writeToFile("patrolActivity", "--进入巡检页--");
		TrafficUtil.trafficStatsStart("巡检页");
		// 自定义标题栏
		initTitleBar();
		/* ===初始化===*/
		// 获取应用
		app = (SAASIPSmartApplication) getApplication();
		// May be null here; sendStopPatrolMsg and upLoadPoint create the connector on demand when
		// it is.
		tcp = SAASIPSmartApplication.getTcpConnector();
		// 初始化界面
		initViews();
		// 初始化数据参数
		initData();
		// 初始化巡检状态
		initPatrolTask();
		// 初始化巡检定时器
		initPatrolTimer();
		/* ===启动服务===*/
		patrolServiceIntent = new Intent(PatrolActivity.this, PatrolService.class);
		// Order matters: initViews must come first because initPatrolTask and initPatrolTimer use
		// the views it finds. The intent must carry both taskType and currentTask, because
		// initPatrolTimer and the service extras read currentTask without a null check.
		patrolServiceIntent.putExtra("currentTask", this.currentTask);
		patrolServiceIntent.putExtra("taskType", this.taskTypes);
		getApplicationContext().startService(patrolServiceIntent);
		// 与服务绑定
		getApplicationContext().bindService(patrolServiceIntent, conn, Context.BIND_AUTO_CREATE);
		// clickTime is set after bindService, but the connection callback arrives on this UI
		// thread, so it runs only after onCreate returns and sees the value.
		registerAlarmReceiver();
		clickTime = CustomUtils.getTime(this);
		// Speaks a reminder each time the screen turns off during a patrol.
		ScreenListener listener = new ScreenListener(this);
		listener.begin(new ScreenListener.ScreenStateListener() {

			@Override
			public void onScreenOff() {
				TextToSpeechUtil.speeking(getString(R.string.yy_home_leave));
			}
		});
	}

	private void initTitleBar() {
		String date = UtilDate.getTodayStr();
		Intent intent = getIntent();
		// The title is chosen before the layout is inflated, so it reads the task type straight
		// from the intent; initPatrolTask has not run yet.
		if (intent.hasExtra("taskType") && (TaskTypes) intent.getSerializableExtra("taskType") == TaskTypes.TEMP_TASK) {
			title = "执行打点任务";
		}
		TitleBarUtil.leftRightAndDoubleTitleBar(PatrolActivity.this, R.layout.activity_patrol_manage,
				R.layout.titlebar_patrol, R.drawable.back_btn_bg, title, date, R.drawable.img_patrol_stop);
	}

	@Override
	public void initViews() {
		txtPtrledPNum = (TextView) findViewById(R.id.txtPtrledPNum); // 已打点
		txtMPPNum = (TextView) findViewById(R.id.txtMPPNum); // 任务点
		// Resets the shared mileage and nearest-point location for the new screen; initPatrolTask
		// then loads the saved mileage back into Common.distance.
		Common.distance = 0.0;
		Common.minPatrolLoction = new double[2];
		// 标题栏按钮
		imgBtnStopPatrol = (ImageView) getWindow().getDecorView().findViewById(R.id.bar_right_img);
		imgBtnCancel = (ImageView) getWindow().getDecorView().findViewById(R.id.bar_left_img);
		// 状态信息
		txtVPatrolStatus = (TextView) findViewById(R.id.patrol_status_notice);
		txtVPatrolAlarm = (TextView) findViewById(R.id.patrol_alarm_notice);
		// *功能选项卡
		txtTaskName = (TextView) findViewById(R.id.txtTaskName);
		btnEvent = (Button) findViewById(R.id.btn_take_event);
		text = (TextView) findViewById(R.id.test_text);
		imgBtnMap = (ImageView) findViewById(R.id.img_patrol_map);
		btnLockScreen = (Button) findViewById(R.id.btn_lock_screen);
		btnPoint = (Button) findViewById(R.id.btn_point);
		btnUnlockSlide = (SlidingButton) findViewById(R.id.btn_unlock_slide);
		frameUnlockSlide = (FrameLayout) findViewById(R.id.frame_unlock_slide);
		// 事件显示部分
		txtContentList = (TextView) findViewById(R.id.content_list_text_view);
		// 下划线
		txtContentList.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtContentList.getPaint().setAntiAlias(true);
		doneScale = (TextView) findViewById(R.id.txtv_donescale);
		eventNum = (TextView) findViewById(R.id.txtv_event_num);
		// 初始化进度圆
		initCircle();
		mileageTxtV = (TextView) findViewById(R.id.txtv_task_mileage);
		// 监听加载
		imgBtnStopPatrol.setOnClickListener(this);
		imgBtnCancel.setOnClickListener(this);
		imgBtnMap.setOnClickListener(this);
		btnEvent.setOnClickListener(this);
		btnPoint.setOnClickListener(this);
		btnLockScreen.setOnClickListener(this);
		txtContentList.setOnClickListener(this);
		// 经纬度，速度
		txtLon = (TextView) findViewById(R.id.txtV_longitude);
		txtSpeed = (TextView) findViewById(R.id.txtV_current_speed);
		patrolTimer = (Chronometer) findViewById(R.id.patrol_chronometer);
		getScreenWidthAndHeight();

	}

	/** 获取屏幕宽和高 */
	private void getScreenWidthAndHeight() {
		WindowManager wm = this.getWindowManager();
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
	}

	// 重新绑定服务并刷新事件数和打点数
	@Override
	protected void onResume() {
		CustomUtils.writeToFile("巡检界面", "onResume()");
		gotoMap = false;
		getApplicationContext().bindService(patrolServiceIntent, conn, Context.BIND_AUTO_CREATE);
		super.onResume();
		// 设置事件个数
		getEventById();
		// 如果是临时任务，还需要重新设置一下打点个数
		if (txtDonePoint != null) {
			// txtDonePoint is non-null only for temporary tasks, so this refresh applies only to
			// them. It picks up the count a returning map screen wrote into currentTask through
			// onActivityResult.
			tempPointsNum = Long.parseLong(String.valueOf(currentTask.getKeyPointNumber()));
			txtDonePoint.setText(String.valueOf(tempPointsNum));
		}
		// A new stopping dialog is built on every resume and replaces the previous one; handler
		// messages 1 and 2 use whichever is current.
		stopDialog = DialogShowUtil.showUploadDialog(PatrolActivity.this, "正在结束，请稍后！");
		Common.isTasking = true;
		MobclickAgent.onPageStart("PatrolActivity"); // 手动统计页面("PatrolActivity"为页面名称，可自定义)
		MobclickAgent.onResume(this); // 统计时长

	}

	private void initPatrolTask() {
		keyPatrolPointsHelper = KeyPatrolPointsHelper.getInstance(this);
		dataIntent = getIntent();
		// With either extra missing, taskTypes and currentTask stay null and nothing is shown for
		// the task.
		if (dataIntent.hasExtra("taskType") && dataIntent.hasExtra("currentTask")) {
			this.taskTypes = (TaskTypes) dataIntent.getSerializableExtra("taskType");
			this.currentTask = (PatrolTaskBo) dataIntent.getSerializableExtra("currentTask");
			taskName = currentTask.getTaskName();
			taskId = currentTask.getTaskId();
			if (taskName != null && !taskName.isEmpty()) {
				txtTaskName.setText(taskName);
			}
			// 设置上次巡检里程数信息
			updatedistance(currentTask.getMileage());
			// Keeps the running mileage going from the last saved value instead of from zero.
			Common.distance = currentTask.getMileage();
			switch (taskTypes) {
			case TEMP_TASK:
				findViewById(R.id.circle_schedule).setVisibility(View.GONE);
				findViewById(R.id.circle_schedule_temp).setVisibility(View.VISIBLE);
				txtDonePoint = (TextView) findViewById(R.id.txt_done_point);
				// A temporary task has no target count, so its circle is drawn full; progress is
				// in hundredths of a percent, so 10000 means 100%.
				round_temp.setProgress(10000);
				round_temp.postInvalidate();
				btnPoint.setVisibility(View.VISIBLE);
				break;
			case PLAN_TASK:
			{
				btnPoint.setVisibility(View.GONE);
				try {
					// 已巡点数(从数据库读取)
					ptrledPointsNum = keyPatrolPointsHelper.getPtrledPointCount(taskId);
					// For a planned task the patrolled count comes from the database, and the
					// required count comes from the task. updatePercent can finish the task
					// immediately if the two are already equal.
					mustPtrlPointsNum = (long) currentTask.getKeyPointNumber(); //计算应巡检坐标数
					if (txtPtrledPNum != null) {
						txtPtrledPNum.setText(ptrledPointsNum.toString());
					}
					if (txtMPPNum != null) {
						txtMPPNum.setText(mustPtrlPointsNum.toString());
					}
					updatePercent();
				} catch (DbException e) {
					CustomUtils.e("巡检页面-initPatrolTask", e.getMessage());
				}
			}
			break;
			default:
				break;
			}
		}
	}

	private void initData() {
		dao = new DaoImpl(); // 本地数据操作
		uploadUtil = new SupplementUploadUtil(); // 待上传点
		isScreenLocked = false;
		decimalFormat = new DecimalFormat("0.00");
	}

	// 巡检定时器
	private Chronometer patrolTimer; // 巡检定时器

	private void initPatrolTimer() {
		// Setting the base to now minus the saved duration makes the chronometer continue from
		// earlier sessions. For example, a saved 3,600,000 ms starts the display at one hour.
		patrolTimer.setBase(SystemClock.elapsedRealtime() - currentTask.getPatroledTime()); // 定时任务要用已巡的开始计时
		int h = (int) ((SystemClock.elapsedRealtime() - patrolTimer.getBase()) / 1000 / 60 / 60);
		if (h == 0) { // 巡检时长小于一小时
			patrolTimer.setFormat("00:%s");
		}
		// The chronometer shows M:SS under an hour and H:MM:SS from one hour on. These formats pad
		// it to a fixed two-digit hour, so 75 minutes shows as 01:15:00 and 5 minutes as 00:05:00.
		if (h != 0 && (h + "").length() == 1) { // 巡检时长大于一小时，且小时为个位数
			patrolTimer.setFormat("0%s");
		}
		patrolTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// Recomputed each tick, so the padding changes as the duration crosses one hour
				// and then ten hours.
				int h = (int) ((SystemClock.elapsedRealtime() - patrolTimer.getBase()) / 1000 / 60 / 60);
				if (h == 0) { // 巡检时长小于一小时
					patrolTimer.setFormat("00:%s");
				}
				if (h != 0 && (h + "").length() == 1) { // 巡检时长大于一小时，且小时为个位数
					patrolTimer.setFormat("0%s");
				}
				if ((h + "").length() > 1) { // 巡检时长十小时以上，不再补0
					patrolTimer.setFormat("%s");
				}
			}
		});
		patrolTimer.start(); // 定时器开始计时
	}

	// 初始化进度圆
	private void initCircle() {
		round = new RoundRelativeLayout(this);
		round = (RoundRelativeLayout) findViewById(R.id.circle_schedule);
		round_temp = (RoundRelativeLayout) findViewById(R.id.circle_schedule_temp);
	}

	private void registerAlarmReceiver() {
		IntentFilter filter = new IntentFilter();
		// Each action is tested with its own if statement, so one intent is handled by at most the
		// branch matching its action.
		filter.addAction("action_patrolAlarm"); // 巡检报警提醒和信息
		filter.addAction("action_statuMsg"); // 状态提示
		filter.addAction("action_toStartPoint");
		filter.addAction("action_keyPoint"); // 已打必经点个数
		filter.addAction("action_tempDist"); // 临时任务的距离的动态变化
		filter.addAction("ACTION_test"); // 显示里程数
		filter.addAction("notUpdate"); // 版本不一致信息
		filter.addAction("ACTION_TCP_FAILED"); // tcp异常
		filter.addAction("multipleLogin"); // 重复登录
		filter.addAction("ACTION_LOCATION"); // 定位服务
		alarmReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				// 位置变化时更新速度
				if ("ACTION_LOCATION".equals(action)) {
					Bundle bundle = intent.getBundleExtra("ACTION_LOCATION");
					if (bundle != null) {
						Location location = (Location) bundle.get("LOCATION");
						String time = bundle.getString("TIME");
						updateWithNewLocation(location, time);
					}
				}

				// 显示巡检状态栏
				if ("action_statuMsg".equals(action)) {
					String status = intent.getStringExtra("patrolStatus");
					txtVPatrolStatus.setText(status);
				}
				// 显示报警
				if ("action_toStartPoint".equals(action)) {
					String dis = intent.getStringExtra("toStartPoint");
					txtVPatrolAlarm.setText(dis);
				}
				// 更新巡检点数
				if ("action_keyPoint".equals(action)) {
					updatePatrolNum();
					updatePercent();
				}
				// 临时任务：更新已巡检的里程
				if ("action_tempDist".equals(action)) {
					// Mileage pushed by the service for a temporary task; it defaults to 0 when
					// the extra is missing.
					Double dist = intent.getDoubleExtra("action_tempDist", 0);
					// 显示里程
					updatedistance(dist);
				}
				// 显示距离信息
				if ("ACTION_test".equals(action)) {
					String test = intent.getStringExtra("distance");
					text.setText(test);
				}
				// tcp connect failed
				if ("ACTION_TCP_FAILED".equals(action)) {
					tcpConnectFailed();
				}
				// multipleLogin
				if ("multipleLogin".equals(action)) {
					// The dialog cannot be cancelled, so the user must confirm. Confirming stops
					// the service and finishes this screen. exit() is not called, so onDestroy
					// unregisters the receiver and unbinds.
					AlertDialog.Builder builer = new AlertDialog.Builder(PatrolActivity.this);
					builer.setTitle("重复登录");
					builer.setMessage("当前用户正在巡检，无法继续巡检，将回到登录界面！");
					builer.setCancelable(false);
					builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(PatrolActivity.this, LoginActivity.class);
							PatrolActivity.this.startActivity(intent);
							PatrolActivity.this.stopService(patrolServiceIntent);
							Common.isTasking = false;
							// 关闭本Activity
							finish();
						}
					});
					builer.create().show();
				}
			}
		};
		registerReceiver(alarmReceiver, filter);

	}

	private KeyPatrolPointsHelper keyPatrolPointsHelper;

	/**
	 * 设置已巡点数
	 */
	private void updatePatrolNum() {
		try {
			// Re-reads the count from the database instead of adding one, so repeated broadcasts
			// cannot inflate it.
			ptrledPointsNum = keyPatrolPointsHelper.getPtrledPointCount(taskId);
			if (ptrledPointsNum != null) {
				txtPtrledPNum.setText(ptrledPointsNum.toString());
			}
		} catch (DbException e) {
			CustomUtils.w("PatrolActivity-updatePatrolNum", e.getMessage());
		}
	}

	// 更新百分比
	private void updatePercent() {
		// Progress is a percent rounded to two decimals, then scaled to hundredths. For example, 3
		// of 8 points gives 37.5, then "37.50", then 3750. A required count of 0 draws the circle
		// full and never triggers completion.
		if (mustPtrlPointsNum != 0) {
			double d = (float) this.ptrledPointsNum / (float) mustPtrlPointsNum.longValue() * (float) 100;
			String str = decimalFormat.format(d);
			round.setProgress((int) (Double.parseDouble(str) * 100));
			round.postInvalidate();
			// 完成巡检任务，当前的已巡检点数=任务中的所有点.
			if (this.ptrledPointsNum == mustPtrlPointsNum.longValue()) {
				// When every required point is patrolled, the stop message is sent at once from
				// here. isSendStopMsg records whether that send succeeded, and sendStopPatrolMsg
				// later uses it to skip a second send for task type 0.
				clickTime = CustomUtils.getTime(this);
				isSendStopMsg = sendStopPatrolMsg();
			}
		} else {
			round.setProgress(10000);
			round.postInvalidate();
		}
	}

	// 设置里程数
	private void updatedistance(Double dist) {
		if (mileageTxtV != null) {
			// Formatting of the distance into a display string is left to Util.conversionUnit.
			String distStr = Util.conversionUnit(dist);
			mileageTxtV.setText(distStr);
		}
	}

	// 更新速度
	private TextView txtLon, txtLat, txtSpeed;

	private void updateWithNewLocation(Location location, String time) {
		// 记录当前位置的经纬度并显示速度
		if (location != null) {
			longitude = location.getLongitude();
			latitude = location.getLatitude();
			// Location speed is in metres per second, and multiplying by 3.6 gives km/h. For
			// example, 5 m/s shows as 18.00.
			Float speed_f = location.getSpeed() * (float) 3.6;
			String speed = decimalFormat.format(speed_f);
			if (txtSpeed != null) {
				txtSpeed.setText(speed + "公里/小时");
				CustomUtils.i(TAG, "速度：" + speed);
			}
		} else {
			if (txtSpeed != null) {
				txtSpeed.setText("0.0 公里/小时");
			}
		}
	}

	/** 当前经纬度 */
	private double longitude = 0;
	private double latitude = 0;

	@Override
	public void onClick(View v) {
		// Every click stamps clickTime, so stop, pause and end operations triggered by the click
		// use the click moment.
		clickTime = CustomUtils.getTime(PatrolActivity.this);
		switch (v.getId()) {
		case R.id.img_patrol_map:
			gotoMap = true;
			Intent intent = new Intent(this, PatrollingMapActivity.class);
			intent.putExtra("taskType", taskTypes);
			currentTask.setMileage(Common.distance);
			intent.putExtra("currentTask", currentTask);
			intent.putExtra("ptrledPointsNum", ptrledPointsNum);
			// Passing the chronometer base and the current counts lets the map screen show the
			// same timer and progress; mileage is copied into the task first.
			intent.putExtra("patrolTimer", patrolTimer.getBase());
			intent.putExtra("tempPointsNum", tempPointsNum);
			startActivityForResult(intent, 1);
			break;
		// 巡检点事件
		case R.id.btn_take_event:
			gotoMap = true;
			turnToEventPage();
			break;
		// 临时任务手动打点
		case R.id.btn_point:
			insertCollectPoint();
			break;
		// 锁屏
		case R.id.btn_lock_screen:
			lockScreen();
			break;
		// 取消或返回主界面
		case R.id.bar_left_img:
			CustomUtils.i(TAG, "点击上面返回按钮");
			backToMain();
			break;
		// 巡线结束
		case R.id.bar_right_img:
			stopPatrol();
			break;
		default:
			break;
		}
	}

	/**
	 * With no events found, or on a database error, the counters keep their previous text.
	 */
	private void getEventById() {
		List<EventBo> eventBoList = new ArrayList<EventBo>();
		try {
			eventBoList = dao.findEventDataListByTaskId(taskId);
			if (eventBoList != null && eventBoList.size() > 0) {
				doneScale.setText("" + eventBoList.size());
				eventNum.setText("" + eventBoList.size());
			}
		} catch (DbException e) {
			CustomUtils.e(TAG, "出错：" + e.getMessage());
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// Any returned data overwrites tempPointsNum, and a missing extra sets it to 0. Only
			// temporary tasks store that value back into the task.
			tempPointsNum = data.getLongExtra("tempPointsNum", 0);
			if (taskTypes == TaskTypes.TEMP_TASK) {
				this.currentTask.setKeyPointNumber(tempPointsNum.intValue());
			}
		}
	}

	// 保存打点数据
	public void insertCollectPoint() {
		CustomUtils.writeToFile("--打点--：", "点击打点按钮啦");
		// A latitude or longitude of exactly 0 is treated as no fix yet, so nothing is saved and
		// no throttle time is recorded.
		if (latitude == 0 || longitude == 0) {
			Util.makeToast(PatrolActivity.this, "未获取到位置信息，请稍等！");
			CustomUtils.writeToFile("--打点--：", "未获取到位置信息");
			return;
		}
		// Taps are throttled to one every 10 seconds. For example, with taps at 0 s, 4 s and 12 s,
		// the 4 s tap is refused and the 12 s tap is accepted. A refused tap returns before the
		// timestamp is updated, so it does not extend the wait.
		long times = System.currentTimeMillis() - collectPointTime;
		if (collectPointTime == 0) {
			collectPointTime = System.currentTimeMillis();
		} else {
			if (times < 10 * 1000) {
				Toast.makeText(PatrolActivity.this, "操作过于频繁，稍后重试", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		collectPointTime = System.currentTimeMillis();
		double speed = 0;
		String id = CoreUtil.getUUID();
		int isPatrolPoint = YesNo.YES.getIndex(); // 是否为巡检点
		int isOverScope = YesNo.NO.getIndex(); // 是否偏离路线
		int isOverSpeed = YesNo.NO.getIndex(); // 是否超速

		if (latitude != 0 && longitude != 0) {
			double lat = latitude;
			double lon = longitude;
			String currentTime = CustomUtils.getTime(SAASIPSmartApplication.getContext());
			PathPointBo pointBo = new PathPointBo(UserInfo.getLoginUserName(), lon, lat, speed, currentTime,
					isOverSpeed, isOverScope, isPatrolPoint, id, 0, taskId, UserInfo.getUserCode(), taskTypes,
					UserInfo.getOdeptCode());
			// 插入数据库
			try {
				CustomUtils.writeToFile("插入打点数据：", currentTime);
				if (dataHandler == null) {
					dataHandler = PathPointHelper.getInstance(context);
				}
				dataHandler.insertValues(pointBo);
				// 打点成功,点数加一
				tempPointsNum++;
				// The count is raised only after the insert succeeds. It is then written to the
				// task and the database so it survives leaving the screen, and onResume reloads it
				// from the task.
				currentTask.setKeyPointNumber(tempPointsNum.intValue());
				dao.updatePointNum(currentTask);
				txtDonePoint.setText(String.valueOf(tempPointsNum));
				// 方便导出查看数据
				CustomUtils.writeToFile("插入打点数据：", currentTime + "-共打点个数：" + tempPointsNum);
				Toast.makeText(PatrolActivity.this, "打点成功,已打" + tempPointsNum + "个点",
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				CustomUtils.e(TAG, "打点-" + e.getMessage());
				Toast.makeText(PatrolActivity.this, "打点失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			CustomUtils.e(TAG, "打点失败,未获取到经纬度信息");
			Toast.makeText(PatrolActivity.this, "打点失败,未获取到经纬度信息", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a dialog that offers a default name of "temp", the current time, "点" and the next
	 * point number. Confirming saves a TaskKeyPointBo with that name, parsing the position from
	 * the text of txtLat and txtLon.
	 */
	private void showCollectPointDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(PatrolActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		LayoutInflater inflater = LayoutInflater.from(SAASIPSmartApplication.getContext());
		View view = inflater.inflate(R.layout.dialog_temp_keypoint_name, null);
		EditText tempKeyPointName = (EditText) view.findViewById(R.id.txt_temp_keypoint_name); // 临时任务的打点项目名称

		builder.setTitle("临时任务必经点名称");
		builder.setView(view);
		tempKeyPointName.setText("temp" + CustomUtils.getTime(SAASIPSmartApplication.getContext()) + "点"
				+ (tempPointsNum + 1));
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				double speed = 0;
				String id = "";
				int isPatrolPoint = YesNo.YES.getIndex(); // 是否为巡检点
				int isOverScope = YesNo.NO.getIndex(); // 是否偏离路线
				int isOverSpeed = YesNo.NO.getIndex(); // 是否超速

				// 验证数据是否为空
				if (txtLat.getText() != null && txtLon.getText() != null) {
					double lat = Double.parseDouble(txtLat.getText().toString());
					double lon = Double.parseDouble(txtLon.getText().toString());

					String pointName = "";
					if (tempKeyPointName.getText() != null) {
						pointName = tempKeyPointName.getText().toString();
					}

					String currentTime = CustomUtils.getTime(SAASIPSmartApplication.getContext());
					TaskKeyPointBo pointBo = new TaskKeyPointBo(UserInfo.getLoginUserName(), lon, lat, speed,
							currentTime, isOverSpeed, isOverScope, isPatrolPoint, id, 0, taskId,
							UserInfo.getUserCode(), taskTypes, pointName, UserInfo.getOdeptCode());

					// 插入数据库
					try {
						CustomUtils.writeToFile("插入打点数据：", currentTime);
						if (taskKeyPointHelper == null) {
							taskKeyPointHelper = TaskKeyPointHelper.getInstance(context);
						}
						taskKeyPointHelper.insertValues(pointBo);
						tempPointsNum++;
						Toast.makeText(PatrolActivity.this, "打点成功,已打" + String.valueOf(tempPointsNum) + "个点",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						CustomUtils.e(TAG, "出错：" + e.getMessage());
					}
				} else {
					Toast.makeText(PatrolActivity.this, "打点失败,未获取到经纬度信息", Toast.LENGTH_SHORT).show();
				}
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}

		});
		builder.show();
	}

	/**
	 * 锁屏
	 */
	private void lockScreen() {
		// Locking hides the action buttons, shows the slide bar and disables the title bar and map
		// buttons. When already locked it only clears the flag; onTouchEvent restores the controls
		// once the slider reports an unlock.
		if (isScreenLocked) {
			isScreenLocked = false;
		} else if (!isScreenLocked) {
			btnEvent.setVisibility(View.GONE);
			btnPoint.setVisibility(View.GONE);
			btnLockScreen.setVisibility(View.GONE);
			frameUnlockSlide.setVisibility(View.VISIBLE); // 解锁条显示

			imgBtnCancel.setEnabled(false);
			imgBtnStopPatrol.setEnabled(false);
			imgBtnMap.setEnabled(false);
			isScreenLocked = true;
		}
	}

	/** 接收滑动事件 页面单指滚动 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 响应滑动解锁事件
		if (btnUnlockSlide.handleActivityEvent(event) && isScreenLocked) {
			// The point button is shown again only for temporary tasks, matching its visibility in
			// initPatrolTask.
			btnEvent.setVisibility(View.VISIBLE);
			if (taskTypes.equals(TaskTypes.TEMP_TASK)) {
				btnPoint.setVisibility(View.VISIBLE);
			}

			btnLockScreen.setVisibility(View.VISIBLE);
			frameUnlockSlide.setVisibility(View.GONE); // 解锁条隐藏
			imgBtnCancel.setEnabled(true);
			imgBtnStopPatrol.setEnabled(true);
			imgBtnMap.setEnabled(true);
			isScreenLocked = false;
		}
		return super.onTouchEvent(event);
	}

	private BroadcastReceiver alarmReceiver;

	/** 锁屏时屏蔽back键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key while locked, so onBackPressed and its pause or
		// exit never run.
		if (keyCode == KeyEvent.KEYCODE_BACK && isScreenLocked) {
			Util.makeToast(this, "已锁定，请先解锁");
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * getRunningTasks(1) returns at most the most recent task, and this checks whether its top
	 * activity belongs to a fixed package name.
	 */
	protected static boolean isTopActivity(Activity activity) {
		String packageName = "com.weldelor.gpsopms.mobile";
		ActivityManager am = (ActivityManager) activity.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName()))
				return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back press and the title bar back button share backToMain, so both pause or finish the
		// task in the same way.
		CustomUtils.i(TAG, "点击返回按钮！");
		clickTime = CustomUtils.getTime(PatrolActivity.this);
		backToMain();
	};

	/**
	 * Can run on the completion thread as well as the UI thread, which is why closing the screen
	 * goes through mHandler message 1 instead of calling finish directly.
	 */
	private void exit() {
		// 注销广播、解绑并停止服务，保存里程和时长后关闭页面
		try {
			unregisterReceiver(alarmReceiver);
			// Clearing the receiver marks this cleanup as done, so onDestroy does not unregister
			// or unbind a second time.
			alarmReceiver = null;
			CustomUtils.writeToFile("PatrolActivity", "解绑定service");
			getApplicationContext().unbindService(conn);
			getApplicationContext().stopService(patrolServiceIntent);
		} catch (Exception e) {
			CustomUtils.writeToFile("PatrolActivity", "解绑service出错:" + e.getMessage());
			mHandler.sendEmptyMessage(1);
			return;
		} finally {
			// The finally block runs on both the success and the failure path, so mileage and
			// duration are always saved and Common.distance is reset before the screen closes.
			saveMileAndTime();
			Common.distance = 0.0;
			mHandler.sendEmptyMessage(1);
		}
	}

	/**保存任务信息：isOver apttime*/
	private void savePatrolInfo() {
		try {
			// Saves whatever clickTime was last set as the real end time.
			currentTask.setRealEndTime(clickTime);
			// 如果已经完成则将任务状态变为已完成
			if (mustPtrlPointsNum.equals(ptrledPointsNum)) {
				// Equal counts mark the task as finished. For a temporary task both counts stay 0
				// unless an action_keyPoint broadcast updates the patrolled count, so this branch
				// normally applies to it too.
				currentTask.setHasOver(YesNo.YES.getIndex());
			}
			PatrolTaskHelper taskHelper = PatrolTaskHelper.getInstance(this);
			taskHelper.saveOrUpdateTask(currentTask);
		} catch (Exception e) {
			CustomUtils.e(TAG, "结束任务失败-savePatrolInfo：" + e.getMessage());
		}

	};

	/** 保存里程和巡检时长*/
	private void saveMileAndTime() {
		// 获取里程
		currentTask.setMileage(Common.distance);
		// 获取时长
		currentTask.setPatroledTime(SystemClock.elapsedRealtime() - patrolTimer.getBase());
		// The duration saved here is the chronometer's elapsed time since its base, so it includes
		// time from earlier sessions; initPatrolTimer then resumes from it.
		dao.updateMileageAndTime(currentTask);
		CustomUtils.i(TAG, "保存里程");
	};

	/** 手动退出时清除所有通知 */
	private void cancelNotifications() {
		// Runs from onDestroy and clears every notification this app has posted.
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	private boolean isSendStopMsg = false;

	/***
	 * 结束任务
	 */
	private void stopPatrol() {
		// A completed planned task gets only a confirm button. An unfinished planned task and a
		// temporary task also get a cancel button, and their prompts are spoken.
		String message = "";
		CustomUtils.i(TAG, "点击‘结束’按钮啦！");
		TextToSpeechUtil.speeking(getString(R.string.yy_patrol_complete));
		AlertDialog.Builder builder1 = new AlertDialog.Builder(PatrolActivity.this);
		builder1.setTitle("提示");
		if (taskTypes.getIndex() == TaskTypes.PLAN_TASK.getIndex()) {
			if (mustPtrlPointsNum.equals(ptrledPointsNum)) {
				message = finishMessage;
			} else {
				TextToSpeechUtil.speeking(getString(R.string.yy_patrol_dis));
				message = unFinishMessage;
				builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						CustomUtils.i(TAG, "点击‘取消’按钮啦！");
					}
				});
			}
		} else {
			message = "您已打点" + tempPointsNum + "个，是否结束打点？";
			TextToSpeechUtil.speeking(message);
			builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					CustomUtils.i(TAG, "点击‘取消’按钮啦！");
				}
			});
		}

		builder1.setMessage(message);
		builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				CustomUtils.i(TAG, "点击‘确定’按钮啦！");
				// Message 2 shows the stopping dialog before the slow upload and send work starts
				// on a separate thread.
				mHandler.sendEmptyMessage(2);
				completePatrol();
			}
		});
		builder1.create().show();

	}

	/**
	 * 完成任务。
	 */
	private void completePatrol() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Network and database work runs off the UI thread. Steps run in order: temp key
				// points, then path points for planned tasks, then the stop message, then deleting
				// local points, then exit. If a planned task's path point upload returns false,
				// the thread stops there and none of the later steps run.
				uploadKeyPoints();
				// 计划任务上传轨迹点
				if (taskTypes.equals(TaskTypes.PLAN_TASK)) {
				if (!upLoadPoint()) {
					return;
				}
				}
				sendStopPatrolMsg();
				// Local points for the task are deleted only after the upload and stop steps have
				// run.
				deletePassedPoint();
				exit();
			}
		}).start();

	}

	// 上传后删除已经巡完的点
	private void deletePassedPoint() {
		Dao dao = new DaoImpl();
		try {
			dao.deletePointsById(taskId);
		} catch (DbException e) {
			CustomUtils.e(TAG, "出错：" + e.getMessage());
		}
	}

	// 结束任务消息发送失败时提示
	private void alarmSendStopFailed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(PatrolActivity.this);
		builder.setTitle("结束任务");
		builder.setMessage("结束任务发送失败，将缓存！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A failed stop send is only reported here; confirming goes straight on to exit().
				String params[] = { null, stopMessageJson, clickTime };
				exit();
			}
		});
		// The Handler binds to the thread that calls this method, and this is called from a dialog
		// click on the UI thread.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				builder.create().show();
			}
		});
	}

	private boolean sendStopPatrolMsg() {
		boolean check = true;
		// Task type 0 with a stop message already sent by updatePercent only saves the task, and
		// check stays true. Every other case builds and sends a new stop message.
		if (currentTask.getTaskType() == 0 && isSendStopMsg) {
			savePatrolInfo();
		} else {
			// 发送TCP：结束消息
			TaskStopMsgBo stopMsgBo = new TaskStopMsgBo();
			stopMsgBo.setDeviceNo(UserInfo.getLoginUserName());
			stopMsgBo.setTaskRecordId(taskId);
			stopMsgBo.setTime(clickTime);
			stopMsgBo.setOdeptId(UserInfo.getOdeptCode());
			stopMsgBo.setWalkerId(UserInfo.getUserCode());
			// Status 1 means all required points were patrolled, and 0 means the task ended
			// unfinished.
			if (mustPtrlPointsNum.equals(ptrledPointsNum)) {
				stopMsgBo.setStatus(1);
				CustomUtils.i(TAG, "完成任务-status:1");
			} else {
				stopMsgBo.setStatus(0);
				CustomUtils.i(TAG, "未完成任务-status:0");
			}
			stopMessageJson = JsonConverter.toJson(stopMsgBo);
			// check becomes true only if sendMsg returns true, so any exception leaves it false.
			check = false;
			try {
				if (tcp == null) {
					tcp = TCPConnector.getInstance(Common.getTcpServerUrl(), Common.getTcpPort());
				}
				check = tcp.sendMsg(stopMessageJson);
				// A task already marked 2, meaning pending upload, keeps that mark even after a
				// successful send, and only other tasks are marked uploaded. The task is saved
				// whether the send returned true or false, but not when an exception is thrown.
				if (check && currentTask.getIsUpload() != 2) {
					currentTask.setIsUpload(YesNo.YES.getIndex());
				}
				savePatrolInfo();
			} catch (MultipleLoginException e) {
				try {
					// On a multiple-login error the socket is closed, so the connector is not used
					// with this session again.
					tcp.closeSocket();
				} catch (IOException e1) {
					CustomUtils.e(TAG, "结束任务失败1：" + e.getMessage());
				}
				check = false;
				CustomUtils.e(TAG, "结束任务失败2：" + e.getMessage());
			} catch (NumberFormatException nfe) {
				check = false;
				CustomUtils.e(TAG, "结束任务失败3：" + nfe.getMessage());
			} catch (Exception e) {
				check = false;
				CustomUtils.e(TAG, "结束任务失败4：" + e.getMessage());
			} catch (Throwable t) {
			}
		}
		return check;
	}

	/** 上传临时关键点 */
	private void uploadKeyPoints() {
		if (uploadUtil != null) {
			uploadUtil.uploadTempkeyPoints();
		}
	}

	/** 上传所有轨迹点；服务器信息被清除或重复登录时提示重新登录并返回false */
	private boolean upLoadPoint() {

		CustomUtils.i(TAG, "上传盲点");
		PathPointHelper gpsInfoHandler = null;
		try {
			gpsInfoHandler = PathPointHelper.getInstance(this);
			List<PathPointBo> list = gpsInfoHandler.loadPoints();
			// All stored path points go out in one GPSInfoMsgBo, and an empty or missing list
			// sends nothing and still returns true.
			if (list != null && list.size() > 0) {
				GPSInfoMsgBo gpsInfoMsgBo = new GPSInfoMsgBo();
				gpsInfoMsgBo.setData(list);
				if (tcp == null) {
					tcp = TCPConnector.getInstance(Common.getTcpServerUrl(), Common.getTcpPort());
				}
				if(tcp != null){
					tcp.sendpathPoints(gpsInfoMsgBo);
				}
			}
		} catch (NullPointerException e) {
			// A NullPointerException is taken to mean the server settings were cleared. This may
			// run on the completion thread, so the dialog is shown through mHandler on the UI
			// thread. Confirming stops the service, opens login and kills the process.
			CustomUtils.e("PatrolActivity-出错-服务器信息被清除", e.getMessage());
			AlertDialog.Builder builder = new AlertDialog.Builder(PatrolActivity.this);
			builder.setMessage("服务器信息被清除，请重新登录！");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent tmpIntent = new Intent(PatrolActivity.this, LoginActivity.class);
					stopService(patrolServiceIntent); // 关闭服务
					startActivity(tmpIntent); // 重新登录
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					builder.create().show();
				}
			});
			return false;
		} catch (MultipleLoginException e) {
			CustomUtils.e("PatrolActivity-出错-重复登录", e.getMessage());
			AlertDialog.Builder builder = new AlertDialog.Builder(PatrolActivity.this);
			builder.setMessage("您已重复登录，请重新登录！");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent tmpIntent = new Intent(PatrolActivity.this, LoginActivity.class);
					stopService(patrolServiceIntent); // 关闭服务
					startActivity(tmpIntent); // 重新登录
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					builder.create().show();
				}
			});
			return false;

		} catch (Exception e) {
			// Any other failure is only logged and the method returns true, so completion
			// continues without the upload.
			CustomUtils.e("PatrolActivity-出错", e.getMessage());
		}
		return true;
	};

	// tcp连接失败时提示用户设置网络
	private void tcpConnectFailed() {
		// The button opens the system wireless settings so the user can fix the network.
		AlertDialog.Builder builder = new AlertDialog.Builder(PatrolActivity.this);
		if (builder != null) {
			builder.setMessage("连接数据库服务器失败，请重新登录或联系管理员！");
			builder.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent settingIntent = new Intent("android.settings.WIRELESS_SETTINGS");
					startActivity(settingIntent);
				}
			});
			builder.create().show();
		}
	}

	@Override
	protected void onDestroy() {
		cancelNotifications();
		// alarmReceiver is still set only when exit() did not run, for example after the
		// multiple-login dialog, so this is the only cleanup in that case.
		if (alarmReceiver != null) { // 未经exit()关闭（如重复登录）：注销广播并解绑服务
			unregisterReceiver(alarmReceiver);
			getApplicationContext().unbindService(conn);
		}
		// Stopping the service again after exit() has already stopped it has no further effect.
		if (patrolServiceIntent != null) {
			stopService(patrolServiceIntent);
		}
		CustomUtils.writeToFile("onDestroy", "巡线界面被销毁！");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		CustomUtils.writeToFile("onPause", "巡线界面被暂停！");
		super.onPause();
		// 统计页面,"PatrolActivity"为页面名称
		MobclickAgent.onPageEnd("PatrolActivity");
		// The page-end and pause calls pair with the page-start and resume calls in onResume for
		// the analytics library.
		MobclickAgent.onPause(this); // 统计时长
	}

	@Override
	protected void onStop() {
		CustomUtils.writeToFile("onStop", "巡线界面被结束！");
		// Records traffic used since trafficStatsStart in onCreate, under the same label.
		TrafficUtil.trafficStats("巡检页");// 统计流量
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The inflater is fetched but no menu is added, so the result comes only from the
		// superclass.
		getMenuInflater();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onTabSelected(int position) {
		// Only tab 0 has an action, opening the event page; other tabs do nothing.
		switch (position) {
		case 0:
			turnToEventPage();
			break;

		default:
			break;
		}
	}

	@Override
	public void onTabUnselected(int position) {

	}

	@Override
	public void onTabReselected(int position) {

	}

	private void turnToEventPage() {

		// taskId is re-read from the task so the event page and later event counts use the current
		// task.
		taskId = currentTask.getTaskId();
		Intent intent = new Intent(PatrolActivity.this.getApplicationContext(), EventActivity.class);
		intent.putExtra("taskId", taskId);
		intent.putExtra("currentTask", currentTask);
		startActivity(intent);
	}

	// 巡检过程中点击返回键或顶部返回按钮：暂停或结束任务
	private void backToMain() {
		// Temp key points are uploaded on every back action, before deciding whether to pause or
		// finish.
		uploadKeyPoints();
		if (taskTypes.equals(TaskTypes.TEMP_TASK)) {
			CustomUtils.writeToFile("PatrolActivity", "临时任务暂停");
			Util.makeToast(this, pauseMessage);
			exit();
		} else {
			if (mustPtrlPointsNum.equals(ptrledPointsNum)) {
				showFinishDialog(finishMessage);
			} else {
				CustomUtils.writeToFile("PatrolActivity", "计划任务暂停");
				// Pausing uses patrolBinder, so it requires the service to have connected; the
				// pause time is the clickTime set by the back action.
				patrolBinder.pausePatrol(clickTime);
				Util.makeToast(this, pauseMessage);
				exit();
			}
		}
	}

	private void showFinishDialog(String message) {
		AlertDialog.Builder exiBuilder = new AlertDialog.Builder(this);
		exiBuilder.setTitle("提醒");
		exiBuilder.setMessage(message);
		exiBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CustomUtils.i(TAG,"点击“确定”结束任务啦");
				// This runs on the UI thread, unlike completePatrol. A failed path point upload
				// stops here, leaving the screen open while the re-login dialog is shown.
				if (!upLoadPoint()) {
					return;
				}
				if (taskTypes.equals(TaskTypes.TEMP_TASK)) {
					sendStopPatrolMsg();
				} else if (!sendStopPatrolMsg()) {
					alarmSendStopFailed();
				}
				exit();
			}
		});
		exiBuilder.create().show();
	}

	/*************************锁屏时提示：排除解锁区域之外的触屏事件********************************/
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While locked, touches in the top six-sevenths of the screen show a reminder but are
		// still dispatched. For example, on a 1400-pixel-high screen, any touch above y = 1200
		// shows it, and the slide bar sits below that line.
		if (isScreenLocked && (ev.getY() < (screenHeight * 6 / 7.0))) {
			Util.makeToast(this, "已锁定，请先解锁");
		}
		return super.dispatchTouchEvent(ev);
	}

	/** home键离开时语音提示 */
	@Override
	protected void onUserLeaveHint() {
		// Speaks the leaving reminder only when the user leaves by other means than the map or
		// event buttons, which set gotoMap first.
		if (!gotoMap) {
			TextToSpeechUtil.speeking(getString(R.string.yy_home_leave));
		}
		super.onUserLeaveHint();
	}

}
