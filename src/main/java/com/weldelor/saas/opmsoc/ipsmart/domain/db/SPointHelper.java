/*
 * Creates and tracks the inspection points of a task in the local database. savePoints builds a
 * task's points from its plan's device list (SPlanDevHelper) and the device details
 * (SDeviceHelper). Later calls read points by task, step to the next point by ORDER_NUM, write
 * changed points back by POINT_ID, and count checked points for progress. Every helper shares one
 * lazily created instance, and database errors are logged rather than thrown.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.db;

import android.content.Context;

import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.CoreUtil;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.station.PlanDeviceBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationDeviceBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationPointBo;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.ArrayList;
import java.util.List;

public class SPointHelper extends TableHelper {
    public static String TAG = "SPointHelper";
    public static SPointHelper instance;

    private SPointHelper(Context context) {
        super(context);
    }

    public static SPointHelper getInstance(Context context) {
        if (instance == null)
            instance = new SPointHelper(context);
        return instance;
    }

    /**
     * 由计划生成巡检任务的巡检点
     */
    public List<StationPointBo> savePoints(String taskId, String planId) {
        // Only points that were actually saved are collected. The result can be shorter than the
        // plan's device list, and it is empty, not null, when the plan has no devices.
        List<StationPointBo> pointBoList = new ArrayList<>();
        SPlanDevHelper sPlanDevHelper = SPlanDevHelper.getInstance(SAASIPSmartApplication.getContext());
        List<PlanDeviceBo> planDevs = sPlanDevHelper.getDataByPlan(planId);
        if (planDevs != null && planDevs.size() > 0) {
            SDeviceHelper deviceHelper = SDeviceHelper.getInstance(SAASIPSmartApplication.getContext());
            StationPointBo pointBo;
            StationDeviceBo deviceBo;
            for (PlanDeviceBo planDeviceBo : planDevs) {
                deviceBo = deviceHelper.getDeviceById(planDeviceBo.getDevId());
                // Devices missing from the local device table are skipped, so their plan entries
                // produce no point.
                if (deviceBo != null) {
                    // Each point gets a fresh UUID and a display name built from the device name
                    // and model. For example, name Pump with model A1 gives Pump[A1]. The point's
                    // order comes from the plan entry.
                    pointBo = new StationPointBo(CoreUtil.getUUID(), taskId, planDeviceBo.getDevId()
                            , deviceBo.getDevName() + "[" + deviceBo.getDevModel() + "]"
                            , deviceBo.getUseCode()
                            , planDeviceBo.getOrder(), deviceBo.getCheckItemFlag(), deviceBo.getTagType());
                    try {
                        db.save(pointBo);
                        pointBoList.add(pointBo);
                    } catch (Exception e) {
                        CustomUtils.e(TAG + "-savePoints", "出错：" + e.getMessage());
                    }
                }
            }
        }
        return pointBoList;
    }

    public List<StationPointBo> getPointsByTaskId(String taskId) {
        List<StationPointBo> list = null;
        try {
            list = db.findAll(Selector.from(StationPointBo.class)
                    .where("TASK_ID", "=", taskId));
        } catch (Exception e) {
            CustomUtils.e(TAG + "-getPointsByTaskId", "出错：" + e.getMessage());
        }
        return list;
    }

    //获取下一个巡检点
    public StationPointBo getNextPoint(String taskId, int order) {
        StationPointBo pointBo = null;
        try {
            // Picks the point with the smallest ORDER_NUM above order. With orders 1, 3 and 5,
            // order 3 gives the point at 5, and order 5 gives null.
            pointBo = db.findFirst(Selector.from(StationPointBo.class)
                    .where("TASK_ID", "=", taskId)
                    .and("ORDER_NUM", ">", order)
                    .orderBy("ORDER_NUM")
                    .limit(1));
        } catch (Exception e) {
            CustomUtils.e(TAG + "-getNextPoint", "出错：" + e.getMessage());
        }
        return pointBo;
    }

    //更新设备点
    public void updatePoints(List<StationPointBo> pointBoList) {
        try {
            // One try wraps the whole loop, so the first failed update stops the remaining points
            // from being written.
            for (StationPointBo pointBo : pointBoList) {
                db.update(pointBo, WhereBuilder.b("POINT_ID", "=", pointBo.getPointId()));
            }
        } catch (Exception e) {
            CustomUtils.e(TAG + "-getPointsByTaskId", "出错：" + e.getMessage());
        }
    }

    public void updatePoint(StationPointBo pointBo) {
        try {
            db.update(pointBo, WhereBuilder.b("POINT_ID", "=", pointBo.getPointId()));
        } catch (Exception e) {
            CustomUtils.e(TAG + "-updatePoints", "出错：" + e.getMessage());
        }
    }

    //已巡检的巡检点数
    public int patroledPointNum(String taskId) {
        int count = 0;
        try {
            // Counts the task's points whose CHECK_FLAG is 1, and returns 0 when the query fails.
            count = (int) db.count(Selector.from(StationPointBo.class)
                    .where("TASK_ID", "=", taskId)
                    .and("CHECK_FLAG", "=", 1));
        } catch (Exception e) {
            CustomUtils.e(TAG + "-patroledPointNum", "出错：" + e.getMessage());
        }
        return count;
    }

}
