/*
 * 代替高德地图 SDK 的 com.amap.api.maps.CameraUpdate（该 SDK 依赖本机原生库，此处无法运行）。
 * 按本项目的调用处编写，不是高德代码：对视角的一次改变。
 * 没有屏幕投影，所以“显示某范围”只把中心移到范围中心，缩放级别和边距不变。
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {

    private final CameraPosition position;
    private final Float zoom;
    private final LatLngBounds bounds;

    CameraUpdate(CameraPosition position, Float zoom, LatLngBounds bounds) {
        this.position = position;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /**
     * 把这次改变作用到当前视角上，得到新的视角
     */
    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        } else if (zoom != null) {
            return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
        }
        return new CameraPosition(bounds.getCenter(), current.zoom, current.tilt, current.bearing);
    }
}
