/*
 * 代替高德地图 SDK 的 com.amap.api.maps.CameraUpdateFactory（该 SDK 依赖本机原生库，此处无法运行）。
 * 按本项目的调用处编写，不是高德代码。
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom, null);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position, null, null);
    }

    /**
     * 显示整个范围；padding 为四周留白（像素），此处没有屏幕投影，不起作用
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, null, bounds);
    }
}
