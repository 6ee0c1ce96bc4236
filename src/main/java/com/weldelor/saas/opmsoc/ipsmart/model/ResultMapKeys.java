package com.weldelor.saas.opmsoc.ipsmart.model;

/**
 * 路线分析，分析完成后返回的各个点所对应的ID，经度，纬度
 * 以及该点是否为关键点
 */
public class ResultMapKeys {
    /** 该点的ID */
    public static final String MAP_KEY_POINT_ID="id";
    /** 该点的经度 */
    public static final String MAP_KEY_POINT_LON="keyLongitude";
    /** 该点的纬度 */
    public static final String MAP_KEY_POINT_LAT="keyLatitude";
    /** 该点是否为关键巡检点 */
    public static final String MAP_KEY_IS_IMPORTANT_POINT="isImportantPoint";
}
