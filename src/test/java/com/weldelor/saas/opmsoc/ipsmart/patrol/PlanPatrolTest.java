package com.weldelor.saas.opmsoc.ipsmart.patrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.gps.GPSManager;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.KeyPatrolPointsHelper;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.PatrolTaskHelper;
import com.weldelor.saas.opmsoc.ipsmart.model.EventBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PatrolTaskBo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.PathPointBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.LoginActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.MainActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.PatrolActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.map.PatrollingMapActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.SoundUtils;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;
import com.weldelor.saas.opmsoc.ipsmart.presenters.widgets.RoundRelativeLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.WALKER;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.WALKER_PASSWORD;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.idle;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.idleUntil;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.latestToast;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.login;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.T01_KEYS;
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
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.spoken;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 任务 15、17、20：计划任务巡检（开始、定位成轨迹点、必经点、超速与越界提醒、暂停与恢复、全部巡完结束、
 * 轨迹点经 TCP 上传并标为已传），锁屏滑块与进度圆、灭屏播报与 GPS 关闭提示音，实时地图，TCP 重连被拒后回到登录
 * （结束消息与定时上传轨迹点时各一次），GPSManager 关闭后再打开。
 * 按名称顺序运行：先巡 T02（lockSlider...），T01（planTask...）是本次运行的第二个任务，最后巡一个临时任务（trackUpload...）。
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlanPatrolTest {

    /**
     * Date-suffixed ids matching today's tasks; the server messages are filtered by these values.
     */
    private static final String T01 = "T01-" + new SimpleDateFormat("yyyyMMdd").format(new Date());
    private static final String T02 = "T02-" + new SimpleDateFormat("yyyyMMdd").format(new Date());

    @Before
    public void setUp() throws Exception {
        PatrolFlow.setUp();
    }

    @Test
    public void planTaskKeyPointsAlertsPauseResumeAndStop() throws Exception {
        MainActivity main = loginToTasks();
        row(main, "东线日常巡检").findViewById(R.id.btn_start_task).performClick();
        // The start announcement is spoken on the list click, before the patrol screen is opened.
        assertEquals("巡检任务开始,必经点3个，祝您巡检顺利！", last(spoken()));
        PatrolActivity patrol = openPatrol(shadowOf(main).getNextStartedActivity());
        awaitTaskTcp("MR_TASK_START", T01, 1);
        JsonObject start = taskTcp("MR_TASK_START", T01).get(0);
        // The start message for this planned task carries taskType "0".
        assertEquals("0", start.get("taskType").getAsString());
        assertEquals("0", text(patrol.getWindow().getDecorView(), R.id.txtPtrledPNum));
        assertEquals("3", text(patrol.getWindow().getDecorView(), R.id.txtMPPNum));

        // 1. 在 K0101 上、超速（4 m/s = 14.4 公里/小时 > 10）：标记、播报、上传，超速提醒（开关开）
        Common.isOverSpeedSwitchOn = true;
        // Common switches are static and outlive this test, so they stay as set here for the tests
        // that follow.
        Common.isOverScopeSwitchOn = true;
        fix(T01_KEYS[0][0], T01_KEYS[0][1], 4f);
        awaitKeyUpload("K0101");
        assertEquals(1, KeyPatrolPointsHelper.getInstance(app()).getPtrledPointCount(T01));
        List<String> said = spoken();
        // Order matters: the overspeed warning comes second to last and the key-point announcement
        // last. 4 m/s × 3.6 = 14.4 km/h, above T01's limit of 10.
        assertEquals("请注意，您已超速！", said.get(said.size() - 2));
        assertEquals(patrol.getString(R.string.yy_patrol_key), last(said));
        PathPointBo p1 = pathPoints(T01).get(0);
        assertEquals(1, p1.getIsPatrolPoint());
        assertEquals("K0101", p1.getPpID());
        assertEquals(14.4, p1.getSpeed(), 0.01);
        assertEquals(1, p1.getOverSpeed());
        assertEquals(0, p1.getOutOfBound());
        assertEquals("1", text(patrol.getWindow().getDecorView(), R.id.txtPtrledPNum));
        // Progress is scaled to 10000 and rounded: 1 of 3 gives 3333, 2 of 3 gives 6667, and 3 of
        // 3 gives 10000.
        assertEquals(3333, progress(patrol, R.id.circle_schedule));
        assertEquals("14.40公里/小时", text(patrol.getWindow().getDecorView(), R.id.txtV_current_speed));

        // 2. 30 秒后（下一个轨迹点）偏离线路 400 多米，仍超速：超速开关关则不播超速，越界开关开则播越界
        Common.isOverSpeedSwitchOn = false;
        // Waiting 30 seconds makes the next fix a new track point, since fixes closer together are
        // not stored.
        idle(30000);
        fix(30.6580, 104.0700, 4f);
        // The overspeed warning was spoken only once in total: with its switch off, the second
        // overspeed fix stays silent.
        assertEquals(1, Collections.frequency(spoken(), "请注意，您已超速！"));
        assertTrue(last(spoken()), last(spoken()).startsWith("请注意，您已越界"));
        assertEquals(2, pathPoints(T01).size());
        PathPointBo p2 = pathPoints(T01).get(1);
        assertEquals(0, p2.getIsPatrolPoint());
        assertEquals(1, p2.getOverSpeed());
        assertEquals(1, p2.getOutOfBound());
        // 里程：两次定位之间的距离
        assertTrue(String.valueOf(Common.distance), Common.distance > 400 && Common.distance < 600);
        assertEquals(Util.conversionUnit(Common.distance), text(patrol.getWindow().getDecorView(), R.id.txtv_task_mileage));
        // 30 秒内的定位不成轨迹点；距离起始点从 T01 的首个必经点 K0101 算起（不是上一个测试巡过的 T02 的）
        fix(30.6581, 104.0701, 2f);
        // The third fix came within 30 seconds, so no new track point was stored.
        assertEquals(2, pathPoints(T01).size());
        // The distance is measured from T01's first key point, so any state left by the T02 run
        // must not leak into this figure.
        assertEquals("距离起始点：506米", text(patrol.getWindow().getDecorView(), R.id.patrol_alarm_notice));
        // ThreadUploadData 每 30 秒（真实时间）经 MR_GPS_INFOS 上传未传的轨迹点，CallBackUtil 把非关键点标为已传
        idleUntil("定时上传轨迹点", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Polled for up to 40 seconds because the upload thread runs on real time, not on
                // Robolectric's clock.
                return pathPoints(T01).get(1).getHasUpload() == 1;
            }
        }, 40000);
        assertFalse(PatrolFlow.tcp("MR_GPS_INFOS").isEmpty());

        // 3. K0102，不超速
        fix(T01_KEYS[1][0], T01_KEYS[1][1], 2f);
        awaitKeyUpload("K0102");
        // This point was reached at 2 m/s, 7.2 km/h, below the limit.
        assertEquals(0, pathPoints(T01).get(2).getOverSpeed());
        assertEquals("2", text(patrol.getWindow().getDecorView(), R.id.txtPtrledPNum));
        assertEquals(6667, progress(patrol, R.id.circle_schedule));

        // 4. 返回：未巡完，暂停（MR_TASK_PAUSE）并关闭
        int resumes = taskTcp("MR_TASK_RESUME", T01).size();
        // Resume count and mileage are captured before leaving, so the check after reopening
        // compares against them.
        String mileage = text(patrol.getWindow().getDecorView(), R.id.txtv_task_mileage);
        // Back with key points left pauses the task instead of asking for confirmation.
        patrol.onBackPressed();
        awaitTaskTcp("MR_TASK_PAUSE", T01, 1);
        idle(100);
        assertTrue(patrol.isFinishing());
        closeService();

        // 5. 继续任务：恢复（MR_TASK_RESUME，不再 START），已巡点数与里程接着显示
        View again = row(main, "东线日常巡检");
        // A paused task shows the continue button on its row.
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_continue_task).getVisibility());
        again.findViewById(R.id.btn_continue_task).performClick();
        patrol = openPatrol(shadowOf(main).getNextStartedActivity());
        awaitTaskTcp("MR_TASK_RESUME", T01, resumes + 1);
        // Resuming sends MR_TASK_RESUME only; there is still exactly one start for T01.
        assertEquals(1, taskTcp("MR_TASK_START", T01).size());
        assertEquals("2", text(patrol.getWindow().getDecorView(), R.id.txtPtrledPNum));
        assertEquals(mileage, text(patrol.getWindow().getDecorView(), R.id.txtv_task_mileage));

        // 6. K0103：全部巡完，自动发送 MR_TASK_STOP（status 1）
        fix(T01_KEYS[2][0], T01_KEYS[2][1], 2f);
        awaitTaskTcp("MR_TASK_STOP", T01, 1);
        // A stop sent automatically after the last key point carries status 1.
        assertEquals(1, taskTcp("MR_TASK_STOP", T01).get(0).get("status").getAsInt());
        assertEquals(10000, progress(patrol, R.id.circle_schedule));
        awaitKeyUpload("K0103");

        // 7. 返回：确认结束，未传的轨迹点经 MR_GPS_INFOS 上传并标为已传，任务记为已完成
        patrol.onBackPressed();
        // Back on a finished task asks for confirmation with the "completed" message.
        AlertDialog d = dialog();
        assertEquals("您本次的任务已经完成，确认结束？", message(d));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil("轨迹点全部已传", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (PathPointBo p : pathPoints(T01)) {
                    if (p.getHasUpload() != 1) {
                        return false;
                    }
                }
                return true;
            }
        }, 10000);
        // At least one uploaded point must carry isOverScope 1, which comes from the out-of-bound
        // fix in step 2.
        boolean overScopeSent = false;
        for (JsonObject infos : PatrolFlow.tcp("MR_GPS_INFOS")) {
            JsonArray sent = infos.getAsJsonArray("data");
            for (int i = 0; i < sent.size(); i++) {
                overScopeSent |= sent.get(i).getAsJsonObject().get("isOverScope").getAsInt() == 1;
            }
        }
        assertTrue(overScopeSent);
        idle(100);
        assertTrue(patrol.isFinishing());
        closeService();
        // The manual end did not send a second stop.
        assertEquals(1, taskTcp("MR_TASK_STOP", T01).size());
        PatrolTaskBo done = PatrolTaskHelper.getInstance(app()).findTaskById(T01);
        assertEquals(1, done.getHasOver());
        assertEquals(1, done.getIsUpload());
        // The end time was recorded and is not blank.
        assertFalse(done.getRealEndTime().trim().isEmpty());
    }

    @Test
    public void lockSliderLiveMapAndRefusedRelogin() throws Exception {
        MainActivity main = loginToTasks();
        row(main, "西线阀室巡检").findViewById(R.id.btn_start_task).performClick();
        PatrolActivity patrol = openPatrol(shadowOf(main).getNextStartedActivity());
        View root = patrol.getWindow().getDecorView();
        // No key point has been reached yet, so progress is 0.
        assertEquals(0, progress(patrol, R.id.circle_schedule));

        // 锁屏：按钮隐藏、结束与地图不可点，返回键被挡
        patrol.findViewById(R.id.btn_lock_screen).performClick();
        idle(100);
        assertEquals(View.VISIBLE, patrol.findViewById(R.id.frame_unlock_slide).getVisibility());
        assertEquals(View.GONE, patrol.findViewById(R.id.btn_take_event).getVisibility());
        assertFalse(root.findViewById(R.id.bar_right_img).isEnabled());
        // While locked, back is swallowed with a toast and the screen stays open.
        patrol.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("已锁定，请先解锁", latestToast());
        assertFalse(patrol.isFinishing());
        // 半程松手不解锁，滑到头解锁
        slide(patrol, 0.3f);
        // A 0.3-track-width drag released early leaves the slider shown.
        assertEquals(View.VISIBLE, patrol.findViewById(R.id.frame_unlock_slide).getVisibility());
        slide(patrol, 1f);
        assertEquals(View.GONE, patrol.findViewById(R.id.frame_unlock_slide).getVisibility());
        assertEquals(View.VISIBLE, patrol.findViewById(R.id.btn_take_event).getVisibility());
        assertTrue(root.findViewById(R.id.bar_right_img).isEnabled());

        // 灭屏时播报离开提示（ScreenListener）；GPS 被关掉时响提示音（SoundUtils）
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        assertEquals(patrol.getString(R.string.yy_home_leave), last(spoken()));
        shadowOf(PatrolFlow.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle(100);
        // The first tone played must be the GPS alert.
        assertEquals(SoundUtils.SOUND_GPS, ShadowToneGenerator.getPlayedTones().get(0).type());
        // GPS is switched back on, so the rest of the test runs with it enabled as setUp left it.
        shadowOf(PatrolFlow.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // 实时地图：必经点、轨迹、事件，信息栏
        fix(30.6551, 104.0421, 2f);
        awaitKeyUpload("K0201");
        fix(30.6560, 104.0410, 2f);
        // The event lies between the two fixes and is tied to T02, so it appears as a map marker
        // and in the event count.
        new DaoImpl().saveEventData(new EventBo("E-map", T02, "管道旁施工", "0101", 104.0415, 30.6555,
                "2026-01-01 10:00:00"));
        patrol.findViewById(R.id.img_patrol_map).performClick();
        // The map screen is started for result; the same intent is also returned as a plain
        // started activity.
        Intent toMap = shadowOf(patrol).getNextStartedActivityForResult().intent;
        assertEquals(toMap, shadowOf(patrol).getNextStartedActivity());
        // The map activity is built by hand from the recorded intent, because Robolectric only
        // records the start.
        ActivityController<PatrollingMapActivity> mapScreen = Robolectric.buildActivity(PatrollingMapActivity.class, toMap).setup();
        idle(100);
        Activity map = mapScreen.get();
        AMap amap = ((MapView) map.findViewById(R.id.gaode_map)).getMap();
        assertEquals(3, amap.getMarkers().size());          // 2 个必经点 + 1 个事件
        assertTrue(amap.getPolylines().size() >= 2);       // 计划线路、已巡轨迹
        // The first polyline holds exactly two points.
        assertEquals(2, amap.getPolylines().get(0).getPoints().size());
        View info = map.getWindow().getDecorView();
        // The info bar shows two key points, one patrolled and one event.
        assertEquals("2", text(info, R.id.txtTaskSize));
        assertEquals("1", text(info, R.id.txtTaskPatrolSize));
        assertEquals("1", text(info, R.id.txtTaskEventSize));
        // The map activity is taken through pause, stop and destroy so it does not keep running
        // into the next step.
        mapScreen.pause().stop().destroy();

        // TCP 连接断开，另一部手机登录了同一账号；巡完最后一个必经点时发结束消息，重连（MR_RELOGIN）被拒：
        // 广播 multipleLogin，巡检界面提示并回到登录
        SAASIPSmartApplication.getTcpConnector().closeSocket();
        // The socket is closed first, so the next send must reconnect; the other phone's login
        // makes that reconnect get refused.
        java.net.Socket other = otherPhone();
        fix(30.6573, 104.0397, 2f);
        awaitMultipleLoginDialog(10000);
        // Exactly one relogin attempt, and the stop message never reached the server.
        assertEquals(1, PatrolFlow.tcp("MR_RELOGIN").size());
        assertTrue(taskTcp("MR_TASK_STOP", T02).isEmpty());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // Confirming the dialog starts LoginActivity and finishes the patrol screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(patrol).getNextStartedActivity().getComponent().getClassName());
        assertTrue(patrol.isFinishing());
        // 界面销毁时注销广播、解绑巡检服务（服务才能停下）
        int unbound = shadowOf(app()).getUnboundServiceConnections().size();
        // Calling onDestroy directly must add exactly one unbound connection and remove the
        // multipleLogin receiver.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(patrol);
        assertEquals(unbound + 1, shadowOf(app()).getUnboundServiceConnections().size());
        assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent("multipleLogin")));
        // The service controller is still tracked by PatrolFlow and must be torn down separately.
        closeService();
        other.close();
    }

    @Test
    public void trackUploadWithRefusedRelogin() throws Exception {
        // login is used directly because loginToTasks waits for a non-empty list, and the tests
        // that ran earlier left no tasks.
        MainActivity main = (MainActivity) login(WALKER, WALKER_PASSWORD);   // 两个计划任务已巡完，任务列表为空
        idle(1000);
        main.findViewById(R.id.btn_create_temp_task).performClick();
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.txt_temp_task_name)).setText("断线丁");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PatrolActivity patrol = openPatrol(shadowOf(main).getNextStartedActivity());
        // The temporary task id is made by the app, so it is read from the "currentTask" extra.
        String taskId = ((PatrolTaskBo) patrol.getIntent().getSerializableExtra("currentTask")).getTaskId();

        // 临时任务巡检中 TCP 连接断开，另一部手机登录了同一账号；定时上传轨迹点时重连（MR_RELOGIN）被拒：
        // 轨迹点不发送、不标为已传，广播 multipleLogin，巡检界面提示
        SAASIPSmartApplication.getTcpConnector().closeSocket();
        java.net.Socket other = otherPhone();
        // Baselines are taken here, so the checks below compare only what this test adds.
        int relogins = PatrolFlow.tcp("MR_RELOGIN").size();
        int infos = PatrolFlow.tcp("MR_GPS_INFOS").size();
        fix(30.6560, 104.0410, 2f);
        // 40 seconds covers one run of the 30-second upload timer, which is what attempts the
        // reconnect.
        awaitMultipleLoginDialog(40000);
        assertEquals(relogins + 1, PatrolFlow.tcp("MR_RELOGIN").size());
        assertEquals(infos, PatrolFlow.tcp("MR_GPS_INFOS").size());
        assertEquals(1, pathPoints(taskId).size());
        // The only track point stays flagged as not uploaded, because the refused relogin sent
        // nothing.
        assertEquals(0, pathPoints(taskId).get(0).getHasUpload());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(patrol.isFinishing());
        closeService();
        other.close();
    }

    /** GPSManager 关闭后取位置为空；再打开（监听已释放）取得最后的位置 */
    @Test
    public void gpsManagerReopenedAfterClose() {
        // The listener does nothing; the test checks only getLocation.
        GPSManager gps = new GPSManager(app(), new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
            }
        });
        gps.openGps(gps.getGPSProvider());
        fix(30.6560, 104.0410, 2f);
        gps.closeGPS();
        // After closeGPS no location is returned.
        assertNull(gps.getLocation());
        gps.openGps(gps.getGPSProvider());
        // Reopening returns the position of the fix delivered before the close.
        assertEquals(30.6560, gps.getLocation().getLatitude(), 1e-6);
    }

    /** 等巡检界面弹出重复登录的提示 */
    private static void awaitMultipleLoginDialog(long timeoutMs) throws Exception {
        idleUntil("重复登录对话框", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only a dialog that is showing and carries this exact message ends the wait; any
                // other latest dialog keeps it polling.
                AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && "当前用户正在巡检，无法继续巡检，将回到登录界面！".equals(message(d));
            }
        }, timeoutMs);
    }

    /** 服务器收到的关于任务 taskId 的某种 TCP 消息 */
    private static List<JsonObject> taskTcp(String op, String taskId) {
        List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonObject m : PatrolFlow.tcp(op)) {
            // Every message of op must carry taskRecordId, or get returns null and the call
            // throws.
            if (taskId.equals(m.get("taskRecordId").getAsString())) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * Waits up to 10 seconds for at least count messages of op for the task.
     */
    private static void awaitTaskTcp(final String op, final String taskId, final int count) throws Exception {
        idleUntil(op + " " + taskId, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return taskTcp(op, taskId).size() >= count;
            }
        }, 10000);
    }

    /** 另一部手机以 walker01 登录 TCP（空闲） */
    private static java.net.Socket otherPhone() throws Exception {
        // Taken before connecting, so the wait below sees this socket's login arrive.
        final int before = PatrolFlow.server.tcpMessages().size();
        java.net.Socket s = new java.net.Socket("localhost", PatrolFlow.server.tcpPort());
        // The frame is a 4-byte big-endian length from writeInt, followed by the UTF-8 JSON bytes.
        // A 40-byte payload, for example, is sent as 00 00 00 28 and then the 40 bytes.
        byte[] b = "{\"op\":\"MR_LOGIN\",\"deviceNo\":\"walker01\",\"timeId\":\"other-phone\"}".getBytes("UTF-8");
        java.io.DataOutputStream out = new java.io.DataOutputStream(s.getOutputStream());
        out.writeInt(b.length);
        out.write(b);
        out.flush();
        idleUntil("另一部手机登录", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PatrolFlow.server.tcpMessages().size() > before;
            }
        }, 5000);
        // The socket is left open so the server keeps the second login; the caller closes it.
        return s;
    }

    /** 在解锁滑块上按下、拖动 fraction 个滑槽宽度、松开 */
    private static void slide(PatrolActivity patrol, float fraction) {
        View knob = patrol.findViewById(R.id.btn_unlock_slide);
        View track = patrol.findViewById(R.id.frame_unlock_slide);
        int[] at = new int[2];
        knob.getLocationInWindow(at);
        // The drag starts at the knob's centre and ends fraction × track width to the right;
        // fraction 1 moves a full track width.
        float x = at[0] + knob.getWidth() / 2f, y = at[1] + knob.getHeight() / 2f, to = x + track.getWidth() * fraction;
        long t = SystemClock.uptimeMillis();
        // DOWN, one MOVE and UP are sent 100 ms apart, so the slider sees a single straight drag.
        patrol.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        patrol.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to, y, 0));
        patrol.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, to, y, 0));
    }

    private static void awaitKeyUpload(final String id) throws Exception {
        idleUntil("必经点上传 " + id, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !keyPointUploads(id).isEmpty();
            }
        }, 10000);
    }

    private static int progress(Activity a, int id) {
        // Reads the view's private progress field by reflection and unboxes it.
        return (Integer) ReflectionHelpers.getField((RoundRelativeLayout) a.findViewById(id), "progress");
    }

    private static <T> T last(List<T> list) {
        // Throws on an empty list.
        return list.get(list.size() - 1);
    }
}
