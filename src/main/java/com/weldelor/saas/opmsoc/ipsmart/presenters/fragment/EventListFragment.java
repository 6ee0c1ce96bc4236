/*
 * Shows the current user's events from the local database as a list, chosen by a type flag: type 0
 * loads events still being processed and type 1 loads processed ones. Each onResume reloads the
 * rows through initListViewData then refreshListView, and registers a receiver for the
 * "receiverEventUploadSuccess" broadcast that runs the same reload. onPause unregisters that
 * receiver, so the two calls must stay paired. Tapping a row opens EventInfoActivity, and the
 * adapter's map callback opens EventMapActivity; both pass the EventBo as the "eventBo" extra.
 * Analytics page start and end are reported under a name picked by the type, from both lifecycle
 * and visibility-hint changes.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.Dao;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.EventBo;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.EventInfoActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.map.EventMapActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.adapter.MyEventAdapter;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件列表
 * -刷新数据
 */
public class EventListFragment extends BaseTabFragment {
    public static final String TAG = "EventListFragment";
    /**
     * Reloads and rebinds the list when an upload-success broadcast arrives. The receiver is
     * registered only between onResume and onPause, so it fires only while the fragment is
     * resumed.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //接收到广播刷新当前页面
            initListViewData();
            refreshListView();
        }
    };
    /**
     * Rows currently shown. It is replaced on each load and read by position in the item click
     * listener, so it must match the list the adapter was built from.
     */
    List<EventBo> eventDataList;
    Dao dao;
    /**
     * User code used as the uploader filter in both DAO queries. It is read once in initViews, so
     * it reflects the user at the time the view was created.
     */
    private String mUploader;
    /**
     * 0 selects in-progress events and 1 selects processed ones. With any other value
     * initListViewData leaves eventDataList unchanged.
     */
    private int mType;
    private String mTitle;
    private View viewContent;
    private ListView mListView;
    /**
     * Given to the adapter only when there are rows; the empty adapter gets null instead.
     */
    private MyEventAdapter.TurnToMapListener mapListener = new MyEventAdapter.TurnToMapListener() {
        /**
         * 跳转地图监听
         * @param eventBo 事件实体
         * @param v 控件View
         */
        @Override
        public void turnToMapClick(EventBo eventBo, View v) {
            // 跳转地图
            CustomUtils.d(TAG, "跳转Map监听----" + eventBo.getEventRemark());
            // Passes the application context, which is why the start helpers add
            // FLAG_ACTIVITY_NEW_TASK.
            turnToMapActivity(SAASIPSmartApplication.getContext(), eventBo);
        }
    };

    @Override
    public void initFragment(int position) {
        CustomUtils.d(TAG, "进入--EventListFragment");
        // Position 0 maps to type 0 (in progress) and every other position to type 1 (processed);
        // for example, position 2 also gives type 1.
        if (position == 0)
            setType(0);
        else
            setType(1);
    }

    public void setType(int type) {
        mType = type;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        viewContent = inflater.inflate(R.layout.fragment_event_list, container, false);
        // Must run before onResume. refreshListView dereferences mListView, and initListViewData
        // needs dao and mUploader.
        initViews();
        return viewContent;
    }

    public void initViews() {
        dao = new DaoImpl();
        mUploader = UserInfo.getUserCode();
        mListView = (ListView) viewContent.findViewById(R.id.event_list_view);
    }

    /**
     * start EventInfoActivity
     * @param context the showing activity
     * @param eventBo eventBo obj
     */
    public static void eventInfoActivityStart(Context context, EventBo eventBo) {
        Intent intent = new Intent(context, EventInfoActivity.class);
        intent.putExtra("eventBo", eventBo);
        // Callers pass the application context, which has no task of its own. Starting an activity
        // from a non-activity context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * to EventMap Activity
     * @param context the showing activity
     * @param eventBo event bo
     */
    public void turnToMapActivity(Context context, EventBo eventBo) {
        Intent intent = new Intent(context, EventMapActivity.class);
        intent.putExtra("eventBo", eventBo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports only when already resumed. Before that, onResume reports the page start itself,
        // so this check avoids a second start.
        if (isVisibleToUser) {
            if (isResumed()) {
                if (mType == 0) {
                    MobclickAgent.onPageStart("EventListFragment-Handling");
                } else if (mType == 1) {
                    MobclickAgent.onPageStart("EventListFragment-Handled");
                }
            }
        } else {
            if (isResumed()) {
                if (mType == 0) {
                    MobclickAgent.onPageEnd("EventListFragment-Handling");
                } else if (mType == 1) {
                    MobclickAgent.onPageEnd("EventListFragment-Handled");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //当前页面刷新
        initListViewData();
        refreshListView();
        // Here any type other than 0 is reported as Handled, whereas setUserVisibleHint checks for
        // 1 explicitly.
        if (getUserVisibleHint()) {
            if (mType == 0) {
                MobclickAgent.onPageStart("EventListFragment-Handling");
            } else {
                MobclickAgent.onPageStart("EventListFragment-Handled");
            }
        }
        IntentFilter filter = new IntentFilter("receiverEventUploadSuccess");
        // Registered on the application context, so onPause must unregister the same receiver
        // object on that same context.
        SAASIPSmartApplication.getContext().registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // relies on the registration made in onResume.
        SAASIPSmartApplication.getContext().unregisterReceiver(broadcastReceiver);//onResume时重新注册
        if (getUserVisibleHint()) {
            if (mType == 0) {
                MobclickAgent.onPageEnd("EventListFragment-Handling");
            } else {
                MobclickAgent.onPageEnd("EventListFragment-Handled");
            }
        }
    }

    public void refreshListView() {
        // A new adapter is built on every refresh rather than updating the old one. The click
        // listener is set again each time and reads the current eventDataList.
        if (eventDataList != null && eventDataList.size() > 0) {
            MyEventAdapter myEventAdapter = new MyEventAdapter(SAASIPSmartApplication.getContext(), eventDataList, mapListener);
            mListView.setAdapter(myEventAdapter);
            // 点击列表跳转详细信息
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // position indexes eventDataList directly. The list has no header or footer
                    // views, so positions line up with the adapter's rows.
                    EventBo eventBo = eventDataList.get(position);
                    eventInfoActivityStart(SAASIPSmartApplication.getContext(), eventBo);
                }
            });
        } else {//eventDataList为null或为空
            // 设置一个空的adapter
            MyEventAdapter myEventAdapter = new MyEventAdapter(SAASIPSmartApplication.getContext(), new ArrayList<EventBo>(), null);
            // The empty adapter clears rows left from an earlier load, so stale events do not stay
            // on screen.
            mListView.setAdapter(myEventAdapter);
        }

    }

    public void initListViewData() {
        // 本地数据库获取数据-正在处理,已处理
        if (mType == 0) {
            // On DbException the previous eventDataList is kept, so the list goes on showing the
            // last loaded rows.
            try {
                // 本地数据库-正在处理
                eventDataList = dao.findProgressingEventDataByUploader(mUploader);
            } catch (DbException e) {
                CustomUtils.e(TAG, "获取事件数据出错：" + e.getMessage());
            }
        } else if (mType == 1) {
            try {
                // 本地数据库-已处理
                eventDataList = dao.findProgressedEventDataByUploader(mUploader);
            } catch (DbException e) {
                CustomUtils.e(TAG, "获取事件数据出错：" + e.getMessage());
            }
        }
        CustomUtils.d(TAG, (eventDataList == null ? "EventData is null" : "EventData:"
                + eventDataList.size() + "个"));
    }

    @Override
    public void onStart() {
        super.onStart();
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
}
