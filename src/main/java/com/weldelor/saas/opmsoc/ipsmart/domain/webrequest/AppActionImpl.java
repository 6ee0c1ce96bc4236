/*
 * Implements AppAction as the layer between the app's screens and the network Api: each public
 * method builds request headers and parameters from query-param objects, calls the matching Api
 * method, and either forwards the reply or processes it first. Login parses the server reply and
 * accepts only patrol-walker users. It then copies their data into the static UserInfo holder and
 * the LoginUser SharedPreferences. Later calls that read UserInfo.getToken() rely on a prior
 * successful login. Task, plan and device downloads are parsed into model objects and written to
 * the local database through DaoImpl, and the caller receives a Chinese tip string instead of the
 * raw reply. Task uploads mark the tasks the server acknowledged in the local database.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.webrequest;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.Api;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.ApiImpl;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.tcp.TCPConnector;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.Dao;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.JsonConverter;
import com.weldelor.saas.opmsoc.ipsmart.model.ClientInitWSResultBo;
import com.weldelor.saas.opmsoc.ipsmart.model.KeyPatrolPointBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PatrolTaskBo;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.AndroidHeaderParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.DeptTreeParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.EventQueryParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.EventRecordParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.GetSPlanParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.HeaderQueryParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.IdeaQueryParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.LoginQueryParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.MobileRegisterParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.RegisterParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.RegisterParam2;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.SamplePhotoQueryParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.StationUploadParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.TempPointsParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.TempTaskQueryParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.UploadPlanTaskParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.VerificationCode;
import com.weldelor.saas.opmsoc.ipsmart.model.station.PlanDeviceBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationDeviceBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationPlanBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationTaskBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.SpUtils;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.UtilDate;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppActionImpl implements AppAction {
    private static final String TAG = "AppActionImpl";
    private static final int PAGE_SIZE = 20;
    /**
     * Used only to open the LoginUser SharedPreferences after a successful login.
     */
    private Context context;
    private Dao dao;

    private TCPConnector tcpConnector;
    /**
     * Every network request in this class goes through this one Api instance, which the
     * constructor creates.
     */
    private Api api;


    /**
     * The context is kept for writing preferences after login. Each AppActionImpl gets its own
     * ApiImpl and DaoImpl.
     */
    public AppActionImpl(Context context) {
        this.context = context;
        api = new ApiImpl();
        dao = new DaoImpl();
    }



    @Override
    public void login(final String loginName, final String password, final ActionCallbackListener<ClientInitWSResultBo> listener) {

        // Blank input is rejected before any network work. TextUtils.isEmpty treats both null and
        // "" as blank, and with a null listener the call simply returns without reporting
        // anything.
        if(TextUtils.isEmpty(loginName)){
            if(null!=listener){

                listener.onFailure(ErrorEvent.PARAM_NULL,"登录名为空");
            }
            return;
        }
        if(TextUtils.isEmpty(password)){
            if(null!=listener){
                listener.onFailure(ErrorEvent.PARAM_NULL,"密码为空");
            }
            return;
        }
        // 服务代码
        final String serverCode = "YOUR_SERVICE_CODE";

        // 组织请求参数

        LoginQueryParam queryParam = new LoginQueryParam(serverCode, loginName, password);
        // LoginQueryParam bundles the service code, login name and password into the string map
        // that the Api layer sends.
        Map<String, String> param = queryParam.getRequestParams();
        //调用登录接口
        api.loginByApp(param, new ActionCallbackListener<String>() {

            @Override
            public void onSuccess(String data) {
                // errMsg carries the outcome. It stays empty only when the reply is a JSON success
                // for a WALKER user, and every other branch sets a message. The result goes out
                // through onSuccess in all these cases, so callers must check errMsg rather than
                // wait for onFailure.
                String errMsg = "";
                // 如果无法连接网络,会返回一串错误字符串
                if (data.contains("<!DOCTYPE html>")) {
                    // A reply containing an HTML page instead of JSON is treated as a connectivity
                    // problem, and the JSON parsing below is skipped.
                    errMsg = "请先确认网络连接";

                } else {

                    // 解析返回的字符串
                    Map<String, Object> dataMap = JsonConverter.fromFeatureJson(data.trim(), new HashMap<String, Object>().getClass());
                    // The comparison is exact, so only the literal "OK," counts as success. For
                    // example, "OK" without the comma falls through to the wrong-credentials
                    // message.
                    if (dataMap.get("_MSG_").toString().equals("OK,")) {
                        //登录返回用户
                        Map<String, Object> userMap = (Map<String, Object>) dataMap.get("USER");
                        // 登录返回的部门信息
                        Map<String, Object> orgMap = (Map<String, Object>) dataMap.get("ORG_VARS");
                        // 用户岗位（是否是巡检工）
                        if (userMap.get("USER_POST").toString().equals("WALKER")) {
                            //获得访问的Token
                            String accessToken = dataMap.get("ACCESS_TOKEN").toString();
                            //保存信息到UserInfo类
                            setUserInfo(userMap, accessToken, orgMap);

                            //保存信息到SharedPreferences
                            setSharedPreferences(userMap, accessToken, loginName, password);


                        } else {
                            // A correct login whose USER_POST is anything other than WALKER is
                            // turned away, and in that case nothing is written to UserInfo or to
                            // preferences.
                            errMsg = "登陆用户不是巡检工，登陆失败";
                        }
                    } else {
                        errMsg = "输入的用户名或密码错误";
                    }
                }
                    // The result map is built on every path, including success, where errMsg is
                    // the empty string; ClientInitWSResultBo is constructed from this map.
                    Map<String, Object> clientMap = new HashMap<String, Object>();
                    clientMap.put("errMsg", errMsg);

                    ClientInitWSResultBo clientInitWSResultBo = new ClientInitWSResultBo(clientMap);
                    listener.onSuccess(clientInitWSResultBo);
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                // Transport failures are logged under the InterfaceTest tag and then passed
                // through unchanged, with the Api's own error event and message.
                CustomUtils.e("InterfaceTest", "errorEvent:" + errorEvent + ",message:" + message);
                listener.onFailure(errorEvent, message);
            }
        });
    }


    /**
     * The header map is built by hand, with the caller's token under ACCESS_TOKEN, and an empty
     * parameter map is sent. On success the caller receives only the tip produced by parsing and
     * saving the tasks, never the raw reply.
     */
    @Override
    public void getTaskList(String userToken, final ActionCallbackListener<String> listener) {
        Map<String, String> header = new HashMap<String, String>();
        header.put("charset", "UTF-8");
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        header.put("X-DEVICE-NAME", "android");
        header.put("ACCESS_TOKEN", userToken);

        Map<String, String> para = new HashMap<String, String>();
        api.getTaskList(para, header, new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                // Parsing and the database writes happen before listener.onSuccess is called, so
                // any tasks saved are already stored when the tip arrives.
                String tip = analysisAndSaveTask(data);
                listener.onSuccess(tip);
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                listener.onFailure(errorEvent, message);
            }
        });
    }

    /**
     * Headers come from AndroidHeaderParam with the passed token. The Volley listeners go straight
     * to the Api, so success and error responses reach the caller untouched.
     */
    @Override
    public void uploadTempTask(String userToken, TempTaskQueryParam tempTaskParam, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        AndroidHeaderParam headerParam = new AndroidHeaderParam("application/json", "utf-8", "application/json", "android", userToken);
        Map<String, String> header = headerParam.getRequestParams();
        Map<String, String> param = tempTaskParam.getRequestParams();
        api.uploadTemporaryTask(param, header, responseListener, errorListener);
    }

    /**
     * Only headers are sent, and the reply string is passed on as-is in both the success and the
     * failure case.
     */
    @Override
    public void getServeDate(String token, final ActionCallbackListener<String> listener) {
        AndroidHeaderParam headerParam = new AndroidHeaderParam("application/json", "UTF-8", "application/json", "android", token);
        Map<String, String> header = headerParam.getRequestParams();
        api.getServeDate(header, new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                listener.onSuccess(data);
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                listener.onFailure(errorEvent, message);
            }
        });
    }

    /**
     * Same header pattern as uploadTempTask. The event's fields travel as the parameter map, and
     * the Volley listeners receive the server reply directly.
     */
    @Override
    public void uploadEvent(String userToken, EventQueryParam eventParam, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        AndroidHeaderParam headerParam = new AndroidHeaderParam("application/json", "UTF-8", "application/json", "android", userToken);
        Map<String, String> header = headerParam.getRequestParams();
        Map<String, String> param = eventParam.getRequestParams();
        api.uploadEvent(param, header, responseListener, errorListener);
    }

    /**
     * Unlike the callback methods, this one returns the Api call's string result directly. A null
     * queryParam skips the upload entirely and returns null.
     */
    @Override
    public String uploadSamplePhoto(SamplePhotoQueryParam queryParam, File file, String uploadToken) {
        String strPhoto = null;
        if (null != queryParam) {
            Map<String, String> paramMap = queryParam.getRequestParams();

            strPhoto = api.uploadSamplePhoto(file, paramMap, uploadToken);

        }
        return strPhoto;
    }

    /**
     * No access token is included, so this request does not depend on a prior login. The header
     * starts from HeaderQueryParam and gets the device-name entry added.
     */
    @Override
    public void checkVersionUpdate(Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        Map<String, String> versionCheckParam = new HashMap<>();
        versionCheckParam.put("appId", "XX");
        // 实例化对象
        HeaderQueryParam header = new HeaderQueryParam("application/json", "UTF-8", "application/json");
        Map<String, String> headerParam = header.getRequestParams();
        headerParam.put("X-DEVICE-NAME", "android");


        api.checkVersionUpdate(versionCheckParam, headerParam, responseListener, errorListener);

    }

    /**
     * 保存信息到UserInfo
     */
    private void setUserInfo(Map<String, Object> userMap, String accessToken, Map<String, Object> orgMap) {
        // 单位编码
        String odeptCode = userMap.get("ODEPT_CODE").toString();
        // 用户登录名
        String userLoginName = userMap.get("USER_LOGIN_NAME").toString();
        // 用户名称
        String userName = userMap.get("USER_NAME").toString();
        // 用户编码
        String userCode = userMap.get("USER_CODE").toString();
        // 用户部门
        String deptCode = userMap.get("DEPT_CODE").toString();
        // 用户岗位
        String userPost = userMap.get("USER_POST").toString();
        // 部门名称
        String deptName = orgMap.get("@DEPT_NAME@").toString();

        // 把用户信息保存到UserInfo，供app调用
        UserInfo.setUserCode(userCode);
        // UserInfo is filled through static setters, so these values are shared process-wide. The
        // plan, upload and event methods below read them back through UserInfo.getToken() and
        // getUserCode(). Every key read above must be present in USER, and @DEPT_NAME@ must be
        // present in ORG_VARS, because toString on a missing entry throws inside the login
        // callback.
        UserInfo.setUserName(userName);
        UserInfo.setUserPost(userPost);
        UserInfo.setLoginUserName(userLoginName);
        UserInfo.setOdeptCode(odeptCode);
        UserInfo.setToken(accessToken);
        UserInfo.setmDeptCode(deptCode);
        UserInfo.setmDeptName(deptName);
        CustomUtils.i("登录", "userCode:" + userCode);
    }

    /**
     * 保存信息到SharedPreferences
     */
    private void setSharedPreferences(Map<String, Object> userMap, String accessToken, String loginName, String password) {
        // 单位编码
        String odeptCode = userMap.get("ODEPT_CODE").toString();
        // 用户登录名
        String userLoginName = userMap.get("USER_LOGIN_NAME").toString();
        // 用户名称
        String userName = userMap.get("USER_NAME").toString();
        // 用户编码
        String userCode = userMap.get("USER_CODE").toString();
        // 用户部门
        String deptCode = userMap.get("DEPT_CODE").toString();
        // 用户岗位
        String userPost = userMap.get("USER_POST").toString();

        // 保存登录信息到SharedPreferences
        SharedPreferences mySharedPreferences = context.getSharedPreferences("LoginUser", Context.MODE_PRIVATE);
        // All values are staged on the editor and written together by commit(), which writes
        // synchronously. Unlike UserInfo, these entries, including the login name, password and
        // token, persist in the LoginUser file across process restarts.
        SharedPreferences.Editor editor = mySharedPreferences.edit();

        editor.putString("loginName", loginName);
        editor.putString("passWord", password);
        editor.putString("userToken", accessToken);
        editor.putString("userPost", userPost);
        editor.putString("odeptCode", odeptCode);
        editor.putString("userLoginName", userLoginName);
        editor.putString("userLoginName", userLoginName);
        editor.putString("userName", userName);
        editor.putString("userCode", userCode);
        editor.putString("deptCode", deptCode);
        editor.commit();

    }
    /**
     * Turns a task-list reply into PatrolTaskBo rows. An _MSG_ containing ERROR produces a no-task
     * tip or a retry tip. Otherwise, each entry in TASKS whose id the database does not hold yet
     * is built, together with its key points, and all of them are saved in one batch. The tip
     * stays empty when tasks were processed, and is set when the list is empty or saving throws
     * DbException.
     */
    private String analysisAndSaveTask(String data){
        // Builds its own DaoImpl with the no-argument constructor, separate from the instance
        // field.
        Dao dao = new DaoImpl();
        Map<String, Object> map = JsonConverter.fromFeatureJson(data, new HashMap<String, Object>().getClass());
        String msg = map.get("_MSG_").toString();
        String tip = "";
        if(msg.contains("ERROR")){
            // The server's Chinese error text is matched by substring to tell a user with no
            // assigned tasks apart from every other error.
            if(msg.contains("没有分配任务")){
                tip = "该用户没有分配任务" ;
            }else{
                tip = "失败，请重新获取，或者联系管理员";
            }
        }else{

            try {
                List<Map<String, Object>> taskList = (List<Map<String, Object>>) map.get("TASKS");
                // An empty TASKS array produces the no-new-task tip. Only DbException is caught
                // below, so a missing key or malformed number in the reply propagates out of the
                // network callback.
                if(taskList.size()>0){
                    ArrayList<PatrolTaskBo> patrolTaskBoList = new ArrayList<PatrolTaskBo>();
                    for(Map<String, Object> dataMap : taskList){
                        String taskId = dataMap.get("taskId").toString();
                        // Tasks already stored are skipped by id, so downloading the same list
                        // again neither duplicates nor overwrites local task rows.
                        if(!dao.hasTheTask(taskId)){
                            String taskName = dataMap.get("taskName").toString();
                            String taskBeginTime = dataMap.get("taskBeginTime").toString();
                            String taskEndTime = dataMap.get("taskEndTime").toString();
                            String speedLimit = dataMap.get("speedLimit").toString();
                            String bufferLimit= dataMap.get("bufferLimit").toString();
                            String realStartTime = dataMap.get("realBeginTime").toString();
                            String realEndTime = dataMap.get("realEndTime").toString();
                            // Blank speed or buffer limits default to 0. For example, speedLimit
                            // "" leaves 0.0, while "5.5" parses to 5.5.
                            double speedLimitD = 0;
                            double bufferLimitD = 0;
                            if (speedLimit != null && !speedLimit.isEmpty()) {
                                speedLimitD = Double.parseDouble(speedLimit);
                            }
                            if (bufferLimit != null && !bufferLimit.isEmpty()) {
                                bufferLimitD = Double.parseDouble(bufferLimit);
                            }
                            String walkerId = dataMap.get("walkerId").toString();
                            //获取关键点
                            List<Map<String, Object>> keyPointsList = (List<Map<String, Object>>) dataMap.get("keyPoints");
                            ArrayList<KeyPatrolPointBo>  keyPointList = new ArrayList<KeyPatrolPointBo>();
                            for(Map<String, Object> itemContent : keyPointsList){
                                String id = itemContent.get("id").toString();
                                int orderNum = 0;
                                // A null or empty orderNum falls back to 0. Otherwise the value is
                                // concatenated with "" and parsed, so a value of "3" becomes 3.
                                if( itemContent.get("orderNum")!=null && !itemContent.get("orderNum").equals("")){
                                    orderNum = Integer.parseInt(itemContent.get("orderNum")+"");
                                }
                                // The coordinates have no default: both must be present and parse
                                // as doubles, or the whole download stops here.
                                Double keyLongitude = Double.parseDouble(itemContent.get("keyLongitude").toString());
                                Double keyLatitude = Double.parseDouble(itemContent.get("keyLatitude").toString());

                                KeyPatrolPointBo keyPatrolPointBo = new KeyPatrolPointBo(id,keyLongitude,keyLatitude,orderNum,taskId);
                                keyPointList.add(keyPatrolPointBo);
                            }
                            PatrolTaskBo patrolTaskBo = new PatrolTaskBo(taskId, taskName,
                                    taskBeginTime, taskEndTime,
                                    speedLimitD, bufferLimitD, 0, keyPointList, walkerId,realStartTime,realEndTime);
                            patrolTaskBo.setKeyPointNumber(keyPointsList.size());
                            // Each new task is stamped with the download day from
                            // UtilDate.getTodayStr(), not with its scheduled begin time.
                            patrolTaskBo.setTaskDate(UtilDate.getTodayStr());
                            patrolTaskBoList.add(patrolTaskBo);
                        }
                    }

                    // Only tasks that were not stored before reach savePatrolTaskList. If every
                    // task was already present, the list is empty, nothing is written and the tip
                    // stays empty.
                    if(patrolTaskBoList!=null&&patrolTaskBoList.size()>0){
                        dao.savePatrolTaskList(patrolTaskBoList);
                    }
                }else{
                    tip = "该用户暂无新任务";
                }


            } catch (DbException e) {
                // A database failure replaces the tip with the save-failed message and is logged,
                // so the caller still receives a normal tip string.
                tip = "保存任务失败";
                CustomUtils.e(TAG, "analysisTaskListData-" + e.getMessage());
            }
        }
        return tip;
    }

    /**
     * The header is built by hand without an access token, and the VerificationCode object
     * supplies the parameters.
     */
    @Override
    public void getVerificationCode(VerificationCode param, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        Map<String, String> header = new HashMap<String, String>();
        header.put("charset", "UTF-8");
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        header.put("X-DEVICE-NAME", "android");

        Map<String, String> codeParam = param.getRequestParams();

        api.getVerificationCode(codeParam, header, responseListener, errorListener);


    }

    /**
     * Registration step request using the shared token-less header pattern. The RegisterParam
     * fields become the body, and the Volley listeners receive the reply directly.
     */
    @Override
    public void getMobileInfo(RegisterParam nextParam, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        // 实例化对象
        HeaderQueryParam headerQueryParam = new HeaderQueryParam("application/json", "UTF-8", "application/json");
        Map<String, String> headerParam = headerQueryParam.getRequestParams();
        headerParam.put("X-DEVICE-NAME", "android");

        Map<String, String> param = nextParam.getRequestParams();
        api.getMobileInfo(param, headerParam, responseListener, errorListener);

    }

    /**
     * Second registration validation step. It has the same token-less header, and the
     * RegisterParam2 fields go to api.nextValidate.
     */
    @Override
    public void nextVilidate(RegisterParam2 nextParam, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        // 实例化对象
        HeaderQueryParam headerQueryParam = new HeaderQueryParam("application/json", "UTF-8", "application/json");
        Map<String, String> headerParam = headerQueryParam.getRequestParams();
        headerParam.put("X-DEVICE-NAME", "android");

        Map<String, String> param = nextParam.getRequestParams();
        api.nextValidate(param, headerParam, responseListener, errorListener);

    }

    /**
     * The department tree is requested without a token, and the reply string is forwarded
     * unchanged through the ActionCallbackListener.
     */
    @Override
    public void getDeptTree(DeptTreeParam param, final ActionCallbackListener<String> listener) {
        // 实例化对象
        HeaderQueryParam headerQueryParam = new HeaderQueryParam("application/json", "UTF-8", "application/json");
        Map<String, String> headerParam = headerQueryParam.getRequestParams();
        headerParam.put("X-DEVICE-NAME", "android");

        Map<String, String> deptparam = param.getRequestParams();
        api.getDeptTree(deptparam, headerParam, new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                listener.onSuccess(data);
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                listener.onFailure(errorEvent, message);
            }

        });
    }

    /**
     * Reuses a RegisterParam to look up the user's organisation, with the same token-less header
     * as the other registration calls.
     */
    @Override
    public void getOdept(RegisterParam nextParam, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        // 实例化对象
        HeaderQueryParam headerQueryParam = new HeaderQueryParam("application/json", "UTF-8", "application/json");
        Map<String, String> headerParam = headerQueryParam.getRequestParams();
        headerParam.put("X-DEVICE-NAME", "android");

        Map<String, String> param = nextParam.getRequestParams();
        api.getUserOdept(param, headerParam, responseListener, errorListener);

    }

    /**
     * Final registration call with token-less headers; the reply goes straight to the caller's
     * Volley listeners.
     */
    @Override
    public void mobileRegister(MobileRegisterParam param, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        // 实例化对象
        HeaderQueryParam headerQueryParam = new HeaderQueryParam("application/json", "UTF-8", "application/json");
        Map<String, String> headerParam = headerQueryParam.getRequestParams();
        headerParam.put("X-DEVICE-NAME", "android");

        Map<String, String> mobileparam = param.getRequestParams();
        api.mobileRegister(mobileparam, headerParam, responseListener, errorListener);
    }

    /**
     * The token comes from UserInfo, as set at login, rather than from a parameter. The wrapping
     * Volley listeners only forward, so the caller receives the server reply unchanged.
     */
    @Override
    public void uploadPlanTask(UploadPlanTaskParam param, final Response.Listener<JSONObject> responseListener, final Response.ErrorListener errorListener) {
        AndroidHeaderParam androidHeaderParam = new AndroidHeaderParam("application/json", "utf-8", "application/json", "android", UserInfo.getToken());
        Map<String, String> headerParam = androidHeaderParam.getRequestParams();
        headerParam.put("X-DEVICE-NAME", "android");

        Map<String, String> planTaskParam = param.getRequestParams();
        api.uploadPlanTask(planTaskParam, headerParam,  new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                responseListener.onResponse(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                errorListener.onErrorResponse(volleyError);
            }
        });
    }

    /**
     * Same header pattern as uploadPlanTask, using the UserInfo token. Event-record fields form
     * the body, and replies are forwarded untouched.
     */
    @Override
    public void uploadEventRecord(EventRecordParam param, final Response.Listener<JSONObject> responseListener, final Response.ErrorListener errorListener) {
        AndroidHeaderParam androidHeaderParam = new AndroidHeaderParam("application/json", "utf-8", "application/json", "android", UserInfo.getToken());
        Map<String, String> headerParam = androidHeaderParam.getRequestParams();
        headerParam.put("X-DEVICE-NAME", "android");

        Map<String, String> eventParam = param.getRequestParams();

        api.uploadEventRecord(eventParam, headerParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                responseListener.onResponse(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                errorListener.onErrorResponse(volleyError);
            }
        });

    }

    /**
     * Uploads temporary key points with the UserInfo token, and forwards success and error
     * unchanged.
     */
    @Override
    public void uploadTempkeyPoints(TempPointsParam param, final Response.Listener<JSONObject> responseListener, final Response.ErrorListener errorListener) {
        AndroidHeaderParam androidHeaderParam = new AndroidHeaderParam("application/json", "utf-8", "application/json", "android", UserInfo.getToken());
        Map<String, String> headerParam = androidHeaderParam.getRequestParams();
        headerParam.put("X-DEVICE-NAME", "android");

        Map<String, String> tempParam = param.getRequestParams();
        api.uploadTempkeyPoints(tempParam, headerParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                responseListener.onResponse(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                errorListener.onErrorResponse(volleyError);
            }
        });
    }
    /**
     * Sends the plan query with the caller's token. On a reply, it records a fetch time under the
     * login name plus "-plan" in SpUtils, then parses and stores the plans. The caller gets a new
     * JSONObject holding only TIP, never the server reply itself.
     */
    @Override
    public void getSPlanList(String userToken, GetSPlanParam planParam, final Response.Listener<JSONObject> responseListener, final Response.ErrorListener errorListener) {
        Map<String, String> header = new HashMap<String, String>();
        header.put("charset", "UTF-8");
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        header.put("X-DEVICE-NAME", "android");
        header.put("ACCESS_TOKEN", userToken);

        Map<String, String> param = planParam.getRequestParams();

        api.getSPlanList(param, header, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                CustomUtils.i("AppActionImpl-getSPlanList-",jsonObject.toString());
                // The timestamp is written before parsing, so it is refreshed even when the reply
                // only yields an error tip.
                SpUtils.putString(SAASIPSmartApplication.getContext(), UserInfo.getLoginUserName()+"-plan", CustomUtils.getTimeSSS(SAASIPSmartApplication.getContext()));
                String tip = analysisAndSavePlan(jsonObject);
                JSONObject jsonObject1 = new JSONObject();
                try {
                    jsonObject1.put("TIP",tip);

                } catch (Exception e) {
                    CustomUtils.e("AppActionImpl", e.getMessage());
                }

                responseListener.onResponse(jsonObject1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                errorListener.onErrorResponse(volleyError);
            }
        });

    }

    /**
     * Mirrors getSPlanList for devices. It records a fetch time under the login name plus
     * "-device", stores the devices, and answers the caller with a JSONObject holding only TIP.
     */
    @Override
    public void getSDeviceList(String userToken, GetSPlanParam planParam, final Response.Listener<JSONObject> responseListener, final Response.ErrorListener errorListener) {
        Map<String, String> header = new HashMap<String, String>();
        header.put("charset", "UTF-8");
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        header.put("X-DEVICE-NAME", "android");
        header.put("ACCESS_TOKEN", userToken);

        Map<String, String> param = planParam.getRequestParams();
        api.getSDeviceList(param, header, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                CustomUtils.i("AppActionImpl-getSPlanList-",jsonObject.toString());
                SpUtils.putString(SAASIPSmartApplication.getContext(), UserInfo.getLoginUserName()+"-device", CustomUtils.getTimeSSS(SAASIPSmartApplication.getContext()));
                // Devices saved here are what analysisAndSavePlan looks up through getDeviceById
                // to derive plan types. Plans parsed while the matching devices are absent get an
                // empty type.
                String tip = analysisAndSaveDevice(jsonObject);
                JSONObject jsonObject1 = new JSONObject();
                try {
                    jsonObject1.put("TIP",tip);

                } catch (Exception e) {
                    CustomUtils.e("AppActionImpl", e.getMessage());
                }

                responseListener.onResponse(jsonObject1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                errorListener.onErrorResponse(volleyError);
            }
        });
    }

    /**
     * Local task rows are updated from the reply's _SUCCESS_ list first, and only then does the
     * caller receive the unchanged server JSON.
     */
    @Override
    public void uploadTaskList(String userToken, StationUploadParam uploadParam, final Response.Listener<JSONObject> responseListener, final Response.ErrorListener errorListener) {
        Map<String, String> header = new HashMap<String, String>();
        header.put("charset", "UTF-8");
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        header.put("X-DEVICE-NAME", "android");
        header.put("ACCESS_TOKEN", userToken);

        Map<String, String> param = uploadParam.getRequestParams();
        api.uploadTaskList(param, header, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                analysisAndUpdateTask(jsonObject);
                responseListener.onResponse(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                errorListener.onErrorResponse(volleyError);
            }
        });
    }

    /**
     * Parses a plan reply. An ERROR in _MSG_, or a non-empty _ERROR_ text, produces a no-plan tip
     * or a retry tip. Otherwise each entry in PLANS becomes a StationPlanBo plus one PlanDeviceBo
     * per key point, and both are saved in batches. The tip stays empty after saving, and is set
     * to the no-new-plan text when PLANS is missing or empty.
     */
    private String analysisAndSavePlan(JSONObject  jsonObject){
        // Built with the argument 1, the same one used in analysisAndSaveDevice and
        // analysisAndUpdateTask.
        Dao dao = new DaoImpl(1);
        Map<String, Object> map = JsonConverter.fromFeatureJson(jsonObject.toString(), new HashMap<String, Object>().getClass());
        String msg = map.get("_MSG_").toString();
        String error = null;
        // _ERROR_ is read as a string here, whereas analysisAndUpdateTask treats the same key as a
        // list.
        if(map.containsKey("_ERROR_")){
            error = map.get("_ERROR_").toString();
        }

        String tip = "";
        if(msg.contains("ERROR")){
            if(msg.contains("没有数据")){
                tip = "该用户没有分配计划" ;
            }else{
                tip = "失败，请重新获取，或者联系管理员";
            }
        }else{
            // A reply whose _MSG_ has no ERROR can still carry an _ERROR_ text, which is
            // classified the same way as the _MSG_ case.
            if(error!=null&& !error.equals("")) {
                if(error.contains("没有数据")){
                    tip = "该用户没有分配计划" ;
                }else{
                    tip = "失败，请重新获取，或者联系管理员";
                }
            }else{
            List<Map<String, Object>> planList = (List<Map<String, Object>>) map.get("PLANS");
            if(planList!=null&&planList.size()>0){
                ArrayList<StationPlanBo> planBoList = new ArrayList<StationPlanBo>();

                ArrayList<PlanDeviceBo> planDevList = new ArrayList<PlanDeviceBo>();

                for (Map<String, Object> dataMap : planList) {
                    String planId = dataMap.get("ID").toString();
                    String planName = dataMap.get("PLAN_NAME").toString();
                    String endTime = dataMap.get("END_TIME").toString();
                    // FREQUENCY and STATUS must be integer text. For example, "2" parses to 2,
                    // while "2.0" makes Integer.parseInt throw NumberFormatException.
                    int frequency = Integer.parseInt(dataMap.get("FREQUENCY").toString()) ;
                    int status = Integer.parseInt(dataMap.get("STATUS").toString());
                    List<Map<String, Object>> pointsList = (List<Map<String, Object>>) dataMap.get("keyPoints");
                    // 没有巡检点的计划按空列表保存
                    if (pointsList == null) {
                        pointsList = new ArrayList<Map<String, Object>>();
                    }
                    for (Map<String, Object> itemContent : pointsList) {
                        String id = itemContent.get("ID").toString();
                        int orderNum = 0;
                        // A missing or empty ORDERNO falls back to 0, the same rule used for task
                        // key points.
                        if (itemContent.get("ORDERNO") != null && !itemContent.get("ORDERNO").equals("")) {
                            orderNum = Integer.parseInt(itemContent.get("ORDERNO") + "");
                        }

                        // Each point-to-plan link is tagged with the current user code taken from
                        // UserInfo.
                        PlanDeviceBo planDevBo = new PlanDeviceBo(id, planId,orderNum, UserInfo.getUserCode());
                        planDevList.add(planDevBo);

                    }
                    // 根据设备标签类型确定计划类型：仅"1"、仅"2"，两者都有则为"3"
                    String type = "";
                    // Points whose device is not found locally are skipped, and tag types other
                    // than "1" and "2" change nothing. Example: tags 1, 1, 2 give "1", then "1",
                    // then "3", and the loop stops. With no matching devices, type stays "".
                    if (pointsList != null && pointsList.size() > 0) {
                        for(Map<String, Object> point:pointsList){
                            String devId = point.get("ID").toString();
                            StationDeviceBo deviceBo = dao.getDeviceById(devId);
                            if(deviceBo!=null){
                                if(deviceBo.getTagType().equals("1")){
                                    if(type.equals("2")){
                                        type = "3";
                                        break;
                                    }else{
                                        type = "1";
                                    }
                                }else if(deviceBo.getTagType().equals("2")){
                                    if( type.equals("1")){
                                        type = "3";
                                        break;
                                    }else{
                                        type = "2";
                                    }
                                }
                            }
                        }
                    }
                    // The point count saved with the plan is the raw keyPoints size, which is 0
                    // when the list was missing.
                    StationPlanBo planBo = new StationPlanBo(planId, planName, UserInfo.getUserCode(),
                            endTime, frequency, status, pointsList.size(), type);
                    planBoList.add(planBo);
                }
                // Plans are written before their point links. Both lists collect entries from
                // every plan in the reply, so each list is saved in a single call.
                if (planBoList != null && planBoList.size() > 0) {
                    dao.savePlans(planBoList);
                }
                if (planDevList != null && planDevList.size() > 0) {
                    dao.savePlanDevs(planDevList);
                }

            }else{
                tip = "该用户暂无新计划";
            }
            }

        }
        return tip;
    }

    /**
     * Parses a device reply into StationDeviceBo rows and saves them in one batch. An _MSG_
     * containing ERROR gives the generic retry tip, and a non-empty _ERROR_ text is returned as
     * the tip itself. A missing or empty devices list returns an empty tip and writes nothing.
     */
    private String analysisAndSaveDevice(JSONObject jsonObject) {

        Map<String, Object> map = JsonConverter.fromFeatureJson(jsonObject.toString(), new HashMap<String, Object>().getClass());
        String msg = map.get("_MSG_").toString();
        String error = null;
        if (map.containsKey("_ERROR_")) {
            error = map.get("_ERROR_").toString();
        }

        String tip = "";
        if (msg.contains("ERROR")) {
            tip = "失败，请重新获取，或者联系管理员";
        } else {
            if (error != null && !error.equals("")) {
                tip = error;
            } else {
                List<Map<String, Object>> devices = (List<Map<String, Object>>) map.get("devices");

                if (devices != null && devices.size() > 0) {
                    List<StationDeviceBo> deviceList = new ArrayList<StationDeviceBo>();
                    Dao dao = new DaoImpl(1);

                    for (Map<String, Object> dataMap : devices) {
                        // All eighteen keys read here must be present, since toString on a missing
                        // entry throws, and nothing in this method catches it.
                        String id = dataMap.get("ID").toString();
                        String devName = dataMap.get("DEV_NAME").toString();
                        String devType = dataMap.get("DEV_TYPE").toString();
                        String devModel = dataMap.get("DEV_MODEL").toString();
                        String devCode = dataMap.get("DEV_CODE").toString();
                        String manageDept = dataMap.get("MANAGE_DEPT").toString();
                        String userDept = dataMap.get("USER_DEPT").toString();
                        String area = dataMap.get("AREA").toString();
                        String manufacture = dataMap.get("MANUFACTURE").toString();
                        String techParam = dataMap.get("TECH_PARAM").toString();
                        String keeper = dataMap.get("KEEPER").toString();
                        String useCode = dataMap.get("USE_CODE").toString();
                        String useStatus = dataMap.get("USE_STATUS").toString();
                        String devDate = dataMap.get("DEV_DATE").toString();
                        String pipDate = dataMap.get("PIP_DATE").toString();
                        String remark = dataMap.get("REMARK").toString();
                        // TAG_TYPE is the value analysisAndSavePlan later compares against "1" and
                        // "2" to classify plans.
                        String tagType = dataMap.get("TAG_TYPE").toString();
                        String checkItemFlag = dataMap.get("CHECK_ITEM_CUSTOM").toString();

                        StationDeviceBo device = new StationDeviceBo(id, devName, devType, devModel, devCode,
                                manageDept, userDept, area, manufacture, techParam, keeper, useCode, useStatus,
                                devDate, pipDate, remark, tagType, checkItemFlag);
                        deviceList.add(device);
                    }
                    if (deviceList != null && deviceList.size() > 0) {
                        dao.saveDevices(deviceList);
                    }
                }
            }
        }
    return  tip;
    }

    /**
     * Reads the upload acknowledgement. Every TASK_ID in the _SUCCESS_ list is written back
     * through updataTask as a StationTaskBo carrying 1. A non-empty _ERROR_ list is only logged
     * with its size and the full reply, so the tasks it names keep their local state.
     */
    private void analysisAndUpdateTask(JSONObject jsonObject) {
        Map<String, Object> map = JsonConverter.fromFeatureJson(jsonObject.toString(), new HashMap<String, Object>().getClass());

        if (map.containsKey("_SUCCESS_")) {
            List<Map<String, Object>> successes = (List<Map<String, Object>>) (map.get("_SUCCESS_"));
            if (successes != null && successes.size() > 0) {
                DaoImpl dao = new DaoImpl(1);
                for (Map map1 : successes) {
                    String taskId = map1.get("TASK_ID").toString();
                    StationTaskBo taskBo = new StationTaskBo(taskId, 1);
                    dao.updataTask(taskBo);
                }
            }
        }

        if (map.containsKey("_ERROR_")) {
            List<Map<String, Object>> errors = (List<Map<String, Object>>) (map.get("_ERROR_"));
            if (errors != null && errors.size() > 0) {
                CustomUtils.e("AppActionImpl","任务同步失败："+errors.size()+":"+jsonObject.toString());
            }
        }
    }

    /**
     * Feedback upload using the UserInfo token; success and error are forwarded to the caller
     * unchanged.
     */
    @Override
    public void uploadIdea(IdeaQueryParam param, final Response.Listener<JSONObject> responseListener, final Response.ErrorListener errorListener) {
        AndroidHeaderParam androidHeaderParam = new AndroidHeaderParam("application/json", "utf-8", "application/json", "android", UserInfo.getToken());
        Map<String, String> headerParam = androidHeaderParam.getRequestParams();
        headerParam.put("X-DEVICE-NAME", "android");

        Map<String, String> feedbackParam = param.getRequestParams();
        api.uploadIdea(feedbackParam, headerParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                responseListener.onResponse(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                errorListener.onErrorResponse(volleyError);
            }
        });
    }

    /**
     * The header starts from AndroidHeaderParam with UserInfo's token, and then the caller's
     * userToken is put under ACCESS_TOKEN, replacing any entry already stored under that key.
     */
    @Override
    public void getEventType(String userToken, final Response.Listener<JSONObject> responseListener, final Response.ErrorListener errorListener) {
        AndroidHeaderParam androidHeaderParam = new AndroidHeaderParam("application/json", "utf-8", "application/json", "android", UserInfo.getToken());
        Map<String, String> headerParam = androidHeaderParam.getRequestParams();
        headerParam.put("X-DEVICE-NAME", "android");
        headerParam.put("ACCESS_TOKEN", userToken);

        api.getEventType(headerParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                responseListener.onResponse(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                errorListener.onErrorResponse(volleyError);
            }
        });
    }

}
