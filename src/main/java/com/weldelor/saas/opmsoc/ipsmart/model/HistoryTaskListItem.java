/*
 * One row of a history task list; type holds GROUP or CHILD to mark a group header or a child row,
 * and hasOver marks completion.
 */
package com.weldelor.saas.opmsoc.ipsmart.model;

public class HistoryTaskListItem {
    public String text;
    public int hasOver;// 0表示没有完成 1表示已完成
    public String taskName;
    public String realBeginTime;
    public String taskBeginTime;
    public String taskEndTime;
    public String realEndTime;
    public String taskId;
    public TaskTypes taskType;
    public int type;    //0表示是group,1表示是child
    public static final int GROUP = 0;
    public static final int CHILD = 1;

}
