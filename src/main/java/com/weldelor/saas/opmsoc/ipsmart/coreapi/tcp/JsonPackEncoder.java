/*
 * MINA protocol encoder that passes each outgoing message object to the output unchanged, so any
 * conversion to bytes must happen elsewhere in the chain.
 */
package com.weldelor.saas.opmsoc.ipsmart.coreapi.tcp;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * 对象编码器，直接写出消息对象
 */

public class JsonPackEncoder extends ProtocolEncoderAdapter {
    @Override
    public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
        out.write(message);
    }
}
