/*
 * Stores and queries patrol task rows through the inherited db handle, keyed on the task_id
 * column, and most list queries keep only rows whose walker_id equals the current UserInfo user
 * code. Writes come in three kinds: upserts that look a row up by task_id and then save or update
 * it, narrow updates such as the is_upload flag, and a path that also replaces a task's key patrol
 * points through KeyPatrolPointsHelper. Several list queries then fill in each task's key point
 * count from that helper's table. The keyPatrolPointsHelper field is assigned only in
 * savePatrolTask, so saveTaskAndPoint depends on that call having run first.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.db;

import android.content.Context;

import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.PatrolTaskBo;
import com.weldelor.saas.opmsoc.ipsmart.model.TaskTypes;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.model.YesNo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.UtilDate;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PatrolTaskHelper extends TableHelper {

    private String TAG = "PatrolTaskHelper";
    /**
     * Single shared instance, created by the first getInstance call and reused after that.
     */
    public static PatrolTaskHelper instance;
    KeyPatrolPointsHelper keyPatrolPointsHelper;

    private PatrolTaskHelper(Context context) {
        super(context);
    }

    /**
     * Builds the singleton lazily; only the context passed on the first call reaches the
     * constructor, and later contexts are ignored.
     */
    public static PatrolTaskHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PatrolTaskHelper(context);
        }
        return instance;
    }

    /**
     * 保存巡视任务
     *
     * @param list
     * @throws DbException
     */
    public void savePatrolTask(List<PatrolTaskBo> list) throws DbException {
        // Assigned here, before any task is saved, because saveTaskAndPoint calls into this
        // helper; a null or empty list still assigns it but saves nothing.
        keyPatrolPointsHelper = KeyPatrolPointsHelper.getInstance(SAASIPSmartApplication.getContext());
        if (list != null && list.size() > 0) {
            for (PatrolTaskBo taskItem : list) {
                saveTaskAndPoint(taskItem);
            }
        }
    }

    /**
     * 保存任务和重点巡视点
     *
     * @param ptrlTaskVo
     * @throws DbException
     */
    public void saveTaskAndPoint(PatrolTaskBo ptrlTaskVo) throws DbException {
        // The lookup by task_id decides between insert and update, so a task that is already
        // stored is overwritten in place rather than duplicated.
        PatrolTaskBo existTaskBo = db.findFirst(Selector.from(PatrolTaskBo.class).where("task_id", "=", ptrlTaskVo.getTaskId()));
        // A new task has no stored key points, so only the update branch clears them; the points
        // from getKeyPoints are then saved in both branches.
        if (existTaskBo == null) {
            db.save(ptrlTaskVo);
        } else {
            db.update(ptrlTaskVo, WhereBuilder.b("task_id", "=", ptrlTaskVo.getTaskId()));
            //在更新某一任务信息时，先删除原有数据
            keyPatrolPointsHelper.deleteByTask(ptrlTaskVo.getTaskId());
        }
        //保存重点巡视点信息
        keyPatrolPointsHelper.saveListData(ptrlTaskVo.getKeyPoints());
    }

    /**
     * 任务不存在时保存；已存在时返回数据库中的任务
     *
     * @param taskVo
     * @throws DbException
     */
    public PatrolTaskBo saveOrNoUpdateTask(PatrolTaskBo taskVo) throws DbException {
        // Uses the first ten characters of the current time string as the task date; that date is
        // written to the table only when the task is new.
        String curDate = CustomUtils.getTime(SAASIPSmartApplication.getContext()).substring(0, 10);
        taskVo.setTaskDate(curDate);
        PatrolTaskBo existTaskBo = db.findFirst(Selector.from(PatrolTaskBo.class).where("task_id", "=", taskVo.getTaskId()));
        if (existTaskBo == null) {
            db.save(taskVo);
        } else {
            // An existing row wins: the caller's object, including the date just set, is replaced
            // by the stored copy and nothing is written.
            taskVo = existTaskBo;
        }
        return taskVo;
    }

    /**
     * 保存任务
     *
     * @param saasTaskList
     * @throws DbException
     */
    public void saveTask(List<PatrolTaskBo> saasTaskList) throws DbException {
        if (saasTaskList != null && saasTaskList.size() > 0) {
            for (PatrolTaskBo taskItem : saasTaskList) {
                // Each item goes through saveOrUpdateTask, which catches its own errors, so one
                // failing task does not stop the rest.
                saveOrUpdateTask(taskItem);
            }
        }
    }

    /**
     * 如果存在此任务，则进行更新；否则进行插入操作
     *
     * @param ptrlTaskVo
     */
    public void saveOrUpdateTask(PatrolTaskBo ptrlTaskVo) {
        // Same upsert as saveTaskAndPoint but without touching key points; any exception is caught
        // and logged, so the caller gets no signal that it failed.
        try {
            PatrolTaskBo existTaskBo = db.findFirst(Selector.from(PatrolTaskBo.class).where("task_id", "=", ptrlTaskVo.getTaskId()));
            if (existTaskBo == null) {
                db.save(ptrlTaskVo);
            } else {
                db.update(ptrlTaskVo, WhereBuilder.b("task_id", "=", ptrlTaskVo.getTaskId()));
            }
            CustomUtils.i(TAG + "-saveOrUpdateTask", "任务：" + ptrlTaskVo.getTaskName());
        } catch (Exception e) {
            CustomUtils.e(TAG + "-saveOrUpdateTask", "出错：" + e.getMessage());
        }
    }

    /**
     * 更新任务的巡视点数量
     *
     * @param taskVo
     */
    public void updatePointNum(PatrolTaskBo taskVo) throws DbException {
        // Writes every mapped column of taskVo to the row with the same task_id, not just the
        // point count, so the object has to carry the full current task state.
        db.update(taskVo, WhereBuilder.b("task_id", "=", taskVo.getTaskId()));
    }

    /**
     * 更新里程和巡视时长
     */
    public void updateMileageAndTime(PatrolTaskBo taskVo) {
        try {
            // Like updatePointNum, this overwrites all mapped columns of the matching row, and a
            // failure is only logged.
            db.update(taskVo, WhereBuilder.b("task_id", "=", taskVo.getTaskId()));
        } catch (DbException e) {
            CustomUtils.e(TAG, "修改任务里程-updateMileage:" + e.getMessage());
        }
    }

    /**
     * 将巡视任务标记为已提交到服务器
     *
     * @param taskMsgVo
     */
    public void updateTaskUploadState(PatrolTaskBo taskMsgVo) throws DbException {
        // Re-reads the stored row and writes only the is_upload column, so no other field of the
        // passed object is written; an unknown task_id does nothing.
        PatrolTaskBo existTaskBo = db.findFirst(Selector.from(PatrolTaskBo.class).where("task_id", "=", taskMsgVo.getTaskId()));
        if (existTaskBo != null) {
            existTaskBo.setIsUpload(YesNo.YES.getIndex());
            db.update(existTaskBo, WhereBuilder.b("task_id", "=", taskMsgVo.getTaskId()), "is_upload");
        }
    }

    /**
     * 将巡视任务标记为未提交到服务器
     *
     * @param taskMsgVo
     */
    public void updateTaskUploadState(PatrolTaskBo taskMsgVo, int state) throws DbException {
        // Same lookup and single-column write as the one-argument form, but it stores YesNo.NO in
        // is_upload.
        PatrolTaskBo existTaskBo = db.findFirst(Selector.from(PatrolTaskBo.class).where("task_id", "=", taskMsgVo.getTaskId()));
        if (existTaskBo != null) {
            existTaskBo.setIsUpload(YesNo.NO.getIndex());
            db.update(existTaskBo, WhereBuilder.b("task_id", "=", taskMsgVo.getTaskId()), "is_upload");
        }
    }

    /**
     * 根据任务 ID 查找任务名
     */
    public String findTaskNameById(String taskId) throws DbException {
        // Returns null when no row has this task_id.
        PatrolTaskBo task = db.findFirst(Selector.from(PatrolTaskBo.class).where("task_id", "=", taskId));
        if (task == null) {
            return null;
        } else {
            return task.getTaskName();
        }
    }

    /**
     * 根据任务 ID 查找任务
     */
    public PatrolTaskBo findTaskById(String taskId) throws DbException {
        PatrolTaskBo task = db.findFirst(Selector.from(PatrolTaskBo.class).where("task_id", "=", taskId));
        if (task == null) {
            return null;
        } else {
            return task;
        }
    }

    /**
     * 检测任务名是否已存在
     *
     * @param taskName
     * @return
     */
    public boolean checkTaskNameExist(String taskName) throws DbException {
        // True when at least one row has exactly this task_name; the check covers every walker's
        // tasks because walker_id is not filtered.
        List<PatrolTaskBo> list = db.findAll(Selector.from(PatrolTaskBo.class).where("task_name","=",taskName));
        return list != null && list.size() > 0;
    }

    /**
     * 返回所有任务
     */
    public List<PatrolTaskBo> getTask() throws DbException {
        // Returns every task row of every walker, with no filter or ordering.
        List<PatrolTaskBo> taskVoList = db.findAll(Selector.from(PatrolTaskBo.class));
        return taskVoList;
    }

    /**
     * 获取当前用户未完成的巡视任务
     * 1、taskType = 1,任务类型为临时任务
     * 2、hasOver = 0, 任务没有结束
     * 3、isUpload = 0, 未上传
     *
     * @return
     */
    public List<PatrolTaskBo> getTempTask() throws DbException {
        List<PatrolTaskBo> taskVoList = new ArrayList<PatrolTaskBo>();
        try {
            taskVoList = db.findAll(Selector.from(PatrolTaskBo.class).where("has_over", "=", 0)
                    .and("task_type", "=", 1).and("is_upload", "=", 0).and("walker_id","=", UserInfo.getUserCode()));

            //如果有未完成的巡视任务，则根据巡视任务id从重点巡视点表中获取重点巡视点数量
            if (taskVoList != null && taskVoList.size() > 0) {
                KeyPatrolPointsHelper helper = KeyPatrolPointsHelper.getInstance(SAASIPSmartApplication.getContext());
                for (PatrolTaskBo taskVo : taskVoList) {
                    // The key point count is not read from the task row; it is counted from the
                    // key patrol point table, with one query per task.
                    taskVo.setKeyPointNumber(Integer.parseInt("" + helper.getPtrlPointCount(taskVo.getTaskId())));
                }
            }
        } catch (DbException e) {
            throw e;
        }
        return taskVoList;
    }

    /**
     * 查询当前用户所有未完成的计划巡视任务集合
     *
     * @return
     */
    public List<PatrolTaskBo> getTaskDisOver() throws DbException {
        List<PatrolTaskBo> taskVoList = new ArrayList<PatrolTaskBo>();
        try {
            // Plan tasks (task_type 0) of the current user whose real_end_time is a single space,
            // null or empty, meaning not yet ended; the three forms are grouped in one OR clause
            // so that the walker filter applies to all of them.
            taskVoList = db.findAll(Selector.from(PatrolTaskBo.class).where("task_type", "=", 0).and(
                    WhereBuilder.b("real_end_time", "=", " ").or("real_end_time", "is", null).or("real_end_time", "is", "")).
                    and("walker_id","=", UserInfo.getUserCode()));

            //如果有未完成的巡视任务，则根据巡视任务id从重点巡视点表中获取重点巡视点数量
            if (taskVoList != null && taskVoList.size() > 0) {
                KeyPatrolPointsHelper helper = KeyPatrolPointsHelper.getInstance(SAASIPSmartApplication.getContext());
                for (PatrolTaskBo taskVo : taskVoList) {
                    taskVo.setKeyPointNumber(Integer.parseInt("" + helper.getPtrlPointCount(taskVo.getTaskId())));
                }
            }
        } catch (DbException e) {
            throw e;
        }
        return taskVoList;
    }


    /**
     * 查询本月当天之前的任务及当天已完成的任务
     *
     * @param time 日期
     * @param type 日期字段
     */
    public List<PatrolTaskBo> getTaskByToday(String time, String type) {
        List<PatrolTaskBo> taskVoList = new ArrayList<PatrolTaskBo>();
        try {    //根据今天的日期和字段查询各个任务,查询今天完成的任务
            // First query: rows whose type column equals time exactly and whose real_end_time is
            // set (not empty, not a single space, not null), ordered by real_start_time
            // descending.
            List<PatrolTaskBo> taskVoListToday = db.findAll(Selector.from(PatrolTaskBo.class).where(type, "=", time)
                    .and("walker_id", "=", UserInfo.getUserCode())
                    .and("real_end_time", "!=","")
                    .and("real_end_time", "!=", " ")
                    .and("real_end_time", "is not", null)
                    .orderBy("real_start_time",true));

            //查询本月中当天以外的任务
            taskVoList = db.findAll(Selector.from(PatrolTaskBo.class).where(type, "like", time.substring(0,7)+"%")
                    .and(type, "<", time)
                    .and("walker_id", "=", UserInfo.getUserCode())
                    .orderBy("real_start_time",true));
           // The result lists earlier days of the month first (rows whose type column starts with
           // the first seven characters of time and sorts below time as a string, any status),
           // followed by today's finished tasks; time must have at least seven characters, or
           // substring throws outside the DbException catch.
           if(taskVoListToday != null && taskVoListToday.size() > 0){
               taskVoList.addAll(taskVoListToday);
            }
        } catch (DbException e) {
            // Both assignments happen only after their queries succeed, so on a database error the
            // method returns the initial empty list.
            CustomUtils.e(TAG,"出错-getTaskByToday："+e.getMessage());
        }
        return taskVoList;
    }

    /**
     * 按月份查询任务
     *
     * @param dateSearch 查询日期
     * @param column     时间字段
     */
    public List<PatrolTaskBo> getTaskByMonth(String dateSearch, String column) {
        List<PatrolTaskBo> taskVoList = new ArrayList<PatrolTaskBo>();
        try {
            // Matches column values that start with dateSearch, so a month prefix selects one
            // month; errors are logged and give an empty list.
            taskVoList = db.findAll(Selector.from(PatrolTaskBo.class).where(column, "like", dateSearch + "%").and("walker_id", "=", UserInfo.getUserCode()));
        } catch (DbException e) {
            CustomUtils.e(TAG,"出错-getTaskByMonth："+e.getMessage());
        }

        return taskVoList;
    }

    /**
     * 获取有巡视任务的日期（去重）
     * @param date
     * @param column
     * @return
     */
    public List<String> getInspectionDateKey(String date,String column) {
        List<DbModel> list = new ArrayList<>();
        try {
            // Groups by the full column value, which can still leave several rows for one day when
            // the values carry a time part; the day prefix is cut out afterwards.
            list = db.findDbModelAll(Selector.from(PatrolTaskBo.class).where(column, "like", date + "%").and("walker_id", "=", UserInfo.getUserCode()).groupBy(column));
        } catch (DbException e) {
            CustomUtils.e(TAG, "出错："+e.getMessage());
        }
        List<String> inspectionDateList = new ArrayList<>();
        if(list != null){
            for (DbModel dbModel:list) {
                if(dbModel.getString(column) != null) {
                    // Keeps the first ten characters, so a non-null column value shorter than that
                    // makes substring throw.
                    inspectionDateList.add(dbModel.getString(column).substring(0, 10));
                }
            }
        }
        // Removes duplicate day keys through a HashSet, which drops the query's order; for
        // example, two grouped values with the same first ten characters give one entry.
        inspectionDateList = new ArrayList<>(new HashSet(inspectionDateList));
        return inspectionDateList;
    }

    /**
     * 查询计划任务和临时任务集合
     *
     * @return
     */
    public List<List<PatrolTaskBo>> getTaskDisOverAll() {
        // The outer list always has two entries: index 0 holds plan tasks (task_type 0) by
        // task_begin_time descending and index 1 holds temporary tasks (task_type 1) by
        // real_start_time descending, across all walkers.
        List<List<PatrolTaskBo>> listAll = new ArrayList<List<PatrolTaskBo>>();

        List<PatrolTaskBo> planTaskList = new ArrayList<PatrolTaskBo>();
        List<PatrolTaskBo> tempTaskList = new ArrayList<PatrolTaskBo>();

        try {
            //查询计划任务
            planTaskList = db.findAll(Selector.from(PatrolTaskBo.class).where("task_type", "=", 0).orderBy("task_begin_time", true));


            //查询临时任务
            tempTaskList = db.findAll(Selector.from(PatrolTaskBo.class).where("task_type", "=", 1).orderBy("real_start_time", true));
        } catch (DbException e) {
            // If the first query fails, both entries stay empty lists; if only the second fails,
            // the plan list is kept.
            CustomUtils.e(TAG,"出错："+e.getMessage());
        }
        listAll.add(planTaskList);
        listAll.add(tempTaskList);
        return listAll;
    }

    /**
     * 判断是否存在已开始的任务
     *
     * @param taskId 任务编码
     * @return 存在true 不存在false
     */
    public boolean hasTheTask(String taskId) throws DbException {
        boolean hasTask = false;
        // A task counts as started only when real_start_time is neither empty nor null; a row that
        // exists without a start time gives false.
        PatrolTaskBo patrolTaskBo = db.findFirst(Selector.from(PatrolTaskBo.class).where("task_id", "=", taskId).and(
                WhereBuilder.b("real_start_time", "!=", "").and("real_start_time", "is not", null)));
        if (patrolTaskBo != null) {
            hasTask = true;
        }
        return hasTask;
    }


    public void insertTaskRecord(PatrolTaskBo mPatrolTaskVo) throws DbException {
    }


    public int updateTaskRecordMsg(String[] strings) {
        return 0;
    }


    public String getTaskRecordID() {
        return "";
    }

    public long deleteAll() {
        return 0;
    }

    public Long insertTaskRecordByID(String taskID) {
        Long dataNum = 0L;
        return dataNum;
    }

    /**
     * 删除一条任务记录
     *
     * @param patrolTaskVo
     */
    public void deleteOneTaskRecord(PatrolTaskBo patrolTaskVo) throws DbException {
        // Deletes every row with this task_id; the task's key patrol points are not removed here.
        db.delete(PatrolTaskBo.class, WhereBuilder.b("task_id", "=", patrolTaskVo.getTaskId()));
    }

    /**
     * 得到未上传的计划任务（已结束未上传，或上传状态为2）
     *
     * @return
     */
    public List<PatrolTaskBo> getPlanTaskDisUpload() throws DbException {
        List<PatrolTaskBo> taskVoList = new ArrayList<PatrolTaskBo>();
        try {
            // Finished plan tasks not yet uploaded: real_end_time must be set (not empty, a single
            // space or null) and is_upload must be 0.
            taskVoList = db.findAll(Selector.from(PatrolTaskBo.class).
                    where("task_type", "=", TaskTypes.PLAN_TASK.getIndex()).
                    and(WhereBuilder.b().
                            and("real_end_time", "!=", "").
                            and("real_end_time", "!=", " ").
                            and("real_end_time", "is not", null)).
                    and("is_upload", "=", 0)
                    .and("walker_id","=", UserInfo.getUserCode()));

            // The second pass adds plan tasks with is_upload 2 whatever their end time; because
            // is_upload differs, no row is returned by both queries.
            List<PatrolTaskBo> taskVoList2 = db.findAll(Selector.from(PatrolTaskBo.class).
                    where("task_type", "=", TaskTypes.PLAN_TASK.getIndex()).
                    and("is_upload", "=", 2)
                    .and("walker_id","=", UserInfo.getUserCode()));
            if(taskVoList2 != null && taskVoList2.size() > 0){
                taskVoList.addAll(taskVoList2);
            }
        } catch (DbException e) {
            // Errors are logged and the list is returned, so the declared DbException is not
            // raised from this catch.
            CustomUtils.e("getPlanTaskDisUpload", e.getMessage());
        }
        return taskVoList;
    }

    /**
     * 得到没有上传到服务器的临时任务
     *
     * @return
     */
    public List<PatrolTaskBo> getTempTaskDisUpload() throws DbException {
        List<PatrolTaskBo> taskVoList = new ArrayList<PatrolTaskBo>();
        try {
            // Temporary tasks of the current user with is_upload 0 or 2, with no check on whether
            // they have ended.
            taskVoList = db.findAll(Selector.from(PatrolTaskBo.class).
                    where("task_type", "=", 1).
                    and(WhereBuilder.b("is_upload", "=", 0)
                    .or("is_upload", "=", 2)).and("walker_id","=", UserInfo.getUserCode()));
        } catch (DbException e) {
            CustomUtils.e("getTempTaskDisUpload", e.getMessage());
        }
        return taskVoList;
    }

    /**
     * 得到没有上传开启巡视任务时间的巡视任务
     *
     * @return
     */
    public List<PatrolTaskBo> getDipUploadStartTimeTask() {
        List<PatrolTaskBo> taskVoList = new ArrayList<PatrolTaskBo>();

        try {
            // Plan tasks with is_upload 2 only, the same set as the second query in
            // getPlanTaskDisUpload.
            taskVoList = db.findAll(Selector.from(PatrolTaskBo.class).
                    where("task_type", "=",  TaskTypes.PLAN_TASK.getIndex()).
                    and("is_upload", "=", 2).and("walker_id","=", UserInfo.getUserCode()));
        } catch (DbException e) {
            CustomUtils.e("getPlanTaskDisUpload", e.getMessage());
        }
        return taskVoList;
    }

    /**
     * 得到今天未完成的巡视任务
     *
     * @return
     */
    public List<PatrolTaskBo> getTaskDisComplete() throws DbException {
        String time = UtilDate.getTodayStr();
        // Tasks dated today by task_date whose real_end_time is a space, null or empty; matching
        // needs getTodayStr to return the same text form as the stored task_date values.
        List<PatrolTaskBo> taskVoList = db.findAll(Selector.
                from(PatrolTaskBo.class).where("task_date", "=", time).and(
                WhereBuilder.b("real_end_time","=", " ").
                        or("real_end_time", "is", null).
                        or("real_end_time", "is", "")).and("walker_id","=", UserInfo.getUserCode()));

        return taskVoList;
    }

    public void updateTaskIsUpload(PatrolTaskBo patrolTaskBo) throws DbException {
        // Writes only the is_upload column from the passed object, without reading the stored row
        // first.
        db.update(patrolTaskBo, WhereBuilder.b("task_id", "=", patrolTaskBo.getTaskId()), "is_upload");
    }

    /**
     * 获取巡视任务数量
     *
     * @param mDate  日期
     * @param column 开始与结束时间
     */
    public long countPatrolTaskNum(String mDate, String column) throws DbException {
        long num = 0;
        // Tasks on mDate count only if finished, meaning real_end_time is set.
        num = db.count(Selector.from(PatrolTaskBo.class).where("walker_id","=", UserInfo.getUserCode()).and(column, "=", mDate).
                and("real_end_time", "!=", "").
                and("real_end_time", "!=", " ").
                and("real_end_time", "is not", null));
        long num2 = 0;
        // Tasks before mDate count whatever their status, compared as strings; for example, 3
        // finished on mDate plus 5 earlier gives 8.
        num2 = db.count(Selector.from(PatrolTaskBo.class).where("walker_id","=", UserInfo.getUserCode()).and(column, "<", mDate));
        return num + num2;
    }
}
