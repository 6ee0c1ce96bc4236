/*
 * Keeps one process-wide Apache MINA TCP client connection to a server and sends JSON messages
 * over it, each framed with a 4-byte length prefix. The connector, connect future, session and
 * handler are static, so all callers share them. getInstance connects once, and closeSocket clears
 * the instance so the next call reconnects. Each send path first checks network availability and
 * testCurrentTcpConnection. On a dead link it calls getNewTcpConnection, then reConnectTcpServer,
 * which sends a re-login message, reads the server's reply through session read mode and only then
 * resends the pending payload.
 */
package com.weldelor.saas.opmsoc.ipsmart.coreapi.tcp;

import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.CoreUtil;
import com.weldelor.saas.opmsoc.ipsmart.domain.exception.MultipleLoginException;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.JsonConverter;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.GPSInfoMsgBo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.RELoginMsgBo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.ResponseMsgBo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.future.ReadFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * 功能 ：连接TCP服务器
 */
public class TCPConnector {
    /**
     * Prefix for every log line written through CustomUtils by this class.
     */
    private static final String TAG = "TCPConnector";

    /**
     * Replaced by initialSocketConnector each time the connector is rebuilt, and disposed by
     * closeSocket.
     */
    private static IoConnector ioConnector;
    /**
     * Result of the most recent connect call; testCurrentTcpConnection and the reconnect paths
     * take the session from it when ioSession is null.
     */
    private static ConnectFuture future;
    /**
     * Session that every write and read in this class goes through.
     */
    private static IoSession ioSession;
    /**
     * Kept static so resetTcpConnectorHandler can restore it after clearTcpConnectorHandler.
     */
    private static IoHandlerAdapter mIOHandlerAdapter;

    /**
     * Host and port are fixed at construction; every reconnect in getNewTcpConnection dials the
     * same address.
     */
    private String host = null;
    private int port = 0;
    //单例实例
    private static TCPConnector instance = null;

    /**
     * Written by the read listener in reConnectTcpServer(Boolean, String) and returned by that
     * same method, so it is volatile.
     */
    private volatile boolean success = false;

    //定义接口对象
    private ISendMessageCallback sendMessageCallback;

    /**
     * Connects immediately; if initialSocketConnector throws, the exception propagates and
     * instance stays null.
     */
    private TCPConnector(String ip, int port) throws Exception {
        this.host = ip;
        this.port = port;
        initialSocketConnector();
    }

    /**
     * 单例模式，获取TCP连接实例，只实例化一次
     */
    public static TCPConnector getInstance(String host, Integer port) throws Exception {
        // Only the first call with a non-null host and port creates the instance, and later calls
        // ignore their arguments. While no instance exists, a null host or port returns null
        // without connecting.
        if (instance == null) {
            CustomUtils.i(TAG, "TCPConnector getInstance, instance为空");
            if (host == null || port == null) {
                return null;
            }
            instance = new TCPConnector(host, port);
        }
        return instance;
    }

