/*
 * 代替高德地图 SDK 的 com.amap.api.maps.model.BitmapDescriptorFactory（该 SDK 依赖本机原生库，此处无法运行）。
 * 按本项目的调用处编写，不是高德代码。
 */
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

    /**
     * 由资源 id 得到图标
     */
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
