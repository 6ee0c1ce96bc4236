/*
 * Hands one shared encoder instance and one shared decoder instance to every session. The decoder
 * splits the incoming byte stream into whole frames and passes each frame body on as a raw byte
 * array.
 */
package com.weldelor.saas.opmsoc.ipsmart.coreapi.tcp;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * Json消息编解码工厂
 * 报文格式：4字节（大端）的消息长度 + UTF-8编码的Json
 * 编码：消息已由TCPConnector加上长度，直接写出
 * 解码：去掉长度头，输出消息体byte[]
 */
public class JsonPackCodecFactory implements ProtocolCodecFactory {

    private final ProtocolEncoder encoder = new JsonPackEncoder();
    private final ProtocolDecoder decoder = new JsonPackDecoder();

    @Override
    public ProtocolEncoder getEncoder(IoSession session) throws Exception {
        return encoder;
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) throws Exception {
        return decoder;
    }

    /**
     * 按长度头拆包，数据不足时等待后续数据
     */
    private static class JsonPackDecoder extends CumulativeProtocolDecoder {
        @Override
        protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
            // prefixedDataAvailable checks both the 4-byte header and the full body. Returning
            // false leaves the buffer position unchanged, so the cumulative decoder retries once
            // more bytes arrive.
            if (!in.prefixedDataAvailable(4)) {
                return false;
            }
            // For header 00 00 00 05 followed by five bytes, length is 5 and exactly those five
            // bytes become the body.
            int length = in.getInt();
            byte[] body = new byte[length];
            in.get(body);
            out.write(body);
            // Returning true makes the cumulative decoder call doDecode again, so several frames
            // arriving in one read are each emitted.
            return true;
        }
    }
}
