/*
 * Shared helpers for the login test classes. server keeps one stub server in a static field,
 * starting it on the first call and only re-pointing the app at it afterwards. nextIntent and
 * await poll through AppTestSupport.idleUntil with a limit of 20000 and advance the main-thread
 * clock 100 ms before each check. otherPhone acts as a second phone over a raw socket that sends
 * length-prefixed JSON frames. tcp picks out the recorded messages that this device sent.
 */
package com.weldelor.saas.opmsoc.ipsmart.login;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.weldelor.saas.opmsoc.ipsmart.AppTestSupport;


import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ipsmart.stub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * 登录一组测试共用：同一个测试类里只启动一次替身服务器（TCPConnector 是单例，端口不能变）；
 * 等待下一个界面时推进主线程时钟（欢迎页、登录页的跳转带延时）；模拟另一部手机登录同一账号。
 */
final class LoginTestSupport {

    /**
     * Null until the first call to server(). Later calls reuse it, so the port stays the same.
     */
    private static StubServer server;

    private LoginTestSupport() {
    }

    /** 第一次调用时启动服务器，之后每个测试方法重新让应用的设置指向它 */
    static StubServer server() throws Exception {
        server = server == null ? AppTestSupport.startServer() : AppTestSupport.pointAt(server);
        return server;
    }

    /** 推进时钟直到 from 启动下一个界面，返回它的 intent */
    static Intent nextIntent(final Activity from) throws Exception {
        // A one-element array carries the Intent out of the anonymous callback.
        final Intent[] next = new Intent[1];
        AppTestSupport.idleUntil("下一个界面", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll advances the clock 100 ms, so delayed screen changes can fire before
                // the queue is checked.
                AppTestSupport.idle(100);
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        }, 20000);
        return next[0];
    }

    /** 推进时钟直到条件成立 */
    static void await(String what, final Callable<Boolean> condition) throws Exception {
        AppTestSupport.idleUntil(what, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The clock advances before every check, so conditions that depend on delayed
                // main-thread work can become true.
                AppTestSupport.idle(100);
                return condition.call();
            }
        }, 20000);
    }

    /** 另一部手机（另一个 timeId）登录同一账号，busy 时它正在巡检；返回它的连接，关闭即下线 */
    static Socket otherPhone(StubServer server, String loginName, boolean busy) throws Exception {
        // Counted before connecting, so the wait below sees only this phone's messages.
        int before = server.tcpMessages().size();
        Socket socket = new Socket("localhost", server.tcpPort());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        // 忙与闲用两部不同的手机：同一手机重连会接着它原来的任务
        send(out, "{\"op\":\"MR_LOGIN\",\"deviceNo\":\"" + loginName + "\",\"timeId\":\"" + (busy ? "busy" : "idle")
                + "-phone\"}");
        if (busy) {
            send(out, "{\"op\":\"MR_TASK_START\",\"deviceNo\":\"" + loginName + "\",\"taskRecordId\":\"R1\"}");
        }
        // The server records messages on its own thread, so this waits on wall-clock time with a 5
        // s limit.
        long deadline = System.currentTimeMillis() + 5000;
        // Waits for 2 new messages for a busy phone (login and task start) or 1 for an idle one.
        while (server.tcpMessages().size() < before + (busy ? 2 : 1)) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("另一部手机未登录");
            }
            Thread.sleep(20);
        }
        return socket;
    }

    /** 本机（robolectric-device）发给服务器的某种 TCP 消息 */
    static List<JsonObject> tcp(StubServer server, String op) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : server.tcpMessages()) {
            // Messages without a timeId, or with a JSON null one, are skipped along with other
            // devices' messages.
            if (op.equals(m.get("op").getAsString()) && m.has("timeId") && !m.get("timeId").isJsonNull()
                    && "robolectric-device".equals(m.get("timeId").getAsString())) {
                list.add(m);
            }
        }
        return list;
    }

    private static void send(DataOutputStream out, String json) throws Exception {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        // DataOutputStream writes the length as a 4-byte big-endian int before the UTF-8 bytes.
        // For example, a 40-byte message is sent as 00 00 00 28 followed by the 40 bytes.
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
    }
}
