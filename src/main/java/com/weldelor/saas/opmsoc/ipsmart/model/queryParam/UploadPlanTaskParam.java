/*
 * Holds the actual start time, end time and status reported for one task, and turns them into the
 * four-entry string map that getRequestParams returns. The constructor fixes the values, since
 * there are no setters, and toString prints the same four values for logs.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.queryParam;

import java.util.HashMap;
import java.util.Map;

public class UploadPlanTaskParam extends BaseQueryParam {
    /*
     * 此参数为上传巡检任务相关时的参数
     * */
    private static final String KEY_TASK_ID = "taskId";
    private static final String KEY_REAL_START_TIME = "realStartTime";
    private static final String KEY_REAL_END_TIME = "realEndTime";
    private static final String KEY_STATUS = "status";
    private String taskId;
    private String realStartTime;
    private String realEndTime;
    private int status;

    public UploadPlanTaskParam(String taskId, String realStartTime, String realEndTime, int status) {
        this.taskId = taskId;
        this.realStartTime = realStartTime;
        this.realEndTime = realEndTime;
        this.status = status;
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> param = new HashMap<>();
        param.put(KEY_TASK_ID, taskId);
        param.put(KEY_REAL_START_TIME, realStartTime);
        param.put(KEY_REAL_END_TIME, realEndTime);
        // The int status is always present, so 2 becomes "2"; the string fields go in as they are,
        // nulls included.
        param.put(KEY_STATUS, String.valueOf(status));
        return param;
    }

    @Override
    public String toString() {
        // Each string field is wrapped in single quotes, so a null field prints as 'null'.
        return "UploadPlanTaskParam{" +
                "taskId='" + taskId + '\'' +
                ", realStartTime='" + realStartTime + '\'' +
                ", realEndTime='" + realEndTime + '\'' +
                ", status=" + status +
                '}';
    }
}
