/*
 * Describes one patrol task and its key points, mapped by xUtils to table
 * CPDCP_IPSMART_PATROL_TASK and partly serialized by Gson through @Expose. The three value
 * constructors copy the plan fields and mark the task as not finished and not uploaded with
 * YesNo.NO. They also stamp taskDate from the current time of the application context. They differ
 * only in whether real start and end times are set and in how taskType is chosen. Most string
 * getters swap a null field for a fixed placeholder, so callers reading them get text rather than
 * null.
 */
package com.weldelor.saas.opmsoc.ipsmart.model;

import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.google.gson.annotations.Expose;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.List;

/**
 * 巡检任务实体
 *
 * 巡检任务:[taskID、 taskName、 waliker、speedLimit、 time、bufferRadius、keyPointNumber、
 * listKeyPoint]
 *
 * 巡检点:[KeyPointPersonID、 pointLongtitude、pointLatitude、keypointFlag、PointNumber]
 *
 */

@Table(name = "CPDCP_IPSMART_PATROL_TASK")
public class PatrolTaskBo implements Serializable {
    private static final long serialVersionUID = -8604553385884404427L;
    /**
     * Local primary key column id; taskId is the task's own identifier.
     */
    @Id(column = "id")
    private int rowID;
    @Expose
    @Column(column = "task_id")
    private String taskId;
    @Expose
    @Column(column = "task_name")
    private String taskName;
    @Expose
    @Column(column = "walker_id")
    private String walkerId;
    @Expose
    @Column(column = "speed_limit")
    private double speedLimit;
    @Expose
    @Column(column = "task_begin_time")
    private String taskBeginTime;
    @Expose
    @Column(column = "task_end_time")
    private String taskEndTime;
    @Expose
    @Column(column = "buffer_limit")
    private double bufferLimit;
    @Expose
    private List<KeyPatrolPointBo> keyPoints;
    /**
     * Count cast to int from the double constructor argument, so a fractional value such as 5.9 is
     * truncated to 5.
     */
    @Column(column = "keyPointNumber")
    private int keyPointNumber;

    @Column(column = "mileage")
    @Expose
    private double mileage;
    @Column(column = "patroled_time")
    private long patroledTime;

    @Transient
    private String timeId;

    /**
     * YesNo index marking whether the task is finished; constructors start it at NO.
     */
    @Column(column = "has_over")
    private int hasOver;

    /**
     * TaskTypes index; the first two value constructors always store PLAN_TASK.
     */
    @Column(column = "task_type")
    private int taskType;
    @Column(column = "task_date")
    private String taskDate;

    /**
     * YesNo index for upload state, set to NO by each value constructor.
     */
    @Column(column = "is_upload")
    private int isUpload;
    /**
     * Actual end time, set only by the constructor that takes real times or by its setter.
     */
    @Expose
    @Column(column = "real_end_time")
    private String realEndTime;
    /**
     * The field is realBeginTime, but its column and accessors say start: real_start_time,
     * getRealStartTime, setRealStartTime.
     */
    @Expose
    @Column(column = "real_start_time")
    private String realBeginTime;

    public PatrolTaskBo() {
    }

    //用于保存巡检计划
    public PatrolTaskBo(String taskID, String taskName, String taskBeginTime,
                        String taskEndTime, double speedLimit, double bufferLimit,
                        double pointNumber, List<KeyPatrolPointBo> listKeyPoint,
                        String walker) {
        super();
        this.taskId = taskID;
        this.taskName = taskName;
        this.taskBeginTime = taskBeginTime;
        this.taskEndTime = taskEndTime;
        this.speedLimit = speedLimit;
        this.bufferLimit = bufferLimit;
        this.keyPoints = listKeyPoint;
        this.keyPointNumber = (int) pointNumber;
        this.walkerId = walker;
        this.hasOver = YesNo.NO.getIndex();
        this.taskType = TaskTypes.PLAN_TASK.getIndex();

        // Keeps the first ten characters of CustomUtils.getTime; a returned string shorter than
        // ten would throw StringIndexOutOfBoundsException and abort construction.
        this.taskDate = CustomUtils.getTime(SAASIPSmartApplication.getContext()).substring(0, 10);
        this.isUpload = YesNo.NO.getIndex();
    }

    //用于保存带实际起止时间的巡检计划
    public PatrolTaskBo(String taskID, String taskName, String taskBeginTime,
                        String taskEndTime, double speedLimit, double bufferLimit,
                        double pointNumber, List<KeyPatrolPointBo> listKeyPoint,
                        String walker, String realStartTime, String realEndTime) {
        super();
        this.taskId = taskID;
        this.taskName = taskName;
        this.taskBeginTime = taskBeginTime;
        this.taskEndTime = taskEndTime;
        this.speedLimit = speedLimit;
        this.bufferLimit = bufferLimit;
        this.keyPoints = listKeyPoint;
        this.keyPointNumber = (int) pointNumber;
        this.walkerId = walker;
        this.hasOver = YesNo.NO.getIndex();
        this.taskType = TaskTypes.PLAN_TASK.getIndex();

        // Only this constructor fills the real start and end times; the others leave them null,
        // which the getters report as a single space.
        this.realEndTime = realEndTime;
        this.realBeginTime = realStartTime;

        this.taskDate = CustomUtils.getTime(SAASIPSmartApplication.getContext()).substring(0, 10);
        this.isUpload = YesNo.NO.getIndex();
    }

