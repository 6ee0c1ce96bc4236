/*
 * Holds a login name and a verification code, and maps them to the USER_LOGIN_NAME and CODE keys.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.queryParam;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 存储注册时的参数
 */
public class RegisterParam2 extends BaseQueryParam implements Serializable {


    private String KEY_USER_LOGIN_NAME = "USER_LOGIN_NAME";
    private String KEY_CODE = "CODE";

    /**
     * With Expose, Gson can be told to write only the two value fields and leave out the key
     * strings.
     */
    @Expose
    private String userLoginName;
    @Expose
    private String code;

    public RegisterParam2(String userLoginame, String code){
        this.userLoginName = userLoginame;
        this.code = code;
    }

    @Override
    public Map<String, String> getRequestParams() {
        // Both keys are always present, and a null value is kept as null.
        Map<String, String> param = new HashMap<>();
        param.put(KEY_USER_LOGIN_NAME,userLoginName);
        param.put(KEY_CODE,code);

        return param;
    }
}
