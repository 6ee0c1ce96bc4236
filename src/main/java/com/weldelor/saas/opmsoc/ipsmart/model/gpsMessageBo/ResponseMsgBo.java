/*
 * Receipt from the real-time server, filled by Gson; the two getters expose which request it
 * answers and the result value, and no setters exist.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo;

import com.google.gson.annotations.Expose;

/**
 * 实时服务器的回执消息（op = MR_RESPONSE_DATA）
 * requestOP：所回复的请求类型；param1：回复结果
 */
public class ResponseMsgBo extends BaseMsgBo {
    @Expose
    private String requestOP;
    @Expose
    private String param1;

    public ResponseMsgBo() {
        super(MessageTypes.MT_RESPONSE_DATA);
    }

    public String getRequestOP() {
        return requestOP;
    }

    public String getParam1() {
        return param1;
    }
}
