/*
 * Wraps the app's server endpoints as Volley POST requests on one shared request queue. Each
 * public method picks an endpoint path and one of three senders: a form-encoded StringRequest
 * without headers, a form-encoded StringRequest with caller headers, or a JsonObjectRequest whose
 * body is the parameter map as JSON, also with headers. Before sending, every public request
 * method builds its URL as Common.getServerUrl(), a slash and the path, tags the request with a
 * per-endpoint name that Volley can cancel by, and adds it to the queue. String responses and
 * errors reach the caller's ActionCallbackListener through onCallback and onError, while the JSON
 * methods hand the caller's own Volley listeners straight to the request. Photo upload is the one
 * exception and returns its result from FileUploadUtil directly.
 */
package com.weldelor.saas.opmsoc.ipsmart.coreapi;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.domain.webrequest.ActionCallbackListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 所有请求接口要统一在Api和ApiImpl写
 *
 */
public class ApiImpl implements Api {
	/**
	 * Log tag used only by the JSON sender; the string sender logs under "PATH" instead.
	 */
	private static final String TAG = "ApiImpl";

	/**
	 * Set once in the constructor; every request built in this class is added here, so tags set
	 * below apply to this shared queue.
	 */
	private RequestQueue queue;

	/**
	 * Error code handed to ActionCallbackListener.onFailure for every Volley failure, whatever its
	 * cause, so callers cannot tell a timeout from a server error by this code alone.
	 */
	private static final String VOLLEY_ERROR = "VOLLEY_ERROR";

	/**
	 * Endpoint paths are relative: the senders append them after the server URL and a slash, e.g.
	 * "<server>" becomes "<server>/SY_ORG_LOGIN.login.do".
	 */
	private static final String LOGIN_INTERFACE = "SY_ORG_LOGIN.login.do";

	private static final String SYNC_BASEDATA_INTERFACE = "SCENE_MOBILE_PORT.synData.do";

	// 上传表单数据接口
	private static final String FORM_UPLOAD_INTERFACE = "SCENE_MOBILE_PORT.processMobilePortUploadList.do";

	// 获取相应站址的服务器地址
	private static final String GET_URL_INTERFACE = "MANAGE_CENTER.checkPremission.do";

	// 服务器送检的json
	private static final String SERV_JSON_INTERFACE = "SCENE_MOBILE_PORT.servJsonBack.do";

	// 成功更新版本记录
	private static final String SUCCESS_VERSION_INTERFACE = "CPDCP_MOBILE_PORT.setAppRefreshLog.do";

	// 检查版本更新
	private static final String VERSION_UPDATE_INTERFACE = "OPMS_MOBILE_PORT_NO_AUTH.checkVersion.do";

	// 获取栓点坐标
	private static final String PEG_LOCATION_INTERFACE = "SCENE_MOBILE_PORT.synPegXy.do";

	// 同步文件(附件/音频/视频)的接口地址
	private static final String SERV_FILE_SYNC_INTERFACE = "SCENE_MOBILE_PORT.synFileData.do";

	// 从服务器 获取任务列表接口
	private static final String GET_TASK_LIST = "OPMS_MOBILE_PORT.getTaskList.do";

	// 上传事件
	private static final String UPLOAD_EVENT_INTERFACE = "OPMS_MOBILE_PORT.uploadEvent.do";

	// 上传临时任务
	private static final String UPLOAD_TEMP_TASK_INTERFACE = "OPMS_MOBILE_PORT.uploadTemporaryTask.do";

	// 获取服务器时间接口
	private static final String GET_SERVE_DATE_INTERFACE = "OPMS_MOBILE_PORT.getServerDate.do";

	// 获取验证码
	private static final String GET_VERIFICATION_CODE_INTERFACE = "OPMS_REGISTER.sendCode.do";

	// 验证注册资料
	private static final String NEXT_VALIDATE_INTERFACE = "OPMS_REGISTER.nextValidate.do";

	// 获取移动人员信息
	private static final String GET_MOBILE_INFO_INTERFACE = "OPMS_REGISTER.getMobileInfo.do";

	// 获取用户被关联单位
	private static final String GET_ODEPT_INTERFACE = "OPMS_REGISTER.getodept.do";

	// 获取部门树
	private static final String GET_DEPT_INTERFACE = "SY_COMM_INFO.dict.do";

