/*
 * Configures a Gaode (AMap) location client at construction and routes its results to the caller's
 * listener. The settings are high-accuracy mode, one-shot or continuous by flag, a 1-second
 * interval, address lookup, active Wi-Fi scan, no mock locations, a 20-second HTTP timeout and
 * caching. Positioning begins only when startLocation is called. stopAmap stops and destroys the
 * client and clears the reference, so the instance cannot locate again; create a new one instead.
 */
package com.weldelor.saas.opmsoc.ipsmart.coreapi.gps;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class GaodeGPSManager {
    private Integer time = 1000;
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 高德地图定位声明客户端对象
     */
    private AMapLocationClient mLocationClient;
    /**
     * 高德定位监听对象
     */
    private AMapLocationListener mLocationListener;

    private boolean isOnceLoc;

    private AMapLocation aMapLocation;

    /**
     * 初始化定位
     *
     * @param _context
     * @param _mLocationListener
     * @param _isOnceLoc         true代表单次定位，false代表多次定位
     */
    public GaodeGPSManager(Context _context, AMapLocationListener _mLocationListener, boolean _isOnceLoc) {
        this.mContext = _context;
        this.mLocationListener = _mLocationListener;
        isOnceLoc = _isOnceLoc;
        // isOnceLoc must be assigned first, because initLocationClient reads it to choose one-shot
        // or continuous mode.
        this.initLocationClient();
    }

    public AMapLocation getAMapLocation() {
        return aMapLocation;
    }

    /**
     * 手动开始
     */
    public void startLocation() {
        //开始定位
        mLocationClient.startLocation();

    }

    /**
     * 初始化高德地图定位客户端
     */
    private void initLocationClient() {
        //初始化高德地图定位
        mLocationClient = new AMapLocationClient(mContext);
        //初始化高德地图定位配置
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //单次定位
        if (isOnceLoc) {
            //单次定位
            mLocationOption.setOnceLocation(true);
            // This flag applies only in one-shot mode, which is why both flags are set together in
            // each branch.
            mLocationOption.setOnceLocationLatest(true);
        } else {
            // 连续定位
            mLocationOption.setOnceLocation(false);
            mLocationOption.setOnceLocationLatest(false);
        }

        //定位时间间隔
        mLocationOption.setInterval(time);
        // 地址信息
        mLocationOption.setNeedAddress(true);
        //主动扫描wifi
        mLocationOption.setWifiActiveScan(true);
        //不以模拟的方式定位
        mLocationOption.setMockEnable(false);
        //请求网络超时时间
        mLocationOption.setHttpTimeOut(20000);
        //缓存
        mLocationOption.setLocationCacheEnable(true);
        //应用程序参数配置初始化
        mLocationClient.setLocationOption(mLocationOption);
        //设置监听回调
        mLocationClient.setLocationListener(mLocationListener);
    }

    public void stopAmap() {
        // The null check and the reset below let stopAmap be called more than once; stopLocation
        // runs before onDestroy releases the client.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }
}
