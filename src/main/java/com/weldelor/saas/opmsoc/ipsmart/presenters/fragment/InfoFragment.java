/*
 * Shows the signed-in user's profile and a menu whose entries open other screens, and handles
 * logout and switching between two inspection modules. newInstance records the module in a static
 * field. initFragment, the remind entry, logout and the module switch all read that field, so the
 * value applies to every instance rather than to one fragment. onCreateView inflates the layout,
 * and initFragment binds widgets, sets icons and text, and attaches two listeners: textListener
 * routes menu taps by view id and buttonListener confirms logout. Logout and module switching both
 * start a new activity and finish the host activity.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.LogoutMsgBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.AboutActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.HelpListActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.IdeaActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.LoginActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.MainActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.MessageRemindActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.ServiceProvisionActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.station.StationSettingActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.SpUtils;
import com.umeng.analytics.MobclickAgent;

public class InfoFragment extends Fragment {
    private static final String TAG = "InfoFragment";

    private TextView idea;
    private TextView help;
    private TextView about;
    private Button exitButton;
    private TextView remind;
    private TextView userName;
    private TextView phoneNumber;
    private TextView deptName;
    /**
     * Module chosen by the most recent newInstance call; 0 and 1 are the cases handled. Because it
     * is static, all instances share it, and a fragment recreated without newInstance sees
     * whatever value was last set.
     */
    private static int currentModule = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        // Bind components and assign values to the components
        initFragment(view);
        return view;
    }

    private void initFragment(View view) {
        // Initial widgets
        idea = (TextView) view.findViewById(R.id.idea);
        userName = (TextView) view.findViewById(R.id.userName);
        // User values are read once when the view is built, so later changes show only after the
        // view is recreated.
        String userNameStr = UserInfo.getUserName();
        userName.setText(userNameStr);
        exitButton = (Button) view.findViewById(R.id.btn_exit);
        remind = (TextView) view.findViewById(R.id.remind);
        help = (TextView) view.findViewById(R.id.help);
        about = (TextView) view.findViewById(R.id.about);

        // setCompoundDrawables draws only within bounds already set, so every icon gets a 40x40
        // pixel box. This single arrow drawable instance is reused as the right-hand icon on every
        // row.
        Drawable drawableRight = getResources().getDrawable(R.drawable.arrow_right);
        drawableRight.setBounds(0, 0, 40, 40);
        Drawable drawableRemind = getResources().getDrawable(R.drawable.remind);
        drawableRemind.setBounds(0, 0, 40, 40);
        remind.setCompoundDrawables(drawableRemind, null, drawableRight, null);

        Drawable drawableHelp = getResources().getDrawable(R.drawable.info_help);
        drawableHelp.setBounds(0, 0, 40, 40);
        help.setCompoundDrawables(drawableHelp, null, drawableRight, null);

        Drawable drawableAbout = getResources().getDrawable(R.drawable.info_about);
        drawableAbout.setBounds(0, 0, 40, 40);
        about.setCompoundDrawables(drawableAbout, null, drawableRight, null);

        Drawable drawableIdea = getResources().getDrawable(R.drawable.info_idea);
        drawableIdea.setBounds(0, 0, 40, 40);
        idea.setCompoundDrawables(drawableIdea, null, drawableRight, null);

        // Add listener
        remind.setOnClickListener(textListener);
        help.setOnClickListener(textListener);
        about.setOnClickListener(textListener);
        idea.setOnClickListener(textListener);
        exitButton.setOnClickListener(buttonListener);

        phoneNumber = (TextView) view.findViewById(R.id.txt_info_usernumber);
        // String.valueOf renders the value as text, so a null shows as the word null instead of
        // throwing.
        phoneNumber.setText(String.valueOf(UserInfo.getLoginUserName()));
        deptName = (TextView) view.findViewById(R.id.deptName);
        deptName.setText(String.valueOf(UserInfo.getmDeptName()));
        TextView changeTxtv = (TextView) view.findViewById(R.id.changModule);
        Drawable drawableChang = getResources().getDrawable(R.drawable.info_change);
        drawableChang.setBounds(0, 0, 40, 40);
        changeTxtv.setCompoundDrawables(drawableChang, null, drawableRight, null);
        // Labels follow the module: 0 offers a switch to the other module plus message reminders,
        // and 1 offers the switch back plus settings. Any other value leaves the layout's own
        // text.
        if (currentModule == 0){
            changeTxtv.setText("切换到站内巡检");
            remind.setText("消息提醒");
        }else if (currentModule == 1){
            changeTxtv.setText("切换到线路巡检");
            remind.setText("设置");
        }
        changeTxtv.setOnClickListener(textListener);
    }

    // Click listener for option
    View.OnClickListener textListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids not listed fall to default and are ignored.
            switch (v.getId()) {
                case R.id.remind:
                    remind();
                    break;
                case R.id.help:
                    help();
                    break;
                case R.id.idea:
                    idea();
                    break;
                case R.id.about:
                    about();
                    break;
                case R.id.changModule:
                    changeMOdule();
                    break;
                default:
                    break;
            }
        }
    };

    // Click listener for button
    View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Logout needs confirmation; the negative button has no listener, so it only dismisses
            // the dialog.
            new AlertDialog.Builder(getContext())
                    .setTitle("提示")
                    .setMessage("是否退出")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CustomUtils.i(TAG, "注销:" + UserInfo.getLoginUserName());
                            // 在注销的时候，发送注销消息给服务器
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                   try {
                                       if(currentModule == 0) {
                                           LogoutMsgBo.sendLogoutMsg(UserInfo.getLoginUserName(), UserInfo.getTimeId(), UserInfo.getOdeptCode(), SAASIPSmartApplication.getTcpConnector());
                                       }
                                   }catch (Exception e){
                                       CustomUtils.writeToFile(TAG, e.getMessage());
                                   }
                                }
                            }).start();
                            Intent intent = null;
                            // Falls back to the activity when no context is available, so the
                            // intent always has a context to build from.
                            if(getContext() != null){
                                intent = new Intent(getContext(), LoginActivity.class);
                            }else{
                                intent = new Intent(getActivity(), LoginActivity.class);
                            }
                            // If LoginActivity is already in the task, CLEAR_TOP removes the
                            // activities above it instead of stacking a new copy on top.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            // The network flag is reset after login is started and before the host
                            // activity finishes.
                            Common.isNetworkAvailable = false;
                            getActivity().finish();
                        }
                    })
                    .show();
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Sets the shared static module before the fragment exists, so it must run before the view is
     * created for the labels to match. content is stored under the key "ARGS".
     */
    public static InfoFragment newInstance(String content, int module) {
        currentModule = module;
        Bundle args = new Bundle();
        args.putString("ARGS", content);
        InfoFragment fragment = new InfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 消息提醒或设置
     */
    private void remind() {
        Intent intent = null;
        // Module 0 opens message reminders, and any other value opens station settings, matching
        // the label set in initFragment.
        if(currentModule == 0) {
            intent = new Intent(getContext(), MessageRemindActivity.class);
        }else{
            intent = new Intent(getContext(), StationSettingActivity.class);
        }
        startActivity(intent);
    }

    /**
     * 服务条款
     */
    private void serviceProvision() {
        Intent intent = new Intent(getContext(), ServiceProvisionActivity.class);
        startActivity(intent);
    }

    /**
     * 使用说明
     */
    private void help() {
        Intent intent = new Intent(getContext(), HelpListActivity.class);
        startActivity(intent);
    }

    /**
     * 关于
     */
    private void about() {
        Intent intent = new Intent(getContext(), AboutActivity.class);
        startActivity(intent);
    }

    /**
     * 改变巡检模式
     */
    private void changeMOdule(){
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // Toggles the module: current 0 gives 1, current 1 gives 0, and any other value keeps the
        // default of 1.
        int module = 1;
        if(currentModule == 1){
            module = 0;
        }else if(currentModule == 0){
            module = 1;
        }
        // The new module is saved under "type_module" and also passed to MainActivity as the extra
        // "moduleType". Finishing the host activity lets the new MainActivity replace it.
        SpUtils.putInt(SAASIPSmartApplication.getContext(), "type_module", module);
        intent.putExtra("moduleType", module);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * 跳转到意见反馈Activity
     */
    private void idea() {
        Intent intent = new Intent(getContext(), IdeaActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomUtils.d("MobclickAgent1","InfoFragmentonResume()--onPageStart()");
        // Opens the analytics page; onPause closes it under the same page name, so both names must
        // stay equal.
        MobclickAgent.onPageStart("InfoFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        CustomUtils.d("MobclickAgent1","InfoFragment onPause()--onPageEnd()");
        MobclickAgent.onPageEnd("InfoFragment");
    }
}
