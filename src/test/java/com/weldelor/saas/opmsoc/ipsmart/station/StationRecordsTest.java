/*
 * Drives the station records tab from start to end under Robolectric. It first shows the empty
 * list on a fresh install. It then stores a finished task dated two months back through DaoImpl
 * and finishes a second task today through the task screen. On that data it checks the day headers
 * and their pinning, paging back through months with the load-more row, uploading one task and
 * then all, and that a task dated next month does not change how paging behaves. Every step reuses
 * one DaoImpl, the StubServer upload log and the same list, so later positions and counts depend
 * on what earlier steps left behind.
 */
package com.weldelor.saas.opmsoc.ipsmart.station;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.gson.JsonObject;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.model.STaskListItem;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationPointBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationTaskBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.MainActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.station.TaskDetailActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.fragment.station.STaskFragment;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.UtilDate;
import com.weldelor.saas.opmsoc.ipsmart.presenters.widgets.PinnedSectionListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import ipsmart.stub.StubServer;

import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.idle;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.idleUntil;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.latestToast;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.startServer;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.P001;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.awaitProgress;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.click;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.launch;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.loginToStation;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.progress;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.row;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.shownFragment;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.startTask;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 工作 35：新装时“显示更多”得到空列表；任务记录页按日分组（分组标题固定在顶部），“显示更多”载入更早的月份，上报一个或全部已完成的任务。
 */
@RunWith(RobolectricTestRunner.class)
public class StationRecordsTest {

    @Test
    public void recordsGroupedByDayAndUploaded() throws Exception {
        // Kept so the upload checks further down can read what the app posted.
        final StubServer server = startServer();
        MainActivity main = loginToStation();
        // 新装（还没有任务表）：任务记录页只有“显示更多”，点它得到空列表
        BottomNavigationBar bar = (BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar);
        bar.selectTab(0);
        idle(100);
        ListView empty = (ListView) main.findViewById(R.id.elist_s_task);
        assertEquals(1, empty.getAdapter().getCount());
        empty.performItemClick(null, 0, 0);
        // The load-more row itself is removed here, so the count falls from 1 to 0 rather than
        // gaining a header.
        assertEquals(0, empty.getAdapter().getCount());
        bar.selectTab(1);
        idle(100);

        // Rows saved through this DaoImpl appear in the app's records list, and the app's own
        // writes can be read back through it.
        final DaoImpl dao = new DaoImpl(1);
        // 两个月前完成的一次巡检
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MONTH, -2);
        // Pinning the day to 15 after stepping back two months keeps the task inside that month on
        // any current day. It also leaves the month in between empty, so load-more has to skip
        // over it.
        before.set(Calendar.DAY_OF_MONTH, 15);
        // Same yyyy-MM-dd form that the old day header is expected to begin with further down.
        String oldDay = new SimpleDateFormat("yyyy-MM-dd").format(before.getTime());
        StationTaskBo old = new StationTaskBo("T-OLD", "P001", "东门站日巡(补)", "U0001", oldDay + " 08:00:00", 2);
        dao.saveTask(old);
        // Points are generated for the task from plan P001. Each one is flagged as checked so the
        // task counts as finished and qualifies for upload-all.
        List<StationPointBo> oldPoints = dao.savePoints("T-OLD", "P001");
        for (StationPointBo p : oldPoints) {
            p.setCheckFlag(1);
        }
        // The flags set in the loop reach the store only through this call.
        dao.updatePoints(oldPoints);

        // 今天：开始并检查完一个任务，“保存”后转到任务记录页
        TaskDetailActivity task = startTask(main, P001, R.id.btn_start_task).get();
        // Read while the task is running, because the plan links to it; later compared with the
        // TASK_ID of the first upload.
        String taskId = dao.getPlanById("P001").getTaskId();
        click(row(task, R.id.list_s_task, 0), R.id.btn_s_point_normal);
        click(row(task, R.id.list_s_task, 1), R.id.btn_s_point_normal);
        awaitProgress(task, "已检查2/2个点");
        click(task.getWindow().getDecorView(), R.id.btn_s_task_save);
        // Save on the task screen opens MainActivity, and launch hands back that started activity.
        MainActivity records = launch(task, MainActivity.class).get();
        assertTrue(shownFragment(records) instanceof STaskFragment);
        final PinnedSectionListView list = (PinnedSectionListView) records.findViewById(R.id.elist_s_task);

        // 本月：日期标题（固定）+ 任务 +“显示更多”
        assertEquals(3, list.getAdapter().getCount());
        // Position 0 is today's header: the date string from UtilDate, a space, then the weekday
        // name.
        STaskListItem header = item(list, 0);
        assertEquals(UtilDate.getTodayStr() + " " + UtilDate.getWeek(new Date()), header.text);
        // Header rows use a pinned view type and task rows do not; pinned() checks this through
        // the wrapped adapter.
        assertTrue(pinned(list, 0));
        assertFalse(pinned(list, 1));
        View taskRow = row(records, R.id.elist_s_task, 1);
        assertEquals("已巡检2个", text(taskRow, R.id.st_txtv_task_patroled_num));
        assertEquals("未上报", text(taskRow, R.id.s_is_upload));
        // The load-more row is a bare TextView, so its label is read directly.
        assertEquals("显示更多", ((TextView) row(records, R.id.elist_s_task, 2)).getText().toString());

