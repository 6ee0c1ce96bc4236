/*
 * Row for a grouped task list: type is compared against GROUP (0) or CHILD (1) to tell group rows
 * from child rows, and public fields are set directly.
 */
package com.weldelor.saas.opmsoc.ipsmart.model;

public class STaskListItem {
	public String text;
	public String taskName;
	public String taskBeginTime;
	public String taskEndTime;
	//定时扩展；任务ID
	public String taskId;
	//定时扩展；巡检点数量
	public int pointNum;
	//定时扩展；已巡检数量
	public int patroledNum;
	//定时扩展；是否上传的flag值
	public int upload;

	public static final int GROUP = 0;
	public static final int CHILD = 1;
	public int type;
}
