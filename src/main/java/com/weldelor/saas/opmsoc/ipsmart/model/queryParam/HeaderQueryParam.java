/*
 * Holds the Content-Type, charset and Accept header values and returns them as a new map.
 * AndroidHeaderParam adds its own headers to this map.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.queryParam;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求头构成模型
 *
 */
public class HeaderQueryParam extends BaseQueryParam {
    private static final String KEY_CONTENT_TYPE = "Content-Type";
    private static final String KEY_CHARSET = "charset";
    private static final String KEY_ACCEPT = "Accept";

    private String contentType;
    private String charset;
    private String accept;

    /**
     *
     * @param contentType 内容类型
     * @param charset 编码格式
     * @param accept 访问类型
     */
    public HeaderQueryParam(String contentType, String charset, String accept) {
        this.contentType = contentType;
        this.charset = charset;
        this.accept = accept;
    }


    /**
     * 返回请求头参数
     * @return 参数信息
     */
    @Override
    public Map<String, String> getRequestParams() {
        // A new HashMap is returned on each call, so a subclass can add entries to it without
        // touching shared state.
        Map<String, String> param = new HashMap<>();
        param.put(KEY_CONTENT_TYPE, contentType);
        param.put(KEY_CHARSET, charset);
        param.put(KEY_ACCEPT, accept);
        return param;
    }
}
