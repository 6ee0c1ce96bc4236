/*
 * Shows one event on the map. It sets the shared title before the base onCreate runs, then reads
 * the EventBo from the intent during initViews. It fills the event panel in initInfoLayout, then
 * draws a marker at the event's converted position. Each resume moves the camera to that spot at
 * zoom 18. The info panel starts expanded and collapses to 20 dp, restoring its saved height when
 * expanded again.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.AssetsAnalysis;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.EventBo;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;
import com.umeng.analytics.MobclickAgent;

public class EventMapActivity extends BaseMapActivity {

	private static final String TAG = "EventMapActivity";
	private EventBo eventBo;

	private boolean isFrameBig = true;
	private int frameHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title must be set before super.onCreate, because the base title bar reads it there.
		title = "查看事件信息";
		super.onCreate(savedInstanceState);
		CustomUtils.writeToFile(TAG, "--进入事件地图页--");
		drawEventMarker();
	}

	@Override
	public void initViews() {
		// Calling super first binds infoLayout and the base buttons before this class adds its own
		// setup.
		super.initViews();
		ImageView imageView = (ImageView) findViewById(R.id.imgv_map_info);
		imageView.setImageResource(R.mipmap.btn_layout_down);
		
		Intent intent = getIntent();
        // Other members read eventBo without a null check, so this screen expects the "eventBo"
        // extra to be present.
        if (intent.hasExtra("eventBo")) {
        	eventBo = intent.getParcelableExtra("eventBo");
        }
        
        LinearLayout pl_patroledPoint = (LinearLayout) findViewById(R.id.layout_info_patroled_point);
		LinearLayout pl_patrolPoint = (LinearLayout) findViewById(R.id.layout_info_patrol_point);
		LinearLayout pl_patrolingLine = (LinearLayout) findViewById(R.id.layout_info_patroling_line);
		LinearLayout pl_patrolLine = (LinearLayout) findViewById(R.id.layout_info_patrol_line);
		// The patrol point and line rows are hidden, leaving only the event details in the panel.
		pl_patroledPoint.setVisibility(View.GONE);
		pl_patrolPoint.setVisibility(View.GONE);
		pl_patrolingLine.setVisibility(View.GONE);
		pl_patrolLine.setVisibility(View.GONE);
	}
	
	@Override
	protected void initInfoLayout() {
		super.initInfoLayout();
		// Runs from the base onCreate after initViews, so eventBo is already read here.
		LinearLayout pl_event = (LinearLayout) getLayoutInflater().inflate(R.layout.linearlayout_event, null);
		infoLayout.addView(pl_event);

		TextView itemCode = (TextView) pl_event.findViewById(R.id.item_my_event_code);
		TextView itemType = (TextView) pl_event.findViewById(R.id.item_my_event_type);
		TextView itemLocation = (TextView) pl_event.findViewById(R.id.item_my_event_location);
		TextView itemUploadUser = (TextView) pl_event.findViewById(R.id.item_my_event_upload_user);
		itemLocation.setVisibility(View.GONE);
		itemCode.setText(eventBo.getEventCode());
		itemType.setText(AssetsAnalysis.getEventTypeName(eventBo.getEventType()));
		// The upload user shown here comes from UserInfo, not from the event.
		itemUploadUser.setText(UserInfo.getUserName());
	}
	
	/**
	 * 绘制图标位置
	 * */
	private void drawEventMarker() {
		// aMap is set by initMap in the base onCreate, so the marker can be added right after
		// super returns. The GPS position is converted first.
		aMap.addMarker(new MarkerOptions()
			.position(convertLatLng(new LatLng(
				eventBo.getLatitude(), eventBo.getLongitude())))
			.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_event_point)));
	}
	
	@Override
	protected void popupClickListener() {
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.layout_info);
		ImageView imgView = (ImageView) findViewById(R.id.imgv_map_info);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
		// isFrameBig starts true because the panel begins expanded. Collapsing saves the current
		// height, for example 300 px, and expanding restores that saved value.
		if (isFrameBig) {
			frameHeight = param.height;
			param.height = Util.dip2px(this, 20);
			imgView.setImageResource(R.mipmap.btn_layout_up);
			isFrameBig = false;
		} else {
			param.height = frameHeight;
			imgView.setImageResource(R.mipmap.btn_layout_down);
			isFrameBig = true;
		}
		frameLayout.setLayoutParams(param);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
        // Clears AMap's cache as part of teardown, after the map view's onDestroy.
        aMap.removecache();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// The camera target is the converted event position at zoom 18 with no tilt or bearing,
		// replacing the base zoom of 13 on every resume.
		CameraUpdate u =
				CameraUpdateFactory.newCameraPosition(new CameraPosition(convertLatLng(new LatLng(
						eventBo.getLatitude(), eventBo.getLongitude())), 18, 0, 0));
		aMap.animateCamera(u);
		// Marks this page's start for analytics; onPause ends it under the same name.
		MobclickAgent.onPageStart("EventMapActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		MobclickAgent.onPageEnd("EventMapActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
}
