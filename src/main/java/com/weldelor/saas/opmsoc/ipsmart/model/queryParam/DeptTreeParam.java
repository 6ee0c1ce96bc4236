/*
 * Carries a dictionary id and an extra where clause, and maps them to the DICT_ID and _extWhere
 * request parameters.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.queryParam;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

/**
 * 班组选择参数
 */
public class DeptTreeParam extends BaseQueryParam {

    private String KEY_DICT = "DICT_ID";
    private String KEY__WHERE = "_extWhere";

    /**
     * With Expose, Gson can be told to write only the two value fields and skip the key strings.
     */
    @Expose
    private String dictId;

    @Expose
    private String where;

    public DeptTreeParam(String id, String where){
        this.dictId = id;
        this.where = where;
    }
    @Override
    public Map<String, String> getRequestParams() {
        // Both keys are always present, and a null argument becomes a null value.
        Map<String, String> param = new HashMap<>();
        param.put(KEY_DICT,dictId);
        param.put(KEY__WHERE,where);
        return param;
    }
}
