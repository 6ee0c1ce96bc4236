/*
 * Request parameters for syncing station plans and devices, sent as a single lastSyncTime entry.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.queryParam;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取站内巡检计划、设备时的参数：上次同步时间（首次同步为空，取全部）
 */
public class GetSPlanParam extends BaseQueryParam {

    private static final String KEY_LAST_SYNC_TIME = "lastSyncTime";

    private String lastSyncTime;

    public GetSPlanParam(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> param = new HashMap<>();
        // A null time is sent as an empty string, so the key is always present; per the class
        // note, empty asks for a first, full sync.
        if (lastSyncTime == null) {
            param.put(KEY_LAST_SYNC_TIME, "");
        } else {
            param.put(KEY_LAST_SYNC_TIME, lastSyncTime);
        }
        return param;
    }
}
