/*
 * Task-resume message tagged MT_TASK_RESUME, with the same device number, time and task record id
 * fields as the pause message, each set through its own setter and serialized by Gson through
 * Expose.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo;

import com.google.gson.annotations.Expose;

public class TaskResumeMsgBo extends BaseMsgBo {
    @Expose
    private String deviceNo;
    @Expose
    private String time;
    @Expose
    private String taskRecordId;

    public TaskResumeMsgBo() {
        super(MessageTypes.MT_TASK_RESUME);
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTaskRecordId(String taskRecordId) {
        this.taskRecordId = taskRecordId;
    }
}
