/*
 * Lists locally stored station tasks under day headers, newest day first, loading one month at a
 * time. A footer loads earlier months, and finished tasks can be uploaded. init runs on start and
 * whenever the tab becomes visible. It finds the current month, walks back up to twelve months
 * until a month with tasks turns up, and turns the Dao's per-day task map into header and task
 * rows for StationTaskAdapter. nowYear and nowMonth track the month last loaded and taskNum counts
 * the tasks not yet loaded, so each footer tap continues where the last load stopped. Uploads
 * build a task, point and item tree from the Dao, send it through AppAction and rebuild the list
 * on success.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.fragment.station;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.ConnectionChangeReceiver;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.Dao;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.domain.webrequest.AppAction;
import com.weldelor.saas.opmsoc.ipsmart.model.STaskListItem;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.StationTaskParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.StationUploadParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.TaskPointParam;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationItemBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationPointBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationTaskBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.station.TaskDetailActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.adapter.StationTaskAdapter;
import com.weldelor.saas.opmsoc.ipsmart.presenters.fragment.BaseTabFragment;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.UploadUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.UtilDate;
import com.weldelor.saas.opmsoc.ipsmart.presenters.widgets.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 单任务页
 */
public class STaskFragment extends BaseTabFragment {

    public static final String TAG = "STaskFragment";
    /**
     * Column name passed to the Dao's month query.
     */
    private static final String COLUMN = "START_TIME";
    private PinnedSectionListView listView;
    TextView footer;
    /**
     * These three are static, so every instance of this fragment shares the loaded month and the
     * footer flag. onCreateView resets only the footer flag.
     */
    private static int nowMonth;
    private static int nowYear;
    private static boolean isFooterExist = false;

    /**
     * dateList and taskMap are scratch buffers: generateDate and getTaskListAll fill them, and
     * generateItem empties both after building rows.
     */
    private List<String> dateList = new ArrayList<String>();
    private Map<String, List<StationTaskBo>> taskMap = new HashMap<String, List<StationTaskBo>>();
    /**
     * Adapter rows, with header rows and task rows interleaved. init replaces the list, and each
     * footer tap appends to it.
     */
    private List<STaskListItem> groupList;

    private Dao dao = new DaoImpl(1);

    private String dateStr;

    private String yearAndMonth;

    /**
     * Number of stored tasks not yet loaded into groupList. When it reaches zero the footer is
     * removed.
     */
    private long taskNum;

    private StationTaskAdapter myAdapter;

