/*
 * Tests TCP login verification when the same account is already connected from another phone.
 * otherPhone opens that phone as a raw socket to the stub server, either with a task started
 * (busy) or without one (idle). Against the busy phone, login is refused, no screen opens and this
 * device's connection is closed. Against the idle phone, the login reaches the entrance screen and
 * sends MR_RELOGIN.
 */
package com.weldelor.saas.opmsoc.ipsmart.login;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.EntranceActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;

import ipsmart.stub.StubServer;

import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.WALKER;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.WALKER_PASSWORD;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.click;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.latestToast;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.open;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.type;
import static com.weldelor.saas.opmsoc.ipsmart.login.LoginTestSupport.await;
import static com.weldelor.saas.opmsoc.ipsmart.login.LoginTestSupport.nextIntent;
import static com.weldelor.saas.opmsoc.ipsmart.login.LoginTestSupport.otherPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 任务 2：TCP 登录验证时同一账号已在另一部手机上：它正在巡检（“1”）则拒绝并关闭连接，空闲（“2”）则发送 MR_RELOGIN 顶替它。
 * 单独一个测试类：TCP 连接是单例，这里从没有连接开始。
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTakeOverTest {

    /**
     * The shared stub server, re-pointed in setUp. Both the other phone and the app connect to it.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = LoginTestSupport.server();
    }

    @Test
    public void anotherPhonePatrollingRefusesIdleOneIsTakenOver() throws Exception {
        // 另一部手机正在巡检：“1”，拒绝并关闭连接
        Socket other = otherPhone(server, WALKER, true);
        // The login screen is kept for the second attempt. It is final so the await callback can
        // read it.
        final LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.userName, WALKER);
        type(login, R.id.password, WALKER_PASSWORD);
        click(login, R.id.btnLogin);
        // The refusal is complete only when the toast is shown, the button is enabled again and
        // the server holds just the other phone's session.
        await("拒绝登录", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "当前用户正在巡检，请更换用户名再尝试登录！".equals(latestToast())
                        && login.findViewById(R.id.btnLogin).isEnabled() && server.tcpSessions().size() == 1;
            }
        });
        // The refused login opens no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        // This device sent neither MR_LOGIN nor MR_RELOGIN after the refusal.
        assertTrue(tcp("MR_LOGIN").isEmpty() && tcp("MR_RELOGIN").isEmpty());
        // Closing the busy phone's socket takes it offline before the idle phone connects.
        other.close();

        // 另一部手机空闲：“2”，发送 MR_RELOGIN 顶替它
        other = otherPhone(server, WALKER, false);
        // The same screen still holds the typed name and password, so a click retries the login.
        click(login, R.id.btnLogin);
        assertEquals(EntranceActivity.class.getName(), nextIntent(login).getComponent().getClassName());
        await("MR_RELOGIN", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !tcp("MR_RELOGIN").isEmpty();
            }
        });
        // The takeover message names the walker and reports taskStatus 0.
        JsonObject relogin = tcp("MR_RELOGIN").get(0);
        assertEquals("U0001", relogin.get("walkerId").getAsString());
        assertEquals(0, relogin.get("taskStatus").getAsInt());
        other.close();
    }

    /**
     * Messages of the given op that this device sent to the shared server.
     */
    private List<JsonObject> tcp(String op) {
        return LoginTestSupport.tcp(server, op);
    }
}
