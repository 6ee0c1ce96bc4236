/*
 * Re-sends patrol data that is stored locally but has not yet reached the server: temporary and
 * plan tasks, temporary key points, blind-spot GPS points, events, event photos and event handling
 * records. uploadAll runs these steps in a fixed order on one background thread. Each step reads
 * its pending rows through the database helpers and sends them with the app's AppAction or its TCP
 * connector; most steps mark a row as uploaded only on a success reply. Photos are sent
 * synchronously behind the isRunning guard, while the other HTTP steps report back through Volley
 * listeners. Temporary key point uploads are watched by a Handler timeout that re-sends them until
 * a response arrives. The static startPatrol separately replays task-start messages over TCP.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.utils;

import android.os.Handler;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.tcp.TCPConnector;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.Dao;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.PathPointHelper;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.PatrolTaskHelper;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.JsonConverter;
import com.weldelor.saas.opmsoc.ipsmart.domain.webrequest.AppAction;
import com.weldelor.saas.opmsoc.ipsmart.model.EventBo;
import com.weldelor.saas.opmsoc.ipsmart.model.EventHandleRecordBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PatrolTaskBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PhotoBo;
import com.weldelor.saas.opmsoc.ipsmart.model.ServParamEnum;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.model.YesNo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.GPSInfoMsgBo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.PathPointBo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.TaskStartMsgBo;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.EventQueryParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.EventRecordParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.SamplePhotoQueryParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.TempPointsParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.TempTaskQueryParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.UploadPlanTaskParam;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 补传工具类
 */
public class SupplementUploadUtil {
    private String TAG = "补传工具类";
    /**
     * Both constructors set this field and appAction. uploadEventHandledRecord goes through
     * application.getAppAction(), while the other HTTP steps use appAction. The two can differ
     * when the second constructor is given a different AppAction.
     */
    private SAASIPSmartApplication application;
    private AppAction appAction;

    /**
     * uploadAll clears this flag at the start of every pass, so a flag left set by an earlier run
     * cannot block the next photo upload.
     */
    private boolean isRunning = false;//照片上传是否正在进行
    /**
     * Incremented each time uploadPhoto gets past its guard and reset to 0 by uploadAll. It is
     * only used in log output.
     */
    public int index = 0;//照片上传执行次数记录
    private boolean isUpLoading = false;//正在上传

    /**
     * Delay in milliseconds that timeOut waits before checking whether the temporary key point
     * request has answered.
     */
    private final int UPLOAD_TIME_OUT=50000;//50秒


    /**
     * Takes both collaborators from the application singleton. Because mHandler is created during
     * construction, the caller's thread must have a Looper, or new Handler() throws.
     */
    public SupplementUploadUtil() {
        this.application = SAASIPSmartApplication.getInstance();
        this.appAction = SAASIPSmartApplication.getInstance().getAppAction();
    }

