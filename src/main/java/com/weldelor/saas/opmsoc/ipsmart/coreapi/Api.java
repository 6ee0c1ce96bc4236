package com.weldelor.saas.opmsoc.ipsmart.coreapi;

import android.content.Context;

import com.android.volley.Response;
import com.weldelor.saas.opmsoc.ipsmart.domain.webrequest.ActionCallbackListener;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * 服务器接口定义，实现见ApiImpl
 */
public interface Api {

    /** 登录 */
    void loginByApp(Map<String, String> loginQueryParam, ActionCallbackListener<String> callbackListener);

    /** 上传日志 */
    void uploadLog(Context context);

    /** 同步基础数据 */
    void syncBasedata(Map<String, String> syncBasedataQueryParam, ActionCallbackListener<String> callbackListener);

    /** 上传表单数据 */
    void uploadFormData(Map<String, String> uploadFormParam, ActionCallbackListener<String> callbackListener);

    /** 上传照片（同步），返回服务器回复 */
    String uploadSamplePhoto(File realFile, Map<String, String> uploadPhotoQueryParam, String userToken);

    /** 检查版本更新 */
    void checkVersionUpdate(Map<String, String> params, Map<String, String> headerMap,
                            Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener);

    /** 服务器送检 */
    void getServJson(Map<String, String> getServJsonQueryParam, ActionCallbackListener<String> callbackListener);

    /** 成功更新版本记录 */
    void successVersion(Map<String, String> successVersionQueryMap);

    /** 获取栓点坐标 */
    void getPegLocation(Map<String, String> params, ActionCallbackListener<String> callbackListener);

    /** 获取当日任务清单 */
    void getTaskList(Map<String, String> params, Map<String, String> headerMap,
                     ActionCallbackListener<String> callbackListener);

    /** 上传事件 */
    void uploadEvent(Map<String, String> params, Map<String, String> headerMap,
                     Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener);

    /** 上传临时任务 */
    void uploadTemporaryTask(Map<String, String> params, Map<String, String> headerMap,
                             Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener);

    /** 获取服务器时间 */
    void getServeDate(Map<String, String> headerMap, ActionCallbackListener<String> callbackListener);

    /** 获取短信验证码 */
    void getVerificationCode(Map<String, String> params, Map<String, String> headerMap,
                             Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener);

    /** 验证注册资料 */
    void nextValidate(Map<String, String> params, Map<String, String> headerMap,
                      Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener);

    /** 获取移动人员信息 */
    void getMobileInfo(Map<String, String> params, Map<String, String> headerMap,
                       Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener);

    /** 获取用户被关联单位 */
    void getUserOdept(Map<String, String> params, Map<String, String> headerMap,
                      Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener);

    /** 获取部门树 */
    void getDeptTree(Map<String, String> params, Map<String, String> headerMap,
                     ActionCallbackListener<String> callbackListener);

    /** 移动注册 */
    void mobileRegister(Map<String, String> params, Map<String, String> headerMap,
                        Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener);

    /** 上传事件记录 */
    void uploadEventRecord(Map<String, String> params, Map<String, String> headerMap,
                           Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener);

    /** 上传临时任务关键点 */
    void uploadTempkeyPoints(Map<String, String> params, Map<String, String> headerMap,
                             Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener);

    /** 上传点子 */
    void uploadIdea(Map<String, String> params, Map<String, String> headerMap,
                    Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener);

    /** 上传计划任务 */
    void uploadPlanTask(Map<String, String> params, Map<String, String> headerMap,
                        Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener);

    /** 获取巡检计划列表（站内巡检） */
    void getSPlanList(Map<String, String> params, Map<String, String> headerMap,
                      Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener);

    /** 获取巡检设备列表（站内巡检） */
    void getSDeviceList(Map<String, String> params, Map<String, String> headerMap,
                        Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener);

    /** 上传巡检报告 */
    void uploadTaskList(Map<String, String> params, Map<String, String> headerMap,
                        Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener);

    /** 获取事件类型枚举 */
    void getEventType(Map<String, String> headerMap,
                      Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener);
}
