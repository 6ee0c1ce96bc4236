/*
 * Wraps Android's LocationManager around one listener. openGps picks the provider (GPS or network,
 * otherwise GPS) and marks the manager opened only if that provider is enabled. getLocation then
 * registers the listener on that provider and returns the last cached fix. closeGPS removes
 * updates, drops the listener and unregisters the provider-change receiver. The provider string,
 * the isOpened flag and the listener are shared state: getLocation returns null until openGps has
 * succeeded, and after closeGPS no further updates are requested. registerGPS adds a receiver that
 * plays a sound when the GPS provider is switched off.
 */
package com.weldelor.saas.opmsoc.ipsmart.coreapi.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.SoundUtils;

public class GPSManager {

    private Context gpsContext = null;

    private String TAG = "GPSManager";


    private static final String LOCATION_CONTEXT = Context.LOCATION_SERVICE;
    private Integer minTime = 1000;
    private Float minDis = 0F;

    private LocationManager gpsLocationManager = null;
    private Boolean isOpened = false;

    private LocationListener gpsListener = null;
    private String initialGpsProvider = "";

    //GPS开关广播接收者及其注册的上下文，closeGPS时注销
    private BroadcastReceiver gpsReceiver = null;
    private Context gpsReceiverContext = null;


    /**
     * 构造函数
     *
     * @param context
     * @param _gpsListener
     */
    public GPSManager(Context context,
                      LocationListener _gpsListener) {
        gpsContext = context;
        gpsListener = _gpsListener;
        // Field initializers have run, so initialGpsProvider is still "" here. That matches
        // neither provider, so getGPSManagerProvider yields the GPS provider.
        initialGpsProvider = getGPSManagerProvider();
    }


    /**
     * 打开GPS
     */
    public void openGps(String gpsProvider) {

        // equals is called on the constant provider names, so a null argument is accepted. For
        // example, null or "passive" falls to the else branch and selects the GPS provider.
        if (this.getGPSProvider().equals(gpsProvider) || this.getNetworkProvider().equals(gpsProvider)) {
            this.initialGpsProvider = gpsProvider;
        } else {
            this.initialGpsProvider = this.getGPSProvider();
        }

        // Once opened, later calls only change the chosen provider; the manager is not fetched
        // again and enablement is not rechecked. If the provider is disabled, the manager
        // reference is kept but isOpened stays false.
        if (!isOpened) {
            gpsLocationManager = (LocationManager) gpsContext.getSystemService(LOCATION_CONTEXT);
            if (gpsLocationManager.isProviderEnabled(this.initialGpsProvider)) {
                isOpened = true;
            }
        }
    }

    //关闭GPS
    public void closeGPS() {
        try {
            if (gpsLocationManager != null) {
                //设置日志记录
                CustomUtils.writeToFile(TAG, "gps关闭：gpsLocationManager不为空");
                // This must run before gpsListener is nulled below, because removeUpdates needs
                // the same listener object that was registered.
                gpsLocationManager.removeUpdates(gpsListener);
                gpsLocationManager = null;
                isOpened = false;
            }

            if (gpsListener != null) {
                //设置日志记录
                CustomUtils.writeToFile(TAG, "gps关闭：mLocationListener不为空");
                gpsListener = null;
            }

            if (gpsReceiver != null) {
                // The receiver is unregistered from the context that registered it, which
                // registerGPS stored alongside it.
                gpsReceiverContext.unregisterReceiver(gpsReceiver);
                gpsReceiver = null;
            }
        } catch (Exception ex) {
            //设置日志记录
            CustomUtils.writeToFile(TAG, "GPS关闭出错：" + ex.getMessage());
        }
    }


    public Location getLocation() {
        Location location = null;
        // Each call re-requests updates for the listener on the current provider before reading
        // the cache. It returns null when not opened or when the provider has no cached fix.
        if (isOpened) {
            setGPSManagerProvider(this.initialGpsProvider);
            location = gpsLocationManager.getLastKnownLocation(this.initialGpsProvider);
        }
        return location;
    }


