/*
 * 代替高德定位 SDK 的 com.amap.api.location.AMapLocationListener（该 SDK 在此处无法定位：它的网络定位要基站、Wi-Fi 数据和高德的服务器，这里只回错误码 12、13）。
 * 按本项目的调用处编写，不是高德代码。
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
