/*
 * Stores GPS key points in their own table and tracks which ones still need sending through a
 * has_upload flag. Rows with 0 are read back for upload, updateValues sets 1 on each row it is
 * given, and deleteData removes the rows marked 1. The helper is a lazily created singleton that
 * uses the database handle set up by TableHelper.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.db;

import android.content.Context;

import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.TaskKeyPointBo;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class TaskKeyPointHelper extends TableHelper {

    public static TaskKeyPointHelper instance;

    public static TaskKeyPointHelper getInstance(Context context) {
        if (null == instance) {
            instance = new TaskKeyPointHelper(context);
        }
        return instance;

    }

    private TaskKeyPointHelper(Context context) {
        super(context);
    }

    public List<TaskKeyPointBo> loadPoints(long dataCounts) throws DbException {
        // Returns only unsent rows, sorted on time (the true flag asks xUtils' Selector for
        // descending order), capped at dataCounts after an int cast.
        return db.findAll(Selector.from(TaskKeyPointBo.class).where("has_upload", "=", 0).orderBy("time", true).limit((int) dataCounts));
    }

    public List<TaskKeyPointBo> loadPoints() throws DbException {
        // The limit is the full row count, sent rows included, so every unsent row fits; on an
        // empty table the limit is 0 and nothing comes back.
        long pointNum = getCount();
        List<TaskKeyPointBo> list = loadPoints(pointNum);
        return list;
    }

    public void insertValues(TaskKeyPointBo keyPointBo) throws DbException {
        if (keyPointBo != null) {
            db.save(keyPointBo);
        }
    }

    public void updateValues(List<TaskKeyPointBo> keyPointBos) throws DbException {
        for (TaskKeyPointBo keyPointBo : keyPointBos) {
            keyPointBo.setHasUpload(1);
            updatePathPoint(keyPointBo);
        }
    }

    public void updatePathPoint(TaskKeyPointBo keyPointBo) throws DbException {
        if (keyPointBo != null) {
            // Writes back only the has_upload column of the row.
            db.update(keyPointBo, "has_upload");
        }
    }

    public void deleteData() throws DbException {
        db.delete(TaskKeyPointBo.class, WhereBuilder.b("has_upload", "=", 1));
    }

    public void deleteAll() throws DbException {
        db.delete(TaskKeyPointBo.class);
    }

    public long getCount() throws DbException {
        long count = db.count(TaskKeyPointBo.class);
        return count;
    }
}
