/*
 * Settings screen with three switches, for out-of-scope alerts, overspeed alerts and voice, saved
 * in the private preferences file "SetNotify" under isOverScope, isOverSpeed and voice. The
 * switches are linked: turning either alert on also turns voice on, and turning voice off turns
 * both alerts off. The alert states are also copied into Common's static flags. initViews loads
 * the saved values.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TitleBarUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.widgets.SwitchButton;
import com.umeng.analytics.MobclickAgent;

public class MessageRemindActivity extends BaseActivity {

    private SwitchButton overScopeSwitch = null;
    private SwitchButton overSpeedSwitch = null;
    private SwitchButton voice = null;

    private String title = "消息提醒";
    private String TAG = "MessageRemindActivity";
    private SharedPreferences preferences;
    /**
     * One editor is shared by all three listeners, and each change is written with commit.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomUtils.writeToFile(TAG, "--进入消息提醒页--");
        //设置界面和初始化
        TitleBarUtil.leftTitleBar(this, R.layout.activity_message_remind, R.layout.titlebar_form, R.drawable.back_btn_bg, title);

        //获取SharedPreferences对象
        preferences = getApplicationContext().getSharedPreferences("SetNotify", Context.MODE_PRIVATE);
        editor = preferences.edit();

        // This listener reads voice, which is assigned further down; it only dereferences it when
        // the listener runs.
        overScopeSwitch = (SwitchButton) findViewById(R.id.switch1);
        overScopeSwitch.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                // Turning the alert on also saves voice=true and turns the voice switch on;
                // turning it off leaves voice unchanged.
                if (state) {
                    editor.putBoolean("isOverScope", state);
                    editor.putBoolean("voice", state);
                    voice.setFlage(state);
                } else {
                    editor.putBoolean("isOverScope", state);
                }
                editor.commit();
                // Copies the new state into the static Common.isOverScopeSwitchOn.
                Common.isOverScopeSwitchOn = state;
                Toast.makeText(MessageRemindActivity.this, state ? "越界提醒开启" : "越界提醒关闭", Toast.LENGTH_SHORT).show();
            }
        });


        overSpeedSwitch = (SwitchButton) findViewById(R.id.switch2);
        overSpeedSwitch.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                if (state) {
                    editor.putBoolean("isOverSpeed", state);
                    editor.putBoolean("voice", state);
                    voice.setFlage(state);
                } else {
                    editor.putBoolean("isOverSpeed", state);
                }
                editor.commit();
                Common.isOverSpeedSwitchOn = state;
                Toast.makeText(MessageRemindActivity.this, state ? "超速提醒开启" : "超速提醒关闭", Toast.LENGTH_SHORT).show();
            }
        });

        voice = (SwitchButton) findViewById(R.id.voice);
        voice.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                // Turning voice on changes only voice; turning it off also saves both alerts as
                // false, turns both switches off and clears both Common flags.
                if (state) {
                    editor.putBoolean("voice", state);
                } else {
                    editor.putBoolean("voice", state);

                    editor.putBoolean("isOverScope", state);
                    overScopeSwitch.setFlage(state);

                    editor.putBoolean("isOverSpeed", state);
                    overSpeedSwitch.setFlage(state);

                    Common.isOverScopeSwitchOn = state;
                    Common.isOverSpeedSwitchOn = state;
                }
                editor.commit();
                Toast.makeText(MessageRemindActivity.this, state ? "声音开启":"声音关闭", Toast.LENGTH_SHORT).show();
            }
        });

        initViews();
    }

    /**
     * 初始化
     */
    @Override
    public void initViews() {
        // A missing key defaults to true, so on first launch all three switches show on; Common's
        // flags are not set here.
        boolean overScope = preferences.getBoolean("isOverScope", true);
        overScopeSwitch.setFlage(overScope);

        boolean overSpeed = preferences.getBoolean("isOverSpeed",true);
        overSpeedSwitch.setFlage(overSpeed);

        boolean voiceState = preferences.getBoolean("voice",true);
        voice.setFlage(voiceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart and onPageEnd with the same TAG bracket this page's analytics, while
        // onResume and onPause time the session.
        MobclickAgent.onPageStart(TAG);  // 统计页面
        MobclickAgent.onResume(this);  // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
