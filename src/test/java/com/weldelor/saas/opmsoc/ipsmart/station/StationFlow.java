/*
 * Shared steps for the station-module tests, built on Robolectric activity controllers and the
 * common login helper. `loginToStation` sets the module preference, logs in and waits until the
 * plan list holds both plans. Later steps work on that main activity: `startTask` clicks a plan
 * row's button and launches the activity the click started. `row` builds list rows through the
 * adapter, so clicks reach the listeners the screen set. The navigation helpers read the next
 * started intent from a shadow and drive lifecycle callbacks, so a test can simulate leaving a
 * screen and returning to it.
 */
package com.weldelor.saas.opmsoc.ipsmart.station;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.MainActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.station.TaskDetailActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.fragment.station.PlanFragment;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.SpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.WALKER;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.WALKER_PASSWORD;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.idleUntil;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 站内巡检测试共用的几步：以站内模块登录并等计划同步完，在计划页开始任务，取列表的一行。
 * 数据（stubs/server/data.json）：walker01 有计划 P001“东门站日巡”（D001、D003，NFC）
 * 和 P002“东门站周检”（D001、D002、D003，D002 为 RFID 且有自定义检查项）。
 */
final class StationFlow {

    /**
     * Row positions in the plan list, which is sorted by plan number in descending order: P002 is
     * on row 0 and P001 is on row 1.
     */
    static final int P001 = 1, P002 = 0;   // 计划页按编号倒序

    private StationFlow() {
    }

    /** 记下“站内”模块（type_module=1）后登录，返回主界面，等计划页同步完显示两个计划 */
    static MainActivity loginToStation() throws Exception {
        // The module flag must be stored before login, because it decides which main screen and
        // sync the login leads to.
        SpUtils.putInt(RuntimeEnvironment.getApplication(), "type_module", 1);
        MainActivity main = (MainActivity) login(WALKER, WALKER_PASSWORD);
        final ListView plans = (ListView) main.findViewById(R.id.station_list_task);
        // Plan sync runs in the background; the wait ends only once an adapter exists and holds
        // exactly the 2 plans from the stub data, with a limit of 30 seconds.
        idleUntil("计划同步", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return plans.getAdapter() != null && plans.getAdapter().getCount() == 2;
            }
        }, 30000);
        return main;
    }

    /** 列表第 i 行的视图（由列表的适配器生成，按钮带着界面设的监听） */
    static View row(Activity activity, int listId, int i) {
        ListView list = (ListView) activity.findViewById(listId);
        // Passing a null convert view makes the adapter build a fresh row on each call. The row is
        // not attached to the list, but its buttons carry the listeners the adapter set, so clicks
        // on it still act.
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(View root, int id) {
        // `performClick` returns true only when a click listener handled the click, so this
        // assertion fails for a view with no listener.
        assertTrue(root.findViewById(id).performClick());
    }

    /** 在计划页点第 plan 个计划的“开始任务”（或“继续任务”），打开任务页 */
    static ActivityController<TaskDetailActivity> startTask(MainActivity main, int plan, int buttonId) {
        click(row(main, R.id.station_list_task, plan), buttonId);
        // The click started `TaskDetailActivity`; `launch` checks that and builds it from the same
        // intent.
        return launch(main, TaskDetailActivity.class);
    }

    /** 任务页显示的进度文字 */
    static String progress(TaskDetailActivity task) {
        return text(task.getWindow().getDecorView(), R.id.txtv_s_task_prog);
    }

    /** 等进度文字变为 expected（进度在后台线程计数，经 Handler 显示） */
    static void awaitProgress(final TaskDetailActivity task, final String expected) throws Exception {
        idleUntil("进度" + expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check reads the progress text again on each poll, so it passes as soon as
                // the Handler has posted the expected string, within 5 seconds.
                return progress(task).equals(expected);
            }
        }, 5000);
    }

    /** 主界面当前显示的底部页 */
    static Fragment shownFragment(FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Null entries in the fragment list are skipped; the first fragment that is added and
            // not hidden counts as the visible page, or null is returned if none is.
            if (f != null && f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    /** 计划页下拉刷新，等列表重新读出 */
    static void refreshPlans(MainActivity main) throws Exception {
        final ListView list = (ListView) main.findViewById(R.id.station_list_task);
        // The current adapter instance is kept so the wait can tell when the refresh has installed
        // a new one; the check compares identity, so it would time out if the fragment reused the
        // same adapter.
        final ListAdapter before = list.getAdapter();
        ((PlanFragment) shownFragment(main)).onRefresh();
        idleUntil("计划刷新", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != before;
            }
        }, 10000);
    }

    /** 按 from 刚启动的 intent 打开下一个界面，返回控制器（以便模拟离开、回到界面） */
    static <T extends Activity> ActivityController<T> launch(Activity from, Class<T> type) {
        Intent intent = next(from);
        // The next intent must target the expected class; `setup()` then runs create, start,
        // post-create, resume and visible on a new activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** 当前界面被 next 盖住：暂停、停止 */
    static void leave(ActivityController<?> ctl) {
        // Only pause and stop are driven, so the activity stays alive and `comeBack` can restart
        // it.
        ctl.pause().stop();
    }

    /** 回到界面：onRestart、onStart、onResume */
    static void comeBack(ActivityController<?> ctl) {
        ctl.restart().start().resume();
    }

    static Intent next(Activity from) {
        // This read consumes the shadow's next started intent, so a second call without a new
        // start returns null and fails the assertion.
        Intent intent = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        assertTrue("没有打开下一个界面", intent != null);
        return intent;
    }
}
