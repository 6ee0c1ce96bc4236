package com.weldelor.saas.opmsoc.ipsmart.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * xUtils maps this class to the table named here. The column strings, not the field names, define
 * the stored schema, so changing one no longer matches rows already written.
 */
@Table(name = EventHandleRecordBo.TABLE_NAME)
public class EventHandleRecordBo implements Serializable {

    public static final String TABLE_NAME = "CPDCP_IPSMART_EVENT_HANDLE_RECORD";

    /**
     * Local table key, separate from recordId, which identifies the record itself.
     */
    @Id(column = "id")
    private int rowID;//表主键

    @Column(column = "record_id")
    private String recordId;

    @Column(column = "event_id")
    private String eventId;
    //是否上传
    @Column(column = "is_upload")
    private int isUpload;

    @Column(column = "handle_result")
    private String handleResult;

    @Column(column = "handle_time")
    private String handleTime;                //处置时间

    @Column(column = "record_uploader")
    private String recordUploader;                  //填写人

    @Column(column = "event_remark")
    private String eventRemark;                 //事件处理意见

    @Column(column = "process_state")
    private int processState;          //跟踪结果


    /**
     * The no-argument constructor lets the database layer build rows reflectively when reading
     * them.
     */
    public EventHandleRecordBo(){};

    /**
     * handleResult and rowID are left unset. A new record always starts as not uploaded.
     */
    public EventHandleRecordBo(String recordId,String eventId,String handleTime,String recordUploader,String eventRemark,int processState){
        this.recordId=recordId;
        this.eventId=eventId;
        this.handleTime = handleTime;
        this.recordUploader = recordUploader;
        this.eventRemark = eventRemark;
        this.processState = processState;
        // Stores the index of YesNo.NO, so queries for pending uploads compare against that index.
        this.isUpload = YesNo.NO.getIndex();
    }

    public int getRowID() {
        return rowID;
    }

    public void setRowID(int rowID) {
        this.rowID = rowID;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public String getHandleResult() {
        return handleResult;
    }

    public void setHandleResult(String handleResult) {
        this.handleResult = handleResult;
    }

    public String getHandleTime() {
        return handleTime;
    }

    public void setHandleTime(String handleTime) {
        this.handleTime = handleTime;
    }

    public String getRecordUploader() {
        return recordUploader;
    }

    public void setRecordUploader(String recordUploader) {
        this.recordUploader = recordUploader;
    }

    public String getEventRemark() {
        return eventRemark;
    }

    public void setEventRemark(String eventRemark) {
        this.eventRemark = eventRemark;
    }

    public int getProcessState() {
        return processState;
    }

    public void setProcessState(int processState) {
        this.processState = processState;
    }

    @Override
    public String toString() {
        return "EventHandleRecordBo{" +
                "rowID=" + rowID +
                ", recordId='" + recordId + '\'' +
                ", eventId='" + eventId + '\'' +
                ", isUpload=" + isUpload +
                ", handleResult='" + handleResult + '\'' +
                ", handleTime='" + handleTime + '\'' +
                ", recordUploader='" + recordUploader + '\'' +
                ", eventRemark='" + eventRemark + '\'' +
                ", processState=" + processState +
                '}';
    }
}