    // 渲染布局
    LayoutInflater inflater;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewContent = inflater.inflate(R.layout.fragment_stask, container, false);
        initConentView(viewContent);
        // A new view holds a new list without a footer, so the flag is cleared to let init add
        // one.
        isFooterExist = false;
        return viewContent;
    }

    /**
     * Tries three time sources in turn until one gives a non-empty string, then reads it as
     * yyyy-MM-dd. Characters 0 to 3 are the year, 5 to 6 the month and 0 to 9 the full day, so the
     * string must be at least ten characters long.
     */
    private void initTime() {
        String time = UtilDate.getTodayStr();
        if (time.length() == 0) {
            time = CustomUtils.getTime(SAASIPSmartApplication.getContext());
            if (time.length() == 0) {
                time = UtilDate.getLocalToday(UtilDate.getTodayTime());
            }
        }
        nowYear = Integer.parseInt(time.substring(0, 4));
        nowMonth = Integer.parseInt(time.substring(5, 7));
        CustomUtils.d(TAG, "nowDate - year:" + nowYear + ",month:" + nowMonth);
        yearAndMonth = time.substring(0, 7);
        dateStr = time.substring(0, 10);
    }

    public void initConentView(View viewContent) {
        Button button = (Button) viewContent.findViewById(R.id.btn_s_task_all_upload);
        button.setOnClickListener(clickListener);
        listView = (PinnedSectionListView) viewContent.findViewById(R.id.elist_s_task);
    }

    private void init() {
        initTime();
        // taskNum starts as the total stored count, so the look-back loop stops at once when
        // nothing is stored.
        taskNum = dao.countSTaskNum();
        groupList = new ArrayList<STaskListItem>();
        // The first query passes the full day string; later ones pass the year-month strings from
        // getYearAndMonth.
        int num = getTaskListAll(dateStr);
        // Each pass moves nowMonth back one before querying. If tasks exist but none fall in the
        // last twelve months, the loop stops and the month it reached is shown empty.
        for (int i = 0; num == 0 && taskNum != 0 && i < 12; i++) {//无任务的月份最多往前找一年
            num = getTaskListAll(getYearAndMonth());
        }
        taskNum = taskNum - num;
        generateDate();
        generateItem();
        // The static flag stops repeated init calls from adding a second footer to the same list.
        if (!isFooterExist) {
            addHeaderAndFooter();
            isFooterExist = true;
        }

        // A fresh adapter wraps the new groupList. Footer taps later grow this same list and call
        // notifyDataSetChanged.
        myAdapter = new StationTaskAdapter(getActivity(), -1, groupList, taskListener);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Moves the shared month back by one and returns it as year-month with a two-digit month.
     * Month 1 becomes 12 of the previous year, and month 3 gives the suffix -03. It changes
     * nowYear and nowMonth, so each call goes further back.
     */
    private String getYearAndMonth() {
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

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The footer is added without data, so the wrapping adapter returns null for it; a
            // null item therefore means the footer was tapped.
            STaskListItem item = (STaskListItem) listView.getAdapter().getItem(position);
            if (item != null)
                turnToMap(item);
            else {
                // Loads the month before the one last loaded, then keeps stepping back, up to
                // twelve more months, while months are empty and tasks remain.
                int num = getTaskListAll(getYearAndMonth());
                for (int i = 0; num == 0 && taskNum != 0 && i < 12; i++) {//无任务的月份最多往前找一年，余下的再点“显示更多”
                    num = getTaskListAll(getYearAndMonth());
                }
                taskNum = taskNum - num;
                // Once every stored task is loaded there is nothing left to fetch, so the footer
                // is removed and the flag is cleared, letting a later init add it again.
                if (taskNum == 0) {
                    listView.removeFooterView(footer);
                    isFooterExist = false;
                }
                // New rows are appended below the months already in groupList.
                generateDate();
                generateItem();
                myAdapter.notifyDataSetChanged();
            }
        }
    };

    private void turnToMap(STaskListItem item) {
        // Header rows carry no task, so taps on them do nothing.
        if (item.type == STaskListItem.GROUP) return;
        Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
        intent.putExtra("currentSTask", item.taskId);
        startActivity(intent);
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_s_task_all_upload:
                    uploadTasks();
                    break;
            }
        }
    };


    /**
     * Upload button on a single row: sends only that task.
     */
    private StationTaskAdapter.TaskListener taskListener = new StationTaskAdapter.TaskListener() {
        @Override
        public void taskItemClick(String id, View v) {
            uploadTask(id, v);
        }
    };

    /**
     * Replaces taskMap with the Dao's map for date, keyed by day string, and returns the total
     * task count across its lists. For example, two days with 3 and 1 tasks give 4.
     */
    public int getTaskListAll(String date) {
        taskMap = dao.getSTaskByMonth(date, COLUMN);
        int num = 0;
        if (taskMap.isEmpty()) {
            return 0;
        } else {
            for (Map.Entry<String, List<StationTaskBo>> entry : taskMap.entrySet()) {
                num += entry.getValue().size();
            }
        }
        return num;
    }

    private void generateDate() {
        // The Date constructor takes the year minus 1900 and a zero-based month, hence the
        // offsets.
        int maxDay = UtilDate.getDaysOfMonth(new Date(nowYear - 1900, nowMonth - 1, 1));
        String year = String.valueOf(nowYear);
        String month = String.valueOf(nowMonth);
        if (month.length() == 1) {
            month = "0" + month;
        }
        // Counts down from the last day so headers run newest first. Each entry is yyyy-MM-dd, a
        // space and the weekday text; for example, day 5 of month 3 gives -03-05 after the year.
        for (int i = maxDay; i >= 1; i--) {
            String day = String.valueOf(i);
            if (day.length() == 1) {
                day = "0" + day;
            }
            dateList.add(year + "-" + month + "-" + day + " " + UtilDate.getWeek(new Date(nowYear - 1900, nowMonth - 1, i)));
        }
    }

    private void generateItem() {
        for (String date : dateList) {
            // 正常显示任务
            STaskListItem group = new STaskListItem();
            group.type = 0;
            group.text = date;
            // The first ten characters drop the weekday and leave the day string that keys
            // taskMap.
            String taskMapKey = date.substring(0, 10);
            List<StationTaskBo> taskBos = taskMap.get(taskMapKey);
            // 无任务不显示日期
            if (taskBos != null) {
                groupList.add(group);
                for (StationTaskBo task : taskBos) {
                    STaskListItem child = new STaskListItem();
                    child.type = 1;
                    child.taskId = task.getTaskId();
                    child.taskName = task.getTaskName();
                    child.taskBeginTime = task.getStartTime();
                    child.taskEndTime = task.getEndTime();
                    child.upload = task.getUploadFlag();
                    child.patroledNum = task.getPatroledNum();
                    child.pointNum = task.getPointNum();
                    groupList.add(child);
                }
                // Clearing each used list and then both buffers leaves taskMap and dateList empty
                // for the next month's load.
                taskBos.clear();
            }
        }
        dateList.clear();
        taskMap.clear();
    }

    private void addHeaderAndFooter() {
        inflater = LayoutInflater.from(SAASIPSmartApplication.getContext());
        // Inflated against listView with attachToRoot false, so it gets list layout params without
        // being attached twice.
        footer = (TextView) inflater.inflate(R.layout.simple_textview_center, listView, false);
        footer.setText("显示更多");
        footer.setTextColor(Color.GRAY);
        listView.addFooterView(footer);
    }

    @Override
    public void initFragment(int position) {

    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Visibility changes and onStart both rebuild the whole list, dropping any months loaded
        // through the footer.
        if (isVisible) {
            init();
        }
    }

    private void uploadTasks() {
        boolean isNetworkAvailable = ConnectionChangeReceiver.isNetworkAvailable(getActivity());
        if (isNetworkAvailable) {
            List<StationTaskParam> tasklists = new ArrayList<>();
            List<StationPointBo> pointBoListAll = new ArrayList<>();
            for (STaskListItem item : groupList) {
                // Only rows that have at least one point, have every point patrolled and still
                // have upload flag 0 are sent.
                if (item.pointNum != 0 && item.pointNum == item.patroledNum && item.upload == 0) {
                    StationTaskBo taskBo = dao.getTaskById(item.taskId);
                    // 2、根据任务获取点
                    List<TaskPointParam> pointParams = new ArrayList<TaskPointParam>();
                    // Each selected task becomes a StationTaskParam holding one TaskPointParam per
                    // point, each with that point's items.
                    List<StationPointBo> pointBoList = dao.getPointsByTaskId(taskBo.getTaskId());
                    pointBoListAll.addAll(pointBoList);
                    // 3、根据点获取项
                    for (StationPointBo pointBo : pointBoList) {
                        List<StationItemBo> itemBos = dao.getItemsByPointId(pointBo.getPointId());

                        TaskPointParam pointParam = new TaskPointParam(pointBo, itemBos);
                        pointParams.add(pointParam);
                    }
                    StationTaskParam taskParam = new StationTaskParam(taskBo, pointParams);
                    tasklists.add(taskParam);
                }
            }

            // When no row qualifies, nothing is sent, photos included.
            if (tasklists != null && tasklists.size() > 0) {
                // 4、上传

                StationUploadParam param = new StationUploadParam(tasklists);
                SAASIPSmartApplication applicationContext = (SAASIPSmartApplication) SAASIPSmartApplication.getContext().getApplicationContext();
                AppAction appAction = applicationContext.getAppAction();
                appAction.uploadTaskList(UserInfo.getToken(), param, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // On success the list is rebuilt from the Dao.
                        CustomUtils.i(TAG, "上传成功:" + jsonObject.toString());
                        // 刷新
                        STaskFragment.this.init();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        CustomUtils.e("PatrolTaskFragment", "上传任务失败：" + volleyError.getCause());
                        Util.makeLongToast(SAASIPSmartApplication.getContext(), "上报失败，请重新上报");
                    }
                });
                // Photos for every point gathered above are sent right after the request is
                // queued, without waiting for its result.
                UploadUtil.uploadPhoto(pointBoListAll);
            }
        } else {
            Util.makeLongToast(getActivity(), "当前无网络，无法上报");
        }
    }

    /**
     * 上传单个任务
     *
     * @param taskId
     * @param view
     */
    private void uploadTask(String taskId, View view) {
        boolean isNetworkAvailable = ConnectionChangeReceiver.isNetworkAvailable(getActivity());
        if (isNetworkAvailable) {
            // 根据任务Id获取任务
            List<StationTaskParam> tasklists = new ArrayList<>();
            List<TaskPointParam> pointParams = new ArrayList<TaskPointParam>();
            // Declared final so the success callback can log the task name.
            final StationTaskBo taskBo = dao.getTaskById(taskId);
            List<StationPointBo> pointBoList = dao.getPointsByTaskId(taskBo.getTaskId());
            for (StationPointBo pointBo : pointBoList) {
                List<StationItemBo> itemBos = dao.getItemsByPointId(pointBo.getPointId());
                TaskPointParam pointParam = new TaskPointParam(pointBo, itemBos);
                pointParams.add(pointParam);
            }
            StationTaskParam taskParam = new StationTaskParam(taskBo, pointParams);
            tasklists.add(taskParam);
            StationUploadParam param = new StationUploadParam(tasklists);


            SAASIPSmartApplication applicationContext = (SAASIPSmartApplication) SAASIPSmartApplication.getContext().getApplicationContext();
            final AppAction appAction = applicationContext.getAppAction();
            // Success rebuilds the list and shows a short toast. Failure leaves the list as it is
            // and asks for a retry with a long toast.
            appAction.uploadTaskList(UserInfo.getToken(), param, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    STaskFragment.this.init();
                    Util.makeToast(getActivity(), "上报成功");
                    CustomUtils.i(TAG, "上传成功:" + taskBo.getTaskName());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    CustomUtils.e("PatrolTaskFragment", "上传任务失败：" + volleyError.getCause());
                    Util.makeLongToast(SAASIPSmartApplication.getContext(), "上报失败，请重新上报");
                }
            });
            // As with the bulk upload, photos go out straight after the request is queued.
            UploadUtil.uploadPhoto(pointBoList);
        } else {
            Util.makeLongToast(getActivity(), "当前无网络，无法上报");
        }
    }

    /**
     * Stores content in the arguments bundle under the key ARGS.
     */
    public static STaskFragment newInstance(String content) {
        Bundle args = new Bundle();
        args.putString("ARGS", content);
        STaskFragment fragment = new STaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        // init runs here before super.onStart, as well as on each visibility change.
        init();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs resume and pause under a fixed tag.
        CustomUtils.d("MobclickAgent1", "STaskFragment onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        CustomUtils.d("MobclickAgent1", "STaskFragment onPause()");
    }

    /**
     * The remaining overrides only delegate to the superclass.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
