/*
 * Holds the string keys used to put and read values in intents passed between activities. The
 * sender and receiver must use the same constant, because a mismatched key makes the lookup return
 * nothing.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.utils;

/**
 * ClassName: Extras<br/>
 * Description: activity 之间的传值所需变量<br/>
 */

public class Extras {

    public static  final String MAIN_DEFAULT_FRAGMENT="mainDefaultFragment";
    public static  final String SAMPLE_PHOTO="photo";
    public static final String MOBILE_REGISTER1 = "MobileNum";
    public static final String DEST_STATE = "destState";
    /**
     * The key's value differs from the constant's name, so search for the constant rather than the
     * string when tracing usages.
     */
    public static final String TASK_NAME = "pointName";
    public static final String PATROLLING_TASK="currentTask";//当前巡检任务
    public static final String PATROLLING_S_TASK="currentSTask";//当前步骤任务
    public static final String PATROLLING_PLAN="currentPlan";//当前巡检计划
    public static final String PATROLLING_S_POINT="currentSPoint";//当前步骤点
    public static final String PATROLLING_S_POINT_INDEX="currentSPointIndex";//当前步骤点下标
    public static final String PATROLLING_S_POINT_NUM="currentSPointNum";//当前步骤点数
    public static final String PATROLLING_S_DEVICE_ID="deviceId";//当前设备ID

    //巡检进行传值
    public static final String TASK_ID = "taskId";
    public static final String TASK_TYPE = "taskType";
    public static final String TASK_UPLOAD_FLAG = "taskUploadFlag";
    public static final String PATROLED_POINT_NUM = "ptrledPointsNum";
    /**
     * This key is distinct from PATROLLING_TIME below ("patrolTime" versus "patrolTimer"), so the
     * two are not interchangeable.
     */
    public static final String PATROL_TIME= "patrolTime";
    //运维系统登录传值
    public static final String LOGIN_INFO ="loginInfo";
    //每日例行代抄传递图片尺寸
    public static final String DAILY_PHOTO_INTENT ="photoSize";
    //事件传递
    public static final String EVENT_BO="eventBo";
    public static final String RECORD_BO="recordBo";//处理经过实体
    public static final String EVENT_ID="eventId";
    /**
     * This is a separate key from PATROL_TIME, despite the similar name.
     */
    public static final String PATROLLING_TIME="patrolTimer";
    public static final String MODULE_TYPE="moduleType";
    /**
     * The key string is "isOpen", which does not match the constant name.
     */
    public static final String TASK_TAG_FLAG="isOpen";
}
