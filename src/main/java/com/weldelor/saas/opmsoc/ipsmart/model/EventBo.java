/*
 * Event record that is both a database row, mapped column by column to one table through xUtils
 * annotations, and a Parcelable, so it can travel in Intents and Bundles. The seven-argument
 * constructor fills in a newly reported event with the current user as uploader, not uploaded, and
 * in processing state. writeToParcel and CREATOR must list the fields in the same order, and rowID
 * is not parcelled.
 */
package com.weldelor.saas.opmsoc.ipsmart.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 事件数据
 */
@Table(name = EventBo.TABLE_NAME)
public class EventBo implements Parcelable {

    public static final String TABLE_NAME = "CPDCP_IPSMART_EVENT_DATA";

    /**
     * This is the database key column. It is not written to the parcel, so an unparcelled copy has
     * 0 here.
     */
    @Id(column = "id")
    private int rowID;//表主键

    @Column(column = "event_id")
    private String eventId;

    @Column(column = "task_id")
    private String taskId;

    @Column(column = "event_remark")
    private String eventRemark;

    @Column(column = "event_type")
    private String eventType;                  //事件类型编码

    @Column(column = "longitude")
    private double longitude;

    @Column(column = "latitude")
    private double latitude;

    @Column(column = "event_time")
    private String eventTime;

    /**
     * Holds a YesNo index rather than a boolean.
     */
    @Column(column = "is_upload")
    private int isUpload;

    @Column(column = "event_code")
    private String eventCode;

    @Column(column = "event_uploader")
    private String eventUploader;             //上报人

    /**
     * Stores a ProcessState index.
     */
    @Column(column = "event_state")
    private int eventState;                   //处理状态

    public EventBo() {
    }

    /**
     * 新上报的事件：上报人为当前用户，未上传，处理中
     */
    public EventBo(String eventId, String taskId, String eventRemark, String eventType,
                   double longitude, double latitude, String eventTime) {
        // eventCode is not set by this constructor.
        this.eventId = eventId;
        this.taskId = taskId;
        this.eventRemark = eventRemark;
        this.eventType = eventType;
        this.longitude = longitude;
        this.latitude = latitude;
        this.eventTime = eventTime;
        // The uploader is read from UserInfo when the object is built.
        this.eventUploader = UserInfo.getUserCode();
        this.isUpload = YesNo.NO.getIndex();
        this.eventState = ProcessState.PROCESSING.getIndex();
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getEventRemark() {
        return eventRemark;
    }

    public String getEventType() {
        return eventType;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getEventTime() {
        return eventTime;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public String getEventCode() {
        return eventCode;
    }

    public String getEventUploader() {
        return eventUploader;
    }

    public int getEventState() {
        return eventState;
    }

    public void setEventState(int eventState) {
        this.eventState = eventState;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel layout: the seven constructor fields, then isUpload,
        // eventCode, eventUploader and eventState.
        dest.writeString(eventId);
        dest.writeString(taskId);
        dest.writeString(eventRemark);
        dest.writeString(eventType);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(eventTime);
        dest.writeInt(isUpload);
        dest.writeString(eventCode);
        dest.writeString(eventUploader);
        dest.writeInt(eventState);
    }

    public static final Creator<EventBo> CREATOR = new Creator<EventBo>() {
        @Override
        public EventBo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads match the first seven writes
            // in order.
            EventBo eventBo = new EventBo(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readDouble(), in.readDouble(), in.readString());
            // The constructor's defaults for isUpload, eventUploader and eventState are
            // overwritten with the parcelled values, so a copy keeps its original uploader rather
            // than the current user.
            eventBo.isUpload = in.readInt();
            eventBo.eventCode = in.readString();
            eventBo.eventUploader = in.readString();
            eventBo.eventState = in.readInt();
            return eventBo;
        }

        @Override
        public EventBo[] newArray(int size) {
            return new EventBo[size];
        }
    };

    @Override
    public String toString() {
        // Lists every parcelled field; rowID is left out.
        return "EventBo{" +
                "eventId='" + eventId + '\'' +
                ", taskId='" + taskId + '\'' +
                ", eventRemark='" + eventRemark + '\'' +
                ", eventType='" + eventType + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", eventTime='" + eventTime + '\'' +
                ", isUpload=" + isUpload +
                ", eventCode='" + eventCode + '\'' +
                ", eventUploader='" + eventUploader + '\'' +
                ", eventState=" + eventState +
                '}';
    }
}
