/*
 * Describes one station device both as a row of the device table and as a JSON object. The xUtils
 * annotations bind every field to a column, with rowID as the @Id, and Gson's @Expose marks every
 * field except rowID. An instance is either created empty and filled by reflection, or built with
 * the eighteen-string constructor, and is then read through the getters. Every field except rowID,
 * tagType and checkItemFlag also has a setter.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.station;

import com.google.gson.annotations.Expose;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="CPDCP_IPSMART_ST_DEVICE_MANAGE")
public class StationDeviceBo {

    @Id(column ="ID")
    private int rowID;

    @Expose
    @Column(column = "DEV_ID")
    private String devId;
    @Expose
    @Column(column = "DEV_NAME")
    private String devName;
    @Expose
    @Column(column = "DEV_TYPE")
    private String devType;
    @Expose
    @Column(column = "DEV_MODEL")
    private String devModel;
    @Expose
    @Column(column = "DEV_CODE")
    private String devCode;
    @Expose
    @Column(column = "MANAGE_DEPT")
    private String manageDept;
    @Expose
    @Column(column = "USER_DEPT")
    private String userDept;
    @Expose
    @Column(column = "AREA")
    private String area;
    @Expose
    @Column(column = "MANUFACTURE")
    private String manufacture;
    @Expose
    @Column(column = "TECH_PARAM")
    private String techParam;
    @Expose
    @Column(column = "KEEPER")
    private String keeper;
    /**
     * Stored in column USE_CODE. StationPointBo maps its own useCode field to DEV_CODE, which here
     * holds devCode instead.
     */
    @Expose
    @Column(column = "USE_CODE")
    private String useCode;
    @Expose
    @Column(column = "USE_STATUS")
    private String useStatus;
    /**
     * Dates are kept as plain strings in both the row and the JSON; nothing in this class parses
     * them or checks their format.
     */
    @Expose
    @Column(column = "DEV_DATE")
    private String devDate;
    @Expose
    @Column(column = "PIP_DATE")
    private String pipDate;
    @Expose
    @Column(column = "REMARK")
    private String remark;
    @Expose
    @Column(column = "TAG_TYPE")
    private String tagType;
    /**
     * Stored in column CHECK_ITEM_CUSTOM, the same column name StationPointBo uses for its
     * checkItemFlag. Only checkItem, the last argument of the full constructor, sets it.
     */
    @Expose
    @Column(column = "CHECK_ITEM_CUSTOM")
    private String checkItemFlag;

    /**
     * Lets reflective code create an empty instance and fill in the fields afterwards.
     */
    public StationDeviceBo() {
    }

    /**
     * Takes all eighteen values by position, in field-declaration order. Because all of them are
     * strings, a swapped pair compiles and is stored in the wrong column without any error.
     */
    public StationDeviceBo(String devId, String devName, String devType, String devModel, String devCode, String manageDept, String userDept, String area, String manufacture, String techParam, String keeper, String useCode, String useStatus, String devDate, String pipDate, String remark, String tagType,String checkItem) {
        this.devId = devId;
        this.devName = devName;
        this.devType = devType;
        this.devModel = devModel;
        this.devCode = devCode;
        this.manageDept = manageDept;
        this.userDept = userDept;
        this.area = area;
        this.manufacture = manufacture;
        this.techParam = techParam;
        this.keeper = keeper;
        this.useCode = useCode;
        this.useStatus = useStatus;
        this.devDate = devDate;
        this.pipDate = pipDate;
        this.remark = remark;
        this.tagType = tagType;
        this.checkItemFlag = checkItem;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDevModel() {
        return devModel;
    }

    public void setDevModel(String devModel) {
        this.devModel = devModel;
    }

    public String getDevCode() {
        return devCode;
    }

    public void setDevCode(String devCode) {
        this.devCode = devCode;
    }

    public String getManageDept() {
        return manageDept;
    }

    public void setManageDept(String manageDept) {
        this.manageDept = manageDept;
    }

    public String getUserDept() {
        return userDept;
    }

    public void setUserDept(String userDept) {
        this.userDept = userDept;
    }

    public String getManufacture() {
        return manufacture;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public String getTechParam() {
        return techParam;
    }

    public void setTechParam(String techParam) {
        this.techParam = techParam;
    }

    public String getKeeper() {
        return keeper;
    }

    public void setKeeper(String keeper) {
        this.keeper = keeper;
    }

    public String getUseCode() {
        return useCode;
    }

    public void setUseCode(String useCode) {
        this.useCode = useCode;
    }


    public String getDevDate() {
        return devDate;
    }

    public void setDevDate(String devDate) {
        this.devDate = devDate;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }


    public String getUseStatus() {
        return useStatus;
    }

    public void setUseStatus(String useStatus) {
        this.useStatus = useStatus;
    }

    public String getPipDate() {

        return pipDate;
    }

    public void setPipDate(String pipDate) {
        this.pipDate = pipDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * tagType has no setter, and neither does checkItemFlag, so after construction these two
     * fields change only through reflection, for example when a fresh instance is filled.
     */
    public String getTagType() {
        return tagType;
    }

    public String getCheckItemFlag() {
        return checkItemFlag;
    }
}
