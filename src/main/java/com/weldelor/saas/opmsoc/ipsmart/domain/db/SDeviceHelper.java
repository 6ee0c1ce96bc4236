/*
 * Caches station device records, upserting a list keyed by DEV_ID and reading single records back
 * by DEV_ID or DEV_CODE through a lazily created singleton. Each method catches and logs its own
 * errors: the lookups then return null, and saveDevices skips the failing item.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.db;

import android.content.Context;

import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationDeviceBo;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.List;

public class SDeviceHelper extends TableHelper {
    public static String TAG = "SDeviceHelper";
    public static SDeviceHelper instance;

    private SDeviceHelper(Context context) {
        super(context);
    }

    public static SDeviceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SDeviceHelper(context);
        }
        return instance;
    }

    /**
     * 保存站场设备信息
     *
     * @param deviceBos
     */
    public void saveDevices(List<StationDeviceBo> deviceBos) {
        for (StationDeviceBo deviceBo : deviceBos) {
            // The try sits inside the loop, so a failure on one device is logged and the remaining
            // devices are still saved.
            try {
                // The existence check by DEV_ID decides between an insert and a full update of the
                // matching row.
                StationDeviceBo existBo = db.findFirst(Selector.from(StationDeviceBo.class).where("DEV_ID", "=", deviceBo.getDevId()));
                if (existBo == null) {
                    db.save(deviceBo);
                } else {
                    db.update(deviceBo, WhereBuilder.b("DEV_ID", "=", deviceBo.getDevId()));
                }
            } catch (Exception e) {
                CustomUtils.e(TAG + "-saveDevices", "出错：" + e.getMessage());
            }
        }
    }

    /**
     * 根据设备ID查询设备信息
     *
     * @param devId
     * @return
     */
    public StationDeviceBo getDeviceById(String devId) {
        StationDeviceBo bo = null;
        try {
            // Null both when no device has this DEV_ID and when the query fails, so callers cannot
            // tell the two apart.
            bo = db.findFirst(Selector.from(StationDeviceBo.class).where("DEV_ID", "=", devId));
        } catch (Exception e) {
            CustomUtils.e(TAG + "-getDeviceById", "出错：" + e.getMessage());
        }
        return bo;
    }

    /**
     * 根据设备CODE查询设备信息
     *
     * @param devCode
     * @return
     */
    public StationDeviceBo getDeviceByCode(String devCode) {
        StationDeviceBo bo = null;
        try {
            // Looks up by DEV_CODE instead of DEV_ID; if several rows share a code, findFirst
            // returns only one of them.
            bo = db.findFirst(Selector.from(StationDeviceBo.class).where("DEV_CODE", "=", devCode));
        } catch (Exception e) {
            CustomUtils.e(TAG + "-getDeviceByCode", "出错：" + e.getMessage());
        }
        return bo;
    }
}
