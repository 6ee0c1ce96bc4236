/*
 * Carries the filters for a temporary-task request and flattens them into a string map. Both
 * constructors set the id, name, time range and the two limit strings, and only the seven-argument
 * one sets status. getRequestParams builds a new HashMap on each call with all seven keys, so null
 * fields go in as null values rather than being left out.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.queryParam;

import java.util.HashMap;
import java.util.Map;

public class TempTaskQueryParam extends BaseQueryParam {

    private static final String KEY_TASK_NAME="taskName";
    private static final String KEY_TASK_BEGIN_TIME="taskBeginTime";
    private static final String KEY_TASK_END_TIME="taskEndTime";
    private static final String KEY_TASK_ID="taskId";


    private static final String KEY_STATUS="status";
    private static final String KEY_BUFFER_LIMIT="bufferLimit";
    /**
     * Holds the key speedLimit, which getRequestParams pairs with the speedLimit field.
     */
    private static final String KEY_DPEED_LIMIT="speedLimit";

    private String taskId;
    private String taskName;
    private String taskBeginTime;
    private String taskEndTime;
    /**
     * Stays 0 unless the seven-argument constructor is used, and it is still sent in that case, as
     * "0".
     */
    private int status=0;
    private String bufferLimit;
    private String speedLimit;

    /**
     * Arguments come as id, name, buffer limit, speed limit, begin time and end time, which is not
     * field order; all are strings, so a swapped pair still compiles.
     */
    public TempTaskQueryParam(String taskId, String taskName, String bufferLimit, String speedLimit, String taskBeginTime, String taskEndTime) {
        this.taskId=taskId;
        this.taskName = taskName;
        this.taskBeginTime = taskBeginTime;
        this.taskEndTime = taskEndTime;
        this.bufferLimit = bufferLimit;
        this.speedLimit = speedLimit;
    }

    public TempTaskQueryParam(String taskId,String taskName, String bufferLimit, String speedLimit, String taskBeginTime, String taskEndTime, int status) {
        this.taskId=taskId;
        this.taskName = taskName;
        this.taskBeginTime = taskBeginTime;
        this.taskEndTime = taskEndTime;
        this.bufferLimit = bufferLimit;
        this.speedLimit = speedLimit;
        this.status = status;
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> param = new HashMap<>();
        param.put(KEY_TASK_ID,taskId);
        param.put(KEY_TASK_NAME, taskName);
        param.put(KEY_TASK_BEGIN_TIME, taskBeginTime);
        param.put(KEY_TASK_END_TIME, taskEndTime);
        param.put(KEY_BUFFER_LIMIT, bufferLimit);
        param.put(KEY_DPEED_LIMIT, speedLimit);
        param.put(KEY_STATUS, String.valueOf(status));
        return param;
    }
}
