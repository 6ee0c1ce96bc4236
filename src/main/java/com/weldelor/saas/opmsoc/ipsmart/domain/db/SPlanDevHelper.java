/*
 * Keeps each inspection plan's device list in the local database, one row per plan, device and
 * user. savePlanDevs inserts or updates rows, and getDataByPlan returns the current user's devices
 * of a plan in ORDER_NUM order, which SPointHelper turns into task points. Errors are logged and
 * swallowed.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.db;

import android.content.Context;

import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.PlanDeviceBo;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.List;

public class SPlanDevHelper extends TableHelper {
    public static String TAG = "SPlanDevHelper";
    public static SPlanDevHelper instance;

    private SPlanDevHelper(Context context){
        super(context);
    }

    public static SPlanDevHelper getInstance(Context context) {
        if (instance == null)
            instance = new SPlanDevHelper(context);
        return instance;
    }

    public void savePlanDevs(List<PlanDeviceBo> planBos){
        // The try sits inside the loop, so a failing device is logged and the rest are still
        // written. The list itself must not be null.
        for (PlanDeviceBo planBo: planBos) {
            try{
                PlanDeviceBo dev = db.findFirst(Selector.from(PlanDeviceBo.class)
                        .where("PLAN_ID", "=", planBo.getPlanId())
                        .and("DEV_ID", "=", planBo.getDevId())
                        .and("USER_CODE", "=", planBo.getUserCode()));
                if (dev == null)
                    db.save(planBo);
                else
                    db.update(planBo, WhereBuilder.b("ID", "=", dev.getId()));
            }catch (Exception e){
                CustomUtils.e(TAG + "-savePlanDevs", "出错：" + e.getMessage());
            }
        }
    }

    public List<PlanDeviceBo> getDataByPlan(String planId){
        List<PlanDeviceBo> device = null;
        try{
            device = db.findAll(Selector.from(PlanDeviceBo.class)
                    .where("PLAN_ID", "=", planId)
                    .and("USER_CODE", "=", UserInfo.getUserCode())
                    .orderBy("ORDER_NUM")
            );
        }catch (Exception e){
            CustomUtils.e(TAG + "-getDataByPlan", "出错：" + e.getMessage());
        }
        return device;
    }
}
