/*
 * Holds device and layout measurements, the IMEI, a time id and a network flag in static fields
 * shared by the whole process. Density starts at 1 and the photo size at 185 by 160. Window and
 * dialog sizes start at 0, label and input widths at 0 by Java default, the text values at null
 * and the network flag at false. Getters return the current value and setters overwrite it without
 * checks, so readers see these defaults until some caller stores real values.
 */
package com.weldelor.saas.opmsoc.ipsmart.model;

public class DeviceInfoBo {
    private static float density = 1;
    private static int photoWidth = 185;
    private static int photoHeight = 160;

    private static int windowsWidth = 0;
    private static int windowsHeight = 0;

    /**
     * These have no initializer, so both widths start at 0, like the window and dialog sizes.
     */
    private static int lableWidth;
    private static int inputWidth;

    private static int dialogWidth = 0;
    private static int dialogHeight = 0;

    /**
     * Both start null; getImei and getTimeId return null until their setters run.
     */
    private static String imei;
    private static String timeId;

    /**
     * Starts false, so the device reads as offline until setNetworkAvailable(true) is called.
     */
    private static boolean isNetworkAvailable = false;

    public DeviceInfoBo() {
    }

    /**
     * 密度
     *
     * @return
     */
    public static float getDensity() {
        return density;
    }

    public static void setDensity(float density) {
        DeviceInfoBo.density = density;
    }

    /**
     * 图片宽
     *
     * @return
     */
    public static int getPhotoWidth() {
        return photoWidth;
    }

    public static void setPhotoWidth(int photoWidth) {
        DeviceInfoBo.photoWidth = photoWidth;
    }

    /**
     * 图片高
     *
     * @return
     */
    public static int getPhotoHeight() {
        return photoHeight;
    }

    public static void setPhotoHeight(int photoHeight) {
        DeviceInfoBo.photoHeight = photoHeight;
    }

    /**
     * 窗口宽
     *
     * @return
     */
    public static int getWindowsWidth() {
        return windowsWidth;
    }

    public static void setWindowsWidth(int windowsWidth) {
        DeviceInfoBo.windowsWidth = windowsWidth;
    }

    /**
     * 窗口高
     *
     * @return
     */
    public static int getWindowsHeight() {
        return windowsHeight;
    }

    public static void setWindowsHeight(int windowsHeight) {
        DeviceInfoBo.windowsHeight = windowsHeight;
    }

    /**
     * 表单标题宽
     *
     * @return
     */
    public static int getLableWidth() {
        return lableWidth;
    }

    public static void setLableWidth(int lableWidth) {
        DeviceInfoBo.lableWidth = lableWidth;
    }

    /**
     * 表单填写区宽
     *
     * @return
     */
    public static int getInputWidth() {
        return inputWidth;
    }

    public static void setInputWidth(int inputWidth) {
        DeviceInfoBo.inputWidth = inputWidth;
    }

    /**
     * 对话框宽
     *
     * @return
     */
    public static int getDialogWidth() {
        return dialogWidth;
    }

    public static void setDialogWidth(int dialogWidth) {
        DeviceInfoBo.dialogWidth = dialogWidth;
    }

    /**
     * 对话框高
     *
     * @return
     */
    public static int getDialogHeight() {
        return dialogHeight;
    }

    public static void setDialogHeight(int dialogHeight) {
        DeviceInfoBo.dialogHeight = dialogHeight;
    }

    /**
     * 移动设备IMEI号
     *
     * @return
     */
    public static String getImei() {
        return imei;
    }

    public static void setImei(String imei) {
        DeviceInfoBo.imei = imei;
    }

    /**
     * 移动设备最终打点时间
     *
     * @return
     */
    public static String getTimeId() {
        return timeId;
    }

    public static void setTimeId(String timeId) {
        DeviceInfoBo.timeId = timeId;
    }

    /**
     * 网络是否可用
     *
     * @return
     */
    public static boolean isNetworkAvailable() {
        return isNetworkAvailable;
    }

    public static void setNetworkAvailable(boolean isNetworkAvailable) {
        // Only stores the flag. Nothing here watches connectivity, so the value is only as current
        // as the last call.
        DeviceInfoBo.isNetworkAvailable = isNetworkAvailable;
    }
}
