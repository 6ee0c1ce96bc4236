/*
 * Event-report screen hosting EventFragment; it passes the taskId extra from its launch intent
 * (null when absent) and a fromActivity flag set to true.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.presenters.fragment.EventFragment;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TitleBarUtil;

/**
 * 事件上报：承载EventFragment，巡检中上报时带任务ID，上报后关闭
 */
public class EventActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the other screens it extends AppCompatActivity, which supplies the support
        // fragment manager used below.
        TitleBarUtil.leftTitleBar(this, R.layout.activity_event, R.layout.titlebar_form, R.drawable.back_btn_bg, "事件上报");

        Bundle args = new Bundle();
        args.putString("taskId", getIntent().getStringExtra("taskId"));
        args.putBoolean("fromActivity", true);
        EventFragment eventFragment = new EventFragment();
        eventFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.event_fragment_container, eventFragment).commit();
    }
}
