/*
 * Declares the client's request operations, each paired with the callbacks that receive its
 * outcome. Four methods report through an ActionCallbackListener with a typed result, or with an
 * error code and message. Sixteen hand a raw JSONObject to a Volley Response.Listener, or a
 * failure to a Response.ErrorListener. All of these return void, so results reach callers only
 * through the listener passed in. uploadSamplePhoto alone takes no listener and returns a String
 * directly.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.webrequest;

import com.android.volley.Response;
import com.weldelor.saas.opmsoc.ipsmart.model.ClientInitWSResultBo;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.DeptTreeParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.EventQueryParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.EventRecordParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.GetSPlanParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.IdeaQueryParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.MobileRegisterParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.RegisterParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.RegisterParam2;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.SamplePhotoQueryParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.StationUploadParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.TempPointsParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.TempTaskQueryParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.UploadPlanTaskParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.VerificationCode;

import java.io.File;

import org.json.JSONObject;

/**
 * Implementations decide how each request is sent. The interface fixes only the parameters and
 * which callback style each operation reports to, so changing a signature here breaks every
 * implementer and every caller.
 */
public interface AppAction {

    //终端登录
    void login(String loginName, String password, ActionCallbackListener<ClientInitWSResultBo> callbackListener);

    /**
     * Takes a RegisterParam2 rather than the RegisterParam used by getMobileInfo and getOdept. It
     * reports the raw JSONObject response or a Volley error.
     */
    void nextVilidate(RegisterParam2 registerParam, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    /**
     * Unlike uploadPlanTask, which receives only its parameter object, this upload takes the user
     * token as a separate argument alongside the StationUploadParam.
     */
    void uploadTaskList(String userToken, StationUploadParam stationUploadParam,
                        Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    //获取版本信息
    void checkVersionUpdate(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    //获取计划巡检任务列表
    void getTaskList(String userToken, ActionCallbackListener<String> callbackListener);

    //上传巡检计划信息
    void uploadPlanTask(UploadPlanTaskParam uploadParam, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    //获取临时任务列表
    void getSPlanList(String userToken, GetSPlanParam getSPlanParam, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    //上传临时任务结束
    void uploadTempTask(String userToken, TempTaskQueryParam queryParam, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    //获取移动信息
    public void getMobileInfo(RegisterParam params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    //获取组织机构树
    public void getDeptTree(DeptTreeParam deptTreeParam,ActionCallbackListener<String> callbackListener);

    /**
     * Takes the same RegisterParam type as getMobileInfo, so one parameter object can be passed to
     * either. The outcome arrives as a JSONObject or a Volley error.
     */
    public void getOdept(RegisterParam params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    //获取采样器列表
    public void getSDeviceList(String userToken, GetSPlanParam getSPlanParam, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    /**
     * Receives no separate user token, unlike uploadEvent and getSPlanList; only the
     * TempPointsParam and the two Volley listeners are passed.
     */
    public void uploadTempkeyPoints(TempPointsParam queryParam, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    //上传事件上报
    public void uploadEvent(String userToken, EventQueryParam eventQueryParam, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    //上传事件处理反馈
    public void uploadEventRecord(EventRecordParam uploadParam, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    //获取事件类型
    public void getEventType(String userToken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    //上传创新点
    public void uploadIdea(IdeaQueryParam ideaQueryParam, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    //上传终端的注册信息
    public void mobileRegister(MobileRegisterParam registerParam, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);
    //上传采样指定图片
    public String uploadSamplePhoto(SamplePhotoQueryParam imageQueryParam, File file, String uploadToken);
    //验证码验证
    public void getVerificationCode(VerificationCode vcode,Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);
    //获取服务器时间
    public void getServeDate(String token,ActionCallbackListener<String> callbackListener);

}
