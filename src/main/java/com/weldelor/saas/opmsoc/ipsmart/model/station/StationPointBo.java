/*
 * Holds one patrol point of a task as a row of the patrol-point table and as JSON. The constructor
 * sets the point's id, task, device, name, code, order, check-item flag and tag type. The scan
 * result, code and radio status, check flag, temperature, humidity and remark start at 0 or null
 * and are set later through setters. checkItemFlag and tagType have getters only.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.station;

import com.google.gson.annotations.Expose;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "CPDCP_IPSMART_ST_PATROL_POINT")
public class StationPointBo implements Serializable {

    public static final String TABLE_NAME = "CPDCP_IPSMART_ST_PATROL_POINT";
    @Id(column = "ID")
    private int rowID;

    @Expose
    @Column(column = "POINT_ID")
    private String pointId;
    @Expose
    @Column(column = "TASK_ID")
    private String taskId;
    @Expose
    @Column(column = "DEV_ID")
    private String devId;
    @Expose
    @Column(column = "POINT_NAME")
    private String pointName;
    /**
     * The field useCode is stored in column DEV_CODE. In StationDeviceBo, by contrast, useCode
     * maps to USE_CODE and DEV_CODE holds devCode.
     */
    @Expose
    @Column(column = "DEV_CODE")
    private String useCode;
    /**
     * The field order is kept in column ORDER_NUM.
     */
    @Expose
    @Column(column = "ORDER_NUM")
    private int order;
    @Expose
    @Column(column = "CODE_STATUS")
    private int codeStatus;
    @Expose
    @Column(column = "RADIO_STATUS")
    private int radioStatus;

    @Column(column = "CHECK_FLAG")
    private int checkFlag;
    @Expose
    @Column(column = "SCAN_RESULT")
    private String scanResult;
    /**
     * The field temp maps to column TEMPERATURE and is a string, so this class enforces no numeric
     * range.
     */
    @Expose
    @Column(column = "TEMPERATURE")
    private String temp;
    @Expose
    @Column(column = "HUMIDITY")
    private String humidity;
    @Expose
    @Column(column = "REMARK")
    private String remark;

    @Expose
    @Column(column = "CHECK_ITEM_CUSTOM")
    private String checkItemFlag;
    @Expose
    @Column(column = "TAG_TYPE")
    private String tagType;

    public StationPointBo() {

    }

    /**
     * Arguments are positional and almost all strings, so swapped values compile; order is the
     * only int.
     */
    public StationPointBo(String pointId, String taskId, String devId, String pointName, String useCode, int order, String checkItemFlag, String tagType) {
        this.pointId = pointId;
        this.taskId = taskId;
        this.devId = devId;
        this.pointName = pointName;
        this.useCode = useCode;
        this.order = order;
        this.checkItemFlag = checkItemFlag;
        this.tagType = tagType;
    }

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }


    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getCodeStatus() {
        return codeStatus;
    }

    public void setCodeStatus(int codeStatus) {
        this.codeStatus = codeStatus;
    }

    public int getRadioStatus() {
        return radioStatus;
    }

    public void setRadioStatus(int radioStatus) {
        this.radioStatus = radioStatus;
    }

    public int getCheckFlag() {
        return checkFlag;
    }

    public void setCheckFlag(int checkFlag) {
        this.checkFlag = checkFlag;
    }

    public String getScanResult() {
        return scanResult;
    }

    public void setScanResult(String scanResult) {
        this.scanResult = scanResult;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getUseCode() {
        return useCode;
    }

    public void setUseCode(String useCode) {
        this.useCode = useCode;
    }

    public String getCheckItemFlag() {
        return checkItemFlag;
    }

    public String getTagType() {
        return tagType;
    }
}
