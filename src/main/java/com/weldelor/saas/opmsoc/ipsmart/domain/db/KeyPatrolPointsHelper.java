/*
 * Manages key patrol points per task through the inherited xUtils db handle, and a point is
 * identified by the pair of point_id and task_id, so one point can appear under several tasks.
 * Writes either upsert point by point, as saveKeyPatrolPoint does through insertOrUpdateData, or
 * bulk-insert with no lookup through saveListData. Most reads and counts are scoped to a task and
 * split patrolled from unpatrolled points by has_patrol. getFirstKeyPointLocation chains two
 * queries, first the task's lowest orderNum and then the point carrying it, and returns longitude
 * before latitude.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.db;

import android.content.Context;

import com.weldelor.saas.opmsoc.ipsmart.model.KeyPatrolPointBo;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 关键点巡查
 * 
 */
public class KeyPatrolPointsHelper extends TableHelper {

    public static KeyPatrolPointsHelper instance;

    public static KeyPatrolPointsHelper getInstance(Context context){
        if(instance == null) {
            instance = new KeyPatrolPointsHelper(context);
        }
        return instance;
    }

    private KeyPatrolPointsHelper(Context context) {
        super(context);
    }

    /**
     * 保存关键点
     *
     * @throws DbException
     */
    public void saveKeyPatrolPoint(List<KeyPatrolPointBo> keyPatrolPointBoList) throws DbException {
        // A null list is skipped; each item costs one lookup plus one insert or update.
        if (keyPatrolPointBoList != null) {
            for (KeyPatrolPointBo item : keyPatrolPointBoList) {
                insertOrUpdateData(item);
            }
        }
    }

    /**
     * 更新或保存关键点
     *
     * @param mustPatrolPointBo
     * @throws DbException
     */
    public void insertOrUpdateData(KeyPatrolPointBo mustPatrolPointBo) throws DbException {
        // Both point_id and task_id must match, so the same point under another task is a separate
        // row and is not overwritten.
        KeyPatrolPointBo existPointBo = db.findFirst(Selector.from(KeyPatrolPointBo.class).where("point_id", "=", mustPatrolPointBo.getId()).and("task_id", "=", mustPatrolPointBo.getTaskId()));
        if (existPointBo == null) {
            db.save(mustPatrolPointBo);
        } else {
            db.update(mustPatrolPointBo, WhereBuilder.b("point_id", "=", mustPatrolPointBo.getId()).and("task_id", "=", mustPatrolPointBo.getTaskId()));
        }
    }

	public void saveListData(List<KeyPatrolPointBo> listData) throws DbException
	{
		if(listData != null && listData.size() > 0){
			// Unlike saveKeyPatrolPoint, no lookup is made: every item is handed to saveAll as an
			// insert, and a null or empty list does nothing.
			db.saveAll(listData);
		}
	}
	/**
	 * 删除巡查任务点
	 *
	 * @param taskId
	 * @throws DbException
	 */
    public void deleteByTask(String taskId) throws DbException {
        // Removes only the given task's points; deleteAll clears every task.
        db.delete(KeyPatrolPointBo.class, WhereBuilder.b("task_id", "=", taskId));
    }
    /**
     * 获取关键点总数
     *
     * @return
     * @throws DbException
     */
    public int getPtrlPointCount() throws DbException {
        // Counts points across all tasks by loading every row and taking the list size; the
        // per-task overload asks the database for the count instead.
        int num = db.findAll(Selector.from(KeyPatrolPointBo.class)).size();
        return num;
    }

    public List<KeyPatrolPointBo> getKeyPatrolPointByTask(String taskId) throws DbException
    {
        List<KeyPatrolPointBo> taskBoList = db.findAll(Selector.from(KeyPatrolPointBo.class).where("task_id", "=", taskId));
        return taskBoList;
    }

    public long getPtrledPointCount(String taskId) throws DbException{
        // Counts the task's points whose has_patrol is 1, the ones already patrolled.
        long num = db.count(Selector.from(KeyPatrolPointBo.class).where("has_patrol", "=", 1).and("task_id","=",taskId));
        return num;
    }
    public long getPtrlPointCount(String taskId) throws DbException{
        long num = db.count(Selector.from(KeyPatrolPointBo.class).where("task_id","=",taskId));
        return num;
    }

