/*
 * 代替高德定位 SDK 的 com.amap.api.location.AMapLocationClient（该 SDK 在此处无法定位：它的网络定位要基站、Wi-Fi 数据和高德的服务器，这里只回错误码 12、13）。
 * 按本项目的调用处（GaodeGPSManager）编写，不是高德代码：
 * 从 android.location.LocationManager 的 GPS 提供者（主线程 Looper）取得位置，作为 AMapLocation 交给监听者；
 * GPS 未开启时，startLocation 交给监听者一个带错误码的 AMapLocation。
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class AMapLocationClient {

    private final LocationManager locationManager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.isOnceLocation()) {
                stopLocation();
            }
            report(new AMapLocation(location));
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            report(new AMapLocation(LocationManager.GPS_PROVIDER,
                    AMapLocation.ERROR_CODE_GPS_DISABLED, "GPS未开启，无法定位"));
            return;
        }
        // Only GPS is asked, whatever location mode the option holds, so Hight_Accuracy and
        // Battery_Saving get no network fix here, unlike the AMap SDK, which also locates from the
        // network in those modes.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0,
                gpsListener, Looper.getMainLooper());
    }

    public void stopLocation() {
        locationManager.removeUpdates(gpsListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /**
     * 监听者可以为空（调用者可能没有设置）
     */
    private void report(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
