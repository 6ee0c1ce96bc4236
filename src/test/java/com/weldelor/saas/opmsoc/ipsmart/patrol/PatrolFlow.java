/*
 * Static helpers shared by the patrol tests. They cover starting or reusing the stub server,
 * logging in to the task list, finding a task row, opening PatrolActivity with a hand-wired
 * PatrolService, feeding GPS fixes that advance the clock, and filtering what the server received.
 * Two static fields carry state across calls. server survives across tests, so every test in a run
 * talks to one server. service holds the patrol service currently bound: setUp forgets it,
 * openPatrol replaces it and closeService destroys it, so each opened screen should be paired with
 * a closeService. The query helpers read the static server and work only after setUp has run.
 */
package com.weldelor.saas.opmsoc.ipsmart.patrol;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.PathPointHelper;
import com.weldelor.saas.opmsoc.ipsmart.model.PatrolTaskBo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.PathPointBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.MainActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.PatrolActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.service.PatrolService;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.SpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ipsmart.stub.StubServer;

import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.WALKER;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.WALKER_PASSWORD;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.idle;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.idleUntil;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.login;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.startServer;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.pointAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * 巡线测试共用的几步：登录到任务页、找任务行、打开巡检界面（及其服务）、GPS 定位、读服务器收到的 TCP 消息。
 * 数据（stubs/server/data.json）：walker01 今天有 T01 东线日常巡检（限速 10，缓冲 50 米，必经点 K0101..K0103）
 * 和 T02 西线阀室巡检（限速 8，缓冲 30 米，必经点 K0201、K0202），明天还有一个 T01。
 */
final class PatrolFlow {

    /** T01 的三个必经点（纬度，经度） */
    static final double[][] T01_KEYS = {{30.6598, 104.0652}, {30.6615, 104.0681}, {30.6632, 104.0713}};

    /** 同一测试类的各测试共用一个服务器（TCP 连接是应用的单例） */
    static StubServer server;
    /**
     * Controller of the PatrolService wired by openPatrol, or null when none is alive.
     */
    private static ServiceController<PatrolService> service;

    /**
     * Holder of static helpers only; never instantiated.
     */
    private PatrolFlow() {
    }

