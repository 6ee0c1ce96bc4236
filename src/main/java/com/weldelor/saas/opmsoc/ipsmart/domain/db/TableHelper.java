/*
 * Opens the app's xUtils DbUtils database at schema version 8. When it finds an older file, it
 * moves the file forward one schema step at a time by adding columns or creating missing tables.
 * Subclasses reach the database through the protected db field, which this constructor sets, so
 * every helper built on this class uses the same path and file name. getInstance keeps one lazily
 * created TableHelper. Each subclass constructor still runs this constructor, so DbUtils.create is
 * called again for every subclass.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.db;

import android.content.Context;

import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.EventBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PatrolTaskBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PhotoBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PointBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationDeviceBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationPlanBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationPointBo;
import com.lidroid.xutils.DbUtils;

public class TableHelper {
    protected DbUtils db;
    protected static final int SUCCESS = 1;
    protected static final int FAIL = 0;

    /**
     * Shared instance created by the first getInstance call with the Context passed then; Contexts
     * passed to later calls are not used.
     */
    private static TableHelper instance = null;


    public static TableHelper getInstance(Context context) {
        if (null == instance) {
            instance = new TableHelper(context);
        }
        return instance;

    }

    public TableHelper(Context context) {
        if (db == null) {
            try {
                // Version 8 is the target schema version; when the stored file reports a lower
                // one, xUtils calls onUpgrade with that number as oldVersion.
                db = DbUtils.create(context, DBConstants.getPath(), DBConstants.DBNAME, 8, new DbUtils.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                        try {
                            // 升级前已有的表才加字段；升级中新建的表已含全部字段，后面的版本不再给它加
                            boolean taskExist = db.tableIsExist(PatrolTaskBo.class);
                            boolean eventExist = db.tableIsExist(EventBo.class);
                            // The cases have no break and fall through: oldVersion picks the first
                            // step, and every later step up to case 7 follows. For oldVersion 5
                            // the steps run are 5→6 (point task_id), 6→7 (task counters) and 7→8
                            // (station columns); oldVersion 7 runs only the last one.
                            switch (oldVersion) {
                                //版本1升级到2
                                case 1:
                                    //创建巡检任务表
                                    if (taskExist) {
                                        db.execNonQuery("alter table CPDCP_IPSMART_PATROL_TASK add column task_date TEXT");
                                        db.execNonQuery("alter table CPDCP_IPSMART_PATROL_TASK add column is_upload INTEGER");
                                    } else {
                                        db.createTableIfNotExist(PatrolTaskBo.class);
                                    }
                                //版本2升级到3
                                case 2:
                                    //添加CPDCP_IPSMART_EVENT_DATA字段is_upload
                                    if (eventExist) {
                                        db.execNonQuery("alter table CPDCP_IPSMART_EVENT_DATA add column is_upload INTEGER");
                                    } else {
                                        db.createTableIfNotExist(EventBo.class);
                                    }
                                //版本3升级到4
                                case 3:
                                    if (eventExist) {
                                        db.execNonQuery("alter table CPDCP_IPSMART_EVENT_DATA add column event_code TEXT");
                                        db.execNonQuery("alter table CPDCP_IPSMART_EVENT_DATA add column event_uploader TEXT");
                                        db.execNonQuery("alter table CPDCP_IPSMART_EVENT_DATA add column event_state INTEGER");
                                    } else {
                                        db.createTableIfNotExist(EventBo.class);
                                    }
                                    // The photo, point and station tables are checked live instead
                                    // of through a saved flag; each appears in only one step, so
                                    // the result is the same.
                                    if (db.tableIsExist(PhotoBo.class)) {
                                        db.execNonQuery("alter table CPDCP_IPSMART_PHOTO_DATA add column table_name TEXT");
                                    } else {
                                        db.createTableIfNotExist(PhotoBo.class);
                                    }
                                //版本4升级到5
                                case 4:
                                    //添加CPDCP_IPSMART_PATROL_TASK字段mileage
                                    if (taskExist) {
                                        db.execNonQuery("alter table CPDCP_IPSMART_PATROL_TASK add column mileage DOUBLE");
                                    } else {
                                        db.createTableIfNotExist(PatrolTaskBo.class);
                                    }
                                //版本5升级到6
                                case 5:
                                    //添加CPDCP_IPSMART_POINT_DATA字段task_id
                                    if (db.tableIsExist(PointBo.class)) {
                                        db.execNonQuery("alter table CPDCP_IPSMART_POINT_DATA add column task_id TEXT");
                                    } else {
                                        db.createTableIfNotExist(PointBo.class);
                                    }
                                //版本6升级到7
                                case 6:
                                    //添加CPDCP_IPSMART_PATROL_TASK字段keyPointNumber,patroled_time
                                    if (taskExist) {
                                        db.execNonQuery("alter table CPDCP_IPSMART_PATROL_TASK add column keyPointNumber INTEGER");
                                        db.execNonQuery("alter table CPDCP_IPSMART_PATROL_TASK add column patroled_time INTEGER");
                                    } else {
                                        db.createTableIfNotExist(PatrolTaskBo.class);
                                    }
                                //版本7升级到8
                                case 7:
                                    //添加站场设备、计划、巡检点表字段TAG_TYPE,CHECK_ITEM_CUSTOM
                                    if (db.tableIsExist(StationDeviceBo.class)) {
                                        db.execNonQuery("alter table CPDCP_IPSMART_ST_DEVICE_MANAGE add column TAG_TYPE TEXT");
                                        db.execNonQuery("alter table CPDCP_IPSMART_ST_DEVICE_MANAGE add column CHECK_ITEM_CUSTOM TEXT");
                                    } else {
                                        db.createTableIfNotExist(StationDeviceBo.class);
                                    }
                                    if (db.tableIsExist(StationPlanBo.class)) {
                                        db.execNonQuery("alter table CPDCP_IPSMART_ST_PLAN add column TAG_TYPE TEXT");
                                    } else {
                                        db.createTableIfNotExist(StationPlanBo.class);
                                    }
                                    if (db.tableIsExist(StationPointBo.class)) {
                                        db.execNonQuery("alter table CPDCP_IPSMART_ST_PATROL_POINT add column CHECK_ITEM_CUSTOM TEXT");
                                        db.execNonQuery("alter table CPDCP_IPSMART_ST_PATROL_POINT add column TAG_TYPE TEXT");
                                    } else {
                                        db.createTableIfNotExist(StationPointBo.class);
                                    }
                                    CustomUtils.e("TableHelper", "7777，" + "数据库更新");
                                // An oldVersion of 8 or more, or of 0 or less, matches no case and
                                // leaves the schema unchanged.
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            // An exception ends the upgrade at the failing statement: statements
                            // already run keep their effect, later steps are skipped, and the
                            // error is only logged, not rethrown.
                            CustomUtils.e("TableHelper", "出错：" + e.getMessage());
                        }
                    }
                });
            } catch (Exception e) {
                // If create throws, the error is only logged and db stays null, so subclass
                // methods that call db would then fail on a null reference.
                CustomUtils.e("Exception", e.getMessage());
            }

        }

    }
}
