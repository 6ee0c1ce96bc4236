/*
 * Exercises the patrol main screen, the task list and the temporary-task dialog after
 * PatrolFlow.loginToTasks logs in against the stub server prepared by PatrolFlow.setUp. Tests
 * check views, Robolectric's records of started and stopped services, TCP messages through tcp and
 * awaitTcp, spoken text through spoken, and the app's SQLite helpers. Some tests change
 * process-wide state such as the server URL, the database path and the network state. The URL and
 * the path are put back in finally blocks. The helpers at the end turn list adapters and fragment
 * managers into names, items and the task list fragment.
 */
package com.weldelor.saas.opmsoc.ipsmart.patrol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.weldelor.saas.opmsoc.ipsmart.AppTestSupport;
import com.weldelor.saas.opmsoc.ipsmart.Global;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DBConstants;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.KeyPatrolPointsHelper;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.PatrolTaskHelper;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.TableHelper;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.JsonConverter;
import com.weldelor.saas.opmsoc.ipsmart.model.PatrolTaskBo;
import com.weldelor.saas.opmsoc.ipsmart.model.TaskTypes;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.MainActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.PatrolActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.fragment.PatrolTaskFragment;
import com.weldelor.saas.opmsoc.ipsmart.presenters.service.NetworkStateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import ipsmart.stub.StubServer;

import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.idle;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.idleUntil;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.latestToast;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.app;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.awaitTcp;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.dialog;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.loginToTasks;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.row;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.spoken;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.taskList;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.tcp;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 任务 12-14：巡线模块主界面（底部三页、事件类型、语音与网络服务、两次返回退出），
 * 任务列表（刷新入库、今天未完成的计划与临时任务、离线读库），新建临时任务对话框。
 */
