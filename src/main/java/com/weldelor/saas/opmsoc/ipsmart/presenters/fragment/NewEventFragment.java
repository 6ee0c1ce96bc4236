/*
 * Event screen: a tab bar over a pager whose pages come from TabFragmentAdapter, plus a button
 * that opens EventActivity to create an event. onCreateView inflates the layout, binds the views,
 * fills the pager, and starts traffic accounting, which onDestroy closes under the same label.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.EventActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.adapter.TabFragmentAdapter;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TrafficUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @Description 事件Fragment
 */

public class NewEventFragment extends Fragment {
    public static final String TAG = "NewEventFragment";
    private View viewContent;
    private TabLayout eventTab;
    private ViewPager eventViewPager;
    private LinearLayout createEventBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initConentView must run before initData, because initData uses the pager and tab views
        // that it binds.
        viewContent = inflater.inflate(R.layout.fragment_new_event, container, false);
        initConentView(viewContent);
        initData();
        // 流量统计开始
        TrafficUtil.trafficStatsStart("事件fragment");
        return viewContent;
    }

    public void initConentView(View viewContent) {
        eventTab = (TabLayout) viewContent.findViewById(R.id.event_tab);
        eventViewPager = (ViewPager) viewContent.findViewById(R.id.event_view_pager);
        createEventBtn = (LinearLayout) viewContent.findViewById(R.id.btn_create_event);
        createEventBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built with the application context, and the fragment's own
                // startActivity launches it.
                Intent intent = new Intent(SAASIPSmartApplication.getContext(), EventActivity.class);
                startActivity(intent);
            }
        });
    }

    public void initData() {
        CustomUtils.d(TAG,"initData() executed");
        // Tab titles come from a resource array. The class-name list is positional, so entry i
        // supplies the page for title i; here both pages use EventListFragment.
        String[] titles = getResources().getStringArray(R.array.event_list_tab);
        List<String> classNameList = new ArrayList<>();
        classNameList.add("com.weldelor.saas.opmsoc.ipsmart.presenters.fragment.EventListFragment");
        classNameList.add("com.weldelor.saas.opmsoc.ipsmart.presenters.fragment.EventListFragment");
        // The child fragment manager keeps the pages nested in this fragment's lifecycle rather
        // than the activity's.
        TabFragmentAdapter adapter = new TabFragmentAdapter(getChildFragmentManager(), Arrays.asList(titles), classNameList);
        eventViewPager.setAdapter(adapter);
        // Called after setAdapter, so the tabs are created from the adapter's page titles and
        // follow pager swipes.
        eventTab.setupWithViewPager(eventViewPager);
    }

    /**
     * content is stored under the key "ARGS" in the fragment's arguments.
     */
    public static NewEventFragment newInstance(String content) {
        CustomUtils.d(TAG,"newInstance() executed");
        Bundle args = new Bundle();
        args.putString("ARGS", content);
        NewEventFragment fragment = new NewEventFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomUtils.d("MobclickAgent1","NewEventFragment onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        CustomUtils.d("MobclickAgent1","NewEventFragment onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 流量统计结束
        TrafficUtil.trafficStats("事件fragment");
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
