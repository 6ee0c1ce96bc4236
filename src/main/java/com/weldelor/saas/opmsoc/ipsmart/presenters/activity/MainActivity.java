/*
 * Hosts the main screen: a three-tab bottom bar whose tabs swap fragments inside R.id.layFrame.
 * The module read from the launching intent (0 or 1) picks the tab labels and the first two
 * fragments. onCreate may start a background log upload, builds the bar and fragments via
 * getEntranceIntent, starts NetworkStateService, and for module 0 fetches event types into
 * Global.eventDatas. Selecting a tab hides all fragments and shows or adds the chosen one, while
 * unselecting removes the old one. Two back presses exit, and that path and onDestroy stop the
 * service and, for module 0, send a logout message.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.weldelor.saas.opmsoc.ipsmart.Global;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.JsonConverter;
import com.weldelor.saas.opmsoc.ipsmart.domain.webrequest.AppAction;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.LogoutMsgBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.fragment.InfoFragment;
import com.weldelor.saas.opmsoc.ipsmart.presenters.fragment.NewEventFragment;
import com.weldelor.saas.opmsoc.ipsmart.presenters.fragment.TaskFragment;
import com.weldelor.saas.opmsoc.ipsmart.presenters.fragment.station.PlanFragment;
import com.weldelor.saas.opmsoc.ipsmart.presenters.fragment.station.STaskFragment;
import com.weldelor.saas.opmsoc.ipsmart.presenters.service.NetworkStateService;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.DeviceUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TextToSpeechUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TrafficUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 应用主框架（底部三个TAB功能切换页面）
 */
public class MainActivity extends AppCompatActivity implements BottomNavigationBar.OnTabSelectedListener {
    private static final String TAG = "MainActivity";
    /**
     * Static, so the count is shared by every instance of this activity; onResume resets it to 0
     * and onBackPressed exits once it is nonzero.
     */
    private static  int clickNum=0;//记录用户点击返回按钮次数
    public SAASIPSmartApplication application;
    public Context context;  //全局context
    public AppAction appAction; //全局网络请求
    private BottomNavigationBar bottomNavigationBar;
    private ArrayList<Fragment> fragments;
    /**
     * Kept so onBackPressed and onDestroy can stop the same service that initNetWorkService
     * started.
     */
    private Intent networkIntent;

    /**
     * Set from the intent's moduleType extra in getEntranceIntent; it selects the tab labels, the
     * fragment list, whether event types are fetched and whether a logout message is sent.
     */
    int module = 0;  // 用户登录后所属的模块

    //----------------------------------
    // 初始化
    //-----------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TrafficUtil.trafficStatsStart("主页");
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {// 判空,我们需要确保SDCard可用,否则未定义行为
            CustomUtils.i(TAG, "----上传日志开始，并删除除今天以前的日志-----");
            DeviceUtil.getDeviceID(this);
            // The upload runs on its own thread so onCreate is not blocked by it; its traffic is
            // counted separately under the label "日志".
            new Thread(new Runnable() {
                @Override
                public void run() {
                    TrafficUtil.trafficStatsStart("日志");
                    Util.uploadLog(MainActivity.this);
                    TrafficUtil.trafficStats("日志");
                }
            }).start();
        }
        super.onCreate(null); // 不恢复旧的fragment：页面由getEntranceIntent重新添加，否则会叠加显示
        CustomUtils.writeToFile(TAG, "--主页--");
        // -- 资源初始化 --
        context = getApplicationContext();
        application = (SAASIPSmartApplication) getApplication();
        // getEventType uses appAction, so it must be assigned before getEventType runs at the end
        // of onCreate.
        appAction = application.getAppAction();
        ((SAASIPSmartApplication) getApplication()).addActivity(this);
        // -- 界面设置 --
        setContentView(R.layout.activity_main);
        // Must follow setContentView, because initBottomBar looks up the bar by id and
        // setDefaultFragment adds into R.id.layFrame.
        getEntranceIntent();
        // -- 后台服务 --
        initNetWorkService();

