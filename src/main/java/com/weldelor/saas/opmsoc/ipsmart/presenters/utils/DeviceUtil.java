/*
 * Gathers device facts and derives layout sizes from the screen, storing them through static
 * setters on DeviceInfoBo for other code to read. setPhotoWidth and setformWidth read the stored
 * window width, so getWindowWidth should run first; otherwise they compute from whatever width
 * DeviceInfoBo already holds.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.DeviceInfoBo;

/**
 * ClassName: DeviceUtil<br/>
 * Description: 获得设备信息类<br/>
 */

public class DeviceUtil {

    private static String TAG = "设备信息";

    /**
     * Only logs the brand, model and version; the returned strings are discarded.
     */
    public static void getDeviceInfo() {
        //获取设备品牌
        getDeviceBrand();
        //获取手机型号
        getSystemModel();
        //获取系统版本
        getSystemVersion();
    }

    public static void getWindowWidth(Context context) {

        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        float density =  dm.density;    // 屏幕密度比例
        DeviceInfoBo.setDensity(density);
        // widthPixels is already an int, so adding 0.5 and truncating leaves the value unchanged.
        int screenWidth = (int) (dm.widthPixels + 0.5f);
        int screenHeight = (int) (dm.heightPixels+0.5f);
        DeviceInfoBo.setWindowsHeight(screenHeight);
        DeviceInfoBo.setWindowsWidth(screenWidth);
        //初始化抓拍照片的宽度
        int photoWidth = (screenWidth - 20) / 3;
        DeviceInfoBo.setPhotoWidth(photoWidth);
        DeviceInfoBo.setPhotoHeight(photoWidth);

        // Screens 480 px wide or narrower use the full width for dialogs. Otherwise 85% is used,
        // so 1080 gives 918.
        if (screenWidth < 481) {
            DeviceInfoBo.setDialogWidth(screenWidth);
        }else{
            DeviceInfoBo.setDialogWidth((int) (screenWidth * 0.85));
        }
        // A short screen gets a taller share. Height 800 gives 744, while 1920 gives 1440.
        if (screenHeight < 860) {
            DeviceInfoBo.setDialogHeight((int) (screenHeight * 0.93));
        }else{
            DeviceInfoBo.setDialogHeight((int) (screenHeight * 0.75));
        }
    }

    public static void setPhotoWidth() {
        //初始化抓拍照片的宽度
        int photoWidth = (DeviceInfoBo.getWindowsWidth() - 20) / 3;
        DeviceInfoBo.setPhotoWidth(photoWidth);
        DeviceInfoBo.setPhotoHeight(photoWidth);
    }
    public static void setformWidth() {
        // Splits a form row 35/65. Width 1080 gives a label of 378 and an input of 702 - 17 = 685.
        DeviceInfoBo.setLableWidth((int) (DeviceInfoBo.getWindowsWidth()*0.35));
        DeviceInfoBo.setInputWidth((int) (DeviceInfoBo.getWindowsWidth()*0.65-17));
    }

    public static void getDeviceID(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Stores the telephony device identifier in DeviceInfoBo for later readers.
        DeviceInfoBo.setImei(tm.getDeviceId());
    }

    /**
     * 获取系统版本。
     *
     * @return String 系统版本
     */
    public static String getSystemVersion() {
        CustomUtils.i(TAG, "系统版本号：" + android.os.Build.VERSION.RELEASE);
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取手机型号。
     *
     * @return String 手机型号
     */
    public static String getSystemModel() {
        CustomUtils.i(TAG, "手机型号：" + android.os.Build.MODEL);
        return android.os.Build.MODEL;
    }

    /**
     * 获取手机厂商。
     *
     * @return String 手机厂商
     */
    public static String getDeviceBrand() {
        CustomUtils.i(TAG, "手机厂商：" + android.os.Build.BRAND);
        return android.os.Build.BRAND;
    }
}
