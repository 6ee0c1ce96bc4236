/*
 * One GPS point that is both a row of table CPDCP_IPSMART_PATHPOINT, through the xUtils @Table,
 * @Id and @Column annotations, and an MT_GPS_INFO message, through Gson's @Expose; GPSInfoMsgBo
 * holds lists of them. The full constructor copies its arguments in one to one but under other
 * names, and turns the TaskTypes value into its index as decimal text. Several accessors also use
 * names other than their fields, so a change must map between getter, field and column: for
 * example setPpID writes keyPointId, stored in column key_point_id.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo;

import com.weldelor.saas.opmsoc.ipsmart.model.TaskTypes;
import com.google.gson.annotations.Expose;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "CPDCP_IPSMART_PATHPOINT")
public class PathPointBo extends BaseMsgBo {
    @Id(column = "id")
    private int rowID;

    @SuppressWarnings("unused")
    @Expose
    @Column(column = "device_no")
    private String deviceNo;
    @SuppressWarnings("unused")
    @Expose
    @Column(column = "lon")
    private double lon;
    @SuppressWarnings("unused")
    @Expose
    @Column(column = "lat")
    private double lat;
    @SuppressWarnings("unused")
    @Expose
    @Column(column = "speed")
    private double speed;
    @SuppressWarnings("unused")
    @Expose
    @Column(column = "time")
    private String time;
    @SuppressWarnings("unused")
    @Expose
    @Column(column = "is_over_speed")
    private int isOverSpeed;
    /**
     * Read and written through getOutOfBound and setOutOfBound, and filled from the constructor's
     * isOutofBound.
     */
    @SuppressWarnings("unused")
    @Expose
    @Column(column = "is_over_scope")
    private int isOverScope;
    /**
     * Backs getIsPatrolPoint and setIsPatrolPoint and the constructor's isPatrolPoint argument.
     */
    @SuppressWarnings("unused")
    @Expose
    @Column(column = "pass_key_point")
    private int isPassKeyPoint;
    /**
     * Backs getPpID and setPpID and the constructor's ppID argument.
     */
    @SuppressWarnings("unused")
    @Expose
    @Column(column = "key_point_id")
    private String keyPointId;
    @SuppressWarnings("unused")
    @Column(column = "has_upload")
    private int hasUpload;
    @SuppressWarnings("unused")
    @Expose
    @Column(column = "task_id")
    private String taskRecordId;
    /**
     * Stored as user_code and accessed through getWalkerID and setWalkerID, spelled with a capital
     * ID.
     */
    @SuppressWarnings("unused")
    @Expose
    @Column(column = "user_code")
    private String walkerId;
    /**
     * Holds TaskTypes.getIndex() as decimal text, e.g. index 2 is kept as "2"; getTaskType returns
     * that text, not an enum.
     */
    @SuppressWarnings("unused")
    @Expose
    @Column(column = "task_type")
    private String taskType;
    @SuppressWarnings("unused")
    @Expose
    private String odeptId;

    /**
     * Sets only op; every data field keeps its default of null or 0 until a setter fills it.
     */
    public PathPointBo() {
        super(MessageTypes.MT_GPS_INFO);
    }

    public PathPointBo(String deviceNo, double lon, double lat, double speed, String time, int isOverSpeed, int isOutofBound, int isPatrolPoint, String ppID, int status, String taskRecordId, String walkerID, TaskTypes taskType, String odeptId) {
        super(MessageTypes.MT_GPS_INFO);
        this.deviceNo = deviceNo;
        this.lon = lon;
        this.lat = lat;
        this.speed = speed;
        this.time = time;
        this.isOverSpeed = isOverSpeed;
        this.isOverScope = isOutofBound;
        this.isPassKeyPoint = isPatrolPoint;
        this.keyPointId = ppID;
        this.hasUpload = status;
        this.taskRecordId = taskRecordId;
        this.walkerId = walkerID;
        // A null taskType throws NullPointerException here, before odeptId is assigned.
        this.taskType = taskType.getIndex() + "";
        this.odeptId = odeptId;
    }

    public int getRowID() {
        return rowID;
    }

    public void setRowID(int rowID) {
        this.rowID = rowID;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public int getOverSpeed() {
        return isOverSpeed;
    }

    public void setOverSpeed(int overSpeed) {
        isOverSpeed = overSpeed;
    }

    public int getOutOfBound() {
        return isOverScope;
    }

    public void setOutOfBound(int outOfBound) {
        this.isOverScope = outOfBound;
    }

    public int getIsPatrolPoint() {
        return isPassKeyPoint;
    }

    public void setIsPatrolPoint(int isPatrolPoint) {
        this.isPassKeyPoint = isPatrolPoint;
    }

    public String getPpID() {
        return keyPointId;
    }

    public void setPpID(String ppID) {
        this.keyPointId = ppID;
    }

    public int getHasUpload() {
        return hasUpload;
    }

    public void setHasUpload(int hasUpload) {
        this.hasUpload = hasUpload;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public String getTaskRecordId() {
        return taskRecordId;
    }

    public void setTaskRecordId(String taskRecordId) {
        this.taskRecordId = taskRecordId;
    }

    public String getWalkerID() {
        return walkerId;
    }

    public void setWalkerID(String walkerID) {
        this.walkerId = walkerID;
    }

    public String getTaskType() {
        return taskType;
    }

    /**
     * Takes the enum but stores its index as text, so a null argument throws and getTaskType hands
     * back a String.
     */
    public void setTaskType(TaskTypes taskType) {
        this.taskType = taskType.getIndex() + "";
    }

    public String getOdeptId() {
        return odeptId;
    }

    public void setOdeptId(String odeptId) {
        this.odeptId = odeptId;
    }

    /**
     * Prints every field, rowID and hasUpload included, but not op.
     */
    @Override
    public String toString() {
        return "PathPointBo{" +
                "rowID=" + rowID +
                ", deviceNo='" + deviceNo + '\'' +
                ", lon=" + lon +
                ", lat=" + lat +
                ", speed=" + speed +
                ", time='" + time + '\'' +
                ", isOverSpeed=" + isOverSpeed +
                ", isOverScope=" + isOverScope +
                ", isPassKeyPoint=" + isPassKeyPoint +
                ", keyPointId='" + keyPointId + '\'' +
                ", hasUpload=" + hasUpload +
                ", taskRecordId='" + taskRecordId + '\'' +
                ", walkerId='" + walkerId + '\'' +
                ", taskType='" + taskType + '\'' +
                ", odeptId='" + odeptId + '\'' +
                '}';
    }
}
