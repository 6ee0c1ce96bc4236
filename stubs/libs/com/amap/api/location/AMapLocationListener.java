/*
 * 代替高德定位 SDK 的 com.amap.api.location.AMapLocationListener（该 SDK 在此处无法定位，见 NOTES.md）。
 * 按本项目的调用处编写，不是高德代码。
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
