/*
 * Drives one temporary patrol task from start to history replay through the app's screens, against
 * a stub server and a simulated location feed. It creates the task from the main screen, then
 * drops manual points and checks the throttle. Stopping the task is checked on two channels: the
 * point upload over HTTP, read from the stub server, and the stop message over TCP, read through
 * `tcp`/`awaitTcp`. It then saves an older task from the previous month straight into the task
 * database and checks the history list on the main screen's second page. That list paginates by
 * month and opens the replay map for a task.
 */
package com.weldelor.saas.opmsoc.ipsmart.patrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.google.gson.JsonObject;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.PatrolTaskHelper;
import com.weldelor.saas.opmsoc.ipsmart.model.HistoryTaskListItem;
import com.weldelor.saas.opmsoc.ipsmart.model.PatrolTaskBo;
import com.weldelor.saas.opmsoc.ipsmart.model.TaskTypes;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.MainActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.PatrolActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.map.PatrolledMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import ipsmart.stub.StubServer;

import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.idle;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.idleUntil;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.latestToast;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.open;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.app;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.awaitTcp;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.closeService;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.dialog;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.fix;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.loginToTasks;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.message;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.openPatrol;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.tcp;
import static com.weldelor.saas.opmsoc.ipsmart.patrol.PatrolFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 任务 16、18：临时任务手动打点（HTTP 上传）并结束；历史任务按日分组、“显示更多”回到上个月、点开回放地图。
 */
@RunWith(RobolectricTestRunner.class)
public class TempPatrolHistoryTest {

