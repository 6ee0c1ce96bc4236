/*
 * Tests the station module's main screen and plan sync against the stub server. Each test logs in
 * through `StationFlow`, which waits for the two stub plans, then checks screen state, rows of the
 * database written through the DAO, and saved preferences. The first test goes further: it adds an
 * expired plan and a plan for another walker, refreshes with and without a network, and switches
 * bottom tabs. The other tests edit the stub data before login, or toggle the RFID switch on the
 * settings page and check both the stored preference and the static `Common` flag.
 */
package com.weldelor.saas.opmsoc.ipsmart.station;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.gson.JsonObject;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.SPlanDevHelper;
import com.weldelor.saas.opmsoc.ipsmart.model.station.PlanDeviceBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationPlanBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.MainActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.station.StationSettingActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.fragment.InfoFragment;
import com.weldelor.saas.opmsoc.ipsmart.presenters.fragment.station.PlanFragment;
import com.weldelor.saas.opmsoc.ipsmart.presenters.fragment.station.STaskFragment;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.click;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.idle;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.latestToast;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.open;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.startServer;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.stubData;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.P001;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.P002;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.loginToStation;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.next;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.refreshPlans;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.row;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.shownFragment;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 工作 28、29、36：站内模块的主界面（记录、计划、我的三页），计划页从服务器同步设备与计划，
 * 无网络时显示已保存的计划；“我的 → 设置”里的“RFID扫码”开关。
 */