    /**
     * 更改GPS提供者
     *
     * @param _gpsProvider
     */
    public void setGPSManagerProvider(String _gpsProvider) {
        this.initialGpsProvider = _gpsProvider;
        //监听已在closeGPS中释放时不再请求更新
        if (gpsListener != null) {
            // With minTime 1000 ms and minDis 0, updates may arrive about once per second with no
            // distance threshold.
            gpsLocationManager.requestLocationUpdates(_gpsProvider,
                    minTime, minDis, gpsListener);
        }
    }

    public String getGPSManagerProvider() {
        String provider = "";

        // Only the two known provider names are kept; null, "" or any other name falls back to the
        // GPS provider.
        if (this.initialGpsProvider != null && (this.initialGpsProvider.equals(this.getGPSProvider())
                || this.initialGpsProvider.equals(this.getNetworkProvider()))) {
            provider = this.initialGpsProvider;
        } else {
            provider = this.getGPSProvider();
        }

        return provider;
    }

    private Criteria getCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);        //精确度
        criteria.setAltitudeRequired(false);                //高度
        criteria.setBearingRequired(false);                //方向
        return criteria;
    }


    /***
     * GPS提供者
     */
    public String getGPSProvider() {
        return LocationManager.GPS_PROVIDER;
    }

    private String getNetworkProvider() {
        return LocationManager.NETWORK_PROVIDER;
    }


    /**
     * 获取最优提供者
     *
     * @return
     */
    private String getBestProvider() {
        // When opened, asks the manager for the best enabled provider that meets the fine-accuracy
        // criteria. When not opened, it returns the network provider without consulting the
        // manager.
        String provider = "";
        if (this.isOpened) {
            Criteria criteria = this.getCriteria();
            provider = gpsLocationManager.getBestProvider(criteria, true);
        } else {
            provider = this.getNetworkProvider();
        }

        return provider;
    }


    public LocationListener getGpsListener() {
        return gpsListener;
    }

    public void setGpsListener(LocationListener gpsListener) {
        this.gpsListener = gpsListener;
    }


    public Boolean getIsOpened() {
        return isOpened;
    }

    /**
     * This flag alone gates getLocation, so setting it bypasses the enablement check in openGps.
     */
    public void setIsOpened(Boolean isOpened) {
        this.isOpened = isOpened;
    }

    //手机gps开关

    /**
     * 标识当前GPS是否打开
     */
    boolean currentGPSState = false;

    /**
     * 获取GPS状态
     *
     * @param context
     * @return true：打开 false：关闭
     */
    private boolean getGPSState(Context context) {
        // Uses the context passed in, so it works from the receiver callback. It checks only the
        // GPS provider, whichever provider is currently selected.
        LocationManager locationManager = (LocationManager) context.getSystemService(LOCATION_CONTEXT);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 注册 gps广播
     *
     * @param context
     * @throws Exception
     */
    public void registerGPS(Context context) throws Exception {
        // 注册GPS广播（已注册时不重复注册）
        if (gpsReceiver != null) {
            // A second registration is ignored even with a different context; the first context
            // stays bound until closeGPS.
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        gpsReceiver = new GpsStatusReceiver();
        context.registerReceiver(gpsReceiver, intentFilter);
        gpsReceiverContext = context;
    }

    /**
     * gps开关 广播接受处理类
     */
    private class GpsStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {

                currentGPSState = getGPSState(context);
                CustomUtils.writeToFile(TAG, "GPS发生变化啦！-state: " + currentGPSState);
                // A switch-on is only logged; the sound plays only when GPS reports disabled after
                // a provider change.
                if (!currentGPSState) {
                    SAASIPSmartApplication.getSoundUtils();
                    SoundUtils.playSound(SoundUtils.SOUND_GPS);
                }
            }
        }

    }
}
