/*
 * Login-verification message tagged MT_LOGIN_VERIFY, carrying device number, version and a time
 * id.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo;

import com.google.gson.annotations.Expose;

/**
 * 登录验证消息：检查该用户是否已在其他设备登录
 */
public class LoginVerifyMsgBo extends BaseMsgBo {
    /**
     * Empty-string defaults mean unset fields are written as "" instead of being left out, as Gson
     * omits null fields by default.
     */
    @Expose
    private String deviceNo = "";
    @Expose
    private String version = "";
    @Expose
    private String timeId = "";

    public LoginVerifyMsgBo() {
        super(MessageTypes.MT_LOGIN_VERIFY);
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTimeId(String timeId) {
        this.timeId = timeId;
    }
}
