/*
 * Holds the user code, login name and IMEI that identify the user and the handset. On each call it
 * turns them into a new map keyed userCode, loginName and IMEI.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.queryParam;

import java.util.HashMap;
import java.util.Map;

/**
 * 通用参数模型
 *
 */
public class CommonQueryParam extends BaseQueryParam {
    private static final String KEY_USER_CODE = "userCode";
    private static final String KEY_LOGING_NAME = "loginName";
    private static final String KEY_IMEI = "IMEI";

    private String userCode;
    private String loginName;
    private String imei;


    /**
     *
     * @param userCode 用户代码
     * @param loginName 登录名称
     * @param imei 手持设备的IMEI
     */
    public CommonQueryParam(String userCode, String loginName, String imei) {
        this.userCode = userCode;
        this.loginName = loginName;
        this.imei = imei;
    }


    /**
     * 返回请求参数列表
     * @return 返回请求参数列表
     */
    @Override
    public Map<String, String> getRequestParams() {
        // A new HashMap is made on every call, so a caller can add its own entries without
        // changing this object. A null field becomes a null value under its key.
        Map<String, String> param = new HashMap<>();
        param.put(KEY_USER_CODE, userCode);
        param.put(KEY_LOGING_NAME, loginName);
        param.put(KEY_IMEI, imei);
        return param;
    }
}
