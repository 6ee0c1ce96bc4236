/*
 * Represents one inspection plan as a row of the plan table and as JSON, with every field except
 * rowID marked @Expose. The two constructors fill different subsets of fields: the first sets
 * taskId, the second sets walkersId, status and tagType. Anything a constructor skips stays null
 * or 0 until a setter or a reflective load fills it. Serializable lets the object pass through
 * Java serialization.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.station;

import com.google.gson.annotations.Expose;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "CPDCP_IPSMART_ST_PLAN")
public class StationPlanBo implements Serializable {

    @Id(column = "ID")
    private int rowID;

    /**
     * The plan's own id, stored in PLAN_ID. It is separate from rowID, which is the table's
     * primary key ID.
     */
    @Expose
    @Column(column = "PLAN_ID")
    private String id;
    @Expose
    @Column(column = "PLAN_NAME")
    private String planName;
    @Expose
    @Column(column = "END_TIME")
    private String endTime;
    @Expose
    @Column(column = "FREQUENCY")
    private int frequency;
    @Expose
    @Column(column = "POINT_NUM")
    private int pointNum;

    @Expose
    @Column(column = "TASK_ID")
    private String taskId;

    @Expose
    @Column(column = "WALKERS_ID")
    private String walkersId;
    @Expose
    @Column(column = "STATUS")
    private int status;
    @Expose
    @Column(column = "TAG_TYPE")
    private String tagType;


    public StationPlanBo() {

    }

    /**
     * walkersId and tagType stay null and status stays 0.
     */
    public StationPlanBo(String id, String planName, String endTime, int frequency, int pointNum, String taskId) {
        this.id = id;
        this.planName = planName;
        this.endTime = endTime;
        this.frequency = frequency;
        this.pointNum = pointNum;
        this.taskId = taskId;
    }

    /**
     * Argument order differs from field order: walkersId comes third, and status sits between
     * frequency and pointNum. That makes three ints in a row, so swapping two of them compiles
     * without any warning.
     */
    public StationPlanBo(String id, String planName, String walkersId, String endTime, int frequency, int status, int pointNum, String tagType) {
        this.id = id;
        this.planName = planName;
        this.walkersId = walkersId;
        this.endTime = endTime;
        this.frequency = frequency;
        this.status = status;
        this.pointNum = pointNum;
        this.tagType = tagType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getWalkersId() {
        return walkersId;
    }

    public void setWalkersId(String walkersId) {
        this.walkersId = walkersId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPointNum() {
        return pointNum;
    }

    public void setPointNum(int pointNum) {
        this.pointNum = pointNum;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * There is no setter, so tagType is set only by the second constructor or by reflection.
     */
    public String getTagType() {
        return tagType;
    }
}
