/*
 * Stores the check items of inspection points in the local database through the db handle
 * inherited from TableHelper, and reads them back by point. One lazily created instance is shared,
 * and saveItems replaces a point's rows before getItemsByPointId reads them. Failures are logged
 * through CustomUtils and swallowed, so callers never see an exception.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.db;

import android.content.Context;

import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationItemBo;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.List;

public class SItemHelper extends TableHelper {
    public static String TAG = "SItemHelper";
    public static SItemHelper instance;

    private SItemHelper(Context context) {
        super(context);
    }

    /**
     * The context from the first call builds the shared instance, and contexts passed in later
     * calls are ignored.
     */
    public static SItemHelper getInstance(Context context) {
        if (instance == null)
            instance = new SItemHelper(context);
        return instance;
    }

    public void saveItems(List<StationItemBo> itemBos) {
        try {
            // A null or empty list changes nothing. Otherwise every item is treated as sharing the
            // POINT_ID of the first one, and that point's old rows are removed before saving.
            if (itemBos != null && itemBos.size() > 0) {
                //首先删除这些项目
                db.delete(StationItemBo.class, WhereBuilder.b("POINT_ID", "=", itemBos.get(0).getPOINT_ID()));
                StationItemBo existItem;
                for (StationItemBo itemBo : itemBos) {
                    existItem = db.findFirst(Selector.from(StationItemBo.class)
                            .where("ITEM_ID", "=", itemBo.getITEM_ID()));
                    // An ITEM_ID still present after the delete is updated in place rather than
                    // saved a second time.
                    if (existItem == null) {
                        db.save(itemBo);
                    } else {
                        db.update(itemBo, WhereBuilder.b("ITEM_ID", "=", itemBo.getITEM_ID())
                        );
                    }
                }
            }
        } catch (Exception e) {
            CustomUtils.e(TAG + "-saveItems", "出错：" + e.getMessage());
        }
    }

    public List<StationItemBo> getItemsByPointId(String pointId) {
        List<StationItemBo> dbData = null;
        try {
            dbData = db.findAll(Selector.from(StationItemBo.class)
                    .where("POINT_ID", "=", pointId));
        } catch (Exception e) {
            CustomUtils.e(TAG + "-getDeviceByPointId", "出错：" + e.getMessage());
        }
        return dbData;
    }

}
