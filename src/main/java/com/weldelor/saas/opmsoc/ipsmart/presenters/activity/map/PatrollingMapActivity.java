/*
 * Runs the map screen for a patrol task that is in progress. The map shows the planned route
 * through the task's key points, the path already stored, a live trail, event markers and
 * temporary collection points, with panels for speed, mileage, counts and elapsed time. initData
 * reads the task from the launching intent. The stored points come from the database, go through
 * convertLatLng and are drawn as overlays. Map-SDK fixes extend the live trail, while fixes from
 * GPSManager feed insertCollectPoint. Broadcasts refresh speed, mileage and key-point progress,
 * and finish hands tempPointsNum back to the caller as the result.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.gps.GPSManager;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.CoreUtil;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.Dao;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.KeyPatrolPointsHelper;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.EventBo;
import com.weldelor.saas.opmsoc.ipsmart.model.KeyPatrolPointBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PatrolTaskBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PointBo;
import com.weldelor.saas.opmsoc.ipsmart.model.TaskTypes;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.model.YesNo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.PathPointBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.EventActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.ScreenListener;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TextToSpeechUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;
import com.lidroid.xutils.exception.DbException;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 执行巡检地图
 */

public class PatrollingMapActivity extends BaseMapActivity{

    private static final String TAG = "PatrollingMapActivity";

    private static final String TITLE = "执行巡检地图";
    /**
     * Created and registered in registerAlarmReceiver and unregistered in onDestroy, so the two
     * calls must stay paired.
     */
    private BroadcastReceiver alarmReceiver;
    private TextView pointTxtv;
    private TextView patrolPointTxtv;
    private TextView eventTxtv;
    private TextView mileageTxtv;
    private TextView speedTxtv;
    private TextView pointNumTxtv;
    private Chronometer patrolTimer;

    /**
     * Overlay handles for the planned route (blue) and the stored walked path (red), drawn once in
     * onCreate.
     */
    private Polyline lines;
    private Polyline passedLine;

    private PatrolTaskBo currentTask;
    private TaskTypes taskType;
    private String taskId;
    private long patrolTime;

    /**
     * Key points of the task, whose coordinates getKeyPointById overwrites with converted values
     * so that drawMarkers can place them directly.
     */
    private List<KeyPatrolPointBo> keyPoints = new ArrayList<>();
    /**
     * Route vertices in key-point order. getKeyPointById appends to this list and never clears it.
     */
    private List<LatLng> latLngs = new ArrayList<LatLng>();
    private List<LatLng> passedLatLngs = new ArrayList<LatLng>();
    private List<Marker> markers = new ArrayList<>();
    /**
     * Converted positions of the temporary collection points stored for this task, with their
     * markers in tempMarkers.
     */
    private List<LatLng> tempPoints = new ArrayList<LatLng>();
    private List<Marker> tempMarkers = new ArrayList<>();

    private List<EventBo> eventBoList;
    private List<LatLng> eventPoint;
    /**
     * Count of patrolled key points, first taken from the intent and then re-read from the
     * database on each action_keyPoint broadcast.
     */
    private Long ptrledPointsNum  = 0L;

    private DecimalFormat decimalFormat;
    /**
     * Last position on the live trail. getPassedPointById seeds it with the last stored point, so
     * the first live segment joins the stored path.
     */
    private LatLng oldLatLng;

    /**
     * Lets the camera be moved to the first successful fix only once per screen.
     */
    private boolean isFirstCreate = true;
    private GPSManager gpsManager;
    /**
     * Latest fix from the platform LocationListener, not from the map SDK. insertCollectPoint
     * needs it to be non-null.
     */
    private Location location;
    /**
     * Wall-clock time of the last accepted collection point. Zero means no point has been taken
     * yet.
     */
    private long collectPointTime = 0L;
    private Long tempPointsNum = 0L;
    
