/*
 * Static holder for server addresses, storage paths, alarm switches and patrol run state shared
 * across the app. The server fields stay null until their setters are called. The path fields are
 * computed when the class first loads, and SAMPLE_PHOTO_DIR must follow MDC_PATH because static
 * initializers run in textual order.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain;

import android.os.Environment;

import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.TaskStatus;

import java.io.File;

/**
 * 全局设置与运行状态
 * 服务器地址在SAASIPSmartApplication启动时从res/values/config.xml读入
 */
public class Common {

    // 应用在SD卡上的目录名
    private static final String VERSION_PATH = "IPSmart";

    // 业务服务器地址（http://host:port）
    private static String serverUrl;
    // 实时（TCP）服务器地址与端口
    private static String tcpServerUrl;
    /**
     * Boxed, so it is null until set, and unboxing it before then throws.
     */
    private static Integer tcpPort;

    // 当前巡检任务状态
    private static TaskStatus taskStatus = TaskStatus.PREPARE_TO_PATROL;

    /** 应用数据根目录（日志在其下的Log目录） */
    public static String MDC_PATH = getSdcardPath() + "/" + getVersionPath();

    /** 样点照片目录 */
    public static File SAMPLE_PHOTO_DIR = new File(MDC_PATH + "/samplePhoto");

    /** 客服电话 */
    public static String customerPhone;

    /** 报警开关：超速、越界；站内巡检是否必须RFID扫码 */
    public static boolean isOverSpeedSwitchOn = true;
    public static boolean isOverScopeSwitchOn = true;
    public static boolean isRFIDSwitchOn = false;

    /** 网络是否可用 */
    public static boolean isNetworkAvailable = false;

    /** 是否正在巡检 */
    public static boolean isTasking = false;

    /** 本次巡检的里程（米） */
    public static double distance = 0.0;

    /** 最小巡检片的起点 {经度, 纬度}，[0]为0表示未初始化 */
    public static double[] minPatrolLoction = new double[2];

    /** 上传超时次数 */
    public static int uploadNum = 0;

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    /** 中心服务器与业务服务器同址 */
    public static String getCenterserverUrl() {
        return serverUrl;
    }

    public static String getTcpServerUrl() {
        return tcpServerUrl;
    }

    /**
     * Holds only the host; the port is kept separately in tcpPort.
     */
    public static void setTcpServerUrl(String url) {
        tcpServerUrl = url;
    }

    public static Integer getTcpPort() {
        return tcpPort;
    }

    public static void setTcpPort(Integer port) {
        tcpPort = port;
    }

    /**
     * Returns PREPARE_TO_PATROL until setTaskStatus changes it.
     */
    public static TaskStatus getTaskStatus() {
        return taskStatus;
    }

    public static void setTaskStatus(TaskStatus status) {
        taskStatus = status;
    }

    public static String getSdcardPath() {
        // Absolute path of the primary external storage root; MDC_PATH is built from it at class
        // load.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getVersionPath() {
        return VERSION_PATH;
    }
}
