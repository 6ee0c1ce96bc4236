package com.weldelor.saas.opmsoc.ipsmart;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.LoginActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.MainActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.PatrolActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.service.PatrolService;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.SpUtils;

import ipsmart.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PatrolScratchTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0, 0);
        Common.setServerUrl(server.baseUrl());
        Common.setTcpServerUrl("localhost");
        Common.setTcpPort(server.tcpPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    Intent waitNext(Activity a, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        Application app = RuntimeEnvironment.getApplication();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(30);
        }
        return null;
    }

    static void dump(String name, View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        System.out.println("界面: " + name + sb);
    }

    static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence s = ((TextView) view).getText();
            if (s != null && s.length() > 0) text.append(" [").append(s).append(']');
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), text);
        }
    }

    Location fix(double lat, double lon, float speed) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speed);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        l.setAccuracy(5);
        return l;
    }

    MainActivity loginToMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SpUtils.putInt(app, "type_module", 0);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText("walker01");
        ((EditText) login.findViewById(R.id.password)).setText("walker123");
        ((CheckBox) login.findViewById(R.id.login_check_provision)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        Intent next = waitNext(login, 20000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(3000);
        return main;
    }

    PatrolActivity openPatrol(Intent patrolIntent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent svcIntent = new Intent(app, PatrolService.class);
        svcIntent.putExtras(patrolIntent.getExtras());
        ServiceController<PatrolService> sc = Robolectric.buildService(PatrolService.class, svcIntent).create().startCommand(0, 1);
        android.os.IBinder binder = sc.get().onBind(svcIntent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PatrolService.class), binder);
        PatrolActivity patrol = Robolectric.buildActivity(PatrolActivity.class, patrolIntent).setup().get();
        idle(1500);
        return patrol;
    }

    @Test
    public void tempTaskHistoryMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = loginToMain();
        main.findViewById(R.id.btn_create_temp_task).performClick();
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) d.findViewById(R.id.txt_temp_task_name);
        System.out.println("default name: " + name.getText());
        name.setText("");
        d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        System.out.println("empty -> showing=" + d.isShowing() + " spoken=" + shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        name.setText("临时A");
        d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pi = waitNext(main, 3000);
        System.out.println("temp -> " + pi + " showing=" + d.isShowing());
        idle(2000);
        System.out.println("server tasks: " + server.tasks().size());
        PatrolActivity patrol = openPatrol(pi);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix(30.6600, 104.0660, 2f));
        idle(1000);
        patrol.findViewById(R.id.btn_point).performClick();
        idle(500);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        dump("TempPatrol", patrol.getWindow().getDecorView());
        // 地图
        patrol.findViewById(R.id.img_patrol_map).performClick();
        Intent mi = shadowOf(patrol).getNextStartedActivityForResult().intent;
        Activity map = Robolectric.buildActivity(com.weldelor.saas.opmsoc.ipsmart.presenters.activity.map.PatrollingMapActivity.class, mi).setup().get();
        idle(500);
        dump("Map", map.getWindow().getDecorView());
        map.finish();
        // 结束
        patrol.getWindow().getDecorView().findViewById(R.id.bar_right_img).performClick();
        android.app.AlertDialog stop = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        stop.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle(4000);
        System.out.println("patrol finishing=" + patrol.isFinishing());
        System.out.println("uploads tempKeyPoint: " + server.uploads(StubServer.TEMP_KEY_POINTS));
        for (JsonObject m : server.tcpMessages()) {
            String x = m.toString();
            System.out.println("TCP " + (x.length() > 300 ? x.substring(0, 300) : x));
        }
        // 历史
        android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) main.findViewById(R.id.task_view_pager);
        vp.setCurrentItem(1);
        idle(1000);
        ListView hist = (ListView) main.findViewById(R.id.test_ExpandableListView);
        System.out.println("history items: " + hist.getAdapter().getCount());
        for (int i = 0; i < hist.getAdapter().getCount(); i++) {
            Object it = hist.getAdapter().getItem(i);
            if (it instanceof com.weldelor.saas.opmsoc.ipsmart.model.HistoryTaskListItem) {
                com.weldelor.saas.opmsoc.ipsmart.model.HistoryTaskListItem h = (com.weldelor.saas.opmsoc.ipsmart.model.HistoryTaskListItem) it;
                System.out.println("  " + h.type + " " + h.text + " " + h.taskName + " " + h.taskType);
            } else System.out.println("  footer " + it);
        }
        hist.performItemClick(null, 1, 1);
        Intent ri = waitNext(main, 1000);
        System.out.println("history -> " + ri);
        Activity replay = Robolectric.buildActivity(com.weldelor.saas.opmsoc.ipsmart.presenters.activity.map.PatrolledMapActivity.class, ri).setup().get();
        dump("Replay", replay.getWindow().getDecorView());
    }

    @Test
    public void flow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = loginToMain();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ListView list = (ListView) main.findViewById(R.id.patrol_list_task);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.btn_start_task).performClick();
        Intent patrolIntent = waitNext(main, 3000);
        PatrolActivity patrol = openPatrol(patrolIntent);
        double[][] pts = {{30.65980, 104.06520}, {30.66000, 104.06560}, {30.66150, 104.06810}};
        for (double[] p : pts) {
            shadowOf(lm).simulateLocation(fix(p[0], p[1], 4f));
            idle(3200);
        }
        System.out.println("spoken=" + shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        dump("Patrol", patrol.getWindow().getDecorView());
        System.out.println("uploads tempKeyPoint: " + server.uploads(StubServer.TEMP_KEY_POINTS).size());
        idle(28000);
        patrol.onBackPressed();
        idle(2000);
        System.out.println("after back finishing=" + patrol.isFinishing());
        // 重新打开
        list = (ListView) main.findViewById(R.id.patrol_list_task);
        main.findViewById(R.id.refresh_swipe_layout);
        idle(2000);
        row = list.getAdapter().getView(0, null, list);
        System.out.println("continue visible=" + row.findViewById(R.id.btn_continue_task).getVisibility());
        row.findViewById(R.id.btn_continue_task).performClick();
        patrolIntent = waitNext(main, 3000);
        patrol = openPatrol(patrolIntent);
        dump("Patrol2", patrol.getWindow().getDecorView());
        shadowOf(lm).simulateLocation(fix(30.66320, 104.07130, 4f));
        idle(3500);
        dump("Patrol2", patrol.getWindow().getDecorView());
        for (JsonObject m : server.tcpMessages()) {
            String x = m.toString();
            System.out.println("TCP " + (x.length() > 400 ? x.substring(0, 400) : x));
        }
        System.out.println("sessions " + server.tcpSessions());
    }

    @Test
    public void offlineCatchUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = loginToMain();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = cm.getActiveNetworkInfo();
        System.out.println("active: " + wifi);
        org.robolectric.android.controller.ServiceController<com.weldelor.saas.opmsoc.ipsmart.presenters.service.NetworkStateService> ns =
                Robolectric.buildService(com.weldelor.saas.opmsoc.ipsmart.presenters.service.NetworkStateService.class).create().startCommand(0, 1);
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        int before = server.tasks().size();
        main.findViewById(R.id.btn_create_temp_task).performClick();
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.txt_temp_task_name)).setText("离线B");
        d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pi = waitNext(main, 3000);
        PatrolActivity patrol = openPatrol(pi);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix(30.6600, 104.0660, 2f));
        idle(1000);
        patrol.findViewById(R.id.btn_point).performClick();
        patrol.onBackPressed();
        idle(2000);
        System.out.println("offline: tasks " + (server.tasks().size() - before) + " keypoints " + server.uploads(StubServer.TEMP_KEY_POINTS).size());
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        idle(4000);
        System.out.println("online: tasks " + (server.tasks().size() - before) + " keypoints " + server.uploads(StubServer.TEMP_KEY_POINTS).size());
        for (JsonObject m : server.tcpMessages()) {
            String x = m.toString();
            System.out.println("TCP " + (x.length() > 300 ? x.substring(0, 300) : x));
        }
        ns.destroy();
        main.onBackPressed();
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        idle(1000);
        System.out.println("main finishing " + main.isFinishing());
    }
}