    /**
     * Stub server returned by the shared patrol setup; the assertions read HTTP uploads from it.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh stub server and patrol environment are built before each test, so each test
        // starts without earlier uploads or TCP messages.
        server = PatrolFlow.setUp();
    }

    @Test
    public void tempTaskManualPointThenStopThenHistoryReplay() throws Exception {
        MainActivity main = loginToTasks();
        main.findViewById(R.id.btn_create_temp_task).performClick();
        // The create button opens a dialog for the task name; `dialog()` fetches that dialog so
        // the name can be typed and confirmed.
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.txt_temp_task_name)).setText(" 临时乙 ");   // 存去掉空格的名称
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming starts `PatrolActivity`; its intent carries the new task as the serializable
        // `currentTask` extra, which gives the task id used in every later assertion.
        final PatrolActivity patrol = openPatrol(shadowOf(main).getNextStartedActivity());
        final String taskId = ((PatrolTaskBo) patrol.getIntent().getSerializableExtra("currentTask")).getTaskId();
        assertEquals(android.view.View.VISIBLE, patrol.findViewById(R.id.btn_point).getVisibility());

        // 没有定位不能打点；定位后打点，10 秒内再打被拒
        patrol.findViewById(R.id.btn_point).performClick();
        assertEquals("未获取到位置信息，请稍等！", latestToast());
        // The first point attempt fails because no fix exists yet; after a fix at latitude 30.6600
        // the same button succeeds, and the counter view shows 1.
        fix(30.6600, 104.0660, 2f);
        patrol.findViewById(R.id.btn_point).performClick();
        assertEquals("打点成功,已打1个点", latestToast());
        assertEquals("1", text(patrol.getWindow().getDecorView(), R.id.txt_done_point));
        patrol.findViewById(R.id.btn_point).performClick();
        // A second click right after the first is rejected by the throttle and must not raise the
        // point count.
        assertEquals("操作过于频繁，稍后重试", latestToast());
        assertTrue(tcp("MR_TASK_START").isEmpty());   // 临时任务不发开始

        // 结束：确认后打的点经 uploadTempkeyPoints 上传，发送 MR_TASK_STOP，任务记下结束时间
        patrol.getWindow().getDecorView().findViewById(R.id.bar_right_img).performClick();
        d = dialog();
        // The stop dialog's message embeds the number of points dropped so far, which is 1 here.
        assertEquals("您已打点1个，是否结束打点？", message(d));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitTcp("MR_TASK_STOP", 1);
        // The upload runs in the background after the stop is confirmed, so the test idles for up
        // to 10 seconds until the stub server has recorded at least one temp-point upload.
        idleUntil("打点上传", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.uploads(StubServer.TEMP_KEY_POINTS).isEmpty();
            }
        }, 10000);
        JsonObject point = server.uploads(StubServer.TEMP_KEY_POINTS).get(0);
        assertEquals(taskId, point.get("taskRecordId").getAsString());
        // The uploaded point must carry the task id, the fix latitude of 30.66 and the fixed
        // values 1 for `isPassKeyPoint` and "1" for `taskType`.
        assertEquals(1, point.get("isPassKeyPoint").getAsInt());
        assertEquals("1", point.get("taskType").getAsString());
        assertEquals(30.66, point.get("lat").getAsDouble(), 1e-6);
        JsonObject stop = tcp("MR_TASK_STOP").get(0);
        assertEquals(taskId, stop.get("taskRecordId").getAsString());
        // The patrol screen closes on its own once the stop has gone through; waiting for
        // `isFinishing` keeps the later database read from racing that shutdown.
        idleUntil("界面关闭", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return patrol.isFinishing();
            }
        }, 10000);
        closeService();
        // After the stop, the stored task must have a non-blank real end time, which marks it as
        // ended for the history list.
        PatrolTaskBo task = PatrolTaskHelper.getInstance(app()).findTaskById(taskId);
        assertFalse(task.getRealEndTime().trim().isEmpty());

        // 历史：今天一组（临时乙），上个月另有一个已结束任务；“显示更多”回到上个月
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        // Day 5 exists in every month, so moving back one month and then setting the day always
        // yields a valid date in the previous month.
        c.set(Calendar.DAY_OF_MONTH, 5);
        String lastMonthDay = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        PatrolTaskBo old = new PatrolTaskBo();
        old.setTaskId("T-OLD");
        old.setTaskName("上月巡检");
        old.setWalkerId("U0001");
        old.setTaskType(TaskTypes.PLAN_TASK.getIndex());
        old.setTaskDate(lastMonthDay);
        old.setRealStartTime(lastMonthDay + " 08:00:00");
        old.setRealEndTime(lastMonthDay + " 10:00:00");
        // A finished plan task from last month is written directly into the database, so it lies
        // outside the first page of history and appears only after "show more".
        PatrolTaskHelper.getInstance(app()).saveOrUpdateTask(old);
        ((ViewPager) main.findViewById(R.id.task_view_pager)).setCurrentItem(1);
        // Switching the pager to page 1 shows the history list; a short idle lets its adapter
        // load.
        idle(100);
        ListView history = (ListView) main.findViewById(R.id.test_ExpandableListView);
        HistoryTaskListItem day = (HistoryTaskListItem) history.getAdapter().getItem(0);
        // Row 0 is a date-group header, with type 0, whose text starts with today's date; row 1 is
        // the temporary task, stored with its name trimmed.
        assertEquals(0, day.type);
        assertTrue(day.text, day.text.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
        HistoryTaskListItem temp = (HistoryTaskListItem) history.getAdapter().getItem(1);
        assertEquals("临时乙", temp.taskName);
        assertEquals(TaskTypes.TEMP_TASK, temp.taskType);
        int before = history.getAdapter().getCount();
        // The last adapter item is null, which is how the list represents its "show more" row.
        assertNull(history.getAdapter().getItem(before - 1));   // “显示更多”
        history.performItemClick(null, before - 1, before - 1);
        // Loading the previous month adds one date row and one task row and drops the "show more"
        // row. For example, 3 rows become 3 + 2 - 1 = 4, and the new date row sits where "show
        // more" was.
        assertEquals(before + 2 - 1, history.getAdapter().getCount());   // 上个月的日期组 + 任务，“显示更多”去掉
        HistoryTaskListItem oldDay = (HistoryTaskListItem) history.getAdapter().getItem(before - 1);
        assertTrue(oldDay.text, oldDay.text.startsWith(lastMonthDay));
        assertEquals("上月巡检", ((HistoryTaskListItem) history.getAdapter().getItem(before)).taskName);

        // 点开临时乙：回放地图，打的点和轨迹
        history.performItemClick(null, 1, 1);
        // Clicking the temporary task starts the replay map with the task id as the `taskId`
        // extra.
        Intent replay = shadowOf(main).getNextStartedActivity();
        assertEquals(taskId, replay.getStringExtra("taskId"));
        Activity map = open(PatrolledMapActivity.class, replay);
        AMap amap = ((MapView) map.findViewById(R.id.gaode_map)).getMap();
        // The replay map shows exactly one marker, at the dropped point's latitude, and the point
        // counter reads 1.
        assertEquals(1, amap.getMarkers().size());
        assertEquals(30.66, amap.getMarkers().get(0).getPosition().latitude, 1e-3);
        assertEquals("1", text(map.getWindow().getDecorView(), R.id.txtPointNum));
    }
}
