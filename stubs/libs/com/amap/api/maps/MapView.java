/*
 * 代替高德地图 SDK 的 com.amap.api.maps.MapView（该 SDK 依赖本机原生库，此处无法运行）。
 * 按本项目的调用处编写，不是高德代码：一个普通的 FrameLayout，可在布局 XML 中使用，持有它的 AMap；
 * 不绘制地图。保存/恢复状态时带上视角，销毁时关闭“我的位置”（停用定位来源）。
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {

    private static final String KEY_CAMERA = "com.amap.api.maps.MapView.camera";

    private final AMap map = new AMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * 恢复保存的视角
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CAMERA)) {
            double[] c = savedInstanceState.getDoubleArray(KEY_CAMERA);
            map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    new LatLng(c[0], c[1]), (float) c[2], (float) c[3], (float) c[4])));
        }
    }

    /** 不绘制地图：恢复、暂停时无事可做 */
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * 保存当前视角（已有中心点时）
     */
    public void onSaveInstanceState(Bundle outState) {
        CameraPosition p = map.getCameraPosition();
        if (p.target != null) {
            outState.putDoubleArray(KEY_CAMERA, new double[]{
                    p.target.latitude, p.target.longitude, p.zoom, p.tilt, p.bearing});
        }
    }

    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }
}