    /**
     * 入口
     */
    public void uploadAll() {
        // The DB reads and the synchronous photo upload run here, off the caller's thread. All
        // steps run one after another on this single thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CustomUtils.i(TAG, "开始补传。。。");
                // The start call and the trafficStats call at the end use the same label, so they
                // bracket exactly one upload pass.
                TrafficUtil.trafficStatsStart("补传");

                //照片上传状态重置
                isRunning = false;
                // Resetting index and isRunning here means each pass starts its photo counter from
                // zero.
                index = 0;

                //补传任务
                uploadTempTask();
                // Requests are issued in this order. Their replies arrive later through the
                // listeners, so completion order is not fixed.
                uploadPlanTask();
                //临时打点在其任务之后上传
                uploadTempkeyPoints();

                //上传点
                if (!Common.isTasking)
                    uploadPoints();
                uploadEvent();
                uploadPhoto();
                uploadEventHandledRecord();

                TrafficUtil.trafficStats("补传");
            }
        }).start();
    }

    /**
     * Uses the AppAction and application it is given. Like the default constructor, it also builds
     * mHandler, so it needs a Looper thread.
     */
    public SupplementUploadUtil(AppAction appAction, SAASIPSmartApplication application) {
        this.appAction = appAction;
        this.application = application;
    }

    /**
     * 补传点数据
     */
    public void uploadPoints() {
        CustomUtils.i(TAG, "上传盲点-补传");
        try {
            // Loads the stored blind-spot points. Nothing is sent when the list is null or empty.
            PathPointHelper pathPointHelper = PathPointHelper.getInstance(SAASIPSmartApplication.getContext());
            List<PathPointBo> tcpMessageBoList = pathPointHelper.loadDisKeyPoints();
            //判断点集是否为空
            if (tcpMessageBoList != null && tcpMessageBoList.size() > 0) {
                GPSInfoMsgBo gpsInfoMsgBo = new GPSInfoMsgBo();
                gpsInfoMsgBo.setData(tcpMessageBoList);

                // Prefers the application's shared connector. If there is none, it falls back to
                // TCPConnector.getInstance with the configured server address and port.
                TCPConnector tcp = SAASIPSmartApplication.getTcpConnector();
                if (tcp == null) {
                    String url = Common.getTcpServerUrl();
                    int port = Common.getTcpPort();
                    tcp = TCPConnector.getInstance(url, port);
                }

                if (tcp != null) {
                    // The shared callback is installed only when none is set, so an existing
                    // callback is left in place.
                    if (tcp.getSendMessageCallback() == null)
                        tcp.setSendMessageCallback(CallBackUtil.sendMessageCallback);
                    //上传盲点数据
                    tcp.sendpathPoints(gpsInfoMsgBo);
                }
            }
        } catch (Exception e) {
            // Any failure here, including a connection failure, is logged and swallowed, so the
            // later upload steps in uploadAll still run.
            CustomUtils.e(TAG + "-出错-uploadPoints", e.getMessage());
        }
    }

    /**
     * 上传计划任务补传
     */
    public void uploadPlanTask() {
        // Starts as an empty list, so a DbException leaves it empty and the method logs that there
        // is nothing to send.
        List<PatrolTaskBo> planTaskBoList = new ArrayList<PatrolTaskBo>();
        final Dao dao = new DaoImpl();
        try {
            planTaskBoList = dao.getPlanTaskDisUpload();
        } catch (DbException e) {
            CustomUtils.e(TAG, "补传任务失败:" + e.getMessage());
        }
        if (planTaskBoList != null && planTaskBoList.size() > 0) {
            for (final PatrolTaskBo planTaskBo : planTaskBoList) {
                CustomUtils.d(TAG, "需要补传的计划任务:" + planTaskBo.getTaskName());
                // The hasOver value is passed to the server unchanged as the task status.
                int status = planTaskBo.getHasOver();

                UploadPlanTaskParam uploadPlanTaskParam = new UploadPlanTaskParam(planTaskBo.getTaskId(), planTaskBo.getRealStartTime(), planTaskBo.getRealEndTime(), status);
                // One request is sent per pending task. The final loop variable lets each listener
                // update its own task.
                appAction.uploadPlanTask(uploadPlanTaskParam, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Parses the reply into a map and reads its "_MSG_" entry. Any message
                        // containing "OK" counts as success.
                        Map<String, Object> reslut = JsonConverter.fromFeatureJson(jsonObject.toString(), new HashMap<String, Object>().getClass());
                        String msg = reslut.get("_MSG_").toString();
                        if (msg.contains("OK")) {
                            Dao dao = new DaoImpl();
                            // Only a finished task (one with a non-blank end time) is marked
                            // uploaded. A task that has started but not ended is written back as
                            // not uploaded, so its end time can be sent later.
                            if (planTaskBo.getRealEndTime() != null && !planTaskBo.getRealEndTime().trim().equals("")){
                                planTaskBo.setIsUpload(YesNo.YES.getIndex());
                            }else{
                                planTaskBo.setIsUpload(YesNo.NO.getIndex());
                            }
                            try {
                                dao.updateTaskIsUpload(planTaskBo);
                            } catch (DbException e) {
                                CustomUtils.e(TAG, "补传任务失败:" + e.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A transport failure is only logged, and the task row is left unchanged.
                        CustomUtils.e(TAG, "补传任务失败：" + volleyError.toString());
                    }
                });
            }
        } else {
            CustomUtils.i(TAG, "没有需要补传的计划任务");
        }
    }


    /**
     * 事件补传
     */
    public void uploadEvent() {
        Dao dao = new DaoImpl();
        List<EventBo> eventBoList = new ArrayList<EventBo>();
        try {
            // On a DbException the list stays empty, and the method logs that no events need
            // uploading.
            eventBoList = dao.findNotUploadEventData();
        } catch (DbException e) {
            CustomUtils.e(TAG, "findNotUploadEventData() error");
        }
        if (eventBoList != null && eventBoList.size() > 0) {
            for (final EventBo eventData : eventBoList) {
                EventQueryParam eventQueryParam = new EventQueryParam(eventData);
                CustomUtils.d(TAG, "事件上传：" + eventData.getEventId());
                appAction.uploadEvent(UserInfo.getToken(), eventQueryParam, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Map<String, Object> reslut = JsonConverter.fromFeatureJson(jsonObject.toString(), new HashMap<String, Object>().getClass());
                        String msg = reslut.get("_MSG_").toString();
                        // The "401" check comes first, so an expired-token reply shows a long
                        // toast and leaves the event unmarked, even if the message also contains
                        // "OK".
                        if (msg.contains("401")) {
                            CustomUtils.d(TAG, "事件补传失败,用户token过期,errorMsg:" + msg);
                            Toast.makeText(SAASIPSmartApplication.getContext(), "您的账号已经过期，请重新进行登陆", Toast.LENGTH_LONG).show();
                        } else {
                            // A duplicate-upload reply is treated like "OK": the server already
                            // holds the event, so it is marked uploaded.
                            if (msg.contains("OK") || msg.contains("重复上传事件")) {
                                Dao dao = new DaoImpl();
                                eventData.setIsUpload(YesNo.YES.getIndex());
                                try {
                                    dao.updateEventData(eventData);
                                } catch (DbException e) {
                                    CustomUtils.d(TAG, "updateEventData() error:" + e.getMessage());
                                }
                            } else if (msg.contains("ERROR")) {
                                // Replies containing "ERROR" are only logged, and the event keeps
                                // its not-uploaded state.
                                CustomUtils.d(TAG, "事件补传失败,errorMsg:" + msg);
                                if (msg.contains("数据库错误")) {
                                } else if (msg.contains("不能为空")) {
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network failure is logged, and the event row is not changed.
                        CustomUtils.e(TAG, "上传事件失败:" + volleyError.toString());
                    }
                });
            }
        } else {
            CustomUtils.d(TAG, "没有需要上传的事件");
        }

    }


    /**
     * 事件补传,事件处理记录部分
     */
    public void uploadEventHandledRecord() {
        Dao dao = new DaoImpl();
        List<EventHandleRecordBo> eventRecordBoList = new ArrayList<EventHandleRecordBo>();
        try {
            eventRecordBoList = dao.findNotUploadEventHandledRecord();
        } catch (DbException e) {
            CustomUtils.e(TAG, "查询未上传的事件:" + e.getMessage());
        }
        if (eventRecordBoList != null && eventRecordBoList.size() > 0) {
            for (final EventHandleRecordBo recordItem : eventRecordBoList) {
                EventRecordParam eventRecordParam = new EventRecordParam(recordItem);
                CustomUtils.d(TAG, eventRecordParam.toString());
                // Sent through application.getAppAction() rather than the appAction field.
                application.getAppAction().uploadEventRecord(eventRecordParam, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        String result = jsonObject.toString();
                        // Searches the whole JSON text for "OK", not a parsed "_MSG_" field, so
                        // "OK" anywhere in the reply marks the record uploaded.
                        if (result.contains("OK")) {
                            recordItem.setIsUpload(YesNo.YES.getIndex());
                            try {
                                DaoImpl daoImpl = new DaoImpl();
                                daoImpl.updateEventHandledRecord(recordItem);
                            } catch (DbException e) {
                                CustomUtils.e(TAG, "事件上传失败：" + e.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Failures are only logged, and the record is not changed.
                        CustomUtils.e(TAG, "事件上传失败：" + volleyError.getMessage());
                    }
                });
            }
        } else {
            CustomUtils.d(TAG, "没有需要补传的事件处理记录");
        }
        CustomUtils.d(TAG, "uploadEventHandledRecord() finish");
    }

    /**
     * 补传照片模块
     */
    private void uploadPhoto() {
        CustomUtils.d(TAG, "AsynUploadPhoto() isRunning?" + isRunning);
        // If a run is already in progress, the call returns without doing anything.
        if (!isRunning) {
            index++;
            isRunning = true;
            CustomUtils.d(TAG, "AsyncUploadPhoto --start-- index:" + index);
            // One Dao is shared by the query and by every updatePhotoFlag call in the loop.
            final Dao dao = new DaoImpl();
            List<PhotoBo> resultList = new ArrayList<PhotoBo>();
            try {
                resultList = dao.findNotUploadPhoto();
            } catch (DbException e) {
                CustomUtils.d(TAG, "照片上传-error:" + e.getMessage());
            }
            if (resultList != null && resultList.size() > 0) {
                CustomUtils.d(TAG, resultList.toString());
                for (final PhotoBo photoBo : resultList) {
                    String photoId = photoBo.getPhotoId();
                    String eventId = photoBo.getEventId();

                    ServParamEnum servParamEnum;

                    // Photos from the event data table go to EVENT_SERV; photos from any other
                    // table go to EVENT_HANDLE_SERV.
                    if (photoBo.getTableName().equals("CPDCP_IPSMART_EVENT_DATA")) {
                        servParamEnum = ServParamEnum.EVENT_SERV;
                    } else {
                        servParamEnum = ServParamEnum.EVENT_HANDLE_SERV;
                    }
                    SamplePhotoQueryParam samplePhotoQueryParam = new SamplePhotoQueryParam(photoId, servParamEnum, eventId, UserInfo.getUserCode(), "photo_upload");

                    // A photo whose file is missing on disk is skipped without any database
                    // change, so it remains pending.
                    File mCurrentPhotoFile = new File(photoBo.getPath());
                    if (mCurrentPhotoFile.exists()) {
                        // A blocking call that returns the reply text, or null. It runs on the
                        // uploadAll thread.
                        String resultStr = appAction.uploadSamplePhoto(samplePhotoQueryParam, mCurrentPhotoFile, UserInfo.getToken());
                        CustomUtils.d(TAG, "AsyncUploadPhoto 上传照片：" + mCurrentPhotoFile.getName() + " 照片上传结果：" + resultStr);
                        // A null reply is treated as a network change. Only this photo is skipped,
                        // and the loop moves on.
                        if (resultStr == null) {
                            CustomUtils.d(TAG, "AsyncUploadPhoto 网络状态改变，照片上传失败");
                            continue;
                        }
                        // "ERROR" anywhere in the reply skips the flag update, so the photo is
                        // tried again on a later pass.
                        if (resultStr.contains("ERROR")) {
                            CustomUtils.d(TAG, "照片上传失败,服务返回ERROR");
                            continue;
                        }
                        try {
                            CustomUtils.i(TAG, "修改照片状态");
                            // The flag is updated only after a reply that is neither null nor
                            // contains "ERROR".
                            dao.updatePhotoFlag(photoBo);
                        } catch (DbException e) {
                            CustomUtils.d(TAG, "出错-上传照片:" + e.getMessage());
                        }
                    }
                }
            } else
                CustomUtils.d(TAG, "AsyncUploadPhoto has no photo to upload");
            // Released after the loop. If an unchecked exception escapes before this line, the
            // flag stays set until uploadAll clears it.
            isRunning = false;
            CustomUtils.d(TAG, "AsyncUploadPhoto --end--");
        }
    }

    /**
     * 补传临时任务
     */
    public void uploadTempTask() {
        List<PatrolTaskBo> taskList = new ArrayList<PatrolTaskBo>();
        Dao dao = new DaoImpl();

        try {
            // On a DbException the list stays empty, and no request is made.
            taskList = dao.getTempTaskDisUpload();
        } catch (DbException e) {
            CustomUtils.e(TAG, "出错：" + e.getMessage());
        }

        if (taskList != null && taskList.size() > 0) {
            for (final PatrolTaskBo item : taskList) {
                String taskId = item.getTaskId();
                String taskName = item.getTaskName();
                String speedLimit = String.valueOf(item.getSpeedLimit());
                String bufferLimit = String.valueOf(item.getBufferLimit());
                // String.valueOf turns a null start time into the text "null".
                String taskBTime = String.valueOf(item.getRealStartTime());
                String taskETime = "";
                // Status is 0 for an open task and 1 once the end time is non-blank. For example,
                // end time "" gives status 0 and taskETime "", while a filled end time gives
                // status 1 and sends that time.
                int status = 0;
                if (item.getRealEndTime() != null && !item.getRealEndTime().trim().equals("")) {
                    taskETime = String.valueOf(item.getRealEndTime());
                    status = 1;
                }
                TempTaskQueryParam tempTaskQueryParam = new TempTaskQueryParam(taskId, taskName, bufferLimit, speedLimit, taskBTime, taskETime, status);

                appAction.uploadTempTask(UserInfo.getToken(), tempTaskQueryParam, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        Map<String, Object> reslutMap = JsonConverter.fromFeatureJson(jsonObject.toString(), new HashMap<String, Object>().getClass());
                        String result = reslutMap.get("_MSG_").toString();
                        CustomUtils.i(TAG, "临时任务补传返回：" + result);
                        if (result.contains("ERROR")) {
                            CustomUtils.i(TAG, "临时任务补传-出错：" + result);
                        } else if (result.contains("OK")) {
                            // Cuts the task id out of the message. For "OK taskId=T1 上传成功",
                            // indexOf("taskId=") is 3, so i is 10; "上传成功" starts at 13, so j is
                            // 12; substring(10, 12) gives "T1". This parse relies on both markers
                            // being present.
                            int i = result.indexOf("taskId=") + 7;
                            int j = result.indexOf("上传成功") - 1;

                            String taskId = result.substring(i, j);
                            CustomUtils.i(TAG, "临时任务补传：" + taskId);
                            // Only a finished task is marked uploaded. The update uses the id
                            // taken from the reply, not the local item's id.
                            if (item.getRealEndTime() != null && !item.getRealEndTime().trim().equals("")) {
                                PatrolTaskBo currentTask = new PatrolTaskBo();
                                currentTask.setIsUpload(YesNo.YES.getIndex());
                                currentTask.setTaskId(taskId);

                                // The upload state is written through PatrolTaskHelper here, not
                                // through the Dao used for the query.
                                PatrolTaskHelper taskHelper = PatrolTaskHelper.getInstance(SAASIPSmartApplication.getContext());
                                try {
                                    taskHelper.updateTaskUploadState(currentTask);
                                } catch (DbException e) {
                                    CustomUtils.e(TAG, "出错：" + e.getMessage());
                                }
                            } else {
                                CustomUtils.i(TAG, "只有开始时间的临时任务");
                            }

                        }
                    }
                }, new Response.ErrorListener() {
                    // Transport errors are ignored, and the task remains pending.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
            }
        }
    }

    /**
     * A static method that runs on its own thread and needs no instance.
     */
    public static void startPatrol() {
        CustomUtils.i("startPatrol", "补传开始巡检");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Dao dao = new DaoImpl();
                    // For each row returned by getDipUploadStartTimeTask, a task-start message is
                    // sent over TCP.
                    List<PatrolTaskBo> taskList = dao.getDipUploadStartTimeTask();
                    if (taskList != null && taskList.size()>0) {
                        // Unlike uploadPoints, there is no fallback connector. If the connector is
                        // null, sendMsg throws, and the catch below logs it and ends the loop.
                        TCPConnector tcpConnector = SAASIPSmartApplication.getTcpConnector();

                        for (PatrolTaskBo item : taskList) {
                            // The message carries the login user name as the device number, plus
                            // the task's real start time, task id and task type index.
                            TaskStartMsgBo taskStartMsgBo = new TaskStartMsgBo();
                            taskStartMsgBo.setDeviceNo(UserInfo.getLoginUserName());
                            taskStartMsgBo.setTime(item.getRealStartTime());
                            taskStartMsgBo.setTaskRecordId(item.getTaskId());
                            taskStartMsgBo.setTaskTypeIndex(item.getTaskType());

                            String startPatrolJson = JsonConverter.toJson(taskStartMsgBo);
                            tcpConnector.sendMsg(startPatrolJson);
                        }
                    }
                } catch (Exception e) {
                    CustomUtils.i("startPatrol", "补传开始巡检-出错：" + e.getMessage());
                }
            }
        }).start();
    }

    public void uploadTempkeyPoints() {
        // With no network, nothing is sent and no timeout is armed.
        if (ConnectionChangeReceiver.isNetworkAvailable(SAASIPSmartApplication.getContext())) {

            try {
                final Dao dao = new DaoImpl();
                // The query is called with 40.
                List<PathPointBo> points = dao.getTempKeyPoints(40);
                if (points != null && points.size() > 0) {
                    CustomUtils.i(TAG, "上传Key数据：" + points.size());
                    TempPointsParam param = new TempPointsParam(points);
                    // mIsLoaded is cleared and the timer armed before the request, so a timeout
                    // retry fires unless this request's listener sets mIsLoaded within 50 s.
                    mIsLoaded = false;
                    timeOut();
                    appAction.uploadTempkeyPoints(param, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                // Only a non-null response sets mIsLoaded. The error listener does
                                // not, so a Volley error still leads to a retry when the timer
                                // fires.
                                mIsLoaded = true;
                                CustomUtils.i(TAG, "上传临时打点数据-返回数据");
                                try {
                                    Map<String, Object> reslutMap = JsonConverter.fromFeatureJson(jsonObject.toString(), new HashMap<String, Object>().getClass());
                                    // An "_ERROR_" entry means nothing in the batch is updated.
                                    if (reslutMap.containsKey("_ERROR_")) {
                                        CustomUtils.e(TAG, "出错-" + reslutMap.get("_ERROR_").toString());
                                    } else {
                                        if (reslutMap.containsKey("_SUCCESS_")) {
                                            // The "_SUCCESS_" entries are handed to
                                            // updateKeyPointValues to update the matching key
                                            // point rows.
                                            List<Map<String, Object>> successList = (List<Map<String, Object>>) reslutMap.get("_SUCCESS_");
                                            if (successList.size() > 0) {
                                                CustomUtils.i(TAG, "成功个数：" + successList.size());
                                                dao.updateKeyPointValues(successList);
                                            }

                                        }

                                        if (reslutMap.containsKey("_FAIL_")) {
                                            // Each "_FAIL_" entry is logged with its error,
                                            // TASK_ID and KEYPOINT_ID, and its row is not updated.
                                            List<Map<String, Object>> failList = (List<Map<String, Object>>) reslutMap.get("_FAIL_");
                                            if (failList.size() > 0) {
                                                CustomUtils.i(TAG, "成功个数：" + failList.size());
                                                for (Map<String, Object> item : failList) {
                                                    CustomUtils.e(TAG, "上传临时打点出错:" + item.get("_ERROR_").toString() + "-TASK_ID:" + item.get("TASK_ID").toString() + ";KEYPOINT_ID:" + item.get("KEYPOINT_ID").toString());
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // A parse or cast failure in the reply is logged, and no
                                    // further rows are updated.
                                    CustomUtils.e(TAG, "uploadTempkeyPoints-出错：" + e.getMessage());
                                }
                            }
                            CustomUtils.i(TAG, "成功");
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            CustomUtils.e(TAG, "uploadTempkeyPoints-ErrorListener：" + volleyError.toString());
                        }
                    });
                }
            } catch (Exception e) {
                CustomUtils.e(TAG, "出错-临时：" + e.getMessage());
            }
            } else {
            CustomUtils.i("key上传", "没有网络暂时不上传");
        }
    }

    /**
     * Created in a field initializer, so it binds to the Looper of the thread that constructs this
     * object. timeOut's runnables run on that thread.
     */
    private Handler mHandler = new Handler();

    private boolean mIsTimeOut;
    /**
     * Shared between the response listener and the timeout runnable. It is reset to false before
     * each temporary key point request.
     */
    private boolean mIsLoaded;

    /**
     * 超时未收到返回时计数并重新上传临时打点数据
     */
    private void timeOut() {
        // Every call posts one runnable, and none is removed when a response arrives. The runnable
        // acts only if mIsLoaded is still false by then.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsLoaded) {
                    // Counts timeouts in a shared static field. The warning toast first appears on
                    // the 101st timeout, because the check is uploadNum > 100.
                    Common.uploadNum++;
                    CustomUtils.i(TAG, "超时次数：" + Common.uploadNum);
                    if (Common.uploadNum > 100) {
                        Util.makeToast(SAASIPSmartApplication.getContext(), "服务多次无响应，请联系管理员");
                    }
                    // A retry queries the points again, sends them, and arms a new timer. This
                    // repeats about every 50 s until a non-null response sets mIsLoaded or the
                    // network check fails.
                    uploadTempkeyPoints();

                }
            }
        }, UPLOAD_TIME_OUT);
    }

}
