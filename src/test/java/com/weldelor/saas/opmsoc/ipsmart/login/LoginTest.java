/*
 * Tests the login flow against the stub server: HTTP login, TCP verification, then MR_LOGIN. It
 * also covers the module choice on first login, reuse of the saved module later, remembered
 * passwords and failure toasts. Each failure must re-enable the login button and open no screen. A
 * separate test checks that a failed server-date request reaches its listener.
 */
package com.weldelor.saas.opmsoc.ipsmart.login;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.domain.webrequest.ActionCallbackListener;
import com.weldelor.saas.opmsoc.ipsmart.domain.webrequest.AppActionImpl;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.EntranceActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.LoginActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

import ipsmart.stub.StubServer;

import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.WALKER;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.WALKER_PASSWORD;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.click;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.idle;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.latestToast;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.open;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.type;
import static com.weldelor.saas.opmsoc.ipsmart.login.LoginTestSupport.await;
import static com.weldelor.saas.opmsoc.ipsmart.login.LoginTestSupport.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 任务 2、3：登录（HTTP 登录 -> TCP 登录验证 -> MR_LOGIN / MR_RELOGIN）-> 首次登录选择模块，之后进入保存的模块；
 * 记住密码；各种失败的提示（另一部手机登录同一账号见 LoginTakeOverTest）。
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Re-pointed at the shared stub server in setUp before each test.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = LoginTestSupport.server();
    }

    @Test
    public void firstLoginChoosesModuleThenOpensSavedModuleWithRememberedPassword() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.userName, WALKER);
        type(login, R.id.password, WALKER_PASSWORD);
        ((CheckBox) login.findViewById(R.id.passwordCheckBox)).setChecked(true);
        // With remember-password checked, the name and password are saved for the next visit.
        click(login, R.id.btnLogin);
        Intent next = nextIntent(login);
        assertEquals(EntranceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("登录成功", latestToast());
        // MR_LOGIN is sent asynchronously after the verification, so the test waits for it before
        // reading either message.
        await("MR_LOGIN", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !tcp("MR_LOGIN").isEmpty();
            }
        });
        JsonObject verify = tcp("MR_LOGIN_VERIFY").get(0);
        assertEquals(WALKER, verify.get("deviceNo").getAsString());
        // Messages from this device carry timeId robolectric-device. This is also how
        // LoginTestSupport.tcp picks them out.
        assertEquals("robolectric-device", verify.get("timeId").getAsString());
        JsonObject loginMsg = tcp("MR_LOGIN").get(0);
        // The MR_LOGIN message carries the walker id and department id that come from the stub's
        // HTTP login reply.
        assertEquals("U0001", loginMsg.get("walkerId").getAsString());
        assertEquals("GS01", loginMsg.get("odeptId").getAsString());

        // 首次登录：选择站内巡检
        EntranceActivity entrance = open(EntranceActivity.class, next);
        // The station button passes module 1 and saves it as type_module.
        click(entrance, R.id.btn_entrance_station);
        next = shadowOf(entrance).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("moduleType", -1));
        assertEquals(1, module());

        // 再次登录：记住的用户名和密码已填好，直接进入保存的模块；这次不记住密码
        login = open(LoginActivity.class, new Intent());
        // The remembered name and password are filled in when the login screen opens.
        assertEquals(WALKER, text(login, R.id.userName));
        assertEquals(WALKER_PASSWORD, text(login, R.id.password));
        ((CheckBox) login.findViewById(R.id.passwordCheckBox)).setChecked(false);
        // With a module saved, login skips the entrance screen and goes straight to MainActivity
        // with module 1.
        click(login, R.id.btnLogin);
        next = nextIntent(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("moduleType", -1));

        // 未记住密码：只填用户名；模块未保存而用户登录过 -> 线路巡检
        RuntimeEnvironment.getApplication().getSharedPreferences("CPDCP_Property", 0).edit().clear().commit();
        // The preferences were just cleared, so there is no saved module. The password was not
        // remembered last time, so the field is empty.
        login = open(LoginActivity.class, new Intent());
        assertEquals(WALKER, text(login, R.id.userName));
        assertEquals("", text(login, R.id.password));
        type(login, R.id.password, WALKER_PASSWORD);
        click(login, R.id.btnLogin);
        next = nextIntent(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // With no module saved and a user who has logged in before, login goes to line patrol,
        // module 0, and saves it.
        assertEquals(0, next.getIntExtra("moduleType", -1));
        assertEquals(0, module());
    }

    @Test
    public void failuresGiveTheirMessageAndEnableTheButton() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.userName, WALKER);
        type(login, R.id.password, "wrong");
        // 未勾选服务条款
        ((CheckBox) login.findViewById(R.id.login_check_provision)).setChecked(false);
        // With the terms box unchecked, login is refused with a toast and no request is sent.
        assertFails(login, "请接收服务条款后进行登录");
        ((CheckBox) login.findViewById(R.id.login_check_provision)).setChecked(true);
        // 密码错误；之后不再提示超时
        assertFails(login, "输入的用户名或密码错误");
        // Advancing 25 s, past the 20 s timeout, shows the wrong-password reply cancelled the
        // timeout. The latest toast is still the password message.
        idle(25000);
        assertEquals("输入的用户名或密码错误", latestToast());
        // 无网络
        Context app = RuntimeEnvironment.getApplication();
        // The shadow ConnectivityManager reports no active network, so login fails before any
        // request is sent.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        assertFails(login, "当前网络连接不可用。");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(true);
        // 服务器不应答：20 秒超时
        ServerSocket silent = new ServerSocket(0);
        // ServerSocket(0) binds a free port and never answers. The request therefore waits until
        // the app's timeout.
        Common.setServerUrl("http://localhost:" + silent.getLocalPort());
        click(login, R.id.btnLogin);
        // The button stays disabled while the request is pending.
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
        // Advances the main-thread clock 20 s, which fires the timeout.
        idle(20000);
        assertEquals("登录超时，请查看网络或者联系管理员！", latestToast());
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        silent.close();
    }

    /** 登录后取服务器时间：请求失败时告知调用方 */
    @Test
    public void serverDateFailureReachesCaller() throws Exception {
        // Nothing listens on port 1, so the server-date request fails.
        Common.setServerUrl("http://localhost:1");
        final String[] failure = new String[1];
        new AppActionImpl(RuntimeEnvironment.getApplication()).getServeDate("", new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                // Only the error event is kept. A non-null value ends the wait below.
                failure[0] = errorEvent;
            }
        });
        await("取服务器时间失败", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failure[0] != null;
            }
        });
    }

    /**
     * Clicks login and waits until the expected toast shows with the button enabled. Then it
     * checks that no screen was started.
     */
    private void assertFails(final LoginActivity login, final String message) throws Exception {
        click(login, R.id.btnLogin);
        await(message, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.equals(latestToast()) && login.findViewById(R.id.btnLogin).isEnabled();
            }
        });
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private List<JsonObject> tcp(String op) {
        return LoginTestSupport.tcp(server, op);
    }

    /**
     * Returns the saved module, or -1 when type_module is absent.
     */
    private static int module() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CPDCP_Property", 0).getInt("type_module", -1);
    }

    /**
     * Returns the current text of an EditText on the login screen.
     */
    private static String text(LoginActivity login, int id) {
        return ((EditText) login.findViewById(id)).getText().toString();
    }
}
