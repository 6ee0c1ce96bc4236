/*
 * Lists past patrol tasks grouped under day headers, newest first, in a pinned-section list with a
 * "显示更多" footer that loads earlier months. When the fragment becomes visible it reads today's
 * date, stores dao.countPatrolTaskNum in taskNum, and then init loads the first period with tasks,
 * builds the items and binds the adapter. Loading relies on shared state. getYearAndMonth steps
 * the static nowYear/nowMonth back one month per call, and getTaskListAll fills taskMap.
 * generateDate fills dateList for nowYear/nowMonth, and generateItem turns both into rows appended
 * to groupList, then clears them. Each load subtracts its count from taskNum, and the footer is
 * removed when taskNum reaches zero.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.Dao;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.HistoryTaskListItem;
import com.weldelor.saas.opmsoc.ipsmart.model.PatrolTaskBo;
import com.weldelor.saas.opmsoc.ipsmart.model.TaskTypes;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.map.PatrolledMapActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.adapter.HistoryTaskListAdapter;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.UtilDate;
import com.weldelor.saas.opmsoc.ipsmart.presenters.widgets.PinnedSectionListView;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史巡检任务列表页面
 */
public class HistoryTaskListFragment extends BaseTabFragment {
    /**
     * 日志tag
     */
    private static final String TAG = "HistoryTaskListFragment";
    /**
     * 查询的Column设置
     */
    private static final String COLUMN = "task_date";
    /**
     * 当前日期控制变量
     */
    private static int nowYear;
    /**
     * Month 1–12, static and shared. Each getYearAndMonth call moves it back one month, together
     * with nowYear.
     */
    private static int nowMonth;
    /**
     * Static, so it is shared by every instance. onCreateView resets it, and init sets it once the
     * footer is added, so a repeated init does not add a second footer.
     */
    private static boolean isFooterExist = false;
    private String yearAndMonth;
    /**
     * 当前日期字符串
     */
    private String dateStr;
    /**
     * 列表项目
     */
    private List<HistoryTaskListItem> groupList;
    /**
     * 日期列表
     */
    private List<String> dateList = new ArrayList<>();
    /**
     * 任务列表Map
     */
    private Map<String, List<PatrolTaskBo>> taskMap = new HashMap<>();
    /**
     * 剩余未显示的任务总数
     */
    private long taskNum;
    private PinnedSectionListView listView;
    private Dao dao = new DaoImpl();
    private HistoryTaskListAdapter myAdapter;
    LayoutInflater inflater;
    TextView footer;
    /**
     * ItemClick事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // A footer added with addFooterView(view) carries null data, so a null item means the
            // footer was tapped and any non-null item is a task or header row.
            HistoryTaskListItem curItem = (HistoryTaskListItem) listView.getAdapter().getItem(position);

            // if list item
            if (curItem != null)
                turnToMap(curItem);

            // else footer: load earlier months
            else {
                // getYearAndMonth decrements before formatting, so this first call already queries
                // the month before the last one loaded.
                int curNum = getTaskListAll(getYearAndMonth());
                // For example, if three earlier months are empty and taskNum is still above zero,
                // the loop calls up to three more times and stops at the first month with tasks.
                // At most 12 extra months are tried per tap.
                for (int i = 0; curNum == 0 && taskNum != 0 && i < 12; i++)//无任务的月份最多往前找一年，余下的再点“显示更多”
                    curNum = getTaskListAll(getYearAndMonth());
                taskNum -= curNum;
                if (taskNum == 0) {
                    listView.removeFooterView(footer);
                    isFooterExist = false;
                }
                // nowYear/nowMonth now hold the last month queried, so the day headers built here
                // match the keys in taskMap.
                generateDate();
                generateItem();
                // New rows were appended to groupList, which was handed to the adapter in init, so
                // notifying the adapter shows them without building a new one.
                myAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept and returned again on later calls instead of being inflated
        // anew.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.history_task_group_list, container, false);
        }
        // Reset so the next init adds the footer again.
        isFooterExist = false;
        return rootView;
    }

    private void initTime() {
        // Tries three sources in turn and uses the first non-empty string. Each must start
        // "yyyy-MM-dd": the year is read from characters 0–3, the month from 5–6 and the day key
        // from the first ten characters.
        String time = UtilDate.getTodayStr();
        if (time.length() == 0) {
            // fall back to the time from CustomUtils
            time = CustomUtils.getTime(SAASIPSmartApplication.getContext());
            // get current time from local by "UtilDate.getTodayTime()" method
            if (time.length() == 0) {
                time = UtilDate.getLocalToday(UtilDate.getTodayTime());
            }
        }
        // parseInt throws NumberFormatException if those positions are not digits.
        nowYear = Integer.parseInt(time.substring(0, 4));
        nowMonth = Integer.parseInt(time.substring(5, 7));
        CustomUtils.d(TAG, "nowDate - year:" + nowYear + ",month:" + nowMonth);
        yearAndMonth = time.substring(0, 7);
        dateStr = time.substring(0, 10);
    }

    /**
     * 初始化
     */
    private void init() {
        listView = (PinnedSectionListView) rootView.findViewById(R.id.test_ExpandableListView);

        groupList = new ArrayList<>();

        // The first query passes the full day string dateStr rather than a "yyyy-MM" month. The
        // loop then steps back one month at a time while nothing is found and tasks remain.
        int curNum = getTaskListAll(dateStr);
        for (int i = 0; curNum == 0 && taskNum != 0 && i < 12; i++)//无任务的月份最多往前找一年
            curNum = getTaskListAll(getYearAndMonth());
        taskNum -= curNum;
        generateDate();
        generateItem();
        if (!isFooterExist) {
            addHeaderAndFooter();
            isFooterExist = true;
        }
        myAdapter = new HistoryTaskListAdapter(SAASIPSmartApplication.getContext(), -1, groupList);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private String getYearAndMonth() {
        // The shared month moves back before it is formatted, so the current month is never
        // returned. From month 1 it wraps to 12 of the previous year. Single-digit months get a
        // leading zero, so month 3 becomes "02".
        if (nowMonth == 1) {
            nowMonth = 12;
            nowYear--;
        } else {
            nowMonth--;
        }
        String monthStr = String.valueOf(nowMonth);
        if (monthStr.length() == 1) {
            monthStr = "0" + nowMonth;
        }
        String time = String.valueOf(nowYear) + "-" + monthStr;
        return time;
    }

    /**
     * 跳转底图页面
     */
    private void turnToMap(HistoryTaskListItem item) {
        Intent mIntent = new Intent(SAASIPSmartApplication.getContext(),
                PatrolledMapActivity.class);
        mIntent.putExtra("taskId", item.taskId);
        mIntent.putExtra("taskType", item.taskType);
        startActivity(mIntent);
    }

    /**
     * 根据月份返回年份与月份(如"2016-05")的全部任务数目
     *
     * @param yearMonth 日期字符串
     * @return 获取的任务数目
     */
    public int getTaskListAll(String yearMonth) {
        try {
            // Replaces taskMap with the DAO result. generateItem looks the lists up by the
            // "yyyy-MM-dd" prefix of each header, so the keys are days.
            taskMap = dao.getTaskByMonthInspection(yearMonth, COLUMN);
            if (taskMap.isEmpty())
                return 0;
        } catch (DbException e) {
            CustomUtils.e(TAG, "出错：" + e.getMessage());
        }
        int num = 0;
        for (Map.Entry<String, List<PatrolTaskBo>> entry : taskMap.entrySet()) {
            // Sums the task lists of all days to give the count for this period.
            num += entry.getValue().size();
        }
        return num;
    }

    /**
     * 生成当前月份的日期列表（倒序）
     */
    private void generateDate() {
        int maxDay = UtilDate.getDaysOfMonth(new Date(nowYear, nowMonth - 1, 1));
        String year = String.valueOf(nowYear);
        String month = String.valueOf(nowMonth);
        if (month.length() == 1) {
            month = "0" + month;
        }
        // Days run from the last day of the month down to 1, so the newest day comes first. Each
        // entry is "yyyy-MM-dd" followed by a space and the weekday text.
        for (int i = maxDay; i >= 1; i--) {
            String str = String.valueOf(i);
            if (str.length() == 1) {
                str = "0" + str;
            }
            dateList.add(year + "-" + month + "-" + str + " "
                    + UtilDate.getWeek(new Date(nowYear - 1900, nowMonth - 1, i)));
        }
    }

    /**
     * 根据日期列表和任务Map生成列表项目
     */
    private void generateItem() {
        for (String title : dateList) {
            HistoryTaskListItem group = new HistoryTaskListItem();
            group.type = 0;
            group.text = title;
            // The first ten characters of a header are its day key. Days with no tasks get no
            // header row at all.
            List<PatrolTaskBo> list = taskMap.get(title.substring(0, 10));
            if (list != null) {
                groupList.add(group);
                for (PatrolTaskBo task : list) {
                    HistoryTaskListItem child = new HistoryTaskListItem();
                    child.type = 1;
                    child.taskId = task.getTaskId();
                    // Task type 1 becomes TEMP_TASK, and every other value becomes PLAN_TASK.
                    if (task.getTaskType() == 1) {
                        child.taskType = TaskTypes.TEMP_TASK;
                    }
                    else {
                        child.taskType = TaskTypes.PLAN_TASK;
                    }
                    child.taskName = task.getTaskName();
                    child.taskBeginTime = task.getTaskBeginTime();
                    child.taskEndTime = task.getTaskEndTime();
                    child.realBeginTime = task.getRealStartTime();
                    child.realEndTime = task.getRealEndTime();
                    child.hasOver = task.getHasOver();
                    groupList.add(child);
                }
                // The day list, dateList and taskMap are all cleared so that the next load starts
                // empty. groupList is not cleared and keeps growing across loads.
                list.clear();
            }
        }
        dateList.clear();
        taskMap.clear();
    }

    private void addHeaderAndFooter() {
        inflater = LayoutInflater.from(SAASIPSmartApplication.getContext());
        // The list view is passed only for layout params; attachToRoot is false, and addFooterView
        // attaches the view.
        footer = (TextView) inflater.inflate(R.layout.simple_textview_center, listView, false);
        footer.setText("显示更多");
        footer.setTextColor(Color.GRAY);
        listView.addFooterView(footer);
    }

    @Override
    public void initFragment(int position) {
    }

    /**
     * Stores the content under "ARGS"; nothing in this class reads it back.
     */
    public static HistoryTaskListFragment newInstance(String content) {
        Bundle args = new Bundle();
        args.putString("ARGS", content);
        HistoryTaskListFragment fragment = new HistoryTaskListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            MobclickAgent.onPageStart("HistoryTaskListFragment");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            MobclickAgent.onPageEnd("HistoryTaskListFragment");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isResumed()) {
                MobclickAgent.onPageStart("HistoryTaskListFragment");
            }
        } else {
            if (isResumed()) {
                MobclickAgent.onPageEnd("HistoryTaskListFragment");
            }
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Runs on every switch to visible. init creates a fresh groupList and adapter each time,
        // so rows from earlier loads are dropped.
        if (isVisible) {
            initTime();
            try {
                // On DbException taskNum keeps its previous value, and init still runs.
                taskNum = dao.countPatrolTaskNum(dateStr, COLUMN);
            } catch (DbException e) {
                CustomUtils.e(TAG, "出错-countPatrolTaskNum：" + e.getMessage());
            }
            init();
        }
    }
}
