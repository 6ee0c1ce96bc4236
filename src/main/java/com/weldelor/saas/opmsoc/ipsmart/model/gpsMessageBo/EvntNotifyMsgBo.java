/*
 * Outgoing event-notification message: callers fill event id, type, latitude, longitude, time and
 * odeptId through setters, and Gson writes the Expose-marked fields. The constructor fixes the
 * message type.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo;

import com.google.gson.annotations.Expose;

/**
 * 事件通知消息
 */
public class EvntNotifyMsgBo extends BaseMsgBo {
    @Expose
    private String eventId;
    @Expose
    private String eventType;
    @Expose
    private double lat;
    @Expose
    private double lon;
    @Expose
    private String time;
    @Expose
    private String odeptId;

    /**
     * Every instance is tagged MT_EVENT_NOTIFY through BaseMsgBo.
     */
    public EvntNotifyMsgBo() {
        super(MessageTypes.MT_EVENT_NOTIFY);
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setOdeptId(String odeptId) {
        this.odeptId = odeptId;
    }
}
