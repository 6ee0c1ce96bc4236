/*
 * Root type for the request parameter models: each subclass turns its own fields into a map of
 * string keys and values.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.queryParam;

import java.util.Map;

public abstract class BaseQueryParam {
    /**
     * 返回请求参数
     * @return 请求参数的MAP集合
     */
    public abstract Map<String, String> getRequestParams();
}