	// 移动注册
	private static final String MOBILE_REGISTER_INTERFACE = "OPMS_REGISTER.mobileRegister.do";

	// 上传事件记录
	private static final String UPLOAD_EVENT_RECORD_INTERFACE = "OPMS_MOBILE_PORT.uploadEventRecord.do";

	// 上传计划任务
	private static final String UPLOAD_PLAN_TASK_INTERFACE = "OPMS_MOBILE_PORT.uploadPlanTask.do";

	// 上传临时关键点
	private static final String UPLOAD_TEMP_POINT_INTERFACE = "OPMS_MOBILE_PORT.uploadTemporaryTaskKeypoint.do";

	// 上传点子
	private static final String UPLOAD_IDEA_INTERFACE = "OPMS_MOBILE_PORT.uploadIdea.do";

	// 获取手写巡检计划列表
	private static final String GET_SPLAN_LIST_INTERFACE = "OPMS_MOBILE_PORT.getSxjPlanList.do";

	// 获取手写巡检设备列表
	private static final String GET_SDEVICE_INTERFACE = "OPMS_MOBILE_PORT.getDevInfo.do";

	// 获取事件类型枚举
	private static final String GET_EVENT_TYPE_INTERFACE = "OPMS_MOBILE_PORT.getEventType.do";

	// 上传任务记录
	private static final String UPLOAD_STASK_INTERFACE = "OPMS_MOBILE_PORT.uploadTaskRecord.do";

	/**
	 * 获取Volley中的请求队列
	 */
	public ApiImpl() {
		// Reuses the application's queue rather than creating one, so requests from every ApiImpl
		// instance share one queue and its tag-based cancellation.
		queue = SAASIPSmartApplication.getInstance().getRequestQueue();
	}

	/**
	 * 登录请求
	 * @param loginQueryParam
	 * @param callbackListener
	 */
	@Override
	public void loginByApp(Map<String, String> loginQueryParam,
			ActionCallbackListener<String> callbackListener) {

		// Sent as form fields with no extra headers, through the 50000 ms timeout policy; the
		// "LOGIN" tag marks it in the queue.
		sendStringRequestByVolley(LOGIN_INTERFACE, loginQueryParam,
				callbackListener, "LOGIN");

	}

	/**
	 *更新日志接口
	 */
	@Override
	public void uploadLog(Context context) {
	}

	/**
	 * 同步基础数据请求接口|| 记录同步到服务器接口
	 * @param syncBasedataQueryParam
	 * @param callbackListener
	 */
	@Override
	public void syncBasedata(Map<String, String> syncBasedataQueryParam,
			ActionCallbackListener<String> callbackListener) {

		// Same form-encoded, header-less path as login; the comment above says it serves both
		// pulling base data and pushing records, distinguished only by the parameters the caller
		// supplies.
		sendStringRequestByVolley(SYNC_BASEDATA_INTERFACE,
				syncBasedataQueryParam, callbackListener, "SYNC_DATA");

	}

	/**
	 * 拼接完整的url，发送StringRequest请求
	 * @param interfaceStr
	 * @param queryParam
	 * @param callbackListener
	 * @param volleyTag
	 */
	private void sendStringRequestByVolley(final String interfaceStr,
			final Map<String, String> queryParam,
			ActionCallbackListener<String> callbackListener,String volleyTag) {

		// Builds the absolute URL from the configured business server; whatever
		// Common.getServerUrl() returns at call time is used, so a server change takes effect on
		// the next request.
		StringBuffer requestUrl = new StringBuffer(Common.getServerUrl());
		requestUrl.append("/");
		requestUrl.append(interfaceStr);

		// Logs the complete URL; parameter values are not logged here.
		CustomUtils.d("PATH", "url:" + requestUrl.toString());

		// Hands off to the overload that takes a ready URL, which is where the request and its
		// retry policy are actually built.
		sendStringRequestByVolley(queryParam, callbackListener, volleyTag,
				requestUrl.toString());
	}

