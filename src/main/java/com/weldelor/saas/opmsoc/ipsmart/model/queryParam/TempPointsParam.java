/*
 * Packs a list of track points into two parameters: op, fixed at MR_GPS_INFOS, and datas, the JSON
 * text of the list.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.queryParam;

import com.weldelor.saas.opmsoc.ipsmart.domain.utils.JsonConverter;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.PathPointBo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传轨迹点集合所用的参数
 *
 */
public class TempPointsParam extends BaseQueryParam {
    private String KEY_OPTION = "op";
    private String KEY_DATAS = "datas";
    /**
     * A raw List that is only passed to JsonConverter, so the element type matters only for
     * serialization.
     */
    private List datas;
    private String option = "MR_GPS_INFOS";

    public TempPointsParam(List<PathPointBo> data) {
        this.datas = data;
    }

    /**
     * 获取轨迹点上传参数
     *
     * @return 参数集合
     */
    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> param = new HashMap<>();
        param.put(KEY_OPTION, option);
        // The list is serialized on each call, so later changes to it appear in the next map.
        String data =JsonConverter.toJson(datas);
        param.put(KEY_DATAS, data);
        return param;
    }
}
