/*
 * Logout message typed MT_LOGOUT, with fields that start null, unlike LoginMsgBo. Its static
 * sendLogoutMsg builds one, serializes it to JSON and sends it over the given TCP connector. It
 * then closes that socket and sets the application's connector to null.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo;

import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.tcp.TCPConnector;
import com.weldelor.saas.opmsoc.ipsmart.domain.exception.MultipleLoginException;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.JsonConverter;
import com.google.gson.annotations.Expose;

import java.io.IOException;

public class LogoutMsgBo extends BaseMsgBo {
    @Expose
    private String deviceNo;
    @Expose
    private String timeId;
    @Expose
    private String odeptId;

    public LogoutMsgBo() {
        super(MessageTypes.MT_LOGOUT);
    }

    //同步调用
    public static void sendLogoutMsg(String deviceNo, String timeid, String odeptId, TCPConnector tcpConnector) throws IOException, MultipleLoginException {
        LogoutMsgBo logoutMsgBo = new LogoutMsgBo();
        logoutMsgBo.setDeviceNo(deviceNo);
        logoutMsgBo.setTimeid(timeid);
        logoutMsgBo.setOdeptId(odeptId);
        String logoutMsgJsonString = JsonConverter.toJson(logoutMsgBo);
        // Order matters: the message goes out before closeSocket, and the application's connector
        // is set to null last so later code finds no connection. If sendMsg throws, the socket is
        // not closed and the stored connector stays set.
        tcpConnector.sendMsg(logoutMsgJsonString);
        tcpConnector.closeSocket();
        SAASIPSmartApplication.setTcpConnector(null);
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getTimeid() {
        return timeId;
    }

    public void setTimeid(String timeid) {
        this.timeId = timeid;
    }

    public String getOdeptId() {
        return odeptId;
    }

    public void setOdeptId(String odeptId) {
        this.odeptId = odeptId;
    }

}
