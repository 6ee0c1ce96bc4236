/*
 * Groups one station inspection task with its point records, for upload as JSON. The constructor
 * copies the task fields from a StationTaskBo and attaches the given TaskPointParam list, and
 * StationUploadParam serializes a list of these tasks. By default Gson uses field names as JSON
 * keys, so the upper-case field names become the keys.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.queryParam;

import com.weldelor.saas.opmsoc.ipsmart.model.station.StationTaskBo;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 任务上传参数
 *
 */
public class StationTaskParam {

    @Expose
    private String TASK_ID;
    @Expose
    private String PLAN_ID;
    @Expose
    private String TASK_NAME;
    @Expose
    private String START_TIME;
    @Expose
    private String END_TIME;
    @Expose
    private String ENGINE_TEMP;
    @Expose
    private String CONTROL_TEMP;
    @Expose
    private String ENGINE_HUMIDITY;
    @Expose
    private String CONTROL_HUMIDITY;
    @Expose
    private String remark;
    /**
     * Each point carries its own item list, so the JSON nests task, points and items.
     */
    @Expose
    private List<TaskPointParam> KEYPOINTS;

    public StationTaskParam(StationTaskBo taskBo, List<TaskPointParam> pointParams) {
        TASK_ID = taskBo.getTaskId();
        PLAN_ID = taskBo.getPlanId();
        TASK_NAME = taskBo.getTaskName();
        START_TIME = taskBo.getStartTime();
        END_TIME = taskBo.getEndTime();
        ENGINE_TEMP = taskBo.getEngineTemp();
        CONTROL_TEMP = taskBo.getControlTemp();
        ENGINE_HUMIDITY = taskBo.getEngineHumidity();
        CONTROL_HUMIDITY = taskBo.getControlHumidity();
        remark = taskBo.getTaskId();
        // The list reference is stored as given, so later changes to that list are seen when the
        // task is serialized.
        KEYPOINTS = pointParams;
    }
}
