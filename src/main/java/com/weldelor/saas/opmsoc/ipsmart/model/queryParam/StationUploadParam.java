/*
 * Wraps a list of station tasks and sends the whole list as one JSON string under the TASKLISTS
 * key.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.queryParam;

import com.weldelor.saas.opmsoc.ipsmart.domain.utils.JsonConverter;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传站点任务列表时的参数
 *
 */
public class StationUploadParam extends BaseQueryParam {

    private static final String KEY_TASKLISTS = "TASKLISTS";

    @Expose
    private List<StationTaskParam> tasklists;



    public StationUploadParam(List<StationTaskParam> tasklists) {
        this.tasklists = tasklists;
    }

    /**
     * 获取参数
     *
     * @return 参数集合
     */
    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> param = new HashMap<>();
        // JsonConverter turns the nested task, point and item lists into a single string, so the
        // map has only one entry. The list is serialized again on each call.
        String data = JsonConverter.toJson(tasklists);
        param.put(KEY_TASKLISTS, data);
        return param;
    }
}
