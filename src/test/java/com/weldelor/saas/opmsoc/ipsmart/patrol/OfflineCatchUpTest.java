/*
 * Robolectric tests check that patrol work done while the app has no network stays on the device,
 * and is sent once a connectivity broadcast reaches NetworkStateService. The main test logs in and
 * starts the network service by hand, then goes offline. It walks T02 part way and ends it
 * unfinished, creates a temporary task and saves an event, and asserts that nothing reached the
 * stub server. It then switches to Wi-Fi and waits for every catch-up send and for the local rows
 * to be flagged as uploaded. A second test checks mobile-data detection on its own. Server and
 * patrol service state live in PatrolFlow, whose setUp runs before each test.
 */
package com.weldelor.saas.opmsoc.ipsmart.patrol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.PatrolTaskHelper;
import com.weldelor.saas.opmsoc.ipsmart.model.EventBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PatrolTaskBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.MainActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.PatrolActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.service.NetworkStateService;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.ConnectionChangeReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import ipsmart.stub.StubServer;

import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.idle;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.idleUntil;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.latestToast;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.app;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.closeService;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.dialog;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.fix;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.keyPointUploads;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.loginToTasks;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.message;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.openPatrol;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.pathPoints;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.row;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.tcp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 任务 19：离线时保存的工作（计划任务及其必经点与轨迹、临时任务、事件），在 NetworkStateService 收到网络恢复后补传；
 * 离线结束的计划任务经 uploadPlanTask 上传（在线时结果走 MR_TASK_STOP）。
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineCatchUpTest {

    /**
     * Today's date in yyyyMMdd is appended, so the id matches the taskId and taskRecordId the
     * server is later asserted to receive. For example, a run on any day yields "T02-" followed by
     * eight digits.
     */
    private static final String T02 = "T02-" + new SimpleDateFormat("yyyyMMdd").format(new Date());

    /**
     * The same StubServer instance PatrolFlow keeps. It is reused by every test in this class, so
     * counts are read as deltas where earlier tests may already have added data.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = PatrolFlow.setUp();
    }

    /** presenters.utils 的网络类型判断（没有界面使用它）：移动数据的类型名是大写的 MOBILE，返回 2 */
    @Test
    public void presenterUtilsReceiverKnowsMobileData() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // ShadowNetworkInfo.newInstance takes no type name, so the field is written by reflection.
        // The expected result of 2 depends on the name being exactly "MOBILE".
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf(cm).setActiveNetworkInfo(mobile);
        assertEquals(2, ConnectionChangeReceiver.getActiveNetwork(app()));
        // getActiveNetwork also shows a toast as a side effect, and that toast is what is read
        // here.
        assertEquals("当前网络为 ：3G，可能会产生资费问题。", latestToast());
    }

    @Test
    public void workSavedOfflineIsUploadedWhenNetworkReturns() throws Exception {
        final MainActivity main = loginToTasks();
        // MainActivity 启动的网络状态服务
        Robolectric.buildService(NetworkStateService.class).create().startCommand(0, 1);
        // Read before going offline, so the catch-up check below expects exactly one new task: the
        // temporary one.
        final int tasksBefore = server.tasks().size();
        // From here on the app must see no network. Every later assertion up to the switch back
        // online expects the work to stay local.
        MainTaskTest.offline();

        // 离线巡 T02：不发开始，过 K0201，结束（未巡完）
        row(main, "西线阀室巡检").findViewById(R.id.btn_start_task).performClick();
        // openPatrol also creates and binds the PatrolService, so the fixes below reach its
        // location listener.
        final PatrolActivity patrol = openPatrol(shadowOf(main).getNextStartedActivity());
        // The first fix is on the coordinates of key point K0201. The following 30-second idle
        // makes the second fix a separate track point, and the wait at the end reads
        // pathPoints(T02).get(1), so it needs that second point.
        fix(30.6551, 104.0421, 2f);
        idle(30000);
        fix(30.6560, 104.0410, 2f);
        // K0202 was never reached, so pressing the end button must raise the "not finished"
        // confirmation rather than the finished one.
        patrol.getWindow().getDecorView().findViewById(R.id.bar_right_img).performClick();
        AlertDialog d = dialog();
        assertEquals("您本次的任务未完成，确认结束？", message(d));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Positive confirmation finishes the screen asynchronously, so the test polls isFinishing
        // for up to 10 seconds instead of checking once.
        idleUntil("界面关闭", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return patrol.isFinishing();
            }
        }, 10000);
        // The screen is gone, so the service is torn down the way the system would do it. Its
        // timers and location listener then stop acting during the rest of the test.
        closeService();
        // 离线新建临时任务、记一个事件
        main.findViewById(R.id.btn_create_temp_task).performClick();
        d = dialog();
        ((EditText) d.findViewById(R.id.txt_temp_task_name)).setText("离线丙");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Takes the temporary task's started intent off the recorded queue without opening its
        // screen. Later lookups then do not see a stale intent.
        shadowOf(main).getNextStartedActivity();
        // The event is written straight to the local database and tied to T02, as if it had been
        // recorded during the offline walk.
        new DaoImpl().saveEventData(new EventBo("E-offline", T02, "阀室漏气", "0201", 104.0421, 30.6551,
                "2026-01-01 10:00:00"));
        idle(1000);
        // 什么都没有发出去
        assertTrue(tcp("MR_TASK_START").isEmpty() && tcp("MR_TASK_STOP").isEmpty() && tcp("MR_GPS_INFOS").isEmpty());
        // The temporary task has not been created on the server yet; its creation waits for the
        // network.
        assertEquals(tasksBefore, server.tasks().size());
        assertTrue(keyPointUploads("K0201").isEmpty());
        PatrolTaskBo t02 = PatrolTaskHelper.getInstance(app()).findTaskById(T02);
        // Value 2 is the upload flag the app leaves on a plan task ended offline. The catch-up
        // below is expected to change it to 1.
        assertEquals(2, t02.getIsUpload());

        // 网络恢复：补传
        online();
        // All six conditions must hold at the same time within 15 seconds: the new task, the
        // plan-task upload, the K0201 upload, the event upload, MR_TASK_START and MR_GPS_INFOS.
        idleUntil("补传", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.tasks().size() == tasksBefore + 1 && !server.uploads(StubServer.PLAN_TASKS).isEmpty()
                        && !keyPointUploads("K0201").isEmpty() && !server.uploads(StubServer.EVENTS).isEmpty()
                        && !tcp("MR_TASK_START").isEmpty() && !tcp("MR_GPS_INFOS").isEmpty();
            }
        }, 15000);
        // The server appends tasks, so the temporary task sits at index tasksBefore.
        assertEquals("离线丙", server.tasks().get(tasksBefore).get("taskName").getAsString());
        assertEquals("0", server.tasks().get(tasksBefore).get("status").getAsString());   // 未结束
        JsonObject plan = server.uploads(StubServer.PLAN_TASKS).get(0);
        assertEquals(T02, plan.get("taskId").getAsString());
        assertEquals("0", plan.get("status").getAsString());
        // The start time recorded offline is reused both in the plan upload and as the
        // MR_TASK_START time. The replayed start therefore carries the original moment, not the
        // reconnect moment.
        assertEquals(t02.getRealStartTime(), plan.get("realStartTime").getAsString());
        assertEquals(t02.getRealStartTime(), tcp("MR_TASK_START").get(0).get("time").getAsString());
        assertEquals("E-offline", server.uploads(StubServer.EVENTS).get(0).get("id").getAsString());
        // The first GPS batch sent after reconnecting carries T02 as its task record id.
        assertEquals(T02, tcp("MR_GPS_INFOS").get(0).getAsJsonArray("data").get(0).getAsJsonObject()
                .get("taskRecordId").getAsString());
        // The local flags are polled separately, because they change only after the sends above.
        // Index 1 is the second track point made by the two fixes.
        idleUntil("本地标为已上传", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return PatrolTaskHelper.getInstance(app()).findTaskById(T02).getIsUpload() == 1
                        && new DaoImpl().findEventByID("E-offline").getIsUpload() == 1
                        && pathPoints(T02).get(1).getHasUpload() == 1;
            }
        }, 10000);

        // 换到移动网络：提示可能产生资费
        online(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        // A later switch to mobile data, while the app is already online, triggers the data-charge
        // toast again.
        assertEquals("当前网络为 ：3G，可能会产生资费问题。", latestToast());
    }

    /** 联网（Wi-Fi）并发出网络变化广播 */
    private static void online() {
        // Wi-Fi with the type name "WIFI"; only the mobile case needs a name the code checks.
        online(ConnectivityManager.TYPE_WIFI, "WIFI");
    }

    /** 经 type 类网络（系统给的类型名 typeName）联网并发出网络变化广播 */
    private static void online(int type, String typeName) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        // Both the active network and the per-type entry are set, so lookups by active network and
        // by type return the same connected info.
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkInfo(type, info);
        // The connectivity broadcast is what NetworkStateService and the other receivers react to.
        // The 100 ms idle lets their handlers run before the caller continues.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
    }
}
