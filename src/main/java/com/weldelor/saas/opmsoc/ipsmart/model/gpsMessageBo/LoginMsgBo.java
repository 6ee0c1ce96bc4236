/*
 * Login message typed MT_LOGIN carrying device, time, walker and odept ids, each starting as an
 * empty string rather than null.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo;

import com.google.gson.annotations.Expose;

public class LoginMsgBo extends BaseMsgBo {
    @Expose
    private String deviceNo = "";
    @Expose
    private String timeId = "";
    @Expose
    private String walkerId = "";
    @Expose
    private String odeptId = "";

    public LoginMsgBo() {
        super(MessageTypes.MT_LOGIN);
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    /**
     * The JSON key is timeId, while both accessors are spelled Timeid.
     */
    public String getTimeid() {
        return timeId;
    }

    public void setTimeid(String timeid) {
        this.timeId = timeid;
    }

    public String getWalkerId() {
        // setWalkerId(null) leaves the field null, and this getter turns it back into an empty
        // string on read.
        if (walkerId == null) {
            walkerId = "";
        }
        return walkerId;
    }

    public void setWalkerId(String walkerId) {
        this.walkerId = walkerId;
    }

    public String getOdeptId() {
        return odeptId;
    }

    public void setOdeptId(String odeptId) {
        this.odeptId = odeptId;
    }

}