    /**
     * Shared by the event button and the temporary-point button, and dispatches on the id of the
     * clicked view.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.btn_map_event:
                turnToEventPage();
                break;
            case R.id.btn_map_point:
                insertCollectPoint();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // currentTask must be loaded before its name is read on the next line, and initInfoLayout
        // also reads currentTask, taskType and ptrledPointsNum.
        initData();
        title = currentTask.getTaskName();
        super.onCreate(savedInstanceState);
        CustomUtils.writeToFile(TAG, "--进入执行巡检地图页--");

        // Runs after the base setup because patrolTimer and eventTxtv are bound in initInfoLayout.
        // initPoints must also run before drawMarkers and drawLines, which read its lists.
        initPatrolTimer();
        initPoints();
        drawMarkers();
        drawLines();
        drawPassedLines();
        registerAlarmReceiver();

       // Speaks the same leave prompt as onUserLeaveHint whenever the screen turns off.
       ScreenListener screenListener = new ScreenListener(this);
       screenListener.begin(new ScreenListener.ScreenStateListener() {
           @Override
           public void onScreenOff() {
                TextToSpeechUtil.speeking(getString(R.string.yy_home_leave));
           }
       });
    }

    @Override
    public void initViews() {
        super.initViews();
        // Reads the intent extras again here, so the task fields are filled even if this runs
        // before the call in onCreate.
        initData();
        ((ImageView)findViewById(R.id.imgv_map_info)).setImageResource(R.mipmap.btn_layout_down);
        btnEvent.setVisibility(View.VISIBLE);
        btnEvent.setOnClickListener(onClickListener);

        // Receives map-SDK fixes. A fix that succeeds is stored, forwarded to mListener and used
        // to extend the live trail; a failed fix is only logged.
        mLocationListener = new AMapLocationListener() {   //定位控件激活后,回调函数
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    if(aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS){
                        PatrollingMapActivity.this.aMapLocation = aMapLocation;
                        if(aMapLocation.getLatitude() == 0 ||  aMapLocation.getLongitude() == 0){
                            CustomUtils.i("地图巡检", "位置获取到-(" + aMapLocation.getLongitude() + "," + aMapLocation.getLatitude() + ")");
                        }
                        mListener.onLocationChanged(PatrollingMapActivity.this.aMapLocation);

                        // A fix with the same coordinates as oldLatLng draws nothing, so a device
                        // standing still adds no zero-length segments.
                        LatLng newLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        // 没有上一个点时只记录当前点
                        if(oldLatLng == null || (oldLatLng.latitude == newLatLng.latitude && oldLatLng.longitude == newLatLng.longitude)){
                            oldLatLng = newLatLng;
                        }else {
                            CustomUtils.e("Amap", newLatLng.latitude+","+newLatLng.longitude);
                            drawLine(oldLatLng, newLatLng);
                            oldLatLng = newLatLng;
                        }

                        //移动地图中心点到当前定位位置, 并且设置地图缩放倍数为17
                        if(isFirstCreate){
                            // Only the first successful fix after isFirstCreate is set moves the
                            // camera, so the user can pan freely afterwards.
                            CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition (new CameraPosition(new LatLng(
                                    aMapLocation.getLatitude(), aMapLocation.getLongitude()),17,0,0));
                            aMap.animateCamera(mCameraUpdate);
                            isFirstCreate = false;
                        }
                    }else {
                        CustomUtils.e("定位失败map", "location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                    }
                }
            }
        };
    }

    /**
     * Each extra is read only if present, so missing extras leave the field defaults: zero counts,
     * a null taskType and a patrolTime of 0.
     */
    private void initData() {
        Intent intent = getIntent();
        if(intent.hasExtra("currentTask")){
            //获取当前任务
            currentTask = (PatrolTaskBo) intent.getSerializableExtra("currentTask");
            taskId = currentTask.getTaskId();
        }
        if(intent.hasExtra("taskType")){
            taskType = (TaskTypes)intent.getSerializableExtra("taskType");
        }
        if(intent.hasExtra("ptrledPointsNum")){
            ptrledPointsNum = intent.getLongExtra("ptrledPointsNum",0L);
        }
        if(intent.hasExtra("patrolTimer")){
            // patrolTime is on the SystemClock.elapsedRealtime clock because it becomes the
            // Chronometer base.
            patrolTime = intent.getLongExtra("patrolTimer", SystemClock.elapsedRealtime());
        }
        if (intent.hasExtra("tempPointsNum")){
            tempPointsNum = intent.getLongExtra("tempPointsNum",0L);
        }
        // Formats with two decimals, for example 18 becomes "18.00".
        decimalFormat = new DecimalFormat("0.00");

    }

