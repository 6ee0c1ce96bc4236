/*
 * Holds one check item as a row of the check-item table and as JSON. The item is keyed by ITEM_ID
 * and linked through POINT_ID, the same column name StationPointBo uses. The field names copy the
 * column names, so under Gson's default naming the JSON keys are those same upper-case names.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.station;

import com.google.gson.annotations.Expose;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="CPDCP_IPSMART_ST_CHECKITEM")
public class StationItemBo {

    @Id(column ="ID")
    private int rowID;
    @Expose
    @Column(column = "ITEM_ID")
    private String ITEM_ID;
    @Expose
    @Column(column = "POINT_ID")
    private String POINT_ID;
    @Expose
    @Column(column = "ITEM_NAME")
    private String ITEM_NAME;
    @Expose
    @Column(column = "CHECKITEM_STATUS")
    private String CHECKITEM_STATUS;


    public StationItemBo() {
    }

    public StationItemBo(String ITEM_ID, String POINT_ID, String ITEM_NAME, String CHECKITEM_STATUS) {
        this.ITEM_ID = ITEM_ID;
        this.POINT_ID = POINT_ID;
        this.ITEM_NAME = ITEM_NAME;
        this.CHECKITEM_STATUS = CHECKITEM_STATUS;
    }

    public String getITEM_ID() {
        return ITEM_ID;
    }

    public void setITEM_ID(String ITEM_ID) {
        this.ITEM_ID = ITEM_ID;
    }

    public String getPOINT_ID() {
        return POINT_ID;
    }

    public void setPOINT_ID(String POINT_ID) {
        this.POINT_ID = POINT_ID;
    }

    public String getITEM_NAME() {
        return ITEM_NAME;
    }

    public void setITEM_NAME(String ITEM_NAME) {
        this.ITEM_NAME = ITEM_NAME;
    }

    public String getCHECKITEM_STATUS() {
        return CHECKITEM_STATUS;
    }

    public void setCHECKITEM_STATUS(String CHECKITEM_STATUS) {
        this.CHECKITEM_STATUS = CHECKITEM_STATUS;
    }
}
