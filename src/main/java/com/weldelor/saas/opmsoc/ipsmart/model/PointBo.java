/*
 * One GPS point passed during a patrol, saved to a local table under its task id with a flag for
 * whether it was uploaded. The constructor stores that boolean flag as YesNo's integer.
 */
package com.weldelor.saas.opmsoc.ipsmart.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 巡检中经过的定位点（地图上的已巡轨迹）
 */
@Table(name = "CPDCP_IPSMART_POINT_DATA")
public class PointBo {
    @Id(column = "id")
    private int rowID;
    @Column(column = "latitude")
    private double latitude;
    @Column(column = "longitude")
    private double longitude;
    @Column(column = "is_upload")
    private int isUpload;
    @Column(column = "task_id")
    private String taskId;

    public PointBo() {
    }

    public PointBo(double latitude, double longitude, boolean isUpload, String taskId) {
        this.latitude = latitude;
        this.longitude = longitude;
        // true becomes 1 and false becomes 0, the int form the column holds.
        this.isUpload = isUpload ? YesNo.YES.getIndex() : YesNo.NO.getIndex();
        this.taskId = taskId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
