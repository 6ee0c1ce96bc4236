/*
 * Models a record of how an event was settled and turns it into a map of seven string parameters
 * for upload. It can be built from explicit values or from an EventHandleRecordBo. From the Bo,
 * the settle result is left empty and the process state becomes the settle type. The int settle
 * type is the only field that is converted to text when the map is built.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.queryParam;

import com.weldelor.saas.opmsoc.ipsmart.model.EventHandleRecordBo;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件填报记录参数类
 */
public class EventRecordParam extends BaseQueryParam {


    private static final String KEY_ID = "id";
    private static final String KEY_EVENT_ID = "eventId";
    private static final String KEY_SETTLE_RESULT = "settleResult";
    private static final String KEY_SETTLE_TIME = "settleTime";
    private static final String KEY_SETTLE_PERSON = "settlePerson";
    private static final String KEY_REMARK = "remark";
    private static final String KEY_SETTLE_TYPE = "settleType";

    private String id;
    private String eventId;
    private String settleResult;
    private String settleTime;
    private String settlePerson;
    private String remark;
    /**
     * Kept as an int. getRequestParams sends it as decimal text, so 2 becomes "2".
     */
    private int settleType;


    /**
     *
     * @param id                填报id
     * @param eventId           事件id
     * @param settleResult      填报结果
     * @param settleTime        填报时间
     * @param settlePerson      填报人员
     * @param remark            填报备注
     * @param settleType        填报类型
     */
    public EventRecordParam(String id, String eventId, String settleResult, String settleTime, String settlePerson, String remark, int settleType) {
        this.id = id;
        this.eventId = eventId;
        this.settleResult = settleResult;
        this.settleTime = settleTime;
        this.settlePerson = settlePerson;
        this.remark = remark;
        this.settleType = settleType;
    }


    /**
     *
     * @param eventHandleRecordBo 事件填报Bo
     */
    public EventRecordParam(EventHandleRecordBo eventHandleRecordBo) {


        this.id = eventHandleRecordBo.getRecordId();
        this.eventId = eventHandleRecordBo.getEventId();
        // No settle result is read from the Bo. The field is set to an empty string, so the
        // settleResult key carries "" rather than null.
        this.settleResult = "";
        this.settleTime = eventHandleRecordBo.getHandleTime();
        this.settlePerson = eventHandleRecordBo.getRecordUploader();
        this.remark = eventHandleRecordBo.getEventRemark();
        // The Bo's process state is used as the settle type.
        this.settleType = eventHandleRecordBo.getProcessState();
    }

    /**
     *
     * @return 返回请求参数列表
     */
    @Override
    public Map<String, String> getRequestParams() {
        // The map always holds seven keys. A string field set to null by the first constructor
        // maps to a null value.
        Map<String, String> param = new HashMap<>();
        param.put(KEY_ID, id);
        param.put(KEY_EVENT_ID, eventId);
        param.put(KEY_SETTLE_RESULT, settleResult);
        param.put(KEY_SETTLE_TIME, settleTime);
        param.put(KEY_SETTLE_PERSON, settlePerson);
        param.put(KEY_REMARK, remark);
        param.put(KEY_SETTLE_TYPE, String.valueOf(settleType));
        return param;
    }

    @Override
    public String toString() {
        // settleType is printed without quotes because it is an int.
        return "EventRecordParam{" +
                "id='" + id + '\'' +
                ", eventId='" + eventId + '\'' +
                ", settleResult='" + settleResult + '\'' +
                ", settleTime='" + settleTime + '\'' +
                ", settlePerson='" + settlePerson + '\'' +
                ", remark='" + remark + '\'' +
                ", settleType=" + settleType +
                '}';
    }
}