        // 点日期标题不打开什么
        list.performItemClick(null, 0, 0);
        // No started activity is queued, which proves a header click opens nothing.
        assertNull(shadowOf(records).getNextStartedActivity());

        // “显示更多”：跳过没有任务的上个月，载入两个月前的任务
        list.performItemClick(null, 2, 2);
        // 4 = today's header and task, then the old month's header and T-OLD. The empty month in
        // between adds nothing, and the load-more row is gone after this page.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(oldDay + " " + UtilDate.getWeek(before.getTime()), item(list, 2).text);
        assertEquals("T-OLD", item(list, 3).taskId);
        assertEquals(2, item(list, 3).patroledNum);

        // 上报一个：今天的任务送到服务器，列表刷新后显示“已上报”
        click(row(records, R.id.elist_s_task, 1), R.id.imgb_task_upload);
        // Polls until the latest toast reports success, with 15000 as the limit given to
        // idleUntil.
        idleUntil("上报一个", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "上报成功".equals(latestToast());
            }
        }, 15000);
        // Index 0 is the first STATION_TASKS upload, which must be today's task.
        assertEquals(taskId, server.uploads(StubServer.STATION_TASKS).get(0).get("TASK_ID").getAsString());
        taskRow = row(records, R.id.elist_s_task, 1);
        assertEquals("已上报", text(taskRow, R.id.s_is_upload));
        // Once a task is uploaded, its row hides the upload button.
        assertEquals(View.GONE, taskRow.findViewById(R.id.imgb_task_upload).getVisibility());
        // 点任务打开它的任务页；已上报的任务只读，没有保存、上报按钮
        list.performItemClick(null, 1, 1);
        TaskDetailActivity uploaded = launch(records, TaskDetailActivity.class).get();
        assertEquals("已检查2/2个点", progress(uploaded));
        // The save/upload bar is hidden, so the reopened uploaded task cannot be saved or uploaded
        // again.
        assertEquals(View.GONE, uploaded.findViewById(R.id.layout_s_task_btn).getVisibility());

        // 全部上报：再载入更早的月份，只上报完成而未上报的（两个月前那个）
        list.performItemClick(null, 2, 2);
        // Position 2 is the load-more row again, because the refresh after the single upload
        // reloaded the list; the click brings T-OLD back before upload-all.
        click(records.getWindow().getDecorView(), R.id.btn_s_task_all_upload);
        idleUntil("全部上报", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits on T-OLD's upload flag in the store, not on a toast.
                return dao.getTaskById("T-OLD").getUploadFlag() == 1;
            }
        }, 15000);
        List<String> sent = new ArrayList<>();
        for (JsonObject t : server.uploads(StubServer.STATION_TASKS)) {
            sent.add(t.get("TASK_ID").getAsString());
        }
        // Exactly 2: today's task from the single upload plus T-OLD. Today's task, already flagged
        // as uploaded, is not sent a second time.
        assertEquals(2, sent.size());
        assertTrue(sent.contains("T-OLD"));

        // 还有一个下个月开始的任务（跨月时本机时间与服务器时间不一致）：往前翻的月份里找不到它，“显示更多”不一直往前找
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        // The first day of next month always falls after today, so no backward month page can
        // contain it.
        next.set(Calendar.DAY_OF_MONTH, 1);
        dao.saveTask(new StationTaskBo("T-NEXT", "P001", "东门站日巡(下月)", "U0001",
                new SimpleDateFormat("yyyy-MM-dd").format(next.getTime()) + " 08:00:00", 2));
        // 用户点“巡检计划”再点回“任务记录”：任务记录页重新载入
        ViewGroup tabs = (ViewGroup) records.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
        // Clicks the bar's item views, the way a user does, instead of calling selectTab. Child 1
        // is the plan tab and child 0 is the records tab.
        tabs.getChildAt(1).performClick();
        idle(100);
        tabs.getChildAt(0).performClick();
        idle(100);
        // Looked up again because the records page was reloaded.
        ListView again = (ListView) records.findViewById(R.id.elist_s_task);
        assertEquals(3, again.getAdapter().getCount());   // 今天 + 任务 +“显示更多”
        again.performItemClick(null, 2, 2);
        assertEquals(5, again.getAdapter().getCount());   // 两个月前的 T-OLD
        // Clicking load-more at its new position 4 adds nothing; the count stays 5.
        again.performItemClick(null, 4, 4);
        assertEquals(5, again.getAdapter().getCount());
        assertNull(item(again, 4));                       // “显示更多”还在
    }

    /**
     * Returns the adapter's item as is; for the load-more row that item is null.
     */
    private static STaskListItem item(ListView list, int i) {
        return (STaskListItem) list.getAdapter().getItem(i);
    }

    /**
     * The ListView's adapter is a HeaderViewListAdapter. The view type is asked of the
     * PinnedSectionListAdapter inside it, which also decides whether that type is pinned.
     */
    private static boolean pinned(ListView list, int i) {
        PinnedSectionListView.PinnedSectionListAdapter adapter = (PinnedSectionListView.PinnedSectionListAdapter)
                ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        return adapter.isItemViewTypePinned(adapter.getItemViewType(i));
    }
}
