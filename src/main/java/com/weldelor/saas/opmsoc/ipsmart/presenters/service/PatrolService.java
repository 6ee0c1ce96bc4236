/*
 * Runs a patrol session as an Android service: it reads the task and task type from the start
 * intent, opens GPS through GPSManager, and feeds every location fix into realTimePatrol.
 * realTimePatrol stores each point, sums the distance travelled, checks speed, route bounds and
 * key points for plan tasks, and writes a path point roughly every 30 seconds or whenever a key
 * point is passed. Several Timers only flip shared boolean flags that realTimePatrol reads, which
 * throttles distance sampling, path point inserts and voice alarms. The service must be started
 * with its extras before it is bound, because onBind uses the helpers and task type set in
 * onStartCommand. Bound clients drive start, pause and resume through PatrolBinder, and each of
 * these sends a JSON message over TCP on a background thread.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.gps.GPSManager;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.tcp.TCPConnector;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.Dao;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.KeyPatrolPointsHelper;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.PathPointHelper;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.PatrolTaskHelper;
import com.weldelor.saas.opmsoc.ipsmart.domain.exception.MultipleLoginException;
import com.weldelor.saas.opmsoc.ipsmart.domain.gps.ThreadTempUploadData;
import com.weldelor.saas.opmsoc.ipsmart.domain.gps.ThreadUploadData;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CodinCalculater;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.JsonConverter;
import com.weldelor.saas.opmsoc.ipsmart.model.DefaultPatrolConfig;
import com.weldelor.saas.opmsoc.ipsmart.model.PathPointStatuBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PatrolTaskBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PointBo;
import com.weldelor.saas.opmsoc.ipsmart.model.TaskTypes;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.model.YesNo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.PathPointBo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.TaskPauseMsgBo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.TaskResumeMsgBo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.TaskStartMsgBo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.TaskStatus;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.LooperTimer;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.SupplementUploadUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TextToSpeechUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;
import com.lidroid.xutils.exception.DbException;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class PatrolService extends Service {

	private LocationManager lm;
	private PatrolBinder binder;
	private PathPointHelper dataHandler;
	private PatrolTaskHelper taskHelper;
	private KeyPatrolPointsHelper pointsHelper;
	private PatrolTaskBo currentTask;
	private TCPConnector tcpConnector;
	private TaskTypes taskType;
	private ThreadUploadData upload;
	private ThreadTempUploadData tempUpload;
	private Thread tcpThread;

	/**
	 * Static, so it is shared by every instance of the service; onUnbind closes it and sets it to
	 * null.
	 */
	private static GPSManager gpsManager;
	private static final String TAG = "PatrolService";
	/**
	 * Counts how many times patrolTimer has fired across all instances, for the log file only.
	 */
	private static int count = 0;

	private Timer timer;
	private Timer alarmTimer;
	private Timer alarmOverScopeTimer;
	private Timer distanceTimer;

	/**
	 * Raised by patrolTimer every 30 s and lowered after a path point is inserted, so at most one
	 * routine point is stored per period. It starts true, so the first valid fix is stored.
	 */
	private boolean insertOrNot = true;
	/**
	 * Raised by distanceTimer every 3 s and lowered by realTimePatrol, so the distance and
	 * plan-task distances are computed at most once per 3 s.
	 */
	private boolean isGetDistance = true;
	private boolean isPatrolling = false;
	/**
	 * Lets the over-speed voice warning play once; alarmTimer raises it again every 10 s.
	 */
	private boolean overSpeedAlarm = true;
	/**
	 * Same gate as overSpeedAlarm for the out-of-route warning, raised again by
	 * alarmOverScopeTimer.
	 */
	protected boolean overScopeAlarm = true;

	/**
	 * Last fix used for distance; it is only updated on sampled fixes, so each distance step spans
	 * about 3 s of movement.
	 */
	private Location preLocation;
	boolean isGPSEnabled = false;
	// The minimum distance to change Updates in meters
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0; // 0 meter

	// The minimum time between updates in milliseconds
	private static final long MIN_TIME_BW_UPDATES = 1000 * 1; // 1 second
	boolean isNetworkEnabled = false;

	@Override
	public void onCreate() {
	}

	/** 服务启动配置 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The helpers are obtained only once, because START_STICKY can deliver onStartCommand
		// again, possibly with a null intent.
		if (dataHandler == null)
			dataHandler = PathPointHelper.getInstance(this);
		if (taskHelper == null) {
			taskHelper = PatrolTaskHelper.getInstance(this);
		}
		if (pointsHelper == null) {
			pointsHelper = KeyPatrolPointsHelper.getInstance(this);
		}
		// Starts the TCP connection early so that onBind can wait for it instead of starting it.
		initialData();
		if (binder == null)
			binder = new PatrolBinder();
		if (intent != null && intent.hasExtra("currentTask")) {
			currentTask = (PatrolTaskBo) intent.getSerializableExtra("currentTask");
			// Copies the task's buffer limit into a global config value, so other code reading
			// KEY_POINT_LIMIT sees this task's limit.
			DefaultPatrolConfig.KEY_POINT_LIMIT = currentTask.getBufferLimit();
		} else if (intent == null) {
			CustomUtils.e("PatrolService--Intent--出错", "patrol中intent为空！-退出程序");
		}
		if (intent != null && intent.hasExtra("taskType")) {
			taskType = (TaskTypes) intent.getSerializableExtra("taskType");
		}
		// GPS is opened on every start command, which replaces the static gpsManager each time.
		initialGPSManager();
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// If initialData had to connect on a background thread, binding blocks until that thread
		// ends, so tcpConnector is set or the connection has failed before the upload threads are
		// chosen.
		if (tcpConnector == null && tcpThread != null) {
			try {
				tcpThread.join();//等待initialData中的TCP连接建立完成
			} catch (InterruptedException e) {
				CustomUtils.e(TAG, "等待TCP连接被中断");
			}
		}
		if (tcpConnector != null) {
			// taskType must already have been set from the start intent; with a connector present
			// and no taskType this call throws.
			if (taskType.equals(TaskTypes.PLAN_TASK)) {
				upload = new ThreadUploadData(this, tcpConnector, 30000, dataHandler);
				CustomUtils.i(TAG, "启动上传线程，每个任务启动一次");
				upload.start();
			} else if (taskType.equals(TaskTypes.TEMP_TASK)) {
				tempUpload = new ThreadTempUploadData(this, tcpConnector, 30000, dataHandler);
				tempUpload.start();
				CustomUtils.i(TAG, "启动临时上传线程，任务启动");
			}
		} else
			CustomUtils.e("PatrolService-onBind", "tcpConnector为空，上传线程未启动");
		//本地轨迹点过多时清理
		try {
			// This local count (stored path points) shadows the static timer counter. Above 1000
			// rows the local path point data is deleted.
			long count = dataHandler.getCount();
			if (count > 1000) {
				dataHandler.deleteData();
			}
		} catch (DbException e) {
			CustomUtils.e(TAG, "出错：" + e.getMessage());
		} finally {
			// Both timers are started in finally, so patrol sampling runs even when the cleanup
			// query fails.
			patrolTimer(30000);//每30秒允许记录一次轨迹点
			distanceTimer(3000);
		}
		return binder;
	}

	private void initialData() {

		// Reuses the application's connector when one exists; otherwise the connector is assigned
		// later from the background thread below.
		tcpConnector = SAASIPSmartApplication.getTcpConnector();
		if (tcpConnector == null) {
			tcpThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Exceptions are only logged, so a failed connect leaves tcpConnector
						// null, and onBind then starts no upload thread.
						tcpConnector = TCPConnector.getInstance(Common.getTcpServerUrl(), Common.getTcpPort());
					} catch (UnknownHostException e) {
						CustomUtils.e(TAG, "出错：" + e.getMessage());
					} catch (Exception e) {
						CustomUtils.e(TAG, "出错：" + e.getMessage());
					}
				}
			});
			tcpThread.start();
		}
	}

	private void initialGPSManager() {
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gpsStatus = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		CustomUtils.writeToFile("initialGPS", "*" + gpsStatus);
		// The listener given here is mLocationListener, so fixes from GPSManager reach
		// realTimePatrol.
		gpsManager = new GPSManager(this, mLocationListener);
		try {
			gpsManager.registerGPS(this);
		} catch (Exception e) {
			CustomUtils.e("巡检页面-gpsManager", e.getMessage());
		}
		//获取一次定位信息；多次调用相同GPS定位接口后，无任何作用；
		if (gpsStatus) {
			gpsManager.openGps(gpsManager.getGPSProvider());
			Location location = gpsManager.getLocation();
			String time = CustomUtils.getTime(this);
			Util.sendMessage(this, "ACTION_LOCATION", "ACTION_LOCATION", location, time);
		}
	}

	/**
	 * Requests GPS updates straight from LocationManager every 1 s with no minimum distance, and
	 * broadcasts the last known GPS fix if there is one. It relies on gpsManager having been
	 * created by initialGPSManager.
	 */
	private void initialGPS() {
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		Location location = null;
		try {
			if (this != null)
				gpsManager.registerGPS(this);
			else
				gpsManager.registerGPS(SAASIPSmartApplication.getContext());
		} catch (Exception e) {
			CustomUtils.e("巡检页面-gpsManager", e.getMessage());
		}
		// getting GPS status
		if (!isGPSEnabled && !isNetworkEnabled) {
			CustomUtils.writeToFile(TAG, "--initialGPS---既没有GPS信号也没有网络信号");

		} else {
			if (isGPSEnabled) {

				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES,
										  mLocationListener);
				if (lm != null) {
					location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
			}

			if (location != null) {
				String time = CustomUtils.getTime(this);
				Util.sendMessage(this, "ACTION_LOCATION", "ACTION_LOCATION", location, time);
			}
		}
	}


	/**
	 * 在非ui线程发送开始巡检消息
	 * @param time
	 * @param handler 用于提示网络异常
	 */
	private void startPatrol(final String time, final Handler handler) {
		try {
			CustomUtils.i("startPatrol", "开始巡检");
			new Thread(new Runnable() {
				@Override
				public void run() {
					TaskStartMsgBo startMsgBo = new TaskStartMsgBo();
					startMsgBo.setDeviceNo(UserInfo.getLoginUserName());
					startMsgBo.setTime(time);
					startMsgBo.setTaskRecordId(currentTask.getTaskId());
					startMsgBo.setTaskType(taskType);
					String startPatrolJson = JsonConverter.toJson(startMsgBo);
					try {
						// A null connector counts as a failed send, so the caller's handler gets
						// message 3 in both cases. The task status is set to DURING_PATROL even
						// after a failed send, and an exception skips it.
						boolean success = tcpConnector != null && tcpConnector.sendMsg(startPatrolJson);
						if (!success) {
							handler.sendEmptyMessage(3);// 执行到这里，说明tcpConnector已经是断开状态
						}
						Common.setTaskStatus(TaskStatus.DURING_PATROL);
					} catch (IOException | MultipleLoginException e) {
					}
				}
			}).start();

		} catch (NumberFormatException e) {
			CustomUtils.e(TAG, "出错：" + e.getMessage());
		}
		// Alarm timers are only created when absent, so repeated starts do not stack timers.
		if (alarmTimer == null) {
			alarmTimer();
		}
		if (alarmOverScopeTimer == null) {
			alarmOverScopeTimer();
		}
		// Set right away on the calling thread, before the start message has been sent.
		isPatrolling = true;
	}

	private void showNetworkNotify() {
		//该方法可以配置网络异常后的推送消息
	}

	private boolean isPatrolling() {
		return isPatrolling;
	}

	public void setIsPatrolling(boolean value) {
		isPatrolling = value;
	}

	private void resumePatrol(final String time) {
		try {
			CustomUtils.writeToFile("resumePatrol", "恢复巡检");
			new Thread(new Runnable() {
				@Override
				public void run() {
					TaskResumeMsgBo taskResumeMsgBo = new TaskResumeMsgBo();
					taskResumeMsgBo.setTime(time);
					taskResumeMsgBo.setDeviceNo(UserInfo.getLoginUserName());
					taskResumeMsgBo.setTaskRecordId(currentTask.getTaskId());
					String resumeJson = JsonConverter.toJson(taskResumeMsgBo);
					try {
						// Unlike startPatrol, the status changes only when a connector exists, and
						// no failure is reported to the UI.
						if (tcpConnector != null) {
							tcpConnector.sendMsg(resumeJson);
							Common.setTaskStatus(TaskStatus.DURING_PATROL);
						}
					} catch (IOException e) {
						CustomUtils.writeToFile("resumePatrol", e.getMessage());
					} catch (MultipleLoginException e) {
						CustomUtils.writeToFile("resumePatrol-重复登录", e.getMessage());
					}
				}
			}).start();

		} catch (NumberFormatException e) {
			CustomUtils.writeToFile("resumePatrol", e.getMessage());
		}
		isPatrolling = true;
		// The alarm timers are rebuilt when absent; pausePatrol clears only alarmTimer, so only
		// that one is normally recreated here.
		if (alarmTimer == null) {
			alarmTimer();
		}
		if (alarmOverScopeTimer == null) {
			alarmOverScopeTimer();
		}
	}

	private void pausePatrol(final String time) {
		try {
			CustomUtils.writeToFile("pausePatrol", "暂停巡检");
			// Only the over-speed re-arm timer is stopped here; the over-scope timer keeps running
			// while paused.
			if (alarmTimer != null) {
				alarmTimer.cancel();
				alarmTimer = null;
			}
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					TaskPauseMsgBo pauseMsg = new TaskPauseMsgBo();
					pauseMsg.setDeviceNo(UserInfo.getLoginUserName());
					pauseMsg.setTime(time);
					pauseMsg.setTaskRecordId(currentTask.getTaskId());
					String pauseMsgJson = JsonConverter.toJson(pauseMsg);
					try {
						if (tcpConnector != null) {
							tcpConnector.sendMsg(pauseMsgJson);
							Common.setTaskStatus(TaskStatus.PAUSE_PATROL);
						}
					} catch (IOException | MultipleLoginException e) {
					}
				}
			});
			thread.start();
		} catch (NumberFormatException e) {
			CustomUtils.e(TAG, "出错：" + e.getMessage());
		}
		isPatrolling = false;
	}

	/**
	 * 实时巡检接口
	 * @param location
	 * @param currentTime
	 * @param taskId
	 * @param taskTypes
	 */
	public synchronized void realTimePatrol(Location location, String currentTime, final String taskId,
											final TaskTypes taskTypes) {
		String id = "";
		int isPatrolPoint = YesNo.NO.getIndex();
		int isOverScope = YesNo.NO.getIndex();
		int isOverSpeed = YesNo.NO.getIndex();
		boolean passPatrolPoint = false;
		if (location != null) {
			if (location.getLatitude() == 0 && location.getLongitude() == 0) {
				CustomUtils.d(TAG, "位置信息为:(0,0)");
			} else {
				double currentSpeed = location.getLatitude();
				// Location speed is in m/s; multiplying by 3.6 gives km/h, so 5 m/s becomes 18
				// km/h, and that value is checked against the speed limit.
				currentSpeed = location.getSpeed() * 3.6f;
				// 存储位置点数据
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				PointBo p = new PointBo(latitude, longitude, false, taskId);
				// Every valid fix is saved as a raw point, whatever the gates below decide.
				Dao dao = new DaoImpl();
				try {
					dao.addPoint(p);
				} catch (DbException e) {
					CustomUtils.e(TAG, "出错：" + e.getMessage());
				}
				if (isGetDistance) {
					isGetDistance = false;
					// 计算距离
					double dist = geodesicDistance(location);
					Common.distance += dist;
					Util.sendMessageDouble(this, "action_tempDist", "action_tempDist", Common.distance);
					preLocation = location;
					//查询距离
					if(taskType.equals(TaskTypes.PLAN_TASK)) {
						if(!insertOrNot) {
							double dis = dataHandler.getDistanceToKey(location,taskId);
							// Distances of 0 or less are not broadcast, for the key point and
							// route messages; the start point distance is always sent.
							if (dis > 0) {
								String conversionStr = Util.conversionUnit(dis);
                                Util.sendMessage(this, "ACTION_test", "distance", "距离必经点：" +
                                        conversionStr);
                            }
							double boundsDis = dataHandler.outOfBounds(location,currentTask.getTaskId());
							if(boundsDis > 0) {
								String conversionStr =Util.conversionUnit(boundsDis);
                                Util.sendMessage(this, "action_statuMsg", "patrolStatus",
                                                "距计划线路：" +
                                        conversionStr);
                            }
							double toStartDis = dataHandler.toStartPoint(location,currentTask.getTaskId());
							String conversionStr = Util.conversionUnit(toStartDis);
                            Util.sendMessage(this, "action_toStartPoint", "toStartPoint", "距离起始点：" +
                                    conversionStr);
                        }
					}
				}
				//计划任务逻辑和临时任务逻辑不一样
				switch (taskType){
					case PLAN_TASK:{
						if (dataHandler.overSpeed(currentSpeed,currentTask.getSpeedLimit())) {
							isOverSpeed = YesNo.YES.getIndex();
							CustomUtils.writeToFile("超速提醒：", "速度：" + currentSpeed);
							//将超速语音功能合并
							if (Common.isOverSpeedSwitchOn && overSpeedAlarm) {
								TextToSpeechUtil.speeking("请注意，您已超速！");
								overSpeedAlarm = false;
							}
						}
						//判断越界
						double disToLine = dataHandler.outOfBounds(location,currentTask.getTaskId(),currentTask.getBufferLimit());
						// Overshoot past the buffer is truncated to whole metres and must exceed 1
						// to count: 53.7 m with a 50 m buffer gives 3, which is flagged and spoken
						// as 3 m, while 51.5 m gives 1 and is not flagged.
						int num = (int) (disToLine - currentTask.getBufferLimit());
						if(num>1) {
							isOverScope = YesNo.YES.getIndex();
							if(Common.isOverScopeSwitchOn && overScopeAlarm) {
								TextToSpeechUtil.speeking("请注意，您已越界" + num + "米！");
								overScopeAlarm = false;
							}
						}

						PathPointStatuBo locationStatu = compareMustPoint(location,
																		  taskId);// 匹配是否经过必经点
						if(locationStatu != null) {
							if (locationStatu.approachOrNot) {
								isPatrolPoint = YesNo.YES.getIndex();
								passPatrolPoint = locationStatu.approachOrNot;
								id = locationStatu.ID;
								pointSpeeking();//语音播报
							}
						}
						break;
					}
					default:
						break;
				}
				// A key point pass forces an insert even inside the 30 s window, so that point is
				// always recorded with its ID.
				if (insertOrNot || passPatrolPoint) {
					insertOrNot = false;
					// Rounds half up to two decimals, so 18.345 km/h is stored as 18.35.
					currentSpeed = new BigDecimal(currentSpeed).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					PathPointBo pathPoint = new PathPointBo(UserInfo.getLoginUserName(), longitude, latitude,
															currentSpeed, currentTime, isOverSpeed, isOverScope,
															isPatrolPoint, id, 0, taskId, UserInfo.getUserCode(),
															taskTypes, UserInfo.getOdeptCode());
					try {
						dataHandler.insertValues(pathPoint);
						// The supplementary key point upload runs only after the path point insert
						// succeeds; insert exceptions are logged and skip it.
						if (passPatrolPoint) uploadKeyPoint();
					} catch (Exception e) {
						CustomUtils.d(TAG, e.getMessage());
					}
				}
			}

		} else {
			CustomUtils.d(TAG, "当前GPS位置信息无效！");
		}

	}

	private void uploadKeyPoint() {
		CustomUtils.i(TAG, "路过必经点");
		SupplementUploadUtil uploadUtil = new SupplementUploadUtil();
		uploadUtil.uploadTempkeyPoints();
	}

	private void pointSpeeking() {
		try {
			TextToSpeechUtil.speeking(getString(R.string.yy_patrol_key));
		} catch (Exception e) {
			CustomUtils.e(TAG, "出错-pointSpeeking：" + e.getMessage());
		}
	}

	/**
	 * Asks dataHandler whether the fix is near a key point of the task and always broadcasts the
	 * distance when there is a result. On arrival it marks that key point as patrolled in the
	 * database and broadcasts the keyPoint event. It returns null when dataHandler finds no key
	 * point.
	 */
	private PathPointStatuBo compareMustPoint(Location location, String taskId) {
		PathPointStatuBo locationStatu = dataHandler.approachMPP(location, taskId);
		if(locationStatu != null) {
            Util.sendMessage(this, "ACTION_test", "distance", "距离必经点：" +
                    locationStatu.dis.intValue() + "米 ");
            if(locationStatu.approachOrNot) {
				CustomUtils.i("到达必经点:", locationStatu.ID);
				try {
					locationStatu.keyPatrolPoint.setHasPatrol(1);
                    PathPointHelper.getKeyPatrolPointsHelper().updatePatrolFlag(locationStatu.keyPatrolPoint);
				} catch (DbException e) {
					CustomUtils.e("到达必经点updatePatrolFlag", e.getMessage());
				}
                Util.sendMessage(this, "action_keyPoint", "keyPoint", "isPatrolPoint");
            }
		}
		return locationStatu;
	}

	/**
	 * 计算与上一位置之间的测地距离
	 */
	private double geodesicDistance(Location location) {
		double dist = 0;
		if (preLocation != null) {
			double[] preLoca = { preLocation.getLongitude(), preLocation.getLatitude() };
			double[] currLocation = { location.getLongitude(), location.getLatitude() };
			dist = CodinCalculater.getDistanceBetweenPoints(preLoca[0], preLoca[1], currLocation[0], currLocation[1]);
			dist = new BigDecimal(dist).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		return dist;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		CustomUtils.i(TAG, "解绑服务-onUnbind");
		if (gpsManager != null) {
			gpsManager.closeGPS();
			gpsManager = null;
			lm = null;
		}
		// Both gates are cleared so a fix still being handled stores no routine path point and
		// adds no distance after unbinding.
		insertOrNot = false;
		isGetDistance = false;
		if (timer != null) {
			timer.cancel();
		}
		if(alarmTimer !=null){
			alarmTimer.cancel();
			alarmTimer = null;
		}
		if(alarmOverScopeTimer !=null){
			alarmOverScopeTimer.cancel();
			alarmOverScopeTimer = null;
		}
		if(distanceTimer!=null){
			distanceTimer.cancel();
		}
		if(upload !=null){
			CustomUtils.i(TAG,"上传线程结束");
			// Only the upload threads' timer tasks are cancelled; the threads themselves are not
			// otherwise stopped here.
			upload.getTimerTask().cancel();
		}
		if(tempUpload !=null){
			CustomUtils.i(TAG,"临时任务上传线程结束");
			tempUpload.getTimerTask().cancel();
		}
		return super.onUnbind(intent);
	}

	private void patrolTimer(int sec) {
		// With zero delay the first run fires at once, so insertOrNot is raised again right after
		// binding and then every sec milliseconds.
		TimerTask task = new TimerTask() {
			public void run() {
				PatrolService.count++;
				CustomUtils.writeToFile("PatrolService", PatrolService.count + "");
				insertOrNot = true;
			}
		};
		timer = new LooperTimer();
		timer.schedule(task, 0, sec);
	}

	private void distanceTimer(int sec) {
		TimerTask task = new TimerTask() {
			public void run() {
				isGetDistance = true;
			}
		};
		distanceTimer = new LooperTimer();
		distanceTimer.schedule(task, 0, sec);
	}

	/** 报警计时器 */
	private void alarmTimer() {
		// First run after 20 s, then every 10 s, so after the first warning the over-speed voice
		// alarm repeats at most about once per 10 s while speeding continues.
		TimerTask task = new TimerTask() {
			public void run() {
				if (!overSpeedAlarm) {
					overSpeedAlarm = true;
				}
			}
		};
		alarmTimer = new LooperTimer();
		alarmTimer.schedule(task, 2 * 10000, 10000);
	}

	/** 报警计时器 */
	private void alarmOverScopeTimer() {
		TimerTask task = new TimerTask() {
			public void run() {
				if (!overScopeAlarm) {
					overScopeAlarm = true;
				}
			}
		};
		alarmOverScopeTimer = new LooperTimer();
		// Same pattern as alarmTimer, but the first re-arm comes after 25 s.
		alarmOverScopeTimer.schedule(task, 25000, 10000);
	}

	@Override
	public void onDestroy() {
		CustomUtils.writeToFile(TAG, "巡检服务销毁-onDestroy");
		super.onDestroy();
	}

	/**
	 * Thin facade handed to bound clients; every method calls the same-named method of the outer
	 * service.
	 */
	public class PatrolBinder extends Binder {

		public void startPatrol(String time,Handler handler) {
			PatrolService.this.startPatrol(time,handler);
		}

		public void resumePatrol(String time) {
			PatrolService.this.resumePatrol(time);
		}

		public void pausePatrol(String time) {
			PatrolService.this.pausePatrol(time);
		}

		public boolean isPatrolling() {
			return PatrolService.this.isPatrolling();
		}

		public void setIsPatrolling(boolean value) {
			PatrolService.this.setIsPatrolling(value);
		}

		public void realTimePatrol(Location location, String currentTime, String taskId, TaskTypes taskTypes) {
			PatrolService.this.realTimePatrol(location, currentTime, taskId, taskTypes);
		}
	}

	/**
	 * Receives fixes from GPSManager and from requestLocationUpdates. Each fix is broadcast first,
	 * then passed to realTimePatrol. Any exception, for example when no task was set, is caught
	 * and logged, so the broadcast still happens.
	 */
	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			CustomUtils.writeToFile("patrolService", "---onLocationChanged--");
			String currentTime = CustomUtils.getTime(SAASIPSmartApplication.getContext());
			Util.sendMessage(SAASIPSmartApplication.getContext(), "ACTION_LOCATION", "ACTION_LOCATION", location, currentTime);
			try {
				realTimePatrol(location, currentTime, currentTask.getTaskId(), taskType);
			}catch(Exception e){
				CustomUtils.e(TAG,"出错:"+e.getMessage());
			}
		}

		// Provider被disable时触发此函数，比如GPS被关闭
		@Override
		public void onProviderDisabled(String provider) {
		}

		// Provider被enable时触发此函数，比如GPS被打开
		@Override
		public void onProviderEnabled(String provider) {
		}

		// GPS状态变化
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Status changes from the GPS provider are only written to the log file; other
			// providers are ignored.
			if (LocationManager.GPS_PROVIDER.equals(provider)) {
				switch (status) {
					case LocationProvider.OUT_OF_SERVICE:
						CustomUtils.writeToFile("locationListener", "OUT_OF_SERVICE");
						break;
					case LocationProvider.TEMPORARILY_UNAVAILABLE:
						CustomUtils.writeToFile("locationListener", "TEMPORARILY_UNAVAILABLE");
						break;
					case LocationProvider.AVAILABLE:
						CustomUtils.writeToFile("PatrolService", "当前GPS状态为可见状态");
						break;
					default:
						break;
				}
			}
		}
	};
}
