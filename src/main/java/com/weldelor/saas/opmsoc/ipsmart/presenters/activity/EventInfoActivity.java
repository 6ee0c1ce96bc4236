/*
 * Shows the details of one event that arrives in the launching intent under "eventBo", and lets
 * the user act on it. initData reads the event into strings and a state, and initViews then puts
 * them into the views, so initData must run first. Each onResume reloads the event's handling
 * records from the local database into a vertical timeline. Tapping a record, the close button or
 * the solve button opens EventHandledActivity with a target state. While the page exists, its
 * Handler is registered with the application so that a VIEW_CHANGE message can hide both action
 * buttons.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.Dao;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.AssetsAnalysis;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.EventBo;
import com.weldelor.saas.opmsoc.ipsmart.model.EventHandleRecordBo;
import com.weldelor.saas.opmsoc.ipsmart.model.IsFinished;
import com.weldelor.saas.opmsoc.ipsmart.model.ProcessState;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.UploadPlanTaskParam;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.map.EventMapActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.adapter.HandledRecordTimeLineAdapter;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TitleBarUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TrafficUtil;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * 事件详情
 */

public class EventInfoActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "EventInfoActivity";
    /**
     * Message code that mHandler reacts to by hiding both action buttons; messages with any other
     * code are ignored.
     */
    public static final int VIEW_CHANGE = 512;
    private EventBo eventBo;
    private TextView eventTime;
    private TextView eventType;
    private TextView eventUploader;
    private ImageView locationImg;
    private Button closeEventBtn;
    private Button solveEventBtn;
    private String eventTypeStr;
    private String eventUserStr;
    private String eventLocationStr;
    private String eventTimeStr;
    private TextView eventLocation;
    private LinearLayout textViewLayout;
    private LinearLayout buttonLayout;
    private RecyclerView mRecyclerView;
    private ListView handledRecordListView;
    private ScrollView scrollView;
    private List<EventHandleRecordBo> eventHandledRecordList;
    private String title = "事件查看";
    private int state;
    /**
     * Tapping a record card opens EventHandledActivity in view mode, with that record attached.
     */
    private HandledRecordTimeLineAdapter.ClickCardViewListener clickListener = new HandledRecordTimeLineAdapter.ClickCardViewListener() {
        @Override
        public void clickAction(EventHandleRecordBo recordBo, View v) {
            gotoNextPage(EventHandledActivity.VIEW_STATE, recordBo);
        }
    };
    private Dao dao = new DaoImpl();


    /**
     * Registered with the application in initViews and cleared in onDestroy, so other code can
     * post VIEW_CHANGE to this page only while it exists.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == VIEW_CHANGE) {
                closeEventBtn.setVisibility(View.INVISIBLE);
                solveEventBtn.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TitleBarUtil.leftTitleBar(this, R.layout.activity_event_info, R.layout.titlebar_form, R.drawable.back_btn_bg, title);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // initViews fills text from eventTimeStr and eventTypeStr and checks state, so the data
        // must be loaded before it runs.
        initData();
        initViews();
        // Paired with TrafficUtil.trafficStats in onDestroy under the same label.
        TrafficUtil.trafficStatsStart("事件详情页");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);	// 统计时长
        // Reloaded on every resume, so records saved in EventHandledActivity appear when the user
        // comes back. If the query throws DbException, the list keeps its previous value (null on
        // the first resume), and the adapter is built from that.
        try {
            eventHandledRecordList = dao.findEventHandledRecordByEventId(eventBo.getEventId());
        } catch (DbException e) {
            CustomUtils.d(TAG,"findEventHandledRecordByEventId fail");
        }

        // A new adapter is made on each resume rather than updating the old one.
        HandledRecordTimeLineAdapter handledRecordRecordTimeLineAdapter = new HandledRecordTimeLineAdapter(eventHandledRecordList, clickListener);
        mRecyclerView.setAdapter(handledRecordRecordTimeLineAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause(); // 统计时长
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    public void initData() {
        CustomUtils.d(TAG, "--initData start--");
        // The intent must carry a parcelable EventBo under "eventBo"; the log line below tolerates
        // null, but the lines after it call methods on the event.
        eventBo = getIntent().getParcelableExtra("eventBo");
        CustomUtils.d(TAG, null == eventBo ? "eventBo is null" : eventBo.toString());

        // 从资产数据库获取事件类型
        if (!AssetsAnalysis.getEventTypeName(eventBo.getEventType()).equals("")) {
            eventTypeStr = AssetsAnalysis.getEventTypeName(eventBo.getEventType());
        }else{
            eventTypeStr = "";
        }

        eventTimeStr = eventBo.getEventTime();
        state = eventBo.getEventState();

        eventLocationStr = "";
        CustomUtils.d(TAG, "--initData end--");
    }

    @Override
    public void initViews() {
        eventTime = (TextView) findViewById(R.id.event_info_date);
        eventType = (TextView) findViewById(R.id.event_info_type);
        eventUploader = (TextView) findViewById(R.id.event_info_uploader);
        locationImg = (ImageView) findViewById(R.id.event_info_location_img);
        closeEventBtn = (Button) findViewById(R.id.btn_close_event);
        solveEventBtn = (Button) findViewById(R.id.btn_solve_event);
        textViewLayout = (LinearLayout) findViewById(R.id.event_info_text_layout);
        buttonLayout = (LinearLayout) findViewById(R.id.event_info_button_layout);
        scrollView = (ScrollView) findViewById(R.id.event_info_scrollview);
        // setWeight resizes scrollView, so it must come after scrollView is found.
        setWeight();
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

        eventTime.setText(eventTimeStr);
        eventType.setText(eventTypeStr);
        // The uploader line shows the current user's name from UserInfo, not a field of the event.
        eventUploader.setText(UserInfo.getUserName());
        closeEventBtn.setOnClickListener(this);
        solveEventBtn.setOnClickListener(this);
        locationImg.setOnClickListener(this);

        // 注册此页面的消息监听handler
        application.setEventHandler(mHandler);
        
        // An event that is already processed cannot be closed or solved again from here. INVISIBLE
        // hides the buttons but keeps their layout space.
        if (state == ProcessState.PROCESSED.getIndex()) {
            closeEventBtn.setVisibility(View.INVISIBLE);
            solveEventBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fixes the scroll view's height at half the screen height and its width to match the parent;
     * for example, 1920 px gives 960 px, and integer division rounds an odd height down.
     */
    private void setWeight() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int height = dm.heightPixels;

        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height / 2));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.event_info_location_img:
                this.turnToMapActivity(SAASIPSmartApplication.getContext(), eventBo);
                break;
            case R.id.btn_close_event:
                // Close asks EventHandledActivity for the PROCESSED state and solve asks for
                // PROCESSING; neither passes a record, so both start new handling rather than
                // showing an existing record.
                gotoNextPage(ProcessState.PROCESSED.getIndex(), null);
                break;
            case R.id.btn_solve_event:
                gotoNextPage(ProcessState.PROCESSING.getIndex(), null);
                break;

        }
    }

    /**
     * The target state and the event id are always sent. The record goes in a Bundle as
     * Serializable only when it is non-null, so the next page sees no "recordBo" extra for new
     * handling.
     */
    public void gotoNextPage(int destState, EventHandleRecordBo recordBo) {
        Intent intent = new Intent(this, EventHandledActivity.class);
        intent.putExtra("destState", destState);
        intent.putExtra("eventId", eventBo.getEventId());

        //若要携带的参数为对象：请序列化该类
        if(recordBo != null){
            Bundle bundle = new Bundle();
            bundle.putSerializable("recordBo",recordBo);
            intent.putExtras(bundle);
        }

        startActivity(intent);
    }

    /**
     * Called with the application context, and starting an activity from a non-Activity context
     * needs FLAG_ACTIVITY_NEW_TASK.
     */
    public void turnToMapActivity(Context context, EventBo eventBo) {
        Intent intent = new Intent(context, EventMapActivity.class);
        intent.putExtra("eventBo", eventBo);
        CustomUtils.d(TAG, "start EventInfoActivity,Extra Param:" + eventBo.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds an UploadPlanTaskParam with fixed values marked UNFINISHED and sends it through the
     * application's action object. Only the success or error callback is logged; nothing on screen
     * changes.
     */
    public void testUploadPlanTask() {
        CustomUtils.d(TAG, "test testUploadPlanTask executed");
        UploadPlanTaskParam planTaskParam =
                new UploadPlanTaskParam("3Up1C39zF7AGGA4P80qwGWW", "", "", IsFinished.UNFINISHED.getIndex());
        CustomUtils.d(TAG, planTaskParam.toString());
        application.getAppAction().uploadPlanTask(planTaskParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                CustomUtils.d(TAG, "testUploadPlanTask request success call back:" + jsonObject.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                CustomUtils.d(TAG, "testUploadPlanTask request error call back:" + volleyError.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler so the application no longer holds this destroyed page, and so
        // VIEW_CHANGE no longer reaches its buttons.
        application.setEventHandler(null);
        TrafficUtil.trafficStats("事件详情页");
    }
}
