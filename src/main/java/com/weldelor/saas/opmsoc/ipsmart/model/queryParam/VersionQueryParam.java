/*
 * Builds the map for a version-check request from whichever fields a constructor set. IMEI and
 * fileVersion are always put in, null or not. localVersion, versionType, isRefresh and usercode
 * are added only when non-null, so each constructor produces a different set of keys.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.queryParam;

import java.util.HashMap;
import java.util.Map;

public class VersionQueryParam extends BaseQueryParam {

    private static final String KEY_VERSION = "fileVersion";
    private static final String KEY_LOCAL_VERSION = "localVersion";
    private static final String KEY_IMEI = "IMEI";
    private static final String KEY_VERSION_TYPE="Version_Type";
    private static final String KEY_USERCODE="userCode";
    private static final String KEY_ISREFRESH="isRefresh";

    private String versionType;
    private String IMEI;
    private String localVersion;
    private String fileVersion;
    private String isRefresh;
    private String usercode;

    /**
     * Sets localVersion, IMEI, versionType and fileVersion; usercode stays null, so userCode is
     * left out of the map.
     */
    public VersionQueryParam(String localVersion, String imei, String versionType, String version) {
        this.localVersion = localVersion;
        IMEI = imei;
        this.versionType = versionType;
        this.fileVersion = version;
    }

    /**
     * localVersion and versionType stay null, so the map holds only IMEI, fileVersion and
     * userCode.
     */
    public VersionQueryParam(String imei, String version,String usercode) {
        IMEI = imei;
        this.fileVersion = version;
        this.usercode=usercode;
    }
    /**
     * Gives the same map as the first constructor without Version_Type, because versionType stays
     * null.
     */
    public VersionQueryParam(String localVersion, String imei, String version, boolean isSuccess) {
        this.localVersion = localVersion;
        IMEI = imei;
        this.fileVersion = version;
    }
    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> param = new HashMap<>();
        // A null check keeps an absent optional value out of the map entirely, while IMEI and
        // fileVersion are put in even when null.
        if(localVersion!=null)
        param.put(KEY_LOCAL_VERSION, localVersion);
        param.put(KEY_IMEI, IMEI);
        if(versionType!=null)
        param.put(KEY_VERSION_TYPE,versionType);
        param.put(KEY_VERSION, fileVersion);
        if(isRefresh!=null)
        param.put(KEY_ISREFRESH,isRefresh);
        if(usercode!=null)
        param.put(KEY_USERCODE,usercode);
        return param;
    }
}