    /** 启动（或沿用）替身服务器并让应用指向它，打开 GPS，记下巡线模块 */
    static StubServer setUp() throws Exception {
        // A controller left by an earlier test is dropped rather than destroyed, so a closeService
        // call right after setUp does nothing.
        service = null;
        // The first call in a JVM starts the server; later calls only point the app at the
        // existing one, keeping its recorded messages.
        server = server == null ? startServer() : pointAt(server);
        // GPS starts enabled in every test; a test that switches it off must switch it back on
        // itself.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The module type is stored before any login, so login lands on the patrol task list.
        SpUtils.putInt(app(), "type_module", 0);
        return server;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** 登录（巡线模块），等任务列表取到 */
    static MainActivity loginToTasks() throws Exception {
        final MainActivity main = (MainActivity) login(WALKER, WALKER_PASSWORD);
        // Waits up to 10 seconds for at least one row. A login whose list stays empty would time
        // out here, so such tests call login directly.
        idleUntil("任务列表", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return taskList(main).getAdapter().getCount() > 0;
            }
        }, 10000);
        return main;
    }

    static ListView taskList(MainActivity main) {
        return (ListView) main.findViewById(R.id.patrol_list_task);
    }

    /** 任务列表里名为 name 的任务行（未列出则 null） */
    static View row(MainActivity main, String name) {
        // Scans adapter items and returns the first whose task name equals name exactly; an empty
        // list or no match returns null.
        ListView list = taskList(main);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((PatrolTaskBo) list.getAdapter().getItem(i)).getTaskName())) {
                // A fresh row view is built with no convertView and is not attached to the list.
                // Its buttons still carry the adapter's listeners for that position.
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    /**
     * 按 intent 打开巡检界面。Robolectric 的 startService 只作记录：这里像系统那样建好 PatrolService、
     * 交给它 intent，并让 bindService 连到它的 binder；上一次的服务先解绑、销毁。
     */
    static PatrolActivity openPatrol(Intent intent) {
        // Fails fast if the click started some other screen.
        assertEquals(PatrolActivity.class.getName(), intent.getComponent().getClassName());
        // Only one patrol service may be alive, so any previous one is unbound and destroyed
        // first.
        closeService();
        // The service receives the same extras as the activity intent, such as the current task.
        Intent svc = new Intent(app(), PatrolService.class).putExtras(intent.getExtras());
        // create then startCommand with flags 0 and start id 1, standing in for the system start
        // that Robolectric only records.
        service = Robolectric.buildService(PatrolService.class, svc).create().startCommand(0, 1);
        // Registers the service's binder, so the activity's later bindService call is connected to
        // this instance.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), PatrolService.class),
                service.get().onBind(svc));
        // setup drives the activity through create, start and resume; the idle then runs work it
        // posted.
        PatrolActivity patrol = Robolectric.buildActivity(PatrolActivity.class, intent).setup().get();
        idle(100);
        return patrol;
    }

    /** 界面退出后，像系统那样解绑并销毁服务（停止其定时器和定位监听） */
    static void closeService() {
        // Null check makes repeated calls harmless.
        if (service != null) {
            service.unbind().destroy();
            service = null;
        }
    }

    /** 一次 GPS 定位（速度 m/s），之后推进 3 秒（距离计时器 3 秒一次） */
    static void fix(double lat, double lon, float speed) {
        // Builds a GPS fix with 5 m accuracy and the current wall and elapsed times. Robolectric's
        // SystemClock supplies the elapsed time, so it moves with idle.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speed);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Delivered through the shadow LocationManager to every registered GPS listener.
        shadowOf(locationManager()).simulateLocation(l);
        // Advances 3 seconds so the 3-second distance timer fires once after every fix.
        idle(3000);
    }

    /** 服务器收到的某种 TCP 消息 */
    static List<JsonObject> tcp(String op) {
        // Keeps the server's receive order. Every message must carry an "op" field, or get returns
        // null and the comparison throws.
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : server.tcpMessages()) {
            if (op.equals(m.get("op").getAsString())) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * Succeeds once at least count messages of op have arrived, so earlier messages of the same op
     * count as well.
     */
    static void awaitTcp(final String op, final int count) throws Exception {
        idleUntil(op, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tcp(op).size() >= count;
            }
        }, 10000);
    }

    /** 服务器收到的临时打点/必经点上传中 keyPointId 为 id 的 */
    static List<JsonObject> keyPointUploads(String id) {
        List<JsonObject> list = new ArrayList<>();
        // The server keeps temporary points and key-point uploads in one list, and filtering by
        // keyPointId separates them.
        for (JsonObject o : server.uploads(StubServer.TEMP_KEY_POINTS)) {
            if (id.equals(o.get("keyPointId").getAsString())) {
                list.add(o);
            }
        }
        return list;
    }

    /** 本机数据库中任务的轨迹点 */
    static List<PathPointBo> pathPoints(String taskId) throws Exception {
        List<PathPointBo> list = PathPointHelper.getInstance(app()).loadPointsByTaskId(taskId);
        // A null result becomes an empty list, so callers may call size or iterate directly.
        return list == null ? new ArrayList<PathPointBo>() : list;
    }

    /** 语音播报过的全部文字 */
    static List<String> spoken() {
        // Reads from the most recently created TextToSpeech, so text spoken by earlier instances
        // is not included.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    static AlertDialog dialog() {
        // Uses the latest dialog Robolectric recorded and fails the test with the message "no
        // dialog" if there is none.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("没有对话框", d);
        return d;
    }

    static String message(AlertDialog d) {
        // The message text the dialog shadow recorded, returned as a String.
        return shadowOf(d).getMessage().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
