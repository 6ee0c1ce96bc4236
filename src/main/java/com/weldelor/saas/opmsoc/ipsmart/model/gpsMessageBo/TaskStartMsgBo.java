/*
 * Task start message typed MT_TASK_START with device, time, task record id and task type, all
 * starting null. taskType is kept as text, set either from a TaskTypes value through its getIndex
 * or from a raw int. Both setters produce the same string for the same index, e.g. 3 becomes "3".
 */
package com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo;

import com.weldelor.saas.opmsoc.ipsmart.model.TaskTypes;
import com.google.gson.annotations.Expose;

public class TaskStartMsgBo extends BaseMsgBo {
    @Expose
    private String deviceNo;
    @Expose
    private String time;
    @Expose
    private String taskRecordId;
    @Expose
    private String taskType;

    public TaskStartMsgBo() {
        super(MessageTypes.MT_TASK_START);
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

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(TaskTypes taskType) {
        // A null taskType throws NullPointerException.
        this.taskType = taskType.getIndex() + "";
    }
    public void setTaskTypeIndex(int taskType) {
        this.taskType = taskType + "";
    }
}
