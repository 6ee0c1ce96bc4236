/*
 * 代替高德地图 SDK 的 com.amap.api.maps.LocationSource（该 SDK 依赖本机原生库，此处无法运行）。
 * 按本项目的调用处编写，不是高德代码：地图开启“我的位置”时 activate，关闭时 deactivate；
 * 定位来源把位置交给 activate 传入的监听者。
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
