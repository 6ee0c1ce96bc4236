/*
 * Stores inspection tasks in the local database and answers the queries behind task lists and date
 * views. saveTask inserts or replaces a task by TASK_ID, while each updata method rewrites a
 * single column. The list queries filter by the current user's code and fill in each task's
 * patrolled count. That count comes from SPointHelper's checked points, or from the task's total
 * point count once UPLOAD_FLAG is 1. Errors are logged and swallowed.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.db;

import android.content.Context;

import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationTaskBo;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class STaskHelper extends TableHelper {

    public static String TAG = "STaskHelper";
    public static STaskHelper instance;

    private STaskHelper(Context context) {
        super(context);
    }

    public static STaskHelper getInstance(Context context) {
        if (instance == null) {
            instance = new STaskHelper(context);
        }
        return instance;
    }

    public void saveTask(StationTaskBo taskBo) {
        try {
            //如果有该任务，则更新，否则保存新任务
            StationTaskBo existTask = db.findFirst(Selector.from(StationTaskBo.class)
                    .where("TASK_ID", "=", taskBo.getTaskId()));
            // Works as an upsert by TASK_ID: a new id is saved, and a known id has all its columns
            // overwritten.
            if (existTask == null)
                db.save(taskBo);
            else
                db.update(taskBo, WhereBuilder.b("TASK_ID", "=", taskBo.getTaskId()));
        } catch (Exception e) {
            CustomUtils.e(TAG + "-saveTask", "出错：" + e.getMessage());
        }
    }

    public void updataTask(StationTaskBo taskBo) {
        try {
            // Writes only UPLOAD_FLAG and leaves END_TIME and other columns untouched.
            // updataTaskEndTime does the same for END_TIME alone.
            db.update(taskBo, WhereBuilder.b("TASK_ID", "=", taskBo.getTaskId()), "UPLOAD_FLAG");
        } catch (Exception e) {
            CustomUtils.e(TAG + "-saveTask", "出错：" + e.getMessage());
        }
    }

    public void updataTaskEndTime(StationTaskBo taskBo) {
        try {
            db.update(taskBo, WhereBuilder.b("TASK_ID", "=", taskBo.getTaskId()), "END_TIME");
        } catch (Exception e) {
            CustomUtils.e(TAG + "-saveTask", "出错：" + e.getMessage());
        }
    }

    public StationTaskBo getTaskById(String taskId) {
        StationTaskBo task = null;
        try {
            task = db.findFirst(Selector.from(StationTaskBo.class)
                    .where("TASK_ID", "=", taskId));
        } catch (Exception e) {
            CustomUtils.e(TAG + "-getTaskById", "出错：" + e.getMessage());
        }
        return task;
    }

    public List<StationTaskBo> getSTasksByDate(String date) {
        List<StationTaskBo> rusult = null;
        try {
            // Only the first seven characters of date form the LIKE prefix, and results come
            // newest START_TIME first. A date shorter than seven characters throws inside the try,
            // and the method then returns null.
            rusult = db.findAll(Selector.from(StationTaskBo.class)
                    .where("WALKERS_ID", "=", UserInfo.getUserCode())
                    .and("START_TIME", "like", date.substring(0, 7) + "%")
                    .orderBy("START_TIME", true));
            SPointHelper pointHelper = SPointHelper.getInstance(SAASIPSmartApplication.getContext());
            for (StationTaskBo taskBo : rusult) {
                // Tasks not yet marked as uploaded count their checked points live, while uploaded
                // ones count as fully patrolled.
                if (taskBo.getUploadFlag() != 1) {
                    int num = pointHelper.patroledPointNum(taskBo.getTaskId());
                    taskBo.setPatroledNum(num);
                }else{
                    taskBo.setPatroledNum(taskBo.getPointNum());
                }
            }
        } catch (Exception e) {
            CustomUtils.e(TAG + "-getSTaskAll", "出错：" + e.getMessage());
        }
        return rusult;
    }

    public List<StationTaskBo> getTaskByMonth(String date) {
        List<StationTaskBo> taskBoList = new ArrayList<>();
        try {
            // Unlike getSTasksByDate, the whole date string is the prefix and no order is applied.
            // If the query throws, the empty list created above is returned.
            taskBoList = db.findAll(Selector.from(StationTaskBo.class)
                    .where("START_TIME", "like", date + "%")
                    .and("WALKERS_ID", "=", UserInfo.getUserCode()));
            if (taskBoList != null) {
                for (StationTaskBo taskBo : taskBoList) {
                    taskBo.setPatroledNum(taskBo.getUploadFlag() != 1 ? SPointHelper.getInstance(SAASIPSmartApplication.getContext()).patroledPointNum(taskBo.getTaskId()) : taskBo.getPointNum());
                }
            }
        } catch (DbException e) {
            CustomUtils.e(TAG, "出错-getTaskByMonth：" + e.getMessage());
        }
        return taskBoList;
    }

    public List<String> getInspectionDateKey(String date, String column) {
        List<DbModel> dbModels = new ArrayList<>();
        try {
            // column goes into the query exactly as given, so it must be a real column of
            // StationTaskBo. Rows are grouped by that column's distinct values.
            dbModels = db.findDbModelAll(Selector.from(StationTaskBo.class)
                    .where(column, "like", date + "%")
                    .and("WALKERS_ID", "=", UserInfo.getUserCode())
                    .groupBy(column));
        } catch (DbException e) {
            CustomUtils.e(TAG, "出错：" + e.getMessage());
        }
        List<String> taskDateList = new ArrayList<>();
        if (dbModels != null) {
            for (DbModel dbModel : dbModels) {
                if (dbModel.getString(column) != null)
                    taskDateList.add(dbModel.getString(column).substring(0, 10));
            }
        }
        // Passing the list through a HashSet removes duplicates but leaves the result in no fixed
        // order.
        List<String> inspectionDateList = new ArrayList<>(new HashSet<String>(taskDateList));
        return inspectionDateList;
    }

    //查询已有总任务数
    public Long getTaskCount() {
        Long count = 0L;
        try {
            // Counts all of the current user's stored tasks regardless of date, and returns 0 on
            // error.
            count = db.count(Selector.from(StationTaskBo.class)
                    .where("WALKERS_ID", "=", UserInfo.getUserCode()));
        } catch (DbException e) {
            CustomUtils.e(TAG, "出错：" + e.getMessage());
        }
        return count;
    }
}