	/**
	 * 拼接完整的url，发送带头文件的请求
	 * @param interfaceStr
	 * @param queryParam
	 * @param header
	 * @param callbackListener
	 * @param volleyTag
	 */
	private void sendRequestWithHeaders(final String interfaceStr,
			final Map<String, String> queryParam,
			final Map<String, String> header,
			ActionCallbackListener<String> callbackListener,String volleyTag) {

		// Same URL joining as the header-less sender, but without logging the URL.
		StringBuffer requestUrl = new StringBuffer(Common.getServerUrl());
		requestUrl.append("/");
		requestUrl.append(interfaceStr);

		// Delegates to the overload taking the full URL, which copies the headers and uses a 20000
		// ms timeout.
		sendRequestWithHeaders(queryParam, header, callbackListener, volleyTag,
				requestUrl.toString());
	}

	/**
	 * 拼接完整的url，发送带头文件的请求（JsonRequest请求）
	 * @param interfaceStr
	 * @param queryParam
	 * @param header
	 * @param responseListener
	 * @param errorListener
	 * @param volleyTag
	 */
	private void sendRequestWithHeadersByJsonRequest(final String interfaceStr,
			final Map<String, String> queryParam,
			final Map<String, String> header,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener,String volleyTag) {

		// Both queryParam and header must be non-null, because the key logging below dereferences
		// each map before any request is built.
		StringBuffer requestUrl = new StringBuffer(Common.getServerUrl());
		requestUrl.append("/");
		requestUrl.append(interfaceStr);

		CustomUtils.d(TAG, "url:" + requestUrl.toString());
		// 只记录键名，避免把令牌、验证码等敏感值写入日志
		CustomUtils.d(TAG, "queryParam:" + queryParam.keySet().toString()
				+ ",headerMap:" + header.keySet().toString());

		// Delegates to the overload that turns the parameter map into a JSON body and sends it
		// with the caller's listeners.
		sendRequestWithHeadersByJsonRequest(queryParam, header,
				responseListener, errorListener, volleyTag, requestUrl.toString());
	}

	/**
	 * 拼接中心服务器的完整url，发送StringRequest请求
	 * @param interfaceStr
	 * @param queryParam
	 * @param callbackListener
	 * @param volleyTag
	 */
	private void sendRequestToCenter(final String interfaceStr,
			final Map<String, String> queryParam,
			ActionCallbackListener<String> callbackListener,String volleyTag) {

		StringBuffer requestUrl = new StringBuffer(Common.getCenterserverUrl());
		requestUrl.append("/");
		requestUrl.append(interfaceStr);

		sendStringRequestByVolley(queryParam, callbackListener, volleyTag,
				requestUrl.toString());
	}