    @Override
    protected void initInfoLayout() {
        super.initInfoLayout();
        // Adds the patrol panel to infoLayout, and the findViewById lookups below resolve inside
        // it.
        LinearLayout patrolLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.patrol_info, null);
        infoLayout.addView(patrolLayout);

        pointTxtv = (TextView)findViewById(R.id.txtTaskSize);
        patrolPointTxtv= (TextView)findViewById(R.id.txtTaskPatrolSize);
        eventTxtv = (TextView)findViewById(R.id.txtTaskEventSize);
        speedTxtv = (TextView)findViewById(R.id.txtSpeed);
        mileageTxtv = (TextView)findViewById(R.id.txtMileage);
        pointNumTxtv = (TextView)findViewById(R.id.txtPointNum);

        pointTxtv.setText(currentTask.getKeyPointNumber()+"");
        patrolPointTxtv.setText(ptrledPointsNum+"");    //初始化已巡检关键点数
        mileageTxtv.setText((int)currentTask.getMileage()+"");
        patrolTimer = (Chronometer)findViewById(R.id.patrol_map_chronometer);

        // Temporary tasks have no planned key points, so the key-point totals and route rows are
        // hidden and the point-count row and collection button are shown instead.
        if(taskType == TaskTypes.TEMP_TASK){
            btnPoint.setVisibility(View.VISIBLE);
            btnPoint.setOnClickListener(onClickListener);
            LinearLayout task_layout = (LinearLayout)findViewById(R.id.layoutTaskPatrolSize);
            task_layout.setVisibility(View.GONE);
            LinearLayout task_size_layout = (LinearLayout)findViewById(R.id.layoutTaskSize);
            task_size_layout.setVisibility(View.GONE);
            LinearLayout point_size_layout = (LinearLayout)findViewById(R.id.layoutPointNum);
            point_size_layout.setVisibility(View.VISIBLE);
            LinearLayout line = (LinearLayout)findViewById(R.id.layout_info_patrol_line);
            LinearLayout point = (LinearLayout)findViewById(R.id.layout_info_patrol_point);
            line.setVisibility(View.GONE);
            point.setVisibility(View.GONE);

            //替换textView标签
            TextView patrolPoint = (TextView)findViewById(R.id.txt_patroled_point);
            patrolPoint.setText("已打点");
        }
    }

    /**
     * Reloads everything from the database for taskId. The action_keyPoint broadcast calls it
     * again.
     */
    private void initPoints() {
        //获取关键点
        getKeyPointById();
        //获取经过点
        getPassedPointById();
        //获取事件
        getEventById();

        if(taskType == TaskTypes.TEMP_TASK){
            //获取临时打点
            getTempPointsById();
            drawTempMarkers();
        }
    }

    /**
     * Listens for broadcasts from the background location and patrol side while this screen
     * exists.
     */
    private void registerAlarmReceiver(){
        //注册接收提示消息
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_patrolAlarm");
        filter.addAction("action_statuMsg");
        filter.addAction("action_keyPoint");
        filter.addAction("action_tempDist");
        filter.addAction("ACTION_test");
        filter.addAction("notUpdate");
        filter.addAction("ACTION_TCP_FAILED");
        filter.addAction("multipleLogin");
        filter.addAction("ACTION_LOCATION");
        alarmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The bundle carries the platform Location under "LOCATION". Its speed fills the
                // speed panel.
                if("ACTION_LOCATION".equals(action)) {
                    Bundle b = intent.getBundleExtra("ACTION_LOCATION");
                    if(b != null){
                        Location location = (Location)b.get("LOCATION");
                        String time = b.getString("TIME");
                        updateWithNewLocation(location, time);
                    }
                }
                // A key point was reached: the count is re-read, the data reloaded and the
                // key-point markers redrawn so their icons show the new state.
                if ("action_keyPoint".equals(action)) {
                    updatePatrolNum();
                    initPoints();
                    drawMarkers();
                }
                // Shows the distance with its fraction dropped, for example 1234.8 becomes "1234".
                if ("action_tempDist".equals(action)) {
                    Double tempDist = intent.getDoubleExtra("action_tempDist", 0);
                    mileageTxtv.setText(""+tempDist.intValue());
                }
            }
        };
        registerReceiver(alarmReceiver, filter);
    }

    //绘制Markers
    private void drawMarkers() {
        // Removes the old markers from the map first so that a redraw does not stack duplicates.
        if (markers!= null&&markers.size() > 0) {
            for (Marker marker :markers) {
                marker.remove();
            }
        }
        if (keyPoints != null&& keyPoints.size() > 0) {
            if(markers != null) markers.clear();
            for (KeyPatrolPointBo point :keyPoints) {
                Marker markerPoint = null;
                // A getHasPatrol value of 0 gets map_point_circle; any other value gets
                // map_point_circle_kong.
                if(point.getHasPatrol() == 0){
                    markerPoint = aMap.addMarker(new MarkerOptions().position(
                        new LatLng(point.getKeyLatitude(), point.getKeyLongitude())).draggable(true).anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_point_circle)));
                }else{
                    markerPoint = aMap.addMarker(new MarkerOptions().position(new LatLng(point.getKeyLatitude(),
                            point.getKeyLongitude())).draggable(true).anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_point_circle_kong)));
                }
                markers.add(markerPoint);
            }
        }
    }

    //绘制临时打点Markers
    private void drawTempMarkers(){
        // Same remove-then-add redraw as drawMarkers, with one icon for every temporary point.
        if (tempMarkers!= null&&tempMarkers.size() > 0) {
            for (Marker marker :tempMarkers) {
                marker.remove();
            }
        }
        if (tempPoints != null&& tempPoints.size() > 0) {
            if(tempMarkers != null) tempMarkers.clear();
            for(LatLng point : tempPoints){
                Marker marker = aMap.addMarker(new MarkerOptions().position(
                        new LatLng(point.latitude, point.longitude)).draggable(true).anchor(0.5f,0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_point_circle_kong)));
                tempMarkers.add(marker);
            }
        }
    }

    //绘制路线
    private void drawLines() {
        // The planned route connects key points in the order getKeyPointById loaded them.
        lines = aMap.addPolyline(new PolylineOptions().
                addAll(latLngs).width(8).color(Color.parseColor("#299cfd")));
    }
    
    private void drawPassedLines() {
        // Red, like the live segments from drawLine, so the stored and live paths read as one
        // trail.
        passedLine = aMap.addPolyline(new PolylineOptions().
                addAll(passedLatLngs).width(8).color(Color.parseColor("#f03535")));
    }
    
    /**
     * Each live segment is a separate polyline that is not kept in a field, so these segments stay
     * on the map for the life of the screen.
     */
    private void drawLine(LatLng oldData,LatLng newData) {
        aMap.addPolyline(new PolylineOptions().
                add(oldData,newData).geodesic(true).color(Color.parseColor("#f03535")));
    }

    //绘制事件
    private void drawEvents() {
        // Adds one event marker per converted event position. The markers are not stored, so they
        // are never removed.
        for(LatLng latLng : eventPoint){
            aMap.addMarker(new MarkerOptions().position(latLng).
                    icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_event_point)));
        }
    }

    //启动计时器
    private void initPatrolTimer(){
        // Hours elapsed since the base, for example 3,725,000 ms gives 3725 s, which gives hour 1.
        patrolTimer.setBase(patrolTime);
        int hour =(int)((SystemClock.elapsedRealtime() - patrolTimer.getBase()) / 1000 / 60 / 60);
        //如果运行时间不足一个小时默认为 00:MM:SS
        if (hour == 0){
            patrolTimer.setFormat("00:%s");
        }
        // Chronometer shows M:SS under an hour and H:MM:SS after that. The format pads these to
        // HH:MM:SS, so 2:05 becomes "00:2:05"-style "00:02:05" and 1:02:05 becomes "01:02:05".
        if (hour != 0 && String.valueOf(hour).length() == 1){
            patrolTimer.setFormat("0%s");
        }
        patrolTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Re-evaluated on every tick so the format switches as the elapsed time crosses
                // the one-hour and ten-hour marks.
                int hour =(int)((SystemClock.elapsedRealtime() - patrolTimer.getBase()) / 1000 / 60 / 60);
                if (hour == 0){
                    patrolTimer.setFormat("00:%s");
                }
                if (hour != 0 && String.valueOf(hour).length() == 1){
                    patrolTimer.setFormat("0%s");
                }
                //运行时间十小时以上，不再补0
                if (String.valueOf(hour).length() > 1){
                    patrolTimer.setFormat("%s");
                }
            }
        });
        patrolTimer.start();
    }

    /**
     * 位置更新，界面显示
     * @param location
     */
    private void updateWithNewLocation(Location location, String timestamp) {
        if(location != null){
            // Location speed is in metres per second, and multiplying by 3.6 gives km/h, so 5 m/s
            // shows "18.00".
            Float speed = location.getSpeed()*3.6f;
            String speedStr = decimalFormat.format(speed);
            if(speedTxtv != null)
                speedTxtv.setText(""+speedStr);
        }else{
            if(speedTxtv != null)
                speedTxtv.setText("0.00");
        }
    }

    private void updatePatrolNum(){
        try {
            // On DbException the label keeps its last value and only a warning is logged.
            ptrledPointsNum = dao.getPtrledPointCount(taskId);
            if(ptrledPointsNum!=null){   //更新已打点数
                patrolPointTxtv.setText(ptrledPointsNum.toString());
            }
        } catch (DbException e) {
            CustomUtils.w("PatrollingMapActivity-updatePatrolNum",e.getMessage());
        }
    }

    /**
     * 获取临时打点数据
     */
    private void getTempPointsById(){
        // Clears tempPoints before reloading, so after a DbException the list is left empty and no
        // temporary markers are drawn.
        List<PathPointBo> tempPointBo = new ArrayList<>();
        tempPoints.clear();
        Dao dao = new DaoImpl();
        try {
            // Reads the stored PathPointBo rows for the task, which include the points written by
            // insertCollectPoint.
            tempPointBo = dao.getKeyPointsByTaskId(taskId);
        } catch (DbException e) {
            CustomUtils.e(TAG, "出错："+e.getMessage());
        }
        if(tempPointBo!=null&&tempPointBo.size()>0){
            for(PathPointBo point : tempPointBo){
                tempPoints.add(convertLatLng(new LatLng(point.getLat(),point.getLon())));
            }
        }
    }

    /**
     * 获取关键点数据
     */
    private void getKeyPointById() {
        // Clears keyPoints before reloading, so repeated calls do not duplicate markers.
        List<KeyPatrolPointBo> keyPatrolPoints = new ArrayList<>();
        keyPoints.clear();
        try {
            keyPatrolPoints = KeyPatrolPointsHelper.getInstance(this).getKeyPatrolPointByTask(taskId);
        } catch (DbException e) {
            CustomUtils.e(TAG, "出错："+e.getMessage());
        }
        if (keyPatrolPoints!=null&&keyPatrolPoints.size()>0) {
            for (KeyPatrolPointBo point : keyPatrolPoints) {
                LatLng latLng = convertLatLng(new LatLng(point.getKeyLatitude(),
                        point.getKeyLongitude()));
                // Each converted position also becomes a vertex of the planned route.
                latLngs.add(latLng);
                //将坐标转为高德坐标系
                point.setKeyLatitude(latLng.latitude);
                point.setKeyLongitude(latLng.longitude);

                keyPoints.add(point);
            }
        }
    }

    //获取巡检过的点
    private void getPassedPointById() {
        try {
            // Converts every stored point into the red path, in the order the database returns
            // them.
            List<PointBo> list = dao.getPointsById(taskId);
            if (list != null&&list.size()>0) {
                for (PointBo p : list) {
                    passedLatLngs.add(convertLatLng(new LatLng(p.getLatitude(), p.getLongitude())));
                }
                //最后一个定位点
                oldLatLng =convertLatLng(new LatLng(list.get(list.size()-1).getLatitude(), list.get(list.size()-1).getLongitude()));
                CustomUtils.i("地图巡检", "一共有"+list.size()+"个点");
            }
        } catch (DbException e) {
            CustomUtils.e(TAG, "出错："+e.getMessage());
        }
    }

    //获取事件列表
    private void getEventById() {
        // Both lists are recreated on each call, so the event count and markers reflect the
        // database as it is now.
        eventBoList = new ArrayList<>();
        eventPoint = new ArrayList<>();
        try {
            eventBoList = dao.findEventDataListByTaskId(taskId);
            if(eventBoList!=null&&eventBoList.size()>0){
                // The count label is set only when events exist and keeps its previous text
                // otherwise.
                eventTxtv.setText(eventBoList.size()+"");
                for (EventBo event :eventBoList) {
                    eventPoint.add(convertLatLng(new LatLng(event.getLatitude(), event.getLongitude())));
                }
            }
        } catch (DbException e) {
            CustomUtils.e(TAG, "出错："+e.getMessage());
        }
    }

    /**
     * button点击事件--跳转到事件上报
     */
    public void turnToEventPage(){
        // EventActivity receives both the id and the whole task so the reported event can be tied
        // to this patrol.
        Intent i = new Intent(getApplicationContext(), EventActivity.class);
        i.putExtra("taskId", taskId);
        i.putExtra("currentTask", currentTask);
        startActivity(i);
    }

    /**
     * Stores the current platform GPS fix as a temporary collection point, at most one every 10
     * seconds, then refreshes the count and the markers.
     */
    public void insertCollectPoint(){
        CustomUtils.writeToFile("--打点--：","点击打点按钮啦");
        // location is filled by locationListener or by the last known fix in onResume. Before any
        // fix arrives, the point is refused.
        if (location == null){
            Util.makeToast(PatrollingMapActivity.this,"未获取到位置信息，请稍等！");
            CustomUtils.writeToFile("--打点--：","未获取到位置信息");
            return;
        }
        // Throttle: the first click is accepted. A later click at t+4000 ms is rejected, and one
        // at t+12000 ms is accepted. Rejected clicks do not reset the reference time.
        long times = System.currentTimeMillis() - collectPointTime;
        if (this.collectPointTime == 0L){
            this.collectPointTime = System.currentTimeMillis();
        }else {
            if (times < 10000){
                Toast.makeText(PatrollingMapActivity.this,"操作过于频繁，稍后重试",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        this.collectPointTime = System.currentTimeMillis();
        // Speed is stored as 0.0 and type as 0 for every collection point.
        double lat ,lon, speed;
        lat = 0.0;
        lon = 0.0;
        speed = 0.0;
        //点ID
        String pointId = CoreUtil.getUUID();
        //是否为打点
        int isPointCollectionOrNot = YesNo.YES.getIndex();
        //是否超过范围
        int isPointOutRangeOrNot = YesNo.NO.getIndex();
        //是否超速
        int isOverSpeedOrNot = YesNo.NO.getIndex();
        int type = 0;
        if ( location != null){
            lat = location.getLatitude();
            lon = location.getLongitude();
            String collectTime = CustomUtils.getTime(SAASIPSmartApplication.getContext());
            // Marked as a collection point, not out of range and not overspeed, and tagged as
            // TEMP_TASK with the logged-in user's name, code and department.
            PathPointBo bo = new PathPointBo(UserInfo.getLoginUserName(),lon,lat,speed,collectTime,isOverSpeedOrNot,
                    isPointOutRangeOrNot,isPointCollectionOrNot,pointId,type,taskId,UserInfo.getUserCode(),
                    TaskTypes.TEMP_TASK,UserInfo.getOdeptCode());
            Dao dao = new DaoImpl();
            try {
                CustomUtils.writeToFile("插入打点数据：",collectTime);
                dao.insertValues(bo);
                tempPointsNum = tempPointsNum + 1;
                // The running count is written into the task's key-point number and saved, so the
                // task keeps its number of collected points.
                currentTask.setKeyPointNumber(tempPointsNum.intValue());
                dao.updatePointNum(currentTask);
                pointNumTxtv.setText(String.valueOf(tempPointsNum));
                Toast.makeText(PatrollingMapActivity.this,"打点成功,已打"+tempPointsNum+"个点",Toast.LENGTH_SHORT).show();
                // Reloads from the database and redraws, so the new point appears as a marker.
                getKeyPointById();
                drawMarkers();
                getTempPointsById();
                drawTempMarkers();
            }catch (Exception e){
                CustomUtils.e(TAG,"打点-"+e.getMessage());
                Toast.makeText(PatrollingMapActivity.this,"打点失败",Toast.LENGTH_SHORT).show();
            }
        }else{
            CustomUtils.e(TAG,"打点失败,未获取到经纬度信息");
            Toast.makeText(PatrollingMapActivity.this,"打点失败,未获取到经纬度信息",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches registerReceiver in registerAlarmReceiver, so the receiver does not outlive the
        // activity.
        unregisterReceiver(alarmReceiver);
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the application-wide GPSManager when there is one, and otherwise creates one bound
        // to this screen's locationListener.
        gpsManager = SAASIPSmartApplication.getInstance().getGpsManager();
        if(gpsManager == null){
            gpsManager = new GPSManager(getBaseContext(),locationListener);
        }
        gpsManager.openGps(gpsManager.getGPSManagerProvider());
        // Seeds location straight away so that point collection can work before the next fix
        // callback.
        location = gpsManager.getLocation();
        mMapView.onResume();
        // Events are reloaded on every resume, so events reported in EventActivity appear when the
        // user returns.
        getEventById();
        pointNumTxtv.setText(String.valueOf(tempPointsNum));
        drawEvents();
    }

    /**
     * Only position changes are handled, and each new fix replaces location for
     * insertCollectPoint.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location newLocation) {
            location = newLocation;
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void finish() {
        // Reset so that the camera would centre again on the first fix if this instance were
        // reused.
        isFirstCreate = true ;
        Intent i = new Intent();
        // Returns the updated temporary-point count to the calling screen with RESULT_OK.
        i.putExtra("tempPointsNum", tempPointsNum);
        setResult(RESULT_OK,i);
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwards the lifecycle to the map view, as onPause, onResume and onDestroy also do.
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 点击home、 菜单键、长按home进行提示
     */
    @Override
    protected void onUserLeaveHint() {
        // Speaks a spoken prompt when the user leaves with the home or menu keys while a patrol is
        // running.
        TextToSpeechUtil.speeking(getString(R.string.yy_home_leave));
        super.onUserLeaveHint();
    }
}
