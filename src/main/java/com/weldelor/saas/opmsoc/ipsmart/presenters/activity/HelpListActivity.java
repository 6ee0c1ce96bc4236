/*
 * Lists help topics and opens HelpActivity for the tapped row. The row's position is passed as
 * "index", which HelpActivity turns into the file name help-<position>.html.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TitleBarUtil;

/**
 * 帮助列表显示界面
 */

public class HelpListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TitleBarUtil.leftTitleBar(this, R.layout.activity_help_list, R.layout.titlebar_form, R.drawable.back_btn_bg, "帮助列表");
        CustomUtils.i("HelpListActivity","进入帮助列表界面");
        initViews();
    }

    @Override
    public void initViews() {
        ListView listView = (ListView) findViewById(R.id.list_help);
        // Only the click listener is attached here; this class does not fill the rows of the list.
        listView.setOnItemClickListener(itemClickListener);
    }
    /**
     * Position is zero-based, so the first row opens help-0.html and the third opens help-2.html.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent intent = new Intent(HelpListActivity.this,HelpActivity.class);
            intent.putExtra("index",position);

            HelpListActivity.this.startActivity(intent);

        }
    };
}
