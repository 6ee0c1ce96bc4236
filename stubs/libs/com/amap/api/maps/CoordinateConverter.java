/*
 * 代替高德地图 SDK 的 com.amap.api.maps.CoordinateConverter（该 SDK 依赖本机原生库，此处无法运行）。
 * 按本项目的调用处（BaseMapActivity.convertLatLng）编写，不是高德代码。
 * 注意：此替身不做坐标系转换（GPS 的 WGS-84 到高德的 GCJ-02），convert() 原样返回传入的坐标。
 */
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

public class CoordinateConverter {

    /** 待转换坐标的类型 */
    public enum CoordType {
        GPS
    }

    private CoordType from;
    private LatLng source;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        this.from = type;
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        this.source = latLng;
        return this;
    }

    /**
     * 原样返回坐标（见文件开头）
     */
    public LatLng convert() {
        return source;
    }
}
