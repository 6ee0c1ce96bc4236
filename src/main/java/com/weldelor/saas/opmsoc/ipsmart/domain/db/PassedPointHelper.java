/*
 * Records passed points (PointBo rows) through the inherited xUtils db handle. Each point is
 * appended with a plain insert, and points are read back either all at once or by task_id.
 * Deletion works on the whole table or on one task, and counting covers the whole table.
 * getInstance caches one instance, but the constructor is public, so separate instances can also
 * be created.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.db;

import android.content.Context;

import com.weldelor.saas.opmsoc.ipsmart.model.PointBo;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class PassedPointHelper extends TableHelper {

    public static PassedPointHelper instance;

    public static PassedPointHelper getInstance(Context context){
        if(instance == null) {
            instance = new PassedPointHelper(context);
        }
        return instance;
    }

    public PassedPointHelper(Context context) {
        super(context);
    }

    /**
     * 添加一个点
     *
     * @throws DbException
     */
    public void addPoint(PointBo point) throws DbException {
        // A null point is ignored; otherwise every call inserts a new row without checking for an
        // existing one.
        if (point != null) {
            db.save(point);
        }
    }

    /**
     * 获取全部的点
     *
     * @return
     * @throws DbException
     */
    public List<PointBo> getPoints() throws DbException {
        List<PointBo> points = db.findAll(Selector.from(PointBo.class));
        return points;
    }

    public List<PointBo> getPointsById(String taskId) throws DbException {
        // The argument is matched against task_id, so every point recorded for that task is
        // returned.
        List<PointBo> points = db.findAll(Selector.from(PointBo.class).where("task_id", "=", taskId));
        return points;
    }

    /**
     * 删除表所有数据
     *
     * @throws DbException
     */
    public void deletePoints() throws DbException {
        db.deleteAll(PointBo.class);
    }

    public void deletePointsById(String taskId) throws DbException {
        // Removes only the given task's points; deletePoints clears all tasks.
        db.delete(PointBo.class, WhereBuilder.b("task_id", "=", taskId));
    }

    /**
     * 获取总条数
     *
     * @return
     * @throws DbException
     */
    public long count() throws DbException {
        // The count is done in the database over all tasks, with no task filter.
        return db.count(PointBo.class);
    }
}
