/*
 * Keeps one inspection task run as a row of the task-record table and, through its @Expose fields,
 * as JSON. One constructor builds a minimal object holding only taskId and uploadFlag. The other
 * builds a started task with plan, name, walkers, start time and point count. End time, unit, the
 * engine and control temperature and humidity readings, and remark are set later through setters.
 * uploadFlag and pointNum are stored in the table but not exposed, and patroledNum has neither
 * annotation.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.station;

import com.google.gson.annotations.Expose;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 用于标识巡检任务
 */
@Table(name = "CPDCP_IPSMART_ST_TASK_RECORD")
public class StationTaskBo implements Serializable {

    /**
     * Primary key column ID. It is separate from taskId and has no accessors.
     */
    @Id(column = "ID")
    private int rowID;

    @Expose
    @Column(column = "TASK_ID")
    private String taskId;

    @Expose
    @Column(column = "PLAN_ID")
    private String planId;

    @Expose
    @Column(column = "TASK_NAME")
    private String taskName;
    @Expose
    @Column(column = "WALKERS_ID")
    private String walkersId;
    @Expose
    @Column(column = "START_TIME")
    private String startTime;
    @Expose
    @Column(column = "END_TIME")
    private String endTime;
    @Expose
    @Column(column = "UNIT")
    private String unit;
    /**
     * The readings are strings, so their units and number format are left to the caller.
     */
    @Expose
    @Column(column = "ENGINE_TEMP")
    private String engineTemp;
    @Expose
    @Column(column = "CONTROL_TEMP")
    private String controlTemp;
    @Expose
    @Column(column = "ENGINE_HUMIDITY")
    private String engineHumidity;
    @Expose
    @Column(column = "CONTROL_HUMIDITY")
    private String controlHumidity;

    @Column(column = "UPLOAD_FLAG")
    private int uploadFlag;

    @Expose
    @Column(column = "REMARK")
    private String remark;

    /**
     * Stored in the table but not exposed. It is set by the six-argument constructor or
     * setPointNum, and is 0 otherwise.
     */
    @Column(column = "POINT_NUM")
    private int pointNum;

    private int patroledNum;

    public StationTaskBo(){

    }

    /**
     * Sets only taskId and uploadFlag; every other field stays null or 0.
     */
    public StationTaskBo ( String taskId, int uploadFlag ){
        this.taskId = taskId;
        this.uploadFlag = uploadFlag;
    }

    /**
     * Leaves endTime, unit, the readings, remark and uploadFlag unset, so uploadFlag reads 0.
     */
    public StationTaskBo ( String taskId, String planId, String taskName, String walkersId, String startTime, int pointNum ){
        this.taskId = taskId;
        this.planId = planId;
        this.taskName = taskName;
        this.walkersId = walkersId;
        this.startTime = startTime;
        this.pointNum = pointNum;
    }

    public String getTaskId () {
        return taskId;
    }

    public void setTaskId ( String taskId ) {
        this.taskId = taskId;
    }

    public String getPlanId () {
        return planId;
    }

    public void setPlanId ( String planId ) {
        this.planId = planId;
    }

    public String getTaskName () {
        return taskName;
    }

    public void setTaskName ( String taskName ) {
        this.taskName = taskName;
    }

    public String getWalkersId () {
        return walkersId;
    }

    public void setWalkersId ( String walkersId ) {
        this.walkersId = walkersId;
    }

    public String getStartTime () {
        return startTime;
    }

    public void setStartTime ( String startTime ) {
        this.startTime = startTime;
    }

    public String getEndTime () {
        return endTime;
    }

    public void setEndTime ( String endTime ) {
        this.endTime = endTime;
    }

    public String getUnit () {
        return unit;
    }

    public void setUnit ( String unit ) {
        this.unit = unit;
    }

    public String getEngineTemp () {
        return engineTemp;
    }

    public void setEngineTemp ( String engineTemp ) {
        this.engineTemp = engineTemp;
    }

    public String getControlTemp () {
        return controlTemp;
    }

    public void setControlTemp ( String controlTemp ) {
        this.controlTemp = controlTemp;
    }

    public String getEngineHumidity () {
        return engineHumidity;
    }

    public void setEngineHumidity ( String engineHumidity ) {
        this.engineHumidity = engineHumidity;
    }

    public String getControlHumidity () {
        return controlHumidity;
    }

    public void setControlHumidity ( String controlHumidity ) {
        this.controlHumidity = controlHumidity;
    }

    public int getUploadFlag () {
        return uploadFlag;
    }

    public void setUploadFlag ( int uploadFlag ) {
        this.uploadFlag = uploadFlag;
    }

    public String getRemark () {
        return remark;
    }

    public void setRemark ( String remark ) {
        this.remark = remark;
    }

    public int getPointNum() {
        return pointNum;
    }

    public void setPointNum(int pointNum) {
        this.pointNum = pointNum;
    }

    public int getPatroledNum() {
        return patroledNum;
    }

    public void setPatroledNum(int patroledNum) {
        this.patroledNum = patroledNum;
    }
}
