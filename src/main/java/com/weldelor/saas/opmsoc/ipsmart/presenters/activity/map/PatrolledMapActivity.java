/*
 * Shows a patrol task's recorded data on an AMap map: key points, the path through them, the
 * travelled track and event markers, with an info panel underneath. initViews reads the task id
 * and type from the Intent and loads events, track points, key points (plan tasks only) and the
 * task record through a DAO. initInfoLayout builds either an event list (plan task) or a mileage,
 * point and event summary with an elapsed-time chronometer (temporary task). onCreate then
 * converts the coordinates and draws the layers in a fixed order, and the shared isMoveToCenter
 * flag lets only the first layer that calls moveToCenter set the camera. The map view's lifecycle
 * callbacks are forwarded to mMapView.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity.map;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.Dao;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.EventBo;
import com.weldelor.saas.opmsoc.ipsmart.model.KeyPatrolPointBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PatrolTaskBo;
import com.weldelor.saas.opmsoc.ipsmart.model.TaskTypes;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.PathPointBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.adapter.MyEventAdapter;
import com.weldelor.saas.opmsoc.ipsmart.presenters.fragment.EventListFragment;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on members inherited from BaseMapActivity that this class does not declare: aMap,
 * mMapView, dao, context, infoLayout, title, aMapLocation and convertLatLng.
 */
public class PatrolledMapActivity extends BaseMapActivity {
    private static final String TAG = "PatrolledMapActivity";
    private ListView eventListView;
    private List<EventBo> eventBoList = new ArrayList<>();

    // 已巡检轨迹点
    private List<PathPointBo> pathPointBoList = new ArrayList<>();
    /**
     * Plan-task key points whose coordinates initPoints has already replaced with converted ones;
     * drawKeyPoints reads only this list.
     */
    private List<KeyPatrolPointBo> keyPoints = new ArrayList<>();
    private List<PathPointBo> tempKeyPoints = new ArrayList<>();

    // 计划任务内关键点
    private List<KeyPatrolPointBo> keyPatrolPointBoList = new ArrayList<>();

    // 事件点坐标
    private List<LatLng> eventPoint = new ArrayList<>();

    // 待巡检坐标
    private List<LatLng> latLngs = new ArrayList<>();

    // 已经过坐标
    private List<LatLng> passedLatLngs = new ArrayList<>();

    private List<Marker> markers = new ArrayList<>();

