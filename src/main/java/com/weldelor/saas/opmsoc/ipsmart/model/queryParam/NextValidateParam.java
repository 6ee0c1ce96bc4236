/*
 * Carries the invite code, phone number and verification code that are checked during
 * registration, and maps them to three request keys.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.queryParam;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册时的参数集合
 */
public class NextValidateParam extends BaseQueryParam {

    private String KEY_INVITE_CODE = "INVITE_CODE";
    /**
     * The phone number is sent under USER_LOGIN_NAME, so it serves as the login name.
     */
    private String KEY_PHONENO = "USER_LOGIN_NAME";
    private String KEY_VERIFICATION_CODE = "CODE";

    private String inviteCode;
    private String phoneNo;
    private String verificationCode;

    public NextValidateParam(String inviteCode,String phoneNo,String verificationCode){
        this.inviteCode = inviteCode;
        this.phoneNo = phoneNo;
        this.verificationCode = verificationCode;

    }
    @Override
    public Map<String, String> getRequestParams() {

        // A new map is made on each call, and a null argument becomes a null value.
        Map<String, String> param = new HashMap<>();
        param.put(KEY_INVITE_CODE,inviteCode);
        param.put(KEY_PHONENO,phoneNo);
        param.put(KEY_VERIFICATION_CODE,verificationCode);

        return param;
    }
}
