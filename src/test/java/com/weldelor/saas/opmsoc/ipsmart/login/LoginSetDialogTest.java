/*
 * Checks that the address and port set in the login screen's settings dialog are the ones later
 * used for both HTTP login and TCP login verification. The test first points both addresses at
 * unusable targets. A successful login and a verification recorded by the stub server can then
 * come only from the dialog's values.
 */
package com.weldelor.saas.opmsoc.ipsmart.login;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.EntranceActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ipsmart.stub.StubServer;

import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.WALKER;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.WALKER_PASSWORD;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.click;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.open;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.type;
import static com.weldelor.saas.opmsoc.ipsmart.login.LoginTestSupport.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 任务 7：登录页的“设置”打开 LoginSetDialog，它设置的地址和端口就是之后 HTTP 登录和 TCP 登录验证使用的。
 * 单独一个测试类：TCP 连接是单例，要在它创建之前设置地址。
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSetDialogTest {

    @Test
    public void addressSetInDialogIsUsedByHttpAndTcp() throws Exception {
        StubServer server = LoginTestSupport.server();
        // Nothing listens on port 1, and the .invalid name cannot resolve. Either old address left
        // in place would make the login below fail.
        Common.setServerUrl("http://localhost:1");
        Common.setTcpServerUrl("unset.invalid");

        LoginActivity login = open(LoginActivity.class, new Intent());
        click(login, R.id.txt_login_set);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView tip = (TextView) dialog.findViewById(R.id.txtv_set_tip);
        ((EditText) dialog.findViewById(R.id.edt_login_ip)).setText("localhost");
        // With only the address filled in, the dialog shows its empty-field tip and stays open.
        dialog.findViewById(R.id.btn_login_set_ok).performClick();
        assertEquals("地址和端口号均不能为空", tip.getText().toString());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.edt_login_sprot)).setText(String.valueOf(server.httpPort()));
        dialog.findViewById(R.id.btn_login_set_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("http://localhost:" + server.httpPort(), Common.getServerUrl());
        assertEquals("localhost", Common.getTcpServerUrl());

        // 用新地址登录：HTTP 登录成功，TCP 登录验证到达服务器
        type(login, R.id.userName, WALKER);
        type(login, R.id.password, WALKER_PASSWORD);
        click(login, R.id.btnLogin);
        // nextIntent advances the clock until the login screen starts the entrance screen.
        assertEquals(EntranceActivity.class.getName(), nextIntent(login).getComponent().getClassName());
        // Exactly one login verification from this device reaches the server at the dialog's
        // address.
        assertEquals(1, LoginTestSupport.tcp(server, "MR_LOGIN_VERIFY").size());
    }
}
