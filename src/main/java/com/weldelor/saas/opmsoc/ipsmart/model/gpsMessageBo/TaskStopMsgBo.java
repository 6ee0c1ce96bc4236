/*
 * Task stop message typed MT_TASK_STOP with device, time, task record, walker and odept ids plus
 * an int status, each null or 0 until its setter runs. status is a plain int with no enum setter,
 * unlike RELoginMsgBo's taskStatus, so callers choose its values.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo;

import com.google.gson.annotations.Expose;

public class TaskStopMsgBo extends BaseMsgBo {
    @Expose
    private String deviceNo;
    @Expose
    private String time;
    @Expose
    private String taskRecordId;
    @Expose
    private int status;
    @Expose
    private String walkerId;
    @Expose
    private String odeptId;

    public TaskStopMsgBo() {
        super(MessageTypes.MT_TASK_STOP);
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTaskRecordId() {
        return taskRecordId;
    }

    public void setTaskRecordId(String taskRecordId) {
        this.taskRecordId = taskRecordId;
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

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
