/*
 * 代替高德地图 SDK 的 com.amap.api.maps.model.BitmapDescriptor（该 SDK 依赖本机原生库，此处无法运行）。
 * 按本项目的调用处编写，不是高德代码：只记下图标的资源 id，不加载图片。
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {

    private final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
