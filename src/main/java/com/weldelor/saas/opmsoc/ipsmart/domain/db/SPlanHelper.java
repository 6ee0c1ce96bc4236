/*
 * Caches inspection plans in the local database, keyed by PLAN_ID. savePlans inserts or refreshes
 * plans, getSPlanList lists the current user's active plans, getPlanById reads one plan, and
 * updatePlanStatus writes only the TASK_ID a plan is linked to. Query failures are logged and
 * return null.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.db;

import android.content.Context;

import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationPlanBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.UtilDate;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class SPlanHelper extends TableHelper {

    public static String TAG = "SPlanHelper";
    public static SPlanHelper instance;

    private SPlanHelper(Context context) {
        super(context);
    }

    public static SPlanHelper getInstance(Context context) {
        if (instance == null)
            instance = new SPlanHelper(context);
        return instance;
    }

    /**
     * Returns the current user's plans whose STATUS is 1 and whose END_TIME is not before today,
     * newest ID first, or null on error. The date test is a text comparison, so both values must
     * share one format.
     */
    public List<StationPlanBo> getSPlanList() {
        List<StationPlanBo> data = null;
        try {
            data = db.findAll(Selector.from(StationPlanBo.class)
                    .where("WALKERS_ID", "=", UserInfo.getUserCode())
                    .and("END_TIME", ">=", UtilDate.getTodayStr())
                    .and("STATUS", "=", 1)
                    .orderBy("ID", true)
            );
        } catch (DbException e) {
            CustomUtils.e(TAG + "-getSPlanList-出错：", e.getMessage());
        }
        return data;
    }

    public void savePlans(List<StationPlanBo> planBos) {
        for (StationPlanBo planBo : planBos) {
            try {
                StationPlanBo plan = db.findFirst(Selector.from(StationPlanBo.class)
                        .where("PLAN_ID", "=", planBo.getId()));
                if (plan == null)
                    db.save(planBo);
                else
                    db.update(planBo, WhereBuilder.b("PLAN_ID", "=", planBo.getId()), "PLAN_NAME", "END_TIME", "FREQUENCY", "POINT_NUM", "WALKERS_ID", "STATUS", "TAG_TYPE");
            } catch (Exception e) {
                CustomUtils.e(TAG + "-savePlans", "出错：" + e.getMessage());
            }
        }
    }

    public void updatePlanStatus(StationPlanBo planBo) {
        try {
            // Only TASK_ID is written, and the plan's other stored fields stay as they are.
            db.update(planBo, WhereBuilder.b("PLAN_ID", "=", planBo.getId()), "TASK_ID");
        } catch (Exception e) {
            CustomUtils.e(TAG + "-updateStatus", "出错：" + e.getMessage());
        }
    }

    public StationPlanBo getPlanById(String planId) {
        StationPlanBo planBo = null;
        try {
            planBo = db.findFirst(Selector.from(StationPlanBo.class)
                    .where("PLAN_ID", "=", planId));
        }catch (Exception e){
            CustomUtils.e(TAG + "-getPlanById", "出错：" + e.getMessage());
        }
        return planBo;
    }
}
