/*
 * Local-table row linking one plan to one device for one user, with ORDER_NUM giving the device's
 * place in the patrol sequence. Code builds rows with the four-value constructor, and the database
 * layer reads them back through the no-argument constructor and the setters.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.station;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 计划与设备（巡检点）的关联：某用户的某计划包含哪些设备及其巡检顺序
 */
@Table(name = "CPDCP_IPSMART_ST_PLAN_DEVICE")
public class PlanDeviceBo {

    @Id(column = "ID")
    private int id;

    @Column(column = "PLAN_ID")
    private String planId;
    @Column(column = "DEV_ID")
    private String devId;
    @Column(column = "USER_CODE")
    private String userCode;
    @Column(column = "ORDER_NUM")
    private int order;

    /**
     * Lets the database layer create an empty row object before filling its columns.
     */
    public PlanDeviceBo() {
    }

    /**
     * Argument order is device, plan, order, user, which differs from the field order above;
     * swapping the two id strings still compiles.
     */
    public PlanDeviceBo(String devId, String planId, int order, String userCode) {
        this.devId = devId;
        this.planId = planId;
        this.order = order;
        this.userCode = userCode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
