package com.weldelor.saas.opmsoc.ipsmart.coreapi.tcp;

import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.BaseMsgBo;

/**
 * 客户端发送服务器消息回调接口
 *
 */

public interface ISendMessageCallback {

    /**
     * 发送完回调
     *
     * @param messageBo
     */
    void sendMessageCallBack(BaseMsgBo messageBo);

}
