/*
 * 代替高德定位 SDK 的 com.amap.api.location.AMapLocationClientOption（该 SDK 在此处无法定位：它的网络定位要基站、Wi-Fi 数据和高德的服务器，这里只回错误码 12、13）。
 * 按本项目的调用处（GaodeGPSManager）编写，不是高德代码：记下定位参数。
 * AMapLocationClient 用到单次定位和定位间隔；其余各项只记下（此替身只用 GPS，不联网、不扫描 wifi）。
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    /** 定位模式 */
    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean onceLocation;
    private boolean onceLocationLatest;
    private long interval = 2000;
    private boolean needAddress = true;
    private boolean wifiActiveScan = true;
    private boolean mockEnable;
    private long httpTimeOut = 30000;
    private boolean locationCacheEnable = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
        onceLocationLatest = latest;
        return this;
    }

    /**
     * The interval is stored as given, so values under 1000 ms reach requestLocationUpdates
     * unchanged; the AMap SDK raises intervals below 1000 ms to 1000.
     */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean need) {
        needAddress = need;
        return this;
    }

    public AMapLocationClientOption setWifiActiveScan(boolean scan) {
        wifiActiveScan = scan;
        return this;
    }

    public AMapLocationClientOption setMockEnable(boolean enable) {
        mockEnable = enable;
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long timeOut) {
        httpTimeOut = timeOut;
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        locationCacheEnable = enable;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public long getInterval() {
        return interval;
    }
}