	/**
	 * StringRequest请求
	 * @param queryParam
	 * @param callbackListener
	 * @param volleyTag
	 * @param requestUrl
	 */
	private void sendStringRequestByVolley(final Map<String, String> queryParam,
			ActionCallbackListener<String> callbackListener, String volleyTag,
			String requestUrl) {
		
		// POST whose success and error paths are routed through onCallback and onError, so a null
		// callbackListener simply drops the result.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				requestUrl, onCallback(callbackListener),
				onError(callbackListener)) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// A null map becomes an empty one, so the request goes out with an empty form body
				// instead of failing; Volley encodes a non-empty map as form fields.
				return queryParam == null ? new HashMap<String, String>()
						: queryParam;
			}
		};
		// Tag lets all pending requests of one endpoint be cancelled together with the queue's
		// cancelAll.
		stringRequest.setTag(volleyTag);
		// 50000 ms first timeout, at most one retry; Volley adds timeout times multiplier on
		// retry, so the retry waits 50000 + 50000 × 1.0 = 100000 ms, about 150 s in the worst
		// case.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
		// Only queues the request; the method returns at once and the result arrives later through
		// the listeners.
		queue.add(stringRequest);

	}

	/**
	 * StringRequest请求，带Header
	 * @param queryParam
	 * @param headerMap
	 * @param callbackListener
	 * @param volleyTag
	 * @param requestUrl
	 */
	private void sendRequestWithHeaders(final Map<String, String> queryParam,
			final Map<String, String> headerMap,
			ActionCallbackListener<String> callbackListener, String volleyTag,
			String requestUrl) {
	
		// Same request shape as the header-less sender; only the headers and timeout differ.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				requestUrl, onCallback(callbackListener),
				onError(callbackListener)) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				// Headers are copied into a fresh map each time Volley asks, so the returned map
				// is never the caller's own.
				Map<String, String> headers = new HashMap<String, String>();

				// headerMap must be non-null: it is iterated here without a check, and
				// getServeDate, for one, passes null parameters but still relies on headers.
				for (Map.Entry<String, String> entry : headerMap.entrySet()) {
					headers.put(entry.getKey(), entry.getValue());
				}

				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Null parameters become an empty form body, which is what lets getServeDate pass
				// null.
				return queryParam == null ? new HashMap<String, String>()
						: queryParam;
			}
		};
		// Tag identifies the endpoint for cancellation, e.g. "GET_TASK_LIST".
		stringRequest.setTag(volleyTag);
		// Shorter than the header-less policy: 20000 ms first timeout, one retry at 20000 + 20000
		// × 1.0 = 40000 ms.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		queue.add(stringRequest);

	}

	/**
	 * JSON请求，带Header
	 * @param queryParam
	 * @param headerMap
	 * @param responseListener
	 * @param errorListener
	 * @param volleyTag
	 * @param requestUrl
	 */
	private void sendRequestWithHeadersByJsonRequest(
			final Map<String, String> queryParam,
			final Map<String, String> headerMap,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener, String volleyTag,
			String requestUrl) {

		// Each parameter becomes a JSON string field, e.g. {a=1} is sent as {"a":"1"}.
		JSONObject jsonParams = new JSONObject(queryParam);

		// The caller's listeners are passed unchanged, so parsing and error handling of the JSON
		// reply stay with the caller.
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
				requestUrl, jsonParams, responseListener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Returns the caller's map itself, not a copy, so it is read when Volley builds
				// the request rather than now.
				return headerMap;
			}
		};
		// No retry policy is set here, so JSON requests use Volley's default timeout and retry.
		jsonRequest.setTag(volleyTag);
		queue.add(jsonRequest);
	}

	/**
	 * 正确回调
	 * @param callbackListener
	 * @return
	 */
	private Response.Listener<String> onCallback(
			final ActionCallbackListener<String> callbackListener) {
		// Adapts Volley's string listener to the app's callback; the raw response text is passed
		// through without parsing.
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A null listener means a fire-and-forget call: the response is discarded.
				if (callbackListener != null) {
					callbackListener.onSuccess(response);
				}
			}
		};
	}

	/**
	 * 错误回调
	 * @param callbackListener
	 * @return
	 */
	private Response.ErrorListener onError(
			final ActionCallbackListener<String> callbackListener) {
		// Adapts Volley errors to the app's onFailure form of code plus message.
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (callbackListener != null) {
					// error.getMessage() can be null for some Volley errors, e.g. a timeout
					// carries no message, so listeners must accept a null message.
					callbackListener.onFailure(VOLLEY_ERROR, error.getMessage());
				}
			}
		};
	}

	/**
	 * 上传 采集项 表单数据（Form）
	 * @param uploadFormParam
	 * @param callbackListener
	 */
	@Override
	public void uploadFormData(Map<String, String> uploadFormParam,
			ActionCallbackListener<String> callbackListener) {

		// Form-encoded collection data through the 50000 ms policy, tagged "UPLOD_FORM".
		sendStringRequestByVolley(FORM_UPLOAD_INTERFACE, uploadFormParam,
				callbackListener, "UPLOD_FORM");
	}

	/**
	 * 上传 采集项 样点照片数据
	 */
	@Override
	public String uploadSamplePhoto(File realFile,
			Map<String, String> uploadPhotoQueryParam, String userToken) {

		// Unlike every other method here, it returns a value instead of queueing a request,
		// forwarding the file, parameters, user token and the current business server URL to
		// FileUploadUtil.uploadFile.
		return FileUploadUtil.uploadFile(realFile, uploadPhotoQueryParam,
				userToken, Common.getServerUrl());
	}

	/**
	 * 版本更新
	 * @param params
	 * @param headerMap
	 * @param responseListener
	 * @param errorListener
	 */
	@Override
	public void checkVersionUpdate(Map<String, String> params,
			Map<String, String> headerMap,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) {

		// JSON request with headers; params and headerMap must both be non-null for the logging in
		// the sender.
		sendRequestWithHeadersByJsonRequest(VERSION_UPDATE_INTERFACE, params,
				headerMap, responseListener, errorListener, "CHECK_VERSION");
	}

	/**
	 * 服务器送检
	 * @param getServJsonQueryParam
	 * @param callbackListener
	 */
	@Override
	public void getServJson(Map<String, String> getServJsonQueryParam,
			ActionCallbackListener<String> callbackListener) {

		// Form-encoded, header-less request through the 50000 ms policy.
		sendStringRequestByVolley(SERV_JSON_INTERFACE,
				getServJsonQueryParam, callbackListener, "GET_SERV_JSON");
	}

	/**
	 * 成功更新版本记录
	 * @param successVersionQueryMap
	 */
	@Override
	public void successVersion(Map<String, String> successVersionQueryMap) {

	}

	/**
	 * 获取栓点坐标
	 * @param params
	 * @param callbackListener
	 */
	@Override
	public void getPegLocation(Map<String, String> params,
			ActionCallbackListener<String> callbackListener) {

		// Same header-less form path, tagged "PEG_LOCATION".
		sendStringRequestByVolley(PEG_LOCATION_INTERFACE, params,
				callbackListener, "PEG_LOCATION");

	}

	/**
	 * 获取当日任务清单
	 */
	@Override
	public void getTaskList(Map<String, String> params,
			Map<String, String> headerMap,
			ActionCallbackListener<String> callbackListener) {


		// Uses the header-carrying string sender, so the caller's headers are copied onto the
		// request and the 20000 ms policy applies.
		sendRequestWithHeaders(GET_TASK_LIST, params, headerMap,
				callbackListener, "GET_TASK_LIST");
	}

	/**
	 * 上传事件
	 */
	@Override
	public void uploadEvent(Map<String, String> params,
			Map<String, String> headerMap,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) {
		// JSON body plus caller headers; reply and errors go straight to the supplied Volley
		// listeners.
		sendRequestWithHeadersByJsonRequest(UPLOAD_EVENT_INTERFACE, params,
				headerMap, responseListener, errorListener, "UPLOAD_EVENT");
	}

	/**
	 * 上传临时任务
	 */
	@Override
	public void uploadTemporaryTask(Map<String, String> params,
			Map<String, String> headerMap,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) {
		// Same JSON-with-headers path as uploadEvent, differing only in endpoint and tag.
		sendRequestWithHeadersByJsonRequest(UPLOAD_TEMP_TASK_INTERFACE, params,
				headerMap, responseListener, errorListener, "UPLOAD_TEMP_TASK");
	}

	/**
	 * 获取服务器时间接口
	 */
	@Override
	public void getServeDate(Map<String, String> headerMap,
			ActionCallbackListener<String> callbackListener) {
		// No parameters: the null is turned into an empty form body, but headerMap is still
		// iterated and so must be non-null.
		sendRequestWithHeaders(GET_SERVE_DATE_INTERFACE, null, headerMap,
				callbackListener, "GET_SERVE_DATE");

	}

	/**
	 * 获取短信验证码
	 */
	@Override
	public void getVerificationCode(Map<String, String> params,
			Map<String, String> headerMap,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) {
		// JSON request; params and headerMap must both be non-null, as the sender logs the keys of
		// each.
		sendRequestWithHeadersByJsonRequest(GET_VERIFICATION_CODE_INTERFACE,
				params, headerMap, responseListener, errorListener,
				"GET_VERIFICATION_CODE");
	}

	/**
	 * 验证注册资料
	 */
	@Override
	public void nextValidate(Map<String, String> params,
			Map<String, String> headerMap,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) {
		// JSON request through the same sender; the reply is parsed by Volley into a JSONObject
		// before it reaches responseListener.
		sendRequestWithHeadersByJsonRequest(NEXT_VALIDATE_INTERFACE, params,
				headerMap, responseListener, errorListener, "NEXT_VALIDATE");
	}

	/**
	 * 获取移动人员信息
	 */
	@Override
	public void getMobileInfo(Map<String, String> params,
			Map<String, String> headerMap,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) {
		// JSON request with caller headers, tagged "NEXT_INFO".
		sendRequestWithHeadersByJsonRequest(GET_MOBILE_INFO_INTERFACE, params,
				headerMap, responseListener, errorListener, "NEXT_INFO");
	}

	/**
	 * 获取用户被关联单位
	 */
	@Override
	public void getUserOdept(Map<String, String> params,
			Map<String, String> headerMap,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) {
		// JSON request with caller headers, tagged "MOBILE_ODEPT".
		sendRequestWithHeadersByJsonRequest(GET_ODEPT_INTERFACE, params,
				headerMap, responseListener, errorListener, "MOBILE_ODEPT");
	}

	/**
	 * 获取部门树
	 */
	@Override
	public void getDeptTree(Map<String, String> params,
			Map<String, String> headerMap,
			ActionCallbackListener<String> callbackListener) {
		sendStringRequestByVolley(GET_DEPT_INTERFACE, params,
				callbackListener, "GET_DEPT");
	}

	/**
	 * 移动注册
	 */
	@Override
	public void mobileRegister(Map<String, String> params,
			Map<String, String> headerMap,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) {
		// JSON request with caller headers; no retry policy is set, so Volley's default applies.
		sendRequestWithHeadersByJsonRequest(MOBILE_REGISTER_INTERFACE, params,
				headerMap, responseListener, errorListener, "MOBILE_REGISTER");
	}

	/**
	 * 上传事件记录
	 */
	@Override
	public void uploadEventRecord(Map<String, String> params,
			Map<String, String> headerMap,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) {
		// JSON request with caller headers, tagged "UPLOAD_EVENT_RECORD".
		sendRequestWithHeadersByJsonRequest(UPLOAD_EVENT_RECORD_INTERFACE,
				params, headerMap, responseListener, errorListener,
				"UPLOAD_EVENT_RECORD");
	}

	/**
	 * 上传 临时任务节点关键点
	 */
	@Override
	public void uploadTempkeyPoints(Map<String, String> params,
			Map<String, String> headerMap,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) {
		// JSON request with caller headers, tagged "UPLOAD_TEMP_POINT".
		sendRequestWithHeadersByJsonRequest(UPLOAD_TEMP_POINT_INTERFACE,
				params, headerMap, responseListener, errorListener,
				"UPLOAD_TEMP_POINT");
	}

	/**
	 * 上传 点子
	 */
	@Override
	public void uploadIdea(Map<String, String> params,
			Map<String, String> headerMap,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) {
		// JSON request with caller headers, tagged "UPLOAD_IDEA".
		sendRequestWithHeadersByJsonRequest(UPLOAD_IDEA_INTERFACE, params,
				headerMap, responseListener, errorListener, "UPLOAD_IDEA");
	}

	/**
	 * 上传 计划任务
	 * */
	@Override
	public void uploadPlanTask(Map<String, String> params,
			Map<String, String> headerMap,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) {
		// JSON request with caller headers, tagged "UPLOAD_PLAN_TASK".
		sendRequestWithHeadersByJsonRequest(UPLOAD_PLAN_TASK_INTERFACE,
				params, headerMap, responseListener, errorListener,
				"UPLOAD_PLAN_TASK");
	}

	/**
	 * 获取巡检计划列表（手写巡检用）
	 * */
	@Override
	public void getSPlanList(Map<String, String> params,
			Map<String, String> headerMap,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) {
		// JSON request with caller headers, tagged "GET_SPLAN_LIST".
		sendRequestWithHeadersByJsonRequest(GET_SPLAN_LIST_INTERFACE, params,
				headerMap, responseListener, errorListener, "GET_SPLAN_LIST");
	}

	/**
	 * 获取巡检设备列表（手写巡检用）
	 */
	@Override
	public void getSDeviceList(Map<String, String> params,
			Map<String, String> headerMap,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) {
		// JSON request with caller headers, tagged "GET_SDEVICE_LIST".
		sendRequestWithHeadersByJsonRequest(GET_SDEVICE_INTERFACE, params,
				headerMap, responseListener, errorListener, "GET_SDEVICE_LIST");
	}

	/**
	 * 上传巡检报告
	 */
	@Override
	public void uploadTaskList(Map<String, String> params,
			Map<String, String> headerMap,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) {
		// JSON request with caller headers, tagged "UPLOAD_TASK_LIST".
		sendRequestWithHeadersByJsonRequest(UPLOAD_STASK_INTERFACE, params,
				headerMap, responseListener, errorListener, "UPLOAD_TASK_LIST");

	}

	/**
	 * 获取事件类型枚举
	 */
	@Override
	public void getEventType(Map<String, String> headerMap,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) {

		
		// An empty map rather than null, because the JSON sender reads the map's keys for logging
		// and builds the body from it; the body sent is {}.
		Map<String, String> params = new HashMap<String, String>();
		sendRequestWithHeadersByJsonRequest(GET_EVENT_TYPE_INTERFACE, params,
				headerMap, responseListener, errorListener, "GET_EVENT_TYPE");
	}

}