    //用于保存指定类型的巡检任务
    public PatrolTaskBo(String taskID, String taskName, String taskBeginTime,
                        String taskEndTime, double speedLimit, double bufferLimit,
                        double pointNumber, List<KeyPatrolPointBo> listKeyPoint,
                        String walker, TaskTypes taskType) {
        super();
        this.taskId = taskID;
        this.taskName = taskName;
        this.taskBeginTime = taskBeginTime;
        this.taskEndTime = taskEndTime;
        this.speedLimit = speedLimit;
        this.bufferLimit = bufferLimit;
        this.keyPoints = listKeyPoint;
        this.keyPointNumber = (int) pointNumber;
        this.walkerId = walker;
        this.hasOver = YesNo.NO.getIndex();
        this.taskDate = CustomUtils.getTime(SAASIPSmartApplication.getContext()).substring(0, 10);
        this.isUpload = YesNo.NO.getIndex();
        // A null taskType leaves the field at Java's int default 0 instead of PLAN_TASK.
        if (taskType != null)
            this.taskType = taskType.getIndex();
    }

    public int getRowID() {
        return rowID;
    }

    public void setRowID(int rowID) {
        this.rowID = rowID;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        // A null name is shown as 未命名任务 (unnamed task).
        return taskName != null ? taskName : "未命名任务";
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getWalkerId() {
        // A null walker id comes back as a single space, not an empty string.
        return walkerId != null ? walkerId : " ";
    }

    public void setWalkerId(String walkId) {
        this.walkerId = walkId;
    }

    public double getSpeedLimit() {
        return speedLimit;
    }

    public void setSpeedLimit(double speedLimit) {
        this.speedLimit = speedLimit;
    }

    public String getTaskBeginTime() {
        // Null begin and end times come back as empty strings.
        return taskBeginTime != null ? taskBeginTime : "";
    }

    public void setTaskBeginTime(String taskBeginTime) {
        this.taskBeginTime = taskBeginTime;
    }

    public String getTaskEndTime() {
        return taskEndTime != null ? taskEndTime : "";
    }

    public void setTaskEndTime(String taskEndTime) {
        this.taskEndTime = taskEndTime;
    }

    public double getBufferLimit() {
        return bufferLimit;
    }

    public void setBufferLimit(double bufferLimit) {
        this.bufferLimit = bufferLimit;
    }

    public List<KeyPatrolPointBo> getKeyPoints() {
        // Unlike the string getters, this still returns null when no list was set, so callers must
        // check before iterating.
        return keyPoints != null ? keyPoints : null;
    }

    public void setKeyPoints(List<KeyPatrolPointBo> listKeyPoint) {
        this.keyPoints = listKeyPoint;
    }

    public int getKeyPointNumber() {
        return keyPointNumber;
    }

    public void setKeyPointNumber(int keyPointNumber) {
        this.keyPointNumber = keyPointNumber;
    }

    public String getTimeId() {
        // Null falls back to a full-width space character, differing from the ASCII space used by
        // the other getters.
        return timeId != null ? timeId : "　";
    }

    public void setTimeId(String timeId) {
        this.timeId = timeId;
    }

    public String getRealStartTime() {
        // Reads realBeginTime; null becomes a single space.
        return realBeginTime != null ? realBeginTime : " ";
    }

    public void setRealStartTime(String realStartTime) {
        this.realBeginTime = realStartTime;
    }

    public String getRealEndTime() {
        return realEndTime != null ? realEndTime : " ";
    }

    public void setRealEndTime(String realEndTime) {
        this.realEndTime = realEndTime;
    }

    public int getHasOver() {
        return hasOver;
    }

    public void setHasOver(int hasOver) {
        this.hasOver = hasOver;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public String getTaskDate() {
        // A null date, as after the no-arg constructor, becomes a single space.
        return taskDate != null ? taskDate : " ";
    }

    public void setTaskDate(String taskDate) {
        this.taskDate = taskDate;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public double getMileage() {
        return mileage;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    public long getPatroledTime() {
        return patroledTime;
    }

    public void setPatroledTime(long patroledTime) {
        this.patroledTime = patroledTime;
    }

    @Override
    public String toString() {
        // Prints raw fields, so nulls show as null rather than the getters' placeholders, and
        // keyPoints through each point's toString; mileage and patroledTime are omitted.
        return "PatrolTaskBo{" +
                "isUpload=" + isUpload +
                ", taskId='" + taskId + '\'' +
                ", taskName='" + taskName + '\'' +
                ", walkerId='" + walkerId + '\'' +
                ", speedLimit=" + speedLimit +
                ", taskBeginTime='" + taskBeginTime + '\'' +
                ", taskEndTime='" + taskEndTime + '\'' +
                ", bufferLimit=" + bufferLimit +
                ", keyPoints=" + keyPoints +
                ", keyPointNumber=" + keyPointNumber +
                ", timeId='" + timeId + '\'' +
                ", realBeginTime='" + realBeginTime + '\'' +
                ", realEndTime='" + realEndTime + '\'' +
                ", hasOver=" + hasOver +
                ", taskType=" + taskType +
                ", taskDate='" + taskDate + '\'' +
                ", rowID=" + rowID +
                '}';
    }
}
