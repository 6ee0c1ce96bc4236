/*
 * Holds the company code, login name and password for a login request. It maps them, together with
 * two options set by the constructor, to the request keys.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.queryParam;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

/**
 * 登陆请求参数模型
 *
 */
public class LoginQueryParam extends BaseQueryParam {
    private static final String KEY_CMPY_CODE = "cmpyCode";
    private static final String KEY_LOGING_NAME = "loginName";
    private static final String KEY_PASSWORD = "password";
    private static final String ORG_VARS = "ORG_VARS";
    private static final String CONF_VARS = "CONF_VARS";
    @Expose
    private String cmpyCode;
    @Expose
    private String loginName;
    @Expose
    private String password;
    @Expose
    private String orgVars;
    @Expose
    private String confVars;

    /**
     *
     * @param cmpyCode 公司代码
     * @param userName 登陆名称
     * @param password 登陆密码
     */
    public LoginQueryParam(String cmpyCode, String userName, String password) {
        this.cmpyCode = cmpyCode;
        // The userName argument is stored as loginName and sent under the loginName key.
        this.loginName = userName;
        this.password = password;
        // Fixed values: every login request built here sends ORG_VARS as "true" and CONF_VARS as
        // "*".
        this.orgVars = "true";
        this.confVars = "*";
    }


    /**
     * 返回登陆的参数键值对
     *
     * @return 登陆的参数键值对Map
     */
    @Override
    public Map<String, String> getRequestParams() {
        // The password goes into the map as given, unchanged.
        Map<String, String> param = new HashMap<>();
        param.put(KEY_CMPY_CODE, cmpyCode);
        param.put(KEY_LOGING_NAME, loginName);
        param.put(KEY_PASSWORD, password);
        param.put(ORG_VARS,orgVars);
        param.put(CONF_VARS,confVars);
        return param;
    }

}
