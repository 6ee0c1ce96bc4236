/*
 * Builds the header map for requests from the handset. It takes the Content-Type, charset and
 * Accept entries from HeaderQueryParam and adds a device name and an access token to them.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.queryParam;

import java.util.Map;

/**
 * 请求头构成模型
 *
 */
public class AndroidHeaderParam extends HeaderQueryParam {
    private static final String KEY_X_DEVICE_NAME = "X-DEVICE-NAME";
    private static final String KEY_ACCESS_TOKEN = "ACCESS_TOKEN";

    private String deviceName;
    private String accessToken;

    /**
     *
     * @param contentType 内容类型
     * @param charset 编码格式
     * @param accept 访问类型
     * @param deviceName 设备名称
     * @param accessToken 访问令牌
     */
    public AndroidHeaderParam(String contentType, String charset, String accept, String deviceName, String accessToken) {
        super(contentType, charset, accept);
        this.deviceName = deviceName;
        this.accessToken = accessToken;
    }


    /**
     * 返回请求头参数
     * @return 参数信息
     */
    @Override
    public Map<String, String> getRequestParams() {
        // The parent returns a new map, so the two extra entries go into a map that this call
        // alone owns. A null device name or token is stored as a null value, because HashMap
        // allows null values.
        Map<String, String> param = super.getRequestParams();
        param.put(KEY_X_DEVICE_NAME, deviceName);
        param.put(KEY_ACCESS_TOKEN, accessToken);
        return param;
    }
}
