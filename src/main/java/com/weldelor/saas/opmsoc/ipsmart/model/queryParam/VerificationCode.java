/*
 * Parameter for requesting an SMS code: the phone number is sent under USER_LOGIN_NAME, the same
 * key RegisterParam uses, in a fresh map on each call.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.queryParam;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取短信验证码的参数：手机号
 */
public class VerificationCode extends BaseQueryParam {

    private String KEY_USER_LOGIN_NAME = "USER_LOGIN_NAME";

    private String phoneNo;

    public VerificationCode(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> param = new HashMap<>();
        param.put(KEY_USER_LOGIN_NAME, phoneNo);
        return param;
    }
}
