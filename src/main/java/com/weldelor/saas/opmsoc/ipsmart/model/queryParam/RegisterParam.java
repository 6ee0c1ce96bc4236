/*
 * Single-value registration parameter, always sent under the key USER_LOGIN_NAME, whether it holds
 * a phone number or a registration code.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.queryParam;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册时只带一个值的参数：手机号（查询移动人员信息）或注册码（查询单位）
 */
public class RegisterParam extends BaseQueryParam {

    private String KEY_USER_LOGIN_NAME = "USER_LOGIN_NAME";

    private String value;

    public RegisterParam(String value) {
        this.value = value;
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> param = new HashMap<>();
        param.put(KEY_USER_LOGIN_NAME, value);
        return param;
    }
}
