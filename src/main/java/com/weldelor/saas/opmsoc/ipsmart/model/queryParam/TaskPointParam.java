/*
 * Holds the result of checking one point of a station task, plus the item records for that point,
 * for JSON upload inside StationTaskParam. The constructor copies the point's ids, name, scan
 * status and result, radio status, temperature, humidity and remark from a StationPointBo, and
 * keeps the given item list. getRequestParams returns an empty map, because this data is sent as
 * JSON through StationUploadParam.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.queryParam;

import com.weldelor.saas.opmsoc.ipsmart.model.station.StationItemBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationPointBo;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务点信息上传参数
 */
public class TaskPointParam extends BaseQueryParam {


    private static final String KEY_TASK_ID = "TASK_ID";
    private static final String KEY_POINT_ID = "POINT_ID";
    private static final String KEY_DEV_ID = "DEV_ID";
    private static final String KEY_POINT_NAME = "POINT_NAME";
    private static final String KEY_CODE_STATUS = "CODE_STATUS";
    private static final String KEY_CODE_RESULT = "CODE_RESULT";
    private static final String KEY_RADIO_STATUS = "RADIO_STATUS";
    private static final String KEY_TEMPERATURE = "TEMPERATURE";
    private static final String KEY_HUMIDITY = "HUMIDITY";
    private static final String KEY_REMARK = "REMARK";
    private static final String KEY_ITEMS = "ITEMS";


    @Expose
    private String TASK_ID;
    @Expose
    private String POINT_ID;
    @Expose
    private String DEV_ID;
    @Expose
    private String POINT_NAME;
    /**
     * The two status values are ints, so they appear in the JSON as numbers rather than strings.
     */
    @Expose
    private int CODE_STATUS;
    @Expose
    private String CODE_RESULT;
    @Expose
    private int RADIO_STATUS;
    @Expose
    private String TEMPERATURE;
    @Expose
    private String HUMIDITY;
    @Expose
    private String REMARK;

    @Expose
    private List<StationItemBo> ITEMS;

    public TaskPointParam(StationPointBo pointBo, List<StationItemBo> itemBos) {
        this.TASK_ID = pointBo.getTaskId();
        this.POINT_ID = pointBo.getPointId();
        this.DEV_ID = pointBo.getDevId();
        this.POINT_NAME = pointBo.getPointName();
        this.CODE_STATUS = pointBo.getCodeStatus();

        // The Bo's scan result is sent as CODE_RESULT.
        this.CODE_RESULT = pointBo.getScanResult();
        this.RADIO_STATUS = pointBo.getRadioStatus();
        this.TEMPERATURE = pointBo.getTemp();
        this.HUMIDITY = pointBo.getHumidity();
        this.REMARK = pointBo.getRemark();
        this.ITEMS = itemBos;
    }





    /**
     * 本参数通过JSON序列化上传，此处不提供键值对参数
     *
     * @return 空的参数集合
     */
    @Override
    public Map<String, String> getRequestParams() {
        // The map is always empty, so sending this object as a plain key-value request would carry
        // no data.
        Map<String, String> param = new HashMap<>();

        return param;
    }
}