@RunWith(RobolectricTestRunner.class)
public class MainTaskTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // PatrolFlow.setUp runs before every test and its server is kept for reading uploaded
        // tasks.
        server = PatrolFlow.setUp();
    }

    @Test
    public void mainScreenModuleZeroThenBackTwiceExits() throws Exception {
        MainActivity main = loginToTasks();
        // 默认在“任务”页，两个标签：待巡检、历史
        BottomNavigationBar bar = (BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar);
        // Position 1 is the middle tab; tabs 0 and 2 are selected below. The pager holds two
        // pages, the first titled by the first task_list_tab entry.
        assertEquals(1, bar.getCurrentSelectedPosition());
        ViewPager pager = (ViewPager) main.findViewById(R.id.task_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(main.getResources().getStringArray(R.array.task_list_tab)[0], pager.getAdapter().getPageTitle(0));
        // 事件类型取到 Global；语音已初始化；网络状态服务已启动
        idleUntil("事件类型", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Global.eventDatas != null && Global.eventDatas.containsKey("ITEM");
            }
        }, 10000);
        assertNotNull(spoken());
        // startedServices drains Robolectric's queue of service starts, so a second call would not
        // see these entries again.
        assertTrue(startedServices().contains(NetworkStateService.class.getName()));
        // 事件页、信息页
        bar.selectTab(0);
        idle(100);
        assertTrue(shown(main, R.id.btn_create_event));
        assertFalse(shown(main, R.id.task_view_pager));
        bar.selectTab(2);
        idle(100);
        assertTrue(shown(main, R.id.btn_exit));
        assertFalse(shown(main, R.id.btn_create_event));

        // 在“我的”页旋转屏幕：界面重建后只有一页，不注销、不停网络服务
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        ((BottomNavigationBar) turned.get().findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        // A second instance is built from the same intent and switched to tab 2.
        idle(100);
        // Drains earlier stopped-service records, so the assert after recreate sees only stops
        // caused by the rebuild.
        while (shadowOf(app()).getNextStoppedService() != null) {
            // 先取走此前停止服务的记录
        }
        // recreate rebuilds the activity as on rotation. Afterwards exactly one added fragment may
        // exist, no service may have stopped, and after a 500 ms wait no logout message may have
        // been sent.
        turned.recreate();
        idle(100);
        int pages = 0;
        for (Fragment f : turned.get().getSupportFragmentManager().getFragments()) {
            pages += f != null && f.isAdded() ? 1 : 0;
        }
        assertEquals(1, pages);
        assertNull(shadowOf(app()).getNextStoppedService());
        Thread.sleep(500);
        assertTrue(tcp("MR_LOGOUT").isEmpty());

        // 返回一次提示，两次退出：TCP 注销
        main.onBackPressed();
        // The first back press only shows the main_back toast. The second sends an MR_LOGOUT TCP
        // message carrying the device number and finishes the activity.
        assertEquals(main.getString(R.string.main_back), latestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        awaitTcp("MR_LOGOUT", 1);
        JsonObject logout = tcp("MR_LOGOUT").get(0);
        assertEquals("walker01", logout.get("deviceNo").getAsString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void taskListRefreshStoresTasksOfflineReadsDatabase() throws Exception {
        MainActivity main = loginToTasks();
        // 今天的两个计划任务入库（带必经点）并列出，明天的不列出
        assertEquals(java.util.Arrays.asList("东线日常巡检", "西线阀室巡检"), planNames(taskList(main)));
        PatrolTaskBo t01 = item(taskList(main), "东线日常巡检");
        // The task id is "T01-" plus today's date as yyyyMMdd. Its three key points must also be
        // stored in KeyPatrolPointsHelper.
        assertEquals("T01-" + day("yyyyMMdd"), t01.getTaskId());
        assertEquals(3, t01.getKeyPointNumber());
        assertEquals(3, KeyPatrolPointsHelper.getInstance(app()).getKeyPatrolPointByTask(t01.getTaskId()).size());
        assertEquals(View.VISIBLE, row(main, "东线日常巡检").findViewById(R.id.btn_start_task).getVisibility());

        // 离线：刷新只提示，列表来自数据库（库里 T02 已结束，不再列出）
        PatrolTaskBo t02 = item(taskList(main), "西线阀室巡检");
        // T02 is stored with a start and an end today, so once the list is read from the database
        // it counts as finished and drops out.
        t02.setRealStartTime(day("yyyy-MM-dd") + " 09:00:00");
        t02.setRealEndTime(day("yyyy-MM-dd") + " 10:00:00");
        PatrolTaskHelper.getInstance(app()).saveOrUpdateTask(t02);
        offline();
        // offline clears every network, and onRefresh is called directly on the fragment. The
        // result is the not-synchronised toast and a list holding only T01.
        patrolTaskFragment(main).onRefresh();
        idle(100);
        assertEquals("网络任务未同步", latestToast());
        assertEquals(java.util.Arrays.asList("东线日常巡检"), planNames(taskList(main)));
    }

    /** 13：服务器的任务带数组字段（如路线坐标）时照常入库列出；要素 JSON 的字符串带引号、反斜杠、换行时写出后能读回 */
    @Test
    public void taskListReadsArraysAndFeatureJsonKeepsEscapes() throws Exception {
        JsonObject data = AppTestSupport.stubData();
        // Adds a coordinate array to the first stub task before starting a server with this data.
        // Both plan tasks must still be listed with their key points.
        data.getAsJsonArray("tasks").get(0).getAsJsonObject().add("coordinates", JsonParser.parseString(
                "[[104.0652, 30.6598], [104.0681, 30.6615], [104.0713, 30.6632]]"));
        AppTestSupport.startServer(data);
        MainActivity main = loginToTasks();
        assertEquals(java.util.Arrays.asList("东线日常巡检", "西线阀室巡检"), planNames(taskList(main)));
        assertEquals(3, item(taskList(main), "东线日常巡检").getKeyPointNumber());

        HashMap<String, Object> feature = new HashMap<>();
        // The value holds a quote, a backslash and a newline. The serialize-then-parse round trip
        // must return it unchanged.
        feature.put("REMARK", "阀室\"A\"\\1号\n东侧");
        Map<String, Object> back = JsonConverter.fromFeatureJson(JsonConverter.serializeFeature(feature),
                new HashMap<String, Object>().getClass());
        assertEquals("阀室\"A\"\\1号\n东侧", back.get("REMARK"));
    }

    /** 从版本 1 的数据库升级：升级中新建的表已含全部字段，不再给它加字段，后面的表照样加字段 */
    @Test
    public void databaseUpgradeFromVersionOneAddsAllColumns() throws Exception {
        File dir = new File(app().getCacheDir(), "db-v1");
        assertTrue(dir.mkdirs());
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(dir, "data.db"), null);
        // Builds a version-1 database holding only the task table with three columns, in a cache
        // directory of its own.
        old.execSQL("create table CPDCP_IPSMART_PATROL_TASK (id INTEGER PRIMARY KEY AUTOINCREMENT, task_id TEXT, task_name TEXT)");
        old.setVersion(1);
        old.close();
        String path = DBConstants.getPath();
        // The database path is swapped so TableHelper opens this file. It is restored in finally,
        // even if the constructor throws, because other tests rely on the normal path.
        DBConstants.setPath(dir.getPath());
        try {
            new TableHelper(app());
        } finally {
            DBConstants.setPath(path);
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dir, "data.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // After the upgrade the version is 8 and the task table has the added columns. The photo
        // table exists and has table_name.
        assertEquals(8, db.getVersion());
        assertTrue(columns(db, "CPDCP_IPSMART_PATROL_TASK").containsAll(java.util.Arrays.asList(
                "task_date", "is_upload", "mileage", "keyPointNumber", "patroled_time")));
        assertTrue(columns(db, "CPDCP_IPSMART_PHOTO_DATA").contains("table_name"));
        db.close();
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndex("name")));
        }
        c.close();
        return names;
    }

    private static List<String> planNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            PatrolTaskBo t = (PatrolTaskBo) list.getAdapter().getItem(i);
            // Temporary tasks are skipped, so tasks created by other steps do not change the
            // result.
            if (t.getTaskType() == TaskTypes.PLAN_TASK.getIndex()) {
                names.add(t.getTaskName());
            }
        }
        java.util.Collections.sort(names);
        return names;
    }

    /**
     * Returns the first task with this name and fails the test when none is listed.
     */
    private static PatrolTaskBo item(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((PatrolTaskBo) list.getAdapter().getItem(i)).getTaskName())) {
                return (PatrolTaskBo) list.getAdapter().getItem(i);
            }
        }
        throw new AssertionError("未列出：" + name);
    }

    @Test
    public void tempTaskDialogRefusesEmptyAndRepeatedNames() throws Exception {
        MainActivity main = loginToTasks();
        // The server's task count before the upload marks the index at which the new upload will
        // appear.
        final int before = server.tasks().size();
        main.findViewById(R.id.btn_create_temp_task).performClick();
        AlertDialog d = dialog();
        EditText name = (EditText) d.findViewById(R.id.txt_temp_task_name);
        // The dialog pre-fills a default name that starts with the prefix checked here.
        assertTrue(name.getText().toString().startsWith("张巡线-"));
        // 空名称：拒绝
        name.setText(" ");
        // A space-only name counts as empty: the dialog stays open and yy_task_name_empty is the
        // last spoken text.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(d.isShowing());
        assertEquals(main.getString(R.string.yy_task_name_empty), last(spoken()));
        // 好名称：保存、上传、打开巡检界面（临时任务）
        name.setText("临时甲");
        // A valid name closes the dialog and starts PatrolActivity with the TEMP_TASK type and the
        // new task as the "currentTask" extra.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(d.isShowing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PatrolActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TaskTypes.TEMP_TASK, next.getSerializableExtra("taskType"));
        final PatrolTaskBo task = (PatrolTaskBo) next.getSerializableExtra("currentTask");
        assertEquals("临时甲", task.getTaskName());
        // Upload and database write run asynchronously; the test waits up to 10000 ms for both.
        idleUntil("临时任务上传、入库", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return server.tasks().size() == before + 1
                        && PatrolTaskHelper.getInstance(app()).checkTaskNameExist("临时甲");
            }
        }, 10000);
        // The upload at the recorded index must carry the new task's id and name.
        JsonObject up = server.tasks().get(before);
        assertEquals(task.getTaskId(), up.get("taskId").getAsString());
        assertEquals("临时甲", up.get("taskName").getAsString());
        assertEquals("临时任务上传成功", latestToast());

        // 重复名称：拒绝
        main.findViewById(R.id.btn_create_temp_task).performClick();
        // A repeated name keeps the dialog open, shows the duplicate tip and speaks
        // yy_task_name_copy, and no activity is started. The dialog is dismissed by hand so the
        // next dialog call finds a new one.
        d = dialog();
        ((EditText) d.findViewById(R.id.txt_temp_task_name)).setText("临时甲");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(d.isShowing());
        assertEquals("此名称重复", text(d.getWindow().getDecorView(), R.id.txt_tmp_tip));
        assertEquals(main.getString(R.string.yy_task_name_copy), last(spoken()));
        assertNull(shadowOf(main).getNextStartedActivity());
        d.dismiss();

        // 服务器出错时：临时任务上传最多重试 2 次（共 3 次请求），不无休止地重发
        final AtomicInteger tries = new AtomicInteger();
        // A local HttpServer on a free port (port 0) answers every request with status 500 and no
        // body (length -1). It counts only requests whose path ends in uploadTemporaryTask.do.
        HttpServer failing = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        failing.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                if (ex.getRequestURI().getPath().endsWith("uploadTemporaryTask.do")) {
                    tries.incrementAndGet();
                }
                ex.sendResponseHeaders(500, -1);
                ex.close();
            }
        });
        failing.start();
        // The app is pointed at the failing server. The finally block stops it and restores the
        // stub server URL.
        Common.setServerUrl("http://localhost:" + failing.getAddress().getPort());
        try {
            main.findViewById(R.id.btn_create_temp_task).performClick();
            d = dialog();
            ((EditText) d.findViewById(R.id.txt_temp_task_name)).setText("临时乙");
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // After the third try the test keeps idling for 2000 more ms in small steps, so a
            // fourth request would be counted. Exactly 3 means one try plus two retries.
            idleUntil("上传三次", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return tries.get() >= 3;
                }
            }, 10000);
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                idle(10);
            }
            assertEquals(3, tries.get());
        } finally {
            failing.stop(0);
            Common.setServerUrl(server.baseUrl());
        }
    }

    private static String day(String pattern) {
        // Formats the current date with the given pattern in the default locale and time zone.
        return new java.text.SimpleDateFormat(pattern).format(new java.util.Date());
    }

    private static boolean shown(MainActivity main, int id) {
        // A view counts as shown only if it exists and isShown holds for it and its ancestors.
        View v = main.findViewById(id);
        return v != null && v.isShown();
    }

    private static String last(List<String> list) {
        // Returns the last element and throws on an empty list.
        return list.get(list.size() - 1);
    }

    private static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Intent i;
        // Draining consumes the records, so each call returns only starts made since the previous
        // one.
        while ((i = shadowOf(app()).getNextStartedService()) != null) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    private static PatrolTaskFragment patrolTaskFragment(MainActivity main) {
        // The task list fragment sits in the child fragment manager of a top-level fragment; only
        // that one level is searched. Null fragments and null child lists are skipped.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getChildFragmentManager().getFragments() != null) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof PatrolTaskFragment) {
                        return (PatrolTaskFragment) c;
                    }
                }
            }
        }
        throw new AssertionError("没有任务列表页");
    }

    /** 断网：没有任何已连接的网络 */
    static void offline() {
        // Drops all networks and sets the active network info to null. Nothing here restores
        // connectivity afterwards.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