    /**
     * Polylines returned by aMap.addPolyline, kept so the drawn planned path and travelled track
     * stay reachable after drawing.
     */
    private Polyline lines;
    private Polyline passedLine;
    private PatrolTaskBo currentTask;
    private TaskTypes taskType;
    private String taskId;
    /**
     * Starts false; the first moveToCenter call sets it, and every later drawing step checks it so
     * the camera is positioned only once.
     */
    private boolean isMoveToCenter = false;
    private Chronometer patrolTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set when the base class setup
        // runs.
        title = "查看历史轨迹 ";
        super.onCreate(savedInstanceState);
        CustomUtils.writeToFile(TAG, "--进入执行巡检地图页--");
        // The draw calls read the lists that getAllData fills from initViews, so initViews must
        // have run first. The call order also decides which layer frames the camera: temporary key
        // points (in initPoints), then plan key points, then the travelled track, then events.
        initPoints();
        drawKeyPoints();
        drawLines();
        drawPassedLines();
        drawEvents();
    }

    @Override
    public void initViews() {
        super.initViews();
        Intent i = getIntent();
        // If the extra is missing, taskId stays null and every DAO query below runs with a null
        // id.
        if (i.hasExtra("taskId")) {
            taskId = i.getStringExtra("taskId");
        }

        // If the extra is missing, taskType stays null, and every PLAN_TASK and TEMP_TASK branch
        // in this class is skipped.
        if (i.hasExtra("taskType")) {
            taskType = (TaskTypes) i.getSerializableExtra("taskType");
        }


        // Temporary tasks have no planned line or point set, so those rows are hidden and the
        // patrolled-point caption is relabelled.
        if (taskType == TaskTypes.TEMP_TASK) {
            LinearLayout line = ((LinearLayout) findViewById(R.id.layout_info_patrol_line));
            LinearLayout point = ((LinearLayout) findViewById(R.id.layout_info_patrol_point));
            // 临时任务隐藏巡检线路和巡检点信息
            line.setVisibility(View.GONE);
            point.setVisibility(View.GONE);
            TextView patroledPointNum = (TextView) findViewById(R.id.txt_patroled_point);
            patroledPointNum.setText("已打点");
        }

        // Loads the data last, after the intent extras are read, because the queries need taskId
        // and taskType.
        getAllData();
    }

    @Override
    protected void initInfoLayout() {
        super.initInfoLayout();
        LayoutInflater layoutInflater = getLayoutInflater();
        if (taskType == TaskTypes.PLAN_TASK) {
            LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.list_basic, null);
            infoLayout.addView(view);

            eventListView = (ListView) view.findViewById(R.id.list_basic);
            MyEventAdapter adapter = new MyEventAdapter(this, eventBoList);
            // An empty list gets a non-clickable view with a "no events" footer, and the item
            // listener is attached only when there are events. Because of this, list positions
            // always match eventBoList indexes.
            if (eventBoList != null) {
                if (eventBoList.size() == 0) {
                    eventListView.setClickable(false);
                    addHeaderAndFooter(eventListView);
                } else {
                    eventListView.setOnItemClickListener(eventItemListener);
                }
            } else {
                addHeaderAndFooter(eventListView);
            }
            eventListView.setAdapter(adapter);
        } else if (taskType == TaskTypes.TEMP_TASK) {

            LinearLayout view = (LinearLayout) layoutInflater.inflate((R.layout.patrol_info), null);
            infoLayout.addView(view);

            // 临时任务的info和巡检的info布局是不同的，所以需要隐藏一些节点
            LinearLayout layoutSpeed = (LinearLayout) view.findViewById(R.id.layout_speed);
            layoutSpeed.setVisibility(View.GONE);

            LinearLayout layoutTaskPatrolSize = (LinearLayout) view.findViewById(R.id.layoutTaskPatrolSize);
            layoutTaskPatrolSize.setVisibility(View.GONE);

            LinearLayout layoutTaskSize = (LinearLayout) view.findViewById(R.id.layoutTaskSize);
            layoutTaskSize.setVisibility(View.GONE);

            LinearLayout layoutPointNum = (LinearLayout) view.findViewById(R.id.layoutPointNum);
            layoutPointNum.setVisibility(View.VISIBLE);

            /**
             * 临时任务显示公里数、关键点个数和事件数
             */
            TextView taskMileageTxt = (TextView) view.findViewById(R.id.txtMileage);
            // currentTask must have been loaded by getAllData; this branch calls its getters with
            // no null check.
            taskMileageTxt.setText(String.valueOf(currentTask.getMileage()));
            TextView taskPointNumTxt = (TextView) view.findViewById(R.id.txtPointNum);
            taskPointNumTxt.setText(String.valueOf(currentTask.getKeyPointNumber()));

            TextView txtTaskEventSize = (TextView) view.findViewById(R.id.txtTaskEventSize);
            // With no events the text view keeps whatever text the layout gives it.
            if (eventBoList != null && eventBoList.size() > 0) {
                txtTaskEventSize.setText(String.valueOf(eventBoList.size()));
            }

            // 巡检页面计时器
            patrolTimer = (Chronometer) view.findViewById(R.id.patrol_map_chronometer);
            // Chronometer prints MM:SS under an hour and H:MM:SS from one hour on. The format pads
            // this to a two-digit hour: 0 h gives "00:%s", so 12:05 shows as 00:12:05, and a
            // one-digit hour gives "0%s", so 3:12:05 shows as 03:12:05.
            int h = (int) ((SystemClock.elapsedRealtime() - patrolTimer.getBase()) / 1000 / 60 / 60); //时
            if (h == 0) {
                patrolTimer.setFormat("00:%s");
            }
            if (h != 0 && String.valueOf(h).length() == 1) {
                patrolTimer.setFormat("0%s");
            }

            // The format is re-evaluated on every tick, so the padding switches from "00:%s" to
            // "0%s" once the elapsed time passes one hour.
            patrolTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {

                    int h = (int) ((SystemClock.elapsedRealtime() - patrolTimer.getBase()) / 1000 / 60 / 60); //时
                    if (h == 0) {
                        patrolTimer.setFormat("00:%s");
                    }
                    if (h != 0 && String.valueOf(h).length() == 1) {
                        patrolTimer.setFormat("0%s");
                    }
                }
            });
            // 按已巡检时长设置计时器起点
            patrolTimer.setBase(SystemClock.elapsedRealtime() - currentTask.getPatroledTime());
        }

        // 调整图片区域的底部边距
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear_pic);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        // Adds an 88 dp bottom margin, converted to pixels by Util.dip2px, to the picture strip.
        params.bottomMargin = Util.dip2px(this, 88);
        linearLayout.setLayoutParams(params);
    }

    private void initPoints() {
        // Every coordinate goes through the inherited convertLatLng before it is drawn, so all
        // markers and lines share one coordinate system.
        if (eventBoList != null && eventBoList.size() > 0) {
            for (EventBo event : eventBoList) {
                eventPoint.add(convertLatLng(new LatLng(event.getLatitude(), event.getLongitude())));
            }
        }

        if (taskType == TaskTypes.PLAN_TASK) {
            if (keyPatrolPointBoList != null && keyPatrolPointBoList.size() > 0) {
                for (KeyPatrolPointBo k : keyPatrolPointBoList) {
                    // The converted position is written back onto the KeyPatrolPointBo, so
                    // drawKeyPoints can place markers straight from the bean's fields.
                    LatLng latLng = convertLatLng(new LatLng(k.getKeyLatitude(), k.getKeyLongitude()));
                    latLngs.add(latLng);
                    k.setKeyLatitude(latLng.latitude);
                    k.setKeyLongitude(latLng.longitude);
                    keyPoints.add(k);
                }
            }
        } else if (taskType == TaskTypes.TEMP_TASK) {
            // Uses the inherited dao field, unlike getAllData, which creates its own DaoImpl.
            List<PathPointBo> tempKeyPoint = dao.getTempKeyPoints(taskId);
            if (tempKeyPoint != null && tempKeyPoint.size() > 0) {
                List<LatLng> tempLatLngs = new ArrayList<>();
                // 转化抽稀点的位置
                for (PathPointBo p : tempKeyPoint) {
                    LatLng latLng = convertLatLng(new LatLng(p.getLat(), p.getLon()));
                    latLngs.add(latLng);
                    Double lat = latLng.latitude;
                    Double lng = latLng.longitude;

                    //在地图上加抽稀点
                    aMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng))
                            .draggable(true)
                            .anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.mipmap.map_point_circle_kong)));

                    tempLatLngs.add(new LatLng(lat, lng));
                }
                // Frames the camera on the temporary key points. This sets isMoveToCenter, so the
                // track and event layers leave the camera where it is.
                if (!isMoveToCenter) {
                    moveToCenter(tempLatLngs);
                }
            }
        }

        // The recorded track points become passedLatLngs, which drawPassedLines draws as a second
        // line.
        if (pathPointBoList != null && pathPointBoList.size() > 0) {
            for (PathPointBo p : pathPointBoList) {
                passedLatLngs.add(convertLatLng(new LatLng(p.getLat(), p.getLon())));
            }
        }
    }

    // 创建关键点
    private void drawKeyPoints() {
        if (keyPoints != null && keyPoints.size() > 0) {
            List<LatLng> latLngs = new ArrayList<>();
            for (KeyPatrolPointBo k : keyPoints) {
                // A getHasPatrol value of 0 picks the map_point_circle icon; any other value picks
                // map_point_circle_kong.
                if (k.getHasPatrol() == 0) {
                    aMap.addMarker(new MarkerOptions().position(new LatLng(k.getKeyLatitude(), k.getKeyLongitude()))
                            .draggable(true)
                            .anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_point_circle)));
                } else {
                    aMap.addMarker(new MarkerOptions().position(new LatLng(k.getKeyLatitude(), k.getKeyLongitude()))
                            .draggable(true)
                            .anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_point_circle_kong)));
                }
                latLngs.add(new LatLng(k.getKeyLatitude(), k.getKeyLongitude()));
            }
            // For plan tasks this runs before any other camera move, so the view is fitted to all
            // key points.
            if (!isMoveToCenter) {
                moveToCenter(latLngs);
            }
        }
    }

    private void drawEvents() {
        if (eventPoint != null && eventPoint.size() > 0) {
            for (LatLng latLng : eventPoint) {
                aMap.addMarker(new MarkerOptions().position(latLng).icon(
                        BitmapDescriptorFactory.fromResource(R.mipmap.map_event_point)));
                // Each event checks the flag, so at most the first event, and only when no earlier
                // layer moved the camera, zooms the view.
                if (!isMoveToCenter) {
                    moveToCenter(latLng);
                }
            }
        }
    }

    private void drawLines() {
        // Added even when latLngs is empty. The list holds plan key points or temporary key
        // points, depending on taskType.
        lines = aMap.addPolyline(new PolylineOptions().
                addAll(latLngs).width(5).color(Color.parseColor("#299cfd")));
    }

    private void drawPassedLines() {
        if (passedLatLngs != null && passedLatLngs.size() > 0) {
            // Drawn at the same width as the planned path but in a different colour, so the
            // travelled track stands out over it.
            passedLine = aMap.addPolyline(new PolylineOptions().
                    addAll(passedLatLngs).width(5).color(Color.parseColor("#f03535")));
            if (!isMoveToCenter) {
                moveToCenter(passedLatLngs);
            }
        }
    }

    /**
     * Only a footer view with the text "无事件" is added. It is inflated against the list without
     * attaching, then added through addFooterView.
     */
    private void addHeaderAndFooter(ListView lv) {
        TextView footerTitle = (TextView) LayoutInflater.from(SAASIPSmartApplication.getContext())
                .inflate(R.layout.simple_textview_center, lv, false);
        footerTitle.setText("无事件");
        footerTitle.setTextColor(Color.GRAY);
        lv.addFooterView(footerTitle);
    }


    private void showLocationInfo() {

        // 获取定位类型 翻译： TYPE_XXX
        int type = aMapLocation.getLocationType();
        // 获取纬度  翻译： LATITUDE
        double lat = aMapLocation.getLatitude();
        // 获取经度   翻译： LONGITUDE
        double lon = aMapLocation.getLongitude();
        // 获取精度信息  翻译： ACCURACY
        float accuracy = aMapLocation.getAccuracy();
        // 地址   翻译： ADDRESS
        String address = aMapLocation.getAddress();
        // 国家    翻译： COUNTRY
        String country = aMapLocation.getCountry();
        // 省     翻译： PROVINCE
        String province = aMapLocation.getProvince();
        // 城市信息  翻译： CITY
        String city = aMapLocation.getCity();
        // 城区     翻译： DISTRICT
        String district = aMapLocation.getDistrict();
        // 街道信息   翻译： STREET
        String street = aMapLocation.getStreet();
        // 街道门牌号 翻译： STREET_NUM
        String streetNumer = aMapLocation.getStreetNum();
        // 城市编码   翻译： CITY_CODE
        String cityCode = aMapLocation.getCityCode();
        // 地区编码 翻译： AD_CODE
        String adCode = aMapLocation.getAdCode();
        // 获取当前定位点的AOI信息
        String AoiName = aMapLocation.getAoiName();
        // 获取当前室内定位的建筑物Id  翻译： BUILDING_ID
        String BuildingId = aMapLocation.getBuildingId();
        // 获取当前室内定位的楼层   翻译： FLOOR
        String Floor = aMapLocation.getFloor();
        // GPS的当前状态    翻译： GPS_STATUS
        int GPSStatus = aMapLocation.getGpsAccuracyStatus();

    }

    /**
     * Each query result replaces the matching field, and a null result overwrites the empty list
     * it was given at declaration. If a query throws DbException, the queries after it in the try
     * block are skipped, so those fields keep their earlier values and currentTask may stay null.
     */
    private void getAllData() {
        Dao dao = new DaoImpl();
        try {
            eventBoList = dao.findEventDataListByTaskId(taskId);
            pathPointBoList = dao.loadPointsByTaskId(taskId);
            if (taskType == TaskTypes.PLAN_TASK) {
                keyPatrolPointBoList = dao.getKeyPatrolPointList(taskId);
            }
            currentTask = dao.findTaskById(taskId);
        } catch (DbException e) {
            CustomUtils.e(TAG, "出错：" + e.getMessage());
        }
    }

    private void moveToCenter(LatLng latlng) {
        // A single point is centred at zoom level 15 with no tilt or bearing, and the camera move
        // is animated.
        CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, 15, 0, 0));
        aMap.animateCamera(mCameraUpdate);

        isMoveToCenter = true;
    }

    private void moveToCenter(List<LatLng> latLngs) {
        // Needs a non-empty list, because get(0) throws on an empty one. All callers check the
        // size before calling.
        double minLat = latLngs.get(0).latitude;
        double maxLat = latLngs.get(0).latitude;
        double minLon = latLngs.get(0).longitude;
        double maxLon = latLngs.get(0).longitude;
        for (LatLng latLng : latLngs) {
            if (latLng.latitude < minLat) {
                minLat = latLng.latitude;
            }
            if (latLng.latitude > maxLat) {
                maxLat = latLng.latitude;
            }

            if (latLng.longitude < minLon) {
                minLon = latLng.longitude;
            }
            if (latLng.longitude > maxLon) {
                maxLon = latLng.longitude;
            }
        }

        // Builds the bounding box from the extremes. For example, points (30.1, 120.2) and (30.3,
        // 120.0) give a south-west corner of (30.1, 120.0) and a north-east corner of (30.3,
        // 120.2).
        LatLngBounds bounds = new LatLngBounds(new LatLng(minLat, minLon), new LatLng(maxLat, maxLon));
        // Moves the camera at once, without animation, so the box fits the view with 200 padding
        // on each side.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));

        isMoveToCenter = true;
    }

    private AdapterView.OnItemClickListener eventItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Indexing eventBoList directly is valid because this listener is attached only when
            // the list has no footer.
            EventBo event = eventBoList.get(position);
            EventListFragment.eventInfoActivityStart(context, event);
        }
    };

    // 销毁mapView
    protected void onDestroy() {
        // The activity's super call runs first, then the map view is released.
        super.onDestroy();
        mMapView.onDestroy();
    }

    // 激活mapView
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    // 暂停mapView
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view's state is stored in the same Bundle as the activity's.
        mMapView.onSaveInstanceState(outState);
    }
}
