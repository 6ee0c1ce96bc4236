/*
 * 代替高德定位 SDK 的 com.amap.api.location.AMapLocation（该 SDK 在此处无法定位：它的网络定位要基站、Wi-Fi 数据和高德的服务器，这里只回错误码 12、13）。
 * 按本项目的调用处（GaodeGPSManager 及其调用者）编写，不是高德代码：
 * 一个 android.location.Location，另带错误码和错误信息。只有 GPS 定位，没有逆地理编码，地址各项为空字符串。
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** 定位成功 */
    public static final int LOCATION_SUCCESS = 0;
    /** GPS 未开启，无法定位 */
    public static final int ERROR_CODE_GPS_DISABLED = 14;

    /** 定位结果来源：GPS */
    public static final int LOCATION_TYPE_GPS = 1;

    /** GPS 状态 */
    public static final int GPS_ACCURACY_GOOD = 1;
    public static final int GPS_ACCURACY_BAD = 0;

    private final int errorCode;
    private final String errorInfo;
    private final int locationType;
    private final int gpsAccuracyStatus;

    /**
     * GPS 定位成功的结果
     */
    public AMapLocation(Location fix) {
        super(fix);
        errorCode = LOCATION_SUCCESS;
        errorInfo = "success";
        locationType = LOCATION_TYPE_GPS;
        // Each fix built here reports good GPS accuracy whatever the given Location's accuracy,
        // while the SDK sets this status from the GPS signal.
        gpsAccuracyStatus = GPS_ACCURACY_GOOD;
    }

    /**
     * 定位失败的结果
     */
    public AMapLocation(String provider, int errorCode, String errorInfo) {
        super(provider);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        locationType = 0;
        gpsAccuracyStatus = GPS_ACCURACY_BAD;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getLocationType() {
        return locationType;
    }

    public int getGpsAccuracyStatus() {
        return gpsAccuracyStatus;
    }

    public String getAddress() {
        return "";
    }

    public String getCountry() {
        return "";
    }

    public String getProvince() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public String getStreet() {
        return "";
    }

    public String getStreetNum() {
        return "";
    }

    public String getCityCode() {
        return "";
    }

    public String getAdCode() {
        return "";
    }

    public String getAoiName() {
        return "";
    }

    public String getBuildingId() {
        return "";
    }

    public String getFloor() {
        return "";
    }
}
