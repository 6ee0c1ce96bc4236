/*
 * Holds one inspection point of a patrol plan: its point id, longitude, latitude, visiting order,
 * owning task and whether it has been patrolled. xUtils annotations map it to table
 * CPDCP_IPSMART_PATROL_POINT, with rowID as the local key. @Expose marks the fields Gson writes
 * when it is configured to honour that annotation, so hasPatrol, taskId and rowID stay out of that
 * JSON.
 */
package com.weldelor.saas.opmsoc.ipsmart.model;

import com.google.gson.annotations.Expose;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 巡检计划之中的 巡检点特征
 *
 */
@Table(name="CPDCP_IPSMART_PATROL_POINT")
public class KeyPatrolPointBo {
	/**
	 * Local primary key in column id, separate from the point's own identifier kept in point_id.
	 */
	@Id(column="id")
	private int rowID;
	@Expose
	@Column(column ="point_id")
	private String id;
	@Expose
	@Column(column ="lon")
	private Double keyLongitude;
	@Expose
	@Column(column ="lat")
	private Double keyLatitude;
	/**
	 * Stored as a YesNo index, not a boolean; both value constructors start it at NO.
	 */
	@Column(column ="has_patrol")
	private int hasPatrol;
	@Expose
	@Column(column ="orderNum")
	private int orderNum;
	@Column(column ="task_id")
	private String taskId;
	public KeyPatrolPointBo(){}
	public KeyPatrolPointBo(String id, Double keyLongitude,
			Double keyLatitude, int orderNumber, String taskId) {
		super();
		this.id = id;
		this.keyLongitude = keyLongitude;
		this.keyLatitude = keyLatitude;
		this.hasPatrol = YesNo.NO.getIndex();
		this.orderNum = orderNumber;
		this.taskId = taskId;
	}

	public KeyPatrolPointBo(String id, Double keyLongitude,
							Double keyLatitude, YesNo hasPatrol, int orderNumber, String taskId) {
		super();
		this.id = id;
		this.keyLongitude = keyLongitude;
		this.keyLatitude = keyLatitude;
		// A null enum falls back to NO instead of throwing on getIndex().
		if (hasPatrol!=null)
			this.hasPatrol = hasPatrol.getIndex();
		else
			this.hasPatrol = YesNo.NO.getIndex();
		this.orderNum = orderNumber;
		this.taskId = taskId;
	}

	@Override
	public String toString() {

		// hasPatrol is printed under the label flag.
		return  "ID="              + id
						+ ",lon="  + keyLongitude
						+ ",lat="  + keyLatitude
						+ ",flag=" + hasPatrol
						+ ",orderNumber=" + orderNum
						+ ",taskid=" + taskId;
	}

	public int getRowID() {
		return rowID;
	}
	public void setRowID(int rowID) {
		this.rowID = rowID;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Double getKeyLongitude() {
		return keyLongitude;
	}
	public void setKeyLongitude(Double keyLongitude) {
		this.keyLongitude = keyLongitude;
	}

	public Double getKeyLatitude() {
		return keyLatitude;
	}
	public void setKeyLatitude(Double keyLatitude) {
		this.keyLatitude = keyLatitude;
	}
	public int getHasPatrol() {
		return hasPatrol;
	}
	public void setHasPatrol(int hasPatrol) {
		this.hasPatrol = hasPatrol;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

}
