/*
 * Module chooser: each of the two buttons stores the chosen module in shared preferences under
 * type_module, passes it to MainActivity as the moduleType extra, and finishes this screen, so
 * Back does not return to it.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.SpUtils;

/**
 * 首次登录时选择巡检模块：线路巡检(0)或站内巡检(1)
 */
public class EntranceActivity extends BaseActivity {
    private static final String TAG = "EntranceActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomUtils.writeToFile(TAG, "--进入模块选择页--");
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_entrance);
        initViews();
    }

    @Override
    public void initViews() {
        findViewById(R.id.btn_entrance_line).setOnClickListener(clickListener);
        findViewById(R.id.btn_entrance_station).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The station button gives 1; any other id, here the line button, gives 0, so line is
            // the fallback.
            int module = v.getId() == R.id.btn_entrance_station ? 1 : 0;
            SpUtils.putInt(context, "type_module", module);
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("moduleType", module);
            startActivity(intent);
            finish();
        }
    };
}