    /**
     * 初始化TCP连接
     */
    public void initialSocketConnector() throws Exception {
        // Each call builds a fresh connector with a 10 s connect timeout and the JSON codec
        // filter. Read mode is turned on so that ioSession.read() in the reconnect methods
        // receives incoming messages. No handler is attached here.
        ioConnector = new NioSocketConnector();
        ioConnector.setConnectTimeoutMillis(10000);
        ioConnector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new JsonPackCodecFactory()));
        ioConnector.getSessionConfig().setUseReadOperation(true);
        future = ioConnector.connect(new InetSocketAddress(host, port));
        // The session is taken before the connect completes; testCurrentTcpConnection on the next
        // step fills ioSession from the future if it is still null.
        ioSession = future.getSession();
        future.awaitUninterruptibly();
        // The outcome is only logged, so construction does not fail when the server is
        // unreachable.
        boolean flag = testCurrentTcpConnection();
        CustomUtils.i(TAG + "-初始化TCP", "成功：" + flag);
    }

    /**
     * 设置handler
     */
    public void setTcpConnectorHandler(IoHandlerAdapter ioHandlerAdapter) {
        // Stores the adapter as well, so it can be reattached after clearTcpConnectorHandler.
        ioConnector.setHandler(ioHandlerAdapter);
        mIOHandlerAdapter = ioHandlerAdapter;
    }

    /**
     * 清除handler
     */
    public void clearTcpConnectorHandler() {
        ioConnector.setHandler(null);
    }

    /**
     * 重置handler
     */
    public void resetTcpConnectorHandler() {
        // Reattaches the adapter last passed to setTcpConnectorHandler.
        ioConnector.setHandler(mIOHandlerAdapter);
    }

    /**
     * 设置当前连接的响应模式
     * true:  响应读方式
     * false: handler接收消息方式
     */
    public void setTcpConnectorUseReadOperation(boolean b) {
        // Turning this off stops session.read() from being fed, which reConnectTcpServer relies on
        // for the re-login reply.
        ioConnector.getSessionConfig().setUseReadOperation(b);
    }

    /**
     * 发送消息
     */
    public void sendMsg(String message, Boolean isRegister) throws IOException, MultipleLoginException {
        // Unlike the other send methods, the connection is tested before network availability.
        // Without a network the message is only logged and dropped; otherwise it reconnects and
        // passes isRegister through.
        if (!testCurrentTcpConnection()) {
            if (!CoreUtil.hasInternet(SAASIPSmartApplication.getContext())) {
                CustomUtils.writeToFile("上传位置-sendMsg", "无网络连接");
            } else {
                getNewTcpConnection();
                reConnectTcpServer(isRegister, message);
            }
        } else {
            if (ioSession != null && message != null) {
                IoBuffer sendBytes = jsonStringToBytes(message);
                // Fire-and-forget write, so the caller learns nothing about its outcome.
                ioSession.write(sendBytes);
            }
        }
    }

    /**
     * Returns true only when a write actually completed. On a dead link it always performs the
     * re-login handshake (isRegister true) before sending. A null message on a live connection
     * returns false.
     */
    public boolean sendMsg(String message) throws IOException, MultipleLoginException {
        boolean result = false;
        if (!CoreUtil.hasInternet(SAASIPSmartApplication.getContext())) {
            CustomUtils.writeToFile("发送消息", "无网络连接");
        } else {
            if (!testCurrentTcpConnection()) {
                if (getNewTcpConnection()) {
                    result = reConnectTcpServer(true, message);
                }
            } else {
                if (ioSession != null && message != null) {
                    IoBuffer sendBytes = jsonStringToBytes(message);
                    WriteFuture writeFuture = ioSession.write(sendBytes);
                    //不超时
                    writeFuture.awaitUninterruptibly();
                    result = writeFuture.isWritten();
                    CustomUtils.writeToFile("发送消息", "是否成功：" + result);
                }
            }
        }
        return result;
    }

    /**
     * 发送路径点
     */
    public boolean sendpathPoints(GPSInfoMsgBo message) throws IOException, MultipleLoginException {
        // Same flow as sendMsg(String), but serializes the GPS object itself and, after a
        // completed write, hands the original object to sendMessageCallback.
        boolean result = false;
        if (!CoreUtil.hasInternet(SAASIPSmartApplication.getContext())) {
            CustomUtils.writeToFile("上传位置", "无网络连接");
        } else {
            //测试tcp连接
            if (!testCurrentTcpConnection()) {
                CustomUtils.writeToFile("发送路径点-网络是否联通", "false");
                if (getNewTcpConnection()) {
                    result = reConnectTcpServer(message);
                }
            } else {
                if (ioSession != null) {
                    String dataMessage = JsonConverter.toJson(message);

                    // If serialization yields null, nothing is sent and false is returned.
                    if (dataMessage != null) {
                        IoBuffer sendBytes = jsonStringToBytes(dataMessage);
                        WriteFuture writeFuture = ioSession.write(sendBytes);
                        writeFuture.awaitUninterruptibly();//不超时
                        result = writeFuture.isWritten();
                        CustomUtils.i(TAG, "路径点是否上传成功：" + result);
                        if (result) {
                            //上传成功后通知回调
                            if (sendMessageCallback != null) {
                                sendMessageCallback.sendMessageCallBack(message);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 添加读监听，会话为空时返回null
     */
    public ReadFuture addLoginVerifyResponseListener(IoFutureListener<ReadFuture> listener) {
        // Requires read mode; the listener fires when the next incoming message completes this
        // read.
        ReadFuture readFuture;
        if (ioSession == null) {
            readFuture = null;
        } else {
            readFuture = ioSession.read();
            readFuture.addListener(listener);
        }
        return readFuture;
    }

    /**
     * 注册空的读监听，始终返回null
     */
    public byte[] receiveMsg() throws Exception {
        // In read mode the next incoming message goes to this future, so it is not delivered to a
        // later read() call.
        ReadFuture readFuture = ioSession.read();
        readFuture.addListener(new IoFutureListener<ReadFuture>() {
            @Override
            public void operationComplete(ReadFuture future) {
            }
        });
        return null;
    }

    /**
     * 测试TCP连接
     */
    public boolean testCurrentTcpConnection() {
        boolean result = false;
        // True only when the connector is active and the last connect future reports connected.
        // When true, a null or closing ioSession is replaced with the future's session. Every call
        // is written to the log file.
        if (ioConnector != null && ioConnector.isActive()) {
            if (future != null && future.isConnected()) {
                result = true;
                if (ioSession == null || ioSession.isClosing()) {
                    ioSession = future.getSession();
                }
            }
        }
        CustomUtils.writeToFile("网络是否联通-testCurrentTcpConnection", "" + result);
        return result;
    }

    /**
     * 重新建立连接，获取新的session
     */
    public boolean getNewTcpConnection() {
        // A missing or disposed connector, for example after closeSocket, is rebuilt through
        // initialSocketConnector. Otherwise the existing connector redials host and port.
        boolean connectSuccess = false;
        try {
            if (ioConnector == null || ioConnector.isDisposed()) {
                initialSocketConnector();
                connectSuccess = true;
            } else {
                future = ioConnector.connect(new InetSocketAddress(host, port));
                future.awaitUninterruptibly();
                ioSession = future.getSession();
                // True here means no exception was thrown; isConnected is not checked separately.
                connectSuccess = true;
            }
        } catch (Exception e) {
            CustomUtils.writeToFile("异常捕获 获取新的TCP连接", "exception：" + e.getMessage() + "connectSuccess：" + connectSuccess);
            connectSuccess = false;
            return connectSuccess;
        }
        CustomUtils.writeToFile("重新获取session", "" + connectSuccess);
        return connectSuccess;
    }

    /**
     * 重连方法(请求重连登录)，返回路径点是否已发送
     */
    public boolean reConnectTcpServer(final GPSInfoMsgBo gpsInfoMsgBo) {
        /**
         * 发送重连登录报文给服务器
         */
        RELoginMsgBo reLoginMsgBo = new RELoginMsgBo();
        // Re-login message fields come from the static UserInfo values of the logged-in user.
        reLoginMsgBo.setDeviceNo(UserInfo.getLoginUserName());

        String deviceID = UserInfo.getTimeId();
        //timeid为空时重新获取一次
        if (deviceID == null || deviceID.isEmpty()) {
            CustomUtils.writeToFile(TAG, "reConnectTcpServer(final String message) 重置timeid");
            deviceID = CoreUtil.getDeviceID(SAASIPSmartApplication.getContext());
            UserInfo.setTimeId(deviceID);
        }
        reLoginMsgBo.setTimeid(deviceID);
        reLoginMsgBo.setOdeptId(UserInfo.getOdeptCode());
        reLoginMsgBo.setWalkerId(UserInfo.getUserCode());
        final String reLoginMessage = JsonConverter.toJson(reLoginMsgBo);
        CustomUtils.writeToFile("发送重连消息", reLoginMessage);
        try {

            final IoBuffer sendBytes = jsonStringToBytes(reLoginMessage);

            CustomUtils.writeToFile("发送完毕", "");

            // Falls back to the connect future's session when ioSession was never set.
            if (ioSession == null && future != null) {
                CustomUtils.writeToFile("发送重连消息", "会话为空");
                ioSession = future.getSession();
            }

            // Waits at most 1 s for the re-login write; the handshake continues even if the write
            // has not finished by then.
            ioSession.write(sendBytes).awaitUninterruptibly(1000);

            //创建读操作
            ReadFuture readFuture = ioSession.read();
            readFuture.getMessage();
            final String message = JsonConverter.toJson(gpsInfoMsgBo);

            // Waits up to 5 s for the server's reply. The reply is read as raw bytes, decoded as
            // UTF-8 and parsed into ResponseMsgBo.
            if (readFuture.awaitUninterruptibly(5, TimeUnit.SECONDS)) {
                ResponseMsgBo reply = (ResponseMsgBo) JsonConverter.fromJson(new String((byte[]) readFuture.getMessage(), "UTF-8"), ResponseMsgBo.class);
                // Any trimmed param1 other than "0" counts as a rejected re-login: a
                // "multipleLogin" message is sent through CoreUtil and the GPS point is not sent.
                if (!reply.getParam1().trim().equals("0")) {
                    //重连失败（因为多次登录引起）
                    CoreUtil.sendMsg(SAASIPSmartApplication.getContext(), "multipleLogin", null, null);
                    return false;
                }
                //重连成功
                if (message != null) {
                    IoBuffer sendBytes2 = jsonStringToBytes(message);
                    WriteFuture writeFuture = ioSession.write(sendBytes2);
                    writeFuture.awaitUninterruptibly();//不超时
                    boolean flag = writeFuture.isWritten();
                    CustomUtils.i(TAG, "路径点是否上传成功-重连："+flag);
                    if (flag) {

                        if (sendMessageCallback != null) {
                            sendMessageCallback.sendMessageCallBack(gpsInfoMsgBo);
                        }
                    }
                    return flag;
                }
            } else {
                //读管道操作，监听
                if (readFuture != null) {
                    readFuture.addListener(new IoFutureListener<ReadFuture>() {
                        @Override
                        public void operationComplete(ReadFuture future) {
                            byte[] inBytes = (byte[]) future.getMessage();
                            String responseString = "";
                            try {
                                responseString = new String(inBytes, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                CustomUtils.e(TAG, "出错：" + e.getMessage());
                            }
                            CustomUtils.writeToFile("接收回执", responseString);
                            // 接收服务器发送的消息
                            ResponseMsgBo loginResponse = (ResponseMsgBo) JsonConverter.fromJson(responseString, ResponseMsgBo.class);
                            // Only a reply tagged as a response to MR_RELOGIN is acted on; any
                            // other message completing this read is ignored.
                            if (loginResponse.getOp().trim().equals("MR_RESPONSE_DATA") && loginResponse.getRequestOP().trim().equals("MR_RELOGIN")) {
                                if (loginResponse.getParam1().trim().equals("0")) {
                                    CustomUtils.writeToFile("发送消息", message);
                                    //重连成功
                                    IoBuffer sendBytes = null;
                                    try {
                                        sendBytes = jsonStringToBytes(message);
                                    } catch (Exception e) {
                                        CustomUtils.writeToFile("发送消息-出错", e.getMessage());
                                    }
                                    // Runs inside the listener, so this write blocks a MINA thread
                                    // until it completes.
                                    WriteFuture writeFuture = ioSession.write(sendBytes);
                                    writeFuture.awaitUninterruptibly();
                                    CustomUtils.writeToFile("异步", message);
                                    boolean flag = writeFuture.isWritten();
                                    if (flag) {
                                        if (gpsInfoMsgBo != null) {
                                            if (sendMessageCallback != null) {
                                                sendMessageCallback.sendMessageCallBack(gpsInfoMsgBo);
                                            }
                                        }
                                    }
                                } else {
                                    //重连失败（因为多次登录引起）
                                    CoreUtil.sendMsg(SAASIPSmartApplication.getContext(), "multipleLogin", null, null);
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any exception during the exchange is only logged, and the method returns false.
            CustomUtils.writeToFile("发送重连消息", "" + e);
        }
        return false;
    }


    /**
     * 重连方法(请求重连登录)
     */
    public boolean reConnectTcpServer(Boolean isRegister, final String message) throws IOException, MultipleLoginException {
        try {
            // A null isRegister fails on unboxing; the outer catch logs it and false is returned.
            if (isRegister) {
                /**
                 * 发送重连登录报文给服务器
                 */
                RELoginMsgBo reLoginMsgBo = new RELoginMsgBo();
                reLoginMsgBo.setDeviceNo(UserInfo.getLoginUserName());

                String deviceID = UserInfo.getTimeId();
                //timeid为空时重新获取一次
                if (deviceID == null || deviceID.isEmpty()) {
                    CustomUtils.writeToFile(TAG, "reConnectTcpServer(Boolean isReconnect, final String message) 重置timeid");
                    deviceID = CoreUtil.getDeviceID(SAASIPSmartApplication.getContext());
                    UserInfo.setTimeId(deviceID);
                }
                reLoginMsgBo.setTimeid(deviceID);
                reLoginMsgBo.setOdeptId(UserInfo.getOdeptCode());
                reLoginMsgBo.setWalkerId(UserInfo.getUserCode());
                String reLoginMessage = JsonConverter.toJson(reLoginMsgBo);
                CustomUtils.writeToFile("发送重连消息", reLoginMessage);
                // Framed outside the inner try, so an encoding failure here goes to the outer
                // catch.
                final IoBuffer sendBytes = jsonStringToBytes(reLoginMessage);
                try {
                    CustomUtils.writeToFile("重连", "发送完毕");
                    if (ioSession == null && future != null) {
                        CustomUtils.writeToFile("发送重连消息", "会话为空");
                        ioSession = future.getSession();
                    }
                    // Waits at most 1 s for the re-login write, as in the GPS overload.
                    ioSession.write(sendBytes).awaitUninterruptibly(1000);
                    //创建读操作
                    ReadFuture readFuture = ioSession.read();
                    boolean flag;
                    if (readFuture.awaitUninterruptibly(5, TimeUnit.SECONDS)) {

                        CustomUtils.e("重新建立TCP连接---", "" + readFuture.getMessage());
                        // The same acceptance rule as the GPS overload applies: trimmed param1
                        // must equal "0".
                        ResponseMsgBo reply = (ResponseMsgBo) JsonConverter.fromJson(new String((byte[]) readFuture.getMessage(), "UTF-8"), ResponseMsgBo.class);
                        if (!reply.getParam1().trim().equals("0")) {
                            //重连失败（因为多次登录引起）
                            CoreUtil.sendMsg(SAASIPSmartApplication.getContext(), "multipleLogin", null, null);
                            return false;
                        }
                        // A null message throws inside jsonStringToBytes; the inner catch logs it
                        // and the method returns false.
                        IoBuffer sendBytes2 = jsonStringToBytes(message);
                        WriteFuture writeFuture = ioSession.write(sendBytes2);
                        writeFuture.awaitUninterruptibly();//不超时
                        flag = writeFuture.isWritten();
                        CustomUtils.writeToFile("重连后发送消息", "是否成功：" + flag);
                        return flag;
                    } else {
                        //读管道操作，监听
                        if (readFuture != null) {
                            // Cleared before the listener is registered, so a stale true from an
                            // earlier reconnect is not returned.
                            setSuccess(false);
                            readFuture.addListener(new IoFutureListener<ReadFuture>() {
                                @Override
                                public void operationComplete(ReadFuture future) {

                                    byte[] inBytes = (byte[]) future.getMessage();
                                    String responseString = "";
                                    try {
                                        responseString = new String(inBytes, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        CustomUtils.e(TAG, "出错：" + e.getMessage());
                                    }
                                    CustomUtils.writeToFile("接收回执", responseString);
                                    // 接收服务器发送的消息
                                    ResponseMsgBo loginResponse = (ResponseMsgBo) JsonConverter.fromJson(responseString, ResponseMsgBo.class);
                                    if (loginResponse.getOp().trim().equals("MR_RESPONSE_DATA") && loginResponse.getRequestOP().trim().equals("MR_RELOGIN")) {
                                        if (loginResponse.getParam1().trim().equals("0")) {
                                            CustomUtils.writeToFile("发送消息", message);
                                            //重连成功
                                            IoBuffer sendBytes = null;
                                            try {
                                                sendBytes = jsonStringToBytes(message);
                                            } catch (Exception e) {
                                                CustomUtils.writeToFile("发送消息", "" + e);
                                            }
                                            WriteFuture writeFuture = ioSession.write(sendBytes);
                                            writeFuture.awaitUninterruptibly();
                                            boolean flag = writeFuture.isWritten();
                                            // Records whether the late resend was written; only a
                                            // later call that reaches the return below can observe
                                            // this value.
                                            setSuccess(flag);
                                        } else {
                                            //重连失败（因为多次登录引起）
                                            CustomUtils.e("重新建立TCP连接---", "multipleLogin");
                                            CoreUtil.sendMsg(SAASIPSmartApplication.getContext(), "multipleLogin", null, null);
                                        }
                                    }
                                }
                            });
                            // Returns success as it is at this moment. The listener may not have
                            // run yet, in which case this is the false set just above.
                            return success;
                        }
                    }
                } catch (Exception e) {
                    CustomUtils.writeToFile("发送重连消息", "" + e.getMessage());
                }
            } else {
                // Without re-login the message is written on the current session without waiting,
                // and the method still returns false.
                if (ioSession != null) {
                    IoBuffer sendBytes = jsonStringToBytes(message);
                    ioSession.write(sendBytes);
                }
            }
        } catch (Exception e) {
            CustomUtils.e(TAG, "出错：" + e.getMessage());
        }
        return false;
    }

    /**
     * Used only by reConnectTcpServer(Boolean, String) and its listener.
     */
    private void setSuccess(boolean flag) {
        this.success = flag;
    }


    /**
     * 将Json字符串转换为bytes，开头加上4字节的长度
     *
     * @throws UnsupportedEncodingException
     */
    public IoBuffer jsonStringToBytes(String json) throws UnsupportedEncodingException {
        // The length prefix counts UTF-8 bytes, not characters. For example, "{}" gives 2 bytes,
        // so limit is 6 and the buffer holds a 4-byte int 2 (IoBuffer's default big-endian order)
        // followed by the 2 payload bytes.
        ByteBuffer bytebuffer = ByteBuffer.wrap(json.getBytes("UTF-8"));
        int limit = bytebuffer.limit() + 4;
        IoBuffer bb = IoBuffer.allocate(limit, false);
        bb.putInt(limit - 4);
        bb.put(bytebuffer.array());
        // The flip resets position to 0 and limit to 6 in that example, so the write sends exactly
        // the prefix and payload.
        bb.flip();
        return bb;
    }

    /**
     * 关闭当前连接，释放资源
     *
     * @throws IOException
     */
    public void closeSocket() throws IOException {
        // close(true) closes the session immediately instead of after pending writes. Disposing
        // the session's service also disposes its connector.
        if (ioSession != null && ioSession.isConnected()) {
            ioSession.close(true);
            ioSession.getService().dispose();
        }
        // Static fields keep their references after disposal; getNewTcpConnection sees
        // isDisposed() and rebuilds.
        if (ioConnector != null) {
            ioConnector.dispose();
        }
        // The next getInstance call creates a new instance, which starts with no
        // sendMessageCallback.
        instance = null;
    }

    public IoHandlerAdapter getIoHandlerAdapter() {
        return mIOHandlerAdapter;
    }

    /**
     * 设置接口对象
     */
    public void setSendMessageCallback(ISendMessageCallback sendMessageCallback) {
        // Notified after a GPS point write completes, either on the direct path or after a
        // re-login.
        this.sendMessageCallback = sendMessageCallback;
    }

    public ISendMessageCallback getSendMessageCallback() {
        return sendMessageCallback;
    }
}
