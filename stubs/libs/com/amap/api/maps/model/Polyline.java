/*
 * 代替高德地图 SDK 的 com.amap.api.maps.model.Polyline（该 SDK 依赖本机原生库，此处无法运行）。
 * 按本项目的调用处编写，不是高德代码：地图上的一条线，记下它的选项。
 */
package com.amap.api.maps.model;

import java.util.List;

public class Polyline {

    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }
}