        // -- 初始化TextToSpeechUtil --
        new TextToSpeechUtil(SAASIPSmartApplication.getContext());
        // -- 获取事件类型 --
        getEventType();
    }

    /**
     * 获取移动入口intent，默认模块为事件作业，默认页面为第二个TAB
     */
    private void getEntranceIntent(){
        // 处理intent传递过来的参数
        Intent entranceIntent = getIntent();
        final int defaultModule = 0;  // 默认值用户登录后所属的模块
        final int defaultFragment = 1;  // 默认值
        int mainDefaultFragment = defaultFragment;  //默认值
        // Without the extra, module keeps its field default of 0.
        if(entranceIntent!=null && entranceIntent.hasExtra("moduleType"))
            module = entranceIntent.getIntExtra("moduleType", defaultModule);  // 准备模块参数
        // The mainDefaultFragment extra is read only in module 1; module 0 always opens index 1,
        // the second tab. Example: moduleType=1 with mainDefaultFragment=0 opens the "任务记录" tab
        // backed by STaskFragment.
        if(module == 1
                && entranceIntent!=null
                && entranceIntent.hasExtra("mainDefaultFragment"))
            mainDefaultFragment = entranceIntent.getIntExtra("mainDefaultFragment", defaultFragment);
        // fragments is still null at this point, which is why onTabSelected and onTabUnselected
        // check it for null; the same index drives both the highlighted tab and the fragment
        // shown.
        initBottomBar(module,mainDefaultFragment);
        fragments = getFragments(module);  // 准备页面数组参数
        // Only the default fragment is added now; the others are added the first time their tab is
        // selected.
        setDefaultFragment(mainDefaultFragment);  // 首次显示的页面
    }

    /**
     * 获取事件类型，保存在全局变量——Global.eventDatas
     */
    private void getEventType() {
        if(module == 0){
            // The request runs asynchronously; the response is turned into a map, and an empty
            // _MSG_ entry means success, so the whole map is stored, otherwise that message is
            // shown as a long toast.
            appAction.getEventType(UserInfo.getToken(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    //获取返回数据的map
                    Map<String, Object> map = (Map) JsonConverter.fromFeatureJson(response.toString(), new HashMap<String, Object>().getClass());
                    //取出错误信息
                    String msg = map.get("_MSG_").toString();
                    //判断是否有错误信息
                    if (msg.equals("")) {
                        Global.eventDatas = map;
                    } else {
                        Util.makeLongToast(MainActivity.this, msg);
                    }
                }
            }, new Response.ErrorListener() {
                // A failed request only writes a debug log, so Global.eventDatas keeps whatever
                // value it already had.
                @Override
                public void onErrorResponse(VolleyError error) {
                    // 添加移动客户端日志跟踪
                    CustomUtils.d("uploadEvent", "上传事件结束,上传事件失败 --网络请求失败");
                }
            });
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // 在返回后，需要将计数清零
        clickNum = 0;
        CustomUtils.d("MobclickAgent1", "MainActivity onResume()--MobclickAgent.onResume()");
        // Paired with the call in onPause so the analytics agent can time each visit.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CustomUtils.d("MobclickAgent1", "MainActivity onPause()--MobclickAgent.onPause()");
        MobclickAgent.onPause(this);
    }


    /**
     * 启动后台服务
     */
    private void initNetWorkService() {
        //加载后台服务
        networkIntent = new Intent(this, NetworkStateService.class);
        // The service keeps running apart from this activity until stopService is called in
        // onBackPressed or onDestroy.
        startService(networkIntent);
    }



    /**
     * 初始化bottomBar
     */
    private void initBottomBar(int module, int defaultIndex) {
        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        bottomNavigationBar.setTabSelectedListener(this);
        String firstItem_Title = "事件";
        String secondItem_Title = "任务";
        // Module 1 relabels the first two tabs; any other module value keeps the event and task
        // labels.
        if(module == 1){
            firstItem_Title = "任务记录";
            secondItem_Title = "巡检计划";
        }
        BottomNavigationItem itemEvent = new BottomNavigationItem(R.mipmap.ic_event_black, firstItem_Title);
        BottomNavigationItem itemTaskList = new BottomNavigationItem(R.mipmap.ic_task_black, secondItem_Title);
        BottomNavigationItem itemInfo = new BottomNavigationItem(R.mipmap.ic_info_black, "我的");

        itemEvent.setInactiveIconResource(R.mipmap.ic_event_black_inactive);
        itemTaskList.setInactiveIconResource(R.mipmap.ic_task_black_inactive);
        itemInfo.setInactiveIconResource(R.mipmap.ic_info_black_inactive);

        // Item order must match getFragments, since a tab position is used directly as an index
        // into fragments.
        bottomNavigationBar
                .addItem(itemEvent)
                .addItem(itemTaskList)
                .addItem(itemInfo)
                .setFirstSelectedPosition(defaultIndex)
                .initialise();
    }

    /**
     * 设置默认的fragment
     */
    private void setDefaultFragment(int defaultIndex) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment is added and shown rather than replaced, because later tab switches hide
        // fragments instead of replacing them.
        transaction.add(R.id.layFrame, fragments.get(defaultIndex));
        transaction.show(fragments.get(defaultIndex));
        transaction.commit();
    }

    /**
     * 获取页面数组，根据module参数使得模块和页面数组联动
     * @param module 0：事件作业模块；1：站场模块
     */
    private ArrayList<Fragment> getFragments(int module) {
        // For modules 0 and 1 the list holds three entries whose positions match the three tabs;
        // for any other module value only InfoFragment is added.
        ArrayList<Fragment> fragments = new ArrayList<>();
        if(module == 0) {
            fragments.add(NewEventFragment.newInstance("event"));
            fragments.add(TaskFragment.newInstance("patrol"));
        }
        else if(module == 1) {
            fragments.add(STaskFragment.newInstance("stask"));
            fragments.add(PlanFragment.newInstance("paln"));
        }
        fragments.add(InfoFragment.newInstance("info", module));
        return fragments;
    }

    //----------------------------------
    // 点击事件
    //-----------------------------------
    @Override
    public void onTabSelected(int position) {
        if (fragments != null) {
            // Positions beyond the list are ignored, e.g. when it holds fewer than three entries.
            if (position < fragments.size()) {
                FragmentManager fm = getSupportFragmentManager();
                //开启事务
                FragmentTransaction ft = fm.beginTransaction();
                // 获取当前被点击的fragment
                Fragment fragment = fragments.get(position);
                // 隐藏已经被显示的fragment
                hideFragment(ft);
                // isAdded is false on a tab's first visit and again after onTabUnselected removed
                // it, so in both cases the fragment is added to R.id.layFrame again.
                if (fragment.isAdded()) {
                    //如果已经被添加过，则直接显示
                    ft.show(fragment);
                } else {
                    ft.add(R.id.layFrame, fragment);//添加fragment
                    // 显示此fragment
                    ft.show(fragment);
                }
                // 提交事务
                ft.commit();
            }
        }
    }

    /**
     * 隐藏已经被显示的fragment
     * @param ft
     */
    public void hideFragment(FragmentTransaction ft) {
        // Hides every fragment in the list, not just the visible one, so only the fragment shown
        // afterwards remains visible.
        for (Fragment frag : fragments) {
            ft.hide(frag);
        }
    }

    @Override
    public void onTabUnselected(int position) {
        if (fragments != null) {
            if (position < fragments.size()) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment fragment = fragments.get(position);
                // The previous tab's fragment is removed rather than hidden, so returning to it
                // goes through the add branch of onTabSelected; commitAllowingStateLoss lets this
                // commit run even after the activity's state has been saved.
                ft.remove(fragment);
                ft.commitAllowingStateLoss();
            }
        }
    }


    @Override
    public void onTabReselected(int position) {
        //已选择的tab，再次点击不会回调此方法
    }

    @Override
    public void onBackPressed() {
        // 第一次，提示信息，按返回键；第二次，点击返回键，退出系统
        if (clickNum == 0) {
            // The first press only warns and sets the counter; a second press before the next
            // onResume exits.
            Toast.makeText(this, getResources().getString(R.string.main_back), Toast.LENGTH_LONG).show();
            clickNum += 1;
        } else {
            CustomUtils.i(TAG, "连续2次点击返回按钮，退出系统");
            try {
                // 发送退出消息
                if(module == 0)
                    LogoutMsgBo.sendLogoutMsg(UserInfo.getLoginUserName(), UserInfo.getTimeId(), UserInfo.getOdeptCode(), SAASIPSmartApplication.getTcpConnector());
                // 关闭后台Service
                stopService(networkIntent);
            } catch (Exception e) {
                CustomUtils.writeToFile(TAG, e.getMessage());
            } finally {
                application.exit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            CustomUtils.writeToFile(TAG, "onDestroy");
            /**
             * 防止用户直接杀掉有GPS图标的界面
             */
            // 发送退出消息（旋转屏幕等配置变化重建页面时不退出）
            if(module == 0 && !isChangingConfigurations())
                LogoutMsgBo.sendLogoutMsg(UserInfo.getLoginUserName(), UserInfo.getTimeId(), UserInfo.getOdeptCode(), SAASIPSmartApplication.getTcpConnector());
            // 关闭后台Service
            if (!isChangingConfigurations())
                stopService(networkIntent);
        } catch (Exception e) {
            CustomUtils.writeToFile(TAG, e.getMessage());
        } finally {
            // 退出页面
            super.onDestroy();
            ((SAASIPSmartApplication) getApplication()).removeActivity(this);
        }

        // Ends the "主页" traffic measurement started at the top of onCreate.
        TrafficUtil.trafficStats("主页");
    }

}
