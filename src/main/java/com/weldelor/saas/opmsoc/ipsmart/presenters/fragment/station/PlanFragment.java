/*
 * Shows the station inspection plans held in the local Dao as a pull-to-refresh list, and opens
 * the detail activity when a plan's start button is tapped. Each start of the fragment and each
 * swipe refresh runs initData. With a network, it requests the device list and then, whatever that
 * request's outcome, the plan list. Without one, it shows the stored plans at once. Network
 * callbacks pass their outcome to mHandler, which redraws the list from the Dao and stops the
 * spinner, so the rows always come from the local store and never from a response body.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.fragment.station;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.ConnectionChangeReceiver;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.Dao;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.JsonConverter;
import com.weldelor.saas.opmsoc.ipsmart.domain.webrequest.AppAction;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.GetSPlanParam;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationPlanBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.station.TaskDetailActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.adapter.StationPlanAdapter;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.SpUtils;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TrafficUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 计划页
 * A simple {@link Fragment} subclass.
 * Use the {@link PlanFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PlanFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Application instance, fetched in onCreateView, whose AppAction sends the device and plan
     * requests.
     */
    SAASIPSmartApplication applicationContext;

    public AppAction appAction;

    private StationPlanAdapter planAdapter;

    private ListView listView;

    private View viewContent;

    private Context context;

    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Message codes for mHandler: start a reload, show the list after a successful plan request,
     * or show it after a failed one. The codes only need to differ from each other.
     */
    private static final int REFRESH_START = 0X110;
    private static final int REFRESH_COMPLETE = 0X111;
    private static final int RERRESH_ERROR = 0X112;
    public static final String TAG = "STaskFragment";

    /**
     * Replaced on every showTaskList call by whatever the Dao returns. It may be null, which
     * showTaskList handles the same way as an empty list.
     */
    private List<StationPlanBo> planList;

    /**
     * Created anew in each initData call. showTaskList reads plans from it, so initData must run
     * before any message that shows the list.
     */
    private Dao dao;

    /**
     * Ignores taps whose plan or plan id is null, so the detail screen only receives a plan that
     * has an id.
     */
    private StationPlanAdapter.StartTaskListener startTaskListener = new StationPlanAdapter.StartTaskListener() {
        @Override
        public void startTaskClick(StationPlanBo data, View v) {
            if (data != null&&data.getId()!=null) {
                CustomUtils.i(TAG, "执行任务：" + data.getPlanName());
                gotoPatrol(data);
            }
        }
    };

    public PlanFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is stored here because initData, which runs later from onStart, needs it for the
        // network check and the adapter.
        viewContent = inflater.inflate(R.layout.fragment_plan, container, false);
        context = getActivity();
        applicationContext = (SAASIPSmartApplication) SAASIPSmartApplication.getContext().getApplicationContext();
        appAction = applicationContext.getAppAction();
        initConentView(viewContent);
        return viewContent;
    }

    public void initConentView(View view) {
        listView = (ListView) view.findViewById(R.id.station_list_task);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_swipe_layout);
        mSwipeLayout.setOnRefreshListener(this);
    }

    public void initData() {
        dao = new DaoImpl(1);
        planList = new ArrayList<>();
        // Offline, the stored plans are shown directly and the spinner is stopped here, since no
        // network callback will reach mHandler to stop it.
        boolean isNetworkAvailable = ConnectionChangeReceiver.isNetworkAvailable(context);
        if (isNetworkAvailable) {
            // Online, the spinner is stopped later by mHandler once the plan request ends.
            getDeviceList();
        } else {
            showTaskList("当前无网络");
            mSwipeLayout.setRefreshing(false);
        }
    }

    /**
     * Stores content in the arguments bundle under the key ARGS.
     */
    public static PlanFragment newInstance(String content) {
        Bundle args = new Bundle();
        args.putString("ARGS", content);
        PlanFragment fragment = new PlanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        // Because initData runs here, every return to the fragment refetches and redraws the list.
        initData();
        super.onStart();
    }

    /**
     * 去计划详情页
     *
     * @param data
     */
    private void gotoPatrol(StationPlanBo data) {
        Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
        intent.putExtra("currentPlan", data);
        startActivity(intent);
    }

    /**
     * 从服务器上获取计划
     * 网络请求
     */
    private void getPlanList() {
        // The value saved under the user's name plus -plan is sent as the request parameter; the
        // device request uses the -device key the same way.
        String time = SpUtils.getString(context, UserInfo.getLoginUserName() + "-plan");
        GetSPlanParam planParam = new GetSPlanParam(time);
        appAction.getSPlanList(UserInfo.getToken(), planParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                String tip = "";
                // Only the TIP entry of the response is used. It travels as the message object, so
                // the list is drawn on the handler's thread.
                HashMap<String, Object> map = JsonConverter.fromFeatureJson(jsonObject.toString(), new HashMap<String, Object>().getClass());
                tip = map.get("TIP").toString();
                sendHandlerMsg(REFRESH_COMPLETE, tip);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                CustomUtils.e("PatrolTaskFragment", "获取计划失败：" + volleyError.getCause());
                // This message carries no object, so the handler shows only its fixed tip.
                mHandler.sendEmptyMessage(RERRESH_ERROR);
            }
        });
    }

    /**
     * The device request's outcome is not inspected, but it gates the plan request: both callbacks
     * chain into getPlanList, so the plan request always follows it.
     */
    private void getDeviceList() {
        String time = SpUtils.getString(context, UserInfo.getLoginUserName() + "-device");
        GetSPlanParam deviceParam = new GetSPlanParam(time);
        appAction.getSDeviceList(UserInfo.getToken(), deviceParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                getPlanList();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                CustomUtils.e("PatrolTaskFragment", "获取设备失败：" + volleyError.getCause());
                getPlanList();
            }
        });
    }

    /**
     * 显示
     *
     * @param tip
     */
    private void showTaskList(String tip) {
        // A null or empty result gives a long toast instead of the tip.
        planList = dao.getSPLanList();
        planAdapter = new StationPlanAdapter(context, planList, startTaskListener);
        listView.setAdapter(planAdapter);
        if (planList == null || planList.size() == 0) {
            Util.makeLongToast(context, "暂时未发现已发布的巡检计划");
        } else {
            Util.makeToast(context, tip);
        }
    }

    @Override
    public void onRefresh() {
        // The refresh is posted through the handler instead of calling initData directly, so it
        // runs as a message on the handler's thread.
        mHandler.sendEmptyMessage(REFRESH_START);
    }

    /**
     * Built with no Looper argument, the handler is bound to the thread that creates the fragment,
     * normally the main thread, so every case may touch views. Traffic statistics are recorded for
     * every message, REFRESH_START included.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String tip = "";
            TrafficUtil.trafficStats("计划获取");
            switch (msg.what) {
                case REFRESH_START:
                    PlanFragment.this.initData();
                    break;
                case REFRESH_COMPLETE:
                    // A null or empty TIP falls back to the default success text; any other TIP,
                    // for example 2 new, is shown unchanged.
                    tip = msg.obj == null || msg.obj.toString().isEmpty() ? "获取计划成功" : msg.obj.toString();
                    showTaskList(tip);
                    mSwipeLayout.setRefreshing(false);
                    break;
                case RERRESH_ERROR:
                    tip = "网络计划未同步";
                    // sendEmptyMessage leaves obj null, so this extra toast appears only for error
                    // messages sent with an object.
                    if (msg.obj != null) Util.makeToast(context, msg.obj.toString());
                    showTaskList(tip);
                    mSwipeLayout.setRefreshing(false);
                    break;
            }
        }

        ;
    };

    /**
     * Message.obtain takes a Message from the shared pool instead of allocating a new one.
     */
    private void sendHandlerMsg(int what, Object obj) {
        android.os.Message msg = android.os.Message.obtain();
        msg.what = what;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
