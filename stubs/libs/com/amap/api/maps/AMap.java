/*
 * 代替高德地图 SDK 的 com.amap.api.maps.AMap（该 SDK 依赖本机原生库，此处无法运行）。
 * 按本项目的调用处编写，不是高德代码：不绘制，只把标记、线、视角、“我的位置”设置和定位来源记为数据。
 */
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    /** 我的位置类型：定位一次，并把视角移到该位置 */
    public static final int LOCATION_TYPE_LOCATE = 1;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(null, 0, 0, 0);
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private int myLocationType;
    private boolean indoorMapShown;
    private Location myLocation;

    /**
     * 交给定位来源的监听者：记下我的位置
     */
    private final LocationSource.OnLocationChangedListener myLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    boolean first = myLocation == null;
                    myLocation = location;
                    if (first && myLocationType == LOCATION_TYPE_LOCATE) {
                        cameraPosition = new CameraPosition(
                                new LatLng(location.getLatitude(), location.getLongitude()),
                                cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing);
                    }
                }
            };

    AMap() {
    }

    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (myLocationEnabled && locationSource != null) {
            locationSource.activate(myLocationListener);
        }
    }

    /**
     * 开启时激活定位来源，关闭时停用
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled != myLocationEnabled && locationSource != null) {
            if (enabled) {
                locationSource.activate(myLocationListener);
            } else {
                locationSource.deactivate();
            }
        }
        myLocationEnabled = enabled;
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public void showIndoorMap(boolean show) {
        indoorMapShown = show;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * 没有动画，直接改变视角
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * 清除地图缓存：此替身没有瓦片，缓存的只有记下的标记和线
     */
    public void removecache() {
        // The AMap SDK's removecache only deletes cached map data and leaves overlays on the map,
        // while here every recorded marker and polyline is dropped, so getMarkers and getPolylines
        // come back empty.
        markers.clear();
        polylines.clear();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }
}
