/*
 * Gathers patrol limits and intervals as static values, with their units given in the trailing
 * comments.
 */
package com.weldelor.saas.opmsoc.ipsmart.model;

public class DefaultPatrolConfig {

    public static final int SECONDS = 1000;                         //服务单位1秒
    public static final double SPEED_LIMIT = 10.0;                  //10米/秒
    public static final double BOUND_LIMIT = 20.0;                  //相邻间隔20米
    public static final int DELETE_COUNT = 1000;                    //缓冲池满值为1000
    /**
     * Not final, unlike the other values here, so code anywhere can change this pause radius at
     * runtime for every reader.
     */
    public static double KEY_POINT_LIMIT = 10.0;                    //采集离散点暂停范围为10米

    public static final int UPLOAD_POINT_INTERVAL = 30;           //定时缓冲池中取点为30秒
    public static final int PICK_POINT_INTERVAL = 30;             //定时监听为30秒
    public static final int PICK_DISTANCE_INTERVAL = 3;             //物理监听间隔为3米

}