    public List<KeyPatrolPointBo> getPtrlPoints(String taskId) throws DbException{
        List<KeyPatrolPointBo> results = db.findAll(Selector.from(KeyPatrolPointBo.class).where("task_id","=",taskId));
        return results;
    }

    public List<KeyPatrolPointBo> getDisPtrledKeyPoints(String taskId)throws DbException
    {
        // Returns the task's points with has_patrol 0, the ones still to patrol;
        // getDisPtrledPointCount counts the same set.
        List<KeyPatrolPointBo> results = db.findAll(Selector.from(KeyPatrolPointBo.class).where("task_id","=",taskId).and("has_patrol","=","0"));
        return results;
    }

	/**
	 * 获取未巡检点的数量
	 * @param taskId
	 * @return
	 * @throws DbException
	 */
	public Long getDisPtrledPointCount(String taskId)throws DbException
	{
		Long count = db.count(Selector.from(KeyPatrolPointBo.class).where("task_id","=",taskId).and("has_patrol","=","0"));
		return count;
	}
    public KeyPatrolPointBo getCurrentPatrolPoint(KeyPatrolPointBo keyPatrolPointBo) throws DbException{
        // Matches on point_id alone, so when the point belongs to several tasks the first row
        // found may come from any of them; getCurrentPatrolPointById narrows the match by task.
        KeyPatrolPointBo result = db.findFirst(Selector.from(KeyPatrolPointBo.class).where("point_id", "=", keyPatrolPointBo.getId()));
        return result;
    }


    public KeyPatrolPointBo getCurrentPatrolPointById(String ptrlPointId,String taskId) throws DbException{
        KeyPatrolPointBo result = db.findFirst(Selector.from(KeyPatrolPointBo.class)
                .where("point_id", "=", ptrlPointId)
                .and("task_id", "=", taskId));
        return result;
    }

    /**
     * 修改巡检的设备
     *
     * @param keyPatrolPointBo
     * @throws DbException
     */
    public void updatePatrolDevice(KeyPatrolPointBo keyPatrolPointBo) throws DbException {
        // Overwrites the whole row keyed on point_id and task_id; updatePatrolFlag runs the same
        // statement.
        db.update(keyPatrolPointBo, WhereBuilder.b("point_id", "=", keyPatrolPointBo.getId()).and("task_id","=",keyPatrolPointBo.getTaskId()));
    }
    /**
     * 修改巡检的flag
     * @param keyPatrolPointBo
     * @throws DbException
     */

    public void updatePatrolFlag(KeyPatrolPointBo keyPatrolPointBo) throws DbException{
        db.update(keyPatrolPointBo,WhereBuilder.b("point_id","=",keyPatrolPointBo.getId()).and("task_id", "=", keyPatrolPointBo.getTaskId()));
    }


    /**
     * 删除全部数据
     *
     * @throws DbException
     */
    public void deleteAll() throws DbException {
        db.deleteAll(KeyPatrolPointBo.class);
    }

    /**
     * 获取任务首个关键点的坐标，返回 {经度, 纬度}，未找到时为 {0, 0}
     */
    public double[] getFirstKeyPointLocation(String taskId) throws DbException
    {
        // groupBy and orderBy on orderNum give one row per order number in ascending order, so the
        // first row holds the task's lowest orderNum.
        DbModel model = db.findDbModelFirst(Selector.from(KeyPatrolPointBo.class).where("task_id", "=", taskId).orderBy("orderNum").groupBy("orderNum"));
        // Fallback for a task with no points; the second query then finds no point for that task
        // either, so {0, 0} is returned.
        int num = 10;
        if (model != null) {
            num = model.getInt("orderNum");
        }
        KeyPatrolPointBo result = db.findFirst(Selector.from(KeyPatrolPointBo.class)
                .where("task_id", "=", taskId)
                .and("orderNum", "=", num));
        double[] loc = {0, 0};
        if (result != null) {
            double lat = result.getKeyLatitude();
            double lon = result.getKeyLongitude();
            // Longitude comes first: a point at latitude 30.5 and longitude 114.3 yields {114.3,
            // 30.5}.
            loc = new double[]{lon, lat};
        }
        return loc;

    }

}