@RunWith(RobolectricTestRunner.class)
public class StationPlanTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts a stub server with the default data; one test replaces it with edited
        // data.
        startServer();
    }

    /** 28、29：以站内模块登录，三个底部页，计划同步进数据库，计划页显示当前计划；无网络时显示已保存的 */
    @Test
    public void loginSyncsPlansIntoStationModule() throws Exception {
        // The station module opens on the plan page rather than the records page.
        MainActivity main = loginToStation();
        // 站内模块默认显示第二页“巡检计划”
        assertTrue(shownFragment(main) instanceof PlanFragment);
        assertEquals("东门站日巡", text(row(main, R.id.station_list_task, P001), R.id.item_task_name));
        View weekly = row(main, R.id.station_list_task, P002);
        assertEquals("东门站周检", text(weekly, R.id.item_task_name));
        // P002 has three devices, so its row shows "3个巡检点"; it was never started, so only the
        // start button is visible.
        assertEquals("3个巡检点", text(weekly, R.id.st_txtv_num));
        assertEquals(View.VISIBLE, weekly.findViewById(R.id.btn_start_task).getVisibility());
        assertEquals(View.GONE, weekly.findViewById(R.id.btn_continue_task).getVisibility());

        // 设备、计划及计划与设备的关联都存进了数据库；标签类型由设备算出：P001 全为 NFC，P002 混合
        DaoImpl dao = new DaoImpl(1);
        // The sync saves device D002 with its RFID code, and it stores each plan's tag type as
        // derived from its devices: "1" for all-NFC P001 and "3" for mixed P002.
        assertEquals("RFID-D002", dao.getDeviceById("D002").getUseCode());
        assertEquals("1", dao.getPlanById("P001").getTagType());
        assertEquals("3", dao.getPlanById("P002").getTagType());
        List<PlanDeviceBo> links = SPlanDevHelper.getInstance(main).getDataByPlan("P002");
        // P002 links to all three devices in the plan-device table.
        assertEquals(3, links.size());
        // 上次同步时间按登录名保存
        Context app = RuntimeEnvironment.getApplication();
        // Sync times are saved under keys prefixed by the login name, one key for plans and one
        // for devices.
        assertNotNull(SpUtils.getString(app, "walker01-plan"));
        assertNotNull(SpUtils.getString(app, "walker01-device"));

        // 已过期或不是本人的计划不显示
        StationPlanBo old = new StationPlanBo("P900", "旧计划", "U0001", "2000-01-01 23:59:59", 1, 1, 1, "1");
        StationPlanBo other = new StationPlanBo("P901", "别人的计划", "U0999", "2999-01-01 23:59:59", 1, 1, 1, "1");
        dao.savePlans(Arrays.asList(old, other));

        // 下拉刷新：服务器没有新数据（按上次同步时间），列表仍是库中的两个计划，提示服务器的说明
        refreshPlans(main);
        ListView list = (ListView) main.findViewById(R.id.station_list_task);
        // The server has nothing newer than the saved sync time, so the list is rebuilt from the
        // database and the server's message is shown.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("该用户暂无新计划", latestToast());

        // 无网络：不请求服务器，显示库中的计划
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marking the active network as disconnected makes `onRefresh` skip the server.
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        ((PlanFragment) shownFragment(main)).onRefresh();
        idle(100);
        assertEquals("当前无网络", latestToast());
        assertEquals(2, list.getAdapter().getCount());
        // Without a network the refresh spinner is turned off, and the 2 stored plans stay in the
        // list.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.refresh_swipe_layout)).isRefreshing());

        // 第一页“任务记录”，第三页“我的”（站内模块的“设置”）
        BottomNavigationBar bar = (BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar);
        // Tab 0 is the task records page and tab 2 is the "me" page, whose `remind` label reads
        // "设置" in the station module.
        bar.selectTab(0);
        idle(100);
        assertTrue(shownFragment(main) instanceof STaskFragment);
        bar.selectTab(2);
        idle(100);
        assertTrue(shownFragment(main) instanceof InfoFragment);
        assertEquals("设置", ((TextView) main.findViewById(R.id.remind)).getText().toString());
    }

    /** 29：服务器的计划没有巡检点列表（keyPoints）时，照常同步，显示 0 个巡检点 */
    @Test
    public void planWithoutKeyPointsStillSyncs() throws Exception {
        JsonObject data = stubData();
        // The first plan in the stub data, which is P001's, loses its `keyPoints` array; the stub
        // server is then started with that edited data before login.
        data.getAsJsonArray("plans").get(0).getAsJsonObject().remove("keyPoints");
        startServer(data);
        MainActivity main = loginToStation();
        View daily = row(main, R.id.station_list_task, P001);
        assertEquals("东门站日巡", text(daily, R.id.item_task_name));
        // A plan without `keyPoints` still syncs and shows 0 points, while P002 keeps its 3.
        assertEquals("0个巡检点", text(daily, R.id.st_txtv_num));
        assertEquals("3个巡检点", text(row(main, R.id.station_list_task, P002), R.id.st_txtv_num));
    }

    /** 36：“我的 → 设置”打开站内设置，“RFID扫码”开关存入 SetNotify/rfid 和 Common.isRFIDSwitchOn */
    @Test
    public void rfidSwitchIsSaved() throws Exception {
        MainActivity main = loginToStation();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        idle(100);
        // Clicking the "设置" label on the "me" page starts the station settings screen.
        click(main, R.id.remind);
        StationSettingActivity setting = open(StationSettingActivity.class, next(main));
        SharedPreferences sp = setting.getSharedPreferences("SetNotify", Context.MODE_PRIVATE);
        // The switch starts off, and the test reads the same `SetNotify` preferences that the app
        // writes.
        assertFalse(sp.getBoolean("rfid", false));

        // One click saves true under `rfid`, sets the static `Common.isRFIDSwitchOn` flag and
        // shows a toast.
        setting.findViewById(R.id.switch1).performClick();
        assertTrue(sp.getBoolean("rfid", false));
        assertTrue(Common.isRFIDSwitchOn);
        assertEquals("RFID扫码开启", latestToast());

        // 再次打开设置页，开关显示已保存的状态；再点一次关闭
        setting = open(StationSettingActivity.class, new Intent());
        // The new settings screen starts from the saved on state, so one click turns it off.
        setting.findViewById(R.id.switch1).performClick();
        // The default of true makes this pass only if false was actually written under `rfid`.
        assertFalse(sp.getBoolean("rfid", true));
        assertFalse(Common.isRFIDSwitchOn);
        assertEquals("RFID扫码关闭", latestToast());
    }
}
