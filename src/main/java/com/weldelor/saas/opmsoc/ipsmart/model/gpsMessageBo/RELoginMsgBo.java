/*
 * Relogin message typed MT_RELOGIN that resends device, time, odept and walker ids along with the
 * current task state. taskStatus travels as an int: setTaskStatus stores the TaskStatus ordinal,
 * so PREPARE_TO_PATROL is 0, DURING_PATROL 1 and PAUSE_PATROL 2. A fresh instance sends 0.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo;

import com.google.gson.annotations.Expose;

public class RELoginMsgBo extends BaseMsgBo {
    @Expose
    private String deviceNo;
    @Expose
    private String timeId;
    @Expose
    private int taskStatus;
    @Expose
    private String odeptId;
    @Expose
    private String walkerId;

    public RELoginMsgBo() {
        super(MessageTypes.MT_RELOGIN);
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getTimeid() {
        return timeId;
    }

    public void setTimeid(String timeid) {
        this.timeId = timeid;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(TaskStatus taskStatus) {
        // Reordering the TaskStatus constants changes the numbers sent, and a null argument throws
        // NullPointerException.
        this.taskStatus = taskStatus.ordinal();
    }

    public String getOdeptId() {
        return odeptId;
    }

    public void setOdeptId(String odeptId) {
        this.odeptId = odeptId;
    }

    public String getWalkerId() {
        return walkerId;
    }

    public void setWalkerId(String walkerId) {
        this.walkerId = walkerId;
    }


}
