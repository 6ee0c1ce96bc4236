/*
 * Gives subclasses an AMap-backed map screen. onCreate sets the title bar with the base_map
 * layout, then the map view. It then calls initViews, initInfoLayout and initMap in that order, so
 * subclasses can rely on views, info panel and aMap being ready after super.onCreate. Location
 * runs through a GaodeGPSManager built with whatever mLocationListener holds at that point.
 * Lifecycle and saved-state calls are passed on to the MapView, which the SDK requires. The class
 * also converts GPS coordinates to the map's system and toggles an info panel between normal and
 * triple height.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity.map;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.gps.GaodeGPSManager;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.Dao;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.BaseActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TitleBarUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TrafficUtil;

public abstract class BaseMapActivity extends BaseActivity {

	private static final String TAG = "BaseMapActivity";
	protected AMap aMap;
	protected UiSettings mUiSettings;

	protected GaodeGPSManager manager;
	protected AMapLocationListener mLocationListener;
	protected LocationSource.OnLocationChangedListener mListener;
	protected MapView mMapView;
	/**
	 * Static, so a subclass must set it before calling super.onCreate for TitleBarUtil to show it,
	 * and the last value set stays for later instances.
	 */
	protected static String title = "地图基类";

	protected AMapLocation aMapLocation;
	protected Dao dao = new DaoImpl();
	
	protected LinearLayout infoLayout;
	protected Button btnEvent;
	protected Button btnLock;
	protected Button btnPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomUtils.writeToFile(TAG, "--进入地图基本页--");
		TrafficUtil.trafficStatsStart("地图页");
		// The findViewById calls that follow expect views from base_map, such as gaode_map, to be
		// present after this call.
		TitleBarUtil.leftTitleBar(this, R.layout.base_map,
				R.layout.titlebar_form, R.drawable.back_btn_bg, title);
		mMapView = (MapView) findViewById(R.id.gaode_map);
		// The MapView must get onCreate with the saved state before initMap calls getMap on it.
		mMapView.onCreate(savedInstanceState);
		
		// Order matters: initViews binds infoLayout before initInfoLayout adds to it, and initMap
		// then fills aMap for subclass use.
		initViews();
		initInfoLayout();
		initMap();
		// The base never assigns mLocationListener, so a subclass that wants location updates must
		// set it before this line, in initViews or initInfoLayout.
		manager = new GaodeGPSManager(getApplicationContext(), mLocationListener, false);
		manager.startLocation();
	}
	
	/**
	 * Empty hook that runs after initViews, letting subclasses add their own rows to infoLayout.
	 */
	protected void initInfoLayout() {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TrafficUtil.trafficStats("地图页");
		CustomUtils.i(TAG, "map-destroy!!!");
	    // Location is stopped and its references dropped before the MapView is destroyed.
	    manager.stopAmap();
    	manager = null;
    	mLocationListener = null;
		mMapView.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {	
		infoLayout = (LinearLayout) findViewById(R.id.layout_map_info);
		ImageView imageView = (ImageView) findViewById(R.id.imgv_map_info);
		imageView.setOnClickListener(clickListener);
		
		LinearLayout linear = (LinearLayout)findViewById(R.id.linear_pic);
		linear.setBackgroundColor(Color.parseColor("#ffffff"));
		// An alpha of 180 out of 255 leaves the white background partly see-through.
		linear.getBackground().setAlpha(180);
		btnEvent = (Button) findViewById(R.id.btn_map_event);
		btnLock = (Button) findViewById(R.id.btn_map_lock);
		btnPoint = (Button) findViewById(R.id.btn_map_point);
	}

	private void initMap() {
		// getMap is only fetched once, so a second call keeps the same map object.
		if (aMap == null) {
			aMap = mMapView.getMap();
		}
		aMap.setLocationSource(new LocationSource() {
			@Override
			public void activate(OnLocationChangedListener listener) {
				// AMap hands over its location callback here and mListener keeps it. deactivate
				// only writes a log entry.
				mListener = listener;
			}
			@Override
			public void deactivate() {
				CustomUtils.e(TAG, "位置信息没获取到吗");
			}
		});
		
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		aMap.showIndoorMap(true);
		
		mUiSettings = aMap.getUiSettings();
		mUiSettings.setZoomControlsEnabled(true);
		mUiSettings.setCompassEnabled(true);
		mUiSettings.setMyLocationButtonEnabled(true);
		mUiSettings.setScaleControlsEnabled(true);
		
		// Starts the camera at zoom level 13 with an animation. Subclasses may move it later.
		CameraUpdate u =
				CameraUpdateFactory.zoomTo(13);
		aMap.animateCamera(u);
	}
	
	/**
	 * 显示定位信息
	 * */
	private void showLocationInfo() {
		aMapLocation.getLocationType();// 获取当前定位结果来源，如网络定位结果，详见定位类型表
		aMapLocation.getLatitude();// 获取纬度
		aMapLocation.getLongitude();// 获取经度
		aMapLocation.getAccuracy();// 获取精度信息
		aMapLocation.getAddress(); // 地址，如果option中设置isNeedAddress为false，则没有此结果
		aMapLocation.getCountry();// 国家信息
		aMapLocation.getProvince();// 省信息
		aMapLocation.getCity();// 城市信息
		aMapLocation.getDistrict();// 城区信息
		aMapLocation.getStreet();// 街道信息
		aMapLocation.getStreetNum();// 街道门牌号信息
		aMapLocation.getCityCode();// 城市编码
		aMapLocation.getAdCode(); // 地区编码
		aMapLocation.getAoiName();// 获取当前定位点的AOI信息
		aMapLocation.getBuildingId();// 获取当前室内定位的建筑物Id
		aMapLocation.getFloor();// 获取当前室内定位的楼层
		aMapLocation.getGpsAccuracyStatus();// 获取GPS的当前状态
	}
	
	/**
	 * GPS坐标转换为高德地图坐标
	 */
	protected LatLng convertLatLng(LatLng latLng) {
		// The converter is told the source is GPS, given the point, and convert returns the
		// matching point in the map's own coordinate system.
		CoordinateConverter converter  = 
				new CoordinateConverter(getApplicationContext());
		// CoordType.GPS 待转换坐标类型
		converter.from(CoordinateConverter.CoordType.GPS);
		// sourceLatLng待转换坐标点
		converter.coord(latLng);
		return converter.convert();
	}
	
	/**
	 * Tracks whether the info panel is currently at triple height.
	 */
	private boolean isFrameBig = false;
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			popupClickListener();
		}
	};
	protected void popupClickListener() {
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.layout_info);
		ImageView imgView = (ImageView) findViewById(R.id.imgv_map_info);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
		if (!isFrameBig) {
			// Multiplying and then dividing by 3 restores the exact height, for example 50 to 150
			// and back to 50.
			param.height = param.height * 3;
			imgView.setImageResource(R.mipmap.btn_layout_down);
			isFrameBig = true;
		} else {
			param.height = param.height / 3;
			imgView.setImageResource(R.mipmap.btn_layout_up);
			isFrameBig = false;
		}
		// The changed params are reapplied so the new height takes effect.
		frameLayout.setLayoutParams(param);
	}
}
