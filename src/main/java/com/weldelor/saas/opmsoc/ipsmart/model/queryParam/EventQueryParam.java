/*
 * Describes an event report as eight string fields and turns them into a map for upload. It is
 * filled either value by value or from an EventBo. With an EventBo, the coordinates are turned
 * into text and the priority is fixed at "10". getRequestParams writes each field under its own
 * key, and toString prints the same fields.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.queryParam;

import com.weldelor.saas.opmsoc.ipsmart.model.EventBo;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件信息模型
 */
public class EventQueryParam extends BaseQueryParam {

    private static final String KEY_ID = "id";
    private static final String KEY_TASK_RECORD_ID = "taskRecordId";
    private static final String KEY_EVENT_TIME = "eventTime";
    /**
     * The field is spelled longtitude, but the key sent is longitude.
     */
    private static final String KEY_LONGTITUDE = "longitude";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_EVENT_REMARK = "eventRemark";
    private static final String KEY_EVENT_PRIORITY = "eventPriority";
    private static final String KEY_EVENT_TYPE = "eventType";


    private String id;
    private String taskRecordId;
    private String eventTime;
    private String longtitude;
    private String latitude;
    private String eventRemark;
    private String eventPriority;
    private String eventType;




    /**
     * @param id         事件ID
     * @param taskRecordId         事件taskRecordId
     * @param eventTime         事件时间
     * @param longtitude         事件longtitude
     * @param latitude         事件latitude
     * @param eventRemark         事件eventRemark
     * @param eventPriority         事件eventPriority
     * @param eventType         事件eventType
     */
    public EventQueryParam(String id, String taskRecordId, String eventTime, String longtitude, String latitude, String eventRemark, String eventPriority, String eventType) {
        this.id = id;
        this.taskRecordId = taskRecordId;
        this.eventTime = eventTime;
        this.longtitude = longtitude;
        this.latitude = latitude;
        this.eventRemark = eventRemark;
        this.eventPriority = eventPriority;
        this.eventType = eventType;
    }

    /**
     *
     * @param eventBo  事件推送Bo
     */
    public EventQueryParam(EventBo eventBo) {
        this.id = eventBo.getEventId();
        this.taskRecordId = eventBo.getTaskId();
        this.eventTime = eventBo.getEventTime();
        // String.valueOf turns the coordinate into text, so a value of 121.5 becomes "121.5".
        this.longtitude = String.valueOf(eventBo.getLongitude());
        this.latitude = String.valueOf(eventBo.getLatitude());
        this.eventRemark = eventBo.getEventRemark();
        this.eventType = eventBo.getEventType();
        // Every event built from an EventBo carries priority "10", whatever the Bo holds. The
        // other constructor takes the priority from its caller.
        this.eventPriority = "10";
    }

    /**
    * 返回事件上报的参数
     *
    * @return 事件信息Map集合
    */
    @Override
    public Map<String, String> getRequestParams() {
        // Each of the eight keys is written even when its field is null, so the map always has
        // eight entries.
        Map<String, String> param = new HashMap<>();
        param.put(KEY_ID, id);
        param.put(KEY_TASK_RECORD_ID, taskRecordId);
        param.put(KEY_EVENT_TIME, eventTime);
        param.put(KEY_LONGTITUDE, longtitude);
        param.put(KEY_LATITUDE, latitude);
        param.put(KEY_EVENT_REMARK, eventRemark);
        param.put(KEY_EVENT_PRIORITY, eventPriority);
        param.put(KEY_EVENT_TYPE, eventType);
        return param;
    }

    @Override
    public String toString() {
        // The id is printed under the label eventId, while the map sends it under the key id.
        return "EventQueryParam{" +
                "eventId='" + id + '\'' +
                ", taskRecordId='" + taskRecordId + '\'' +
                ", eventTime='" + eventTime + '\'' +
                ", longtitude='" + longtitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", eventRemark='" + eventRemark + '\'' +
                ", eventPriority='" + eventPriority + '\'' +
                ", eventType='" + eventType + '\'' +
                '}';
    }
}
