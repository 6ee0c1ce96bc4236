/*
 * Drives the three registration screens under Robolectric against a stub server. The login
 * screen's register link opens the phone screen, which passes the number as the "MobileNum" extra
 * to the SMS-code screen, which hands it on to the info-setting screen. That screen posts the
 * registration and reopens login with the new account filled in. Each step first checks the hint
 * or toast for bad input, then the accepted path. Steps one and two share PHONE, while step three
 * registers NEW_USER by running step two itself through verifiedPhone.
 */
package com.weldelor.saas.opmsoc.ipsmart.login;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.InfoSettingActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.LoginActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.Register2Activity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.RegisterActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.service.RegisterTimerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.Callable;

import ipsmart.stub.StubServer;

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
 * 任务 4-6：注册三步。手机号 -> getMobileInfo；短信验证码（倒计时服务）-> nextValidate；
 * 注册码 -> 单位 -> 部门树 -> 姓名、两次密码 -> mobileRegister -> 登录页填好账号。每一步错误输入的提示。
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Steps one and two use this number; step two reads back from the stub server the SMS code
     * sent to it.
     */
    private static final String PHONE = "13800001111";
    /** 第三步注册的手机号（与前两步的不同：测试顺序不定，注册过的手机号不能再走第一步） */
    private static final String NEW_USER = "13800002222";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Reassigned before every test; steps two and three read issued SMS codes and stored users
        // from this server.
        server = LoginTestSupport.server();
    }

    @Test
    public void step1PhoneNumber() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        click(login, R.id.txt_login_register);
        // The register screen is opened from the intent the login screen actually started, so the
        // test also proves the link leads there.
        RegisterActivity register = open(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
        // An empty field gives the empty-phone hint and a 7-digit number gives the 11-digit hint.
        click(register, R.id.btn_reg_register);
        assertEquals("手机号不能为空", hint(register, R.id.txtv_reg_hint));
        type(register, R.id.edt_reg_phonenumber, "1380000");
        click(register, R.id.btn_reg_register);
        assertEquals("请输入正确11位手机号", hint(register, R.id.txtv_reg_hint));
        // Neither rejected input may have started the next screen.
        assertNull(shadowOf(register).getNextStartedActivity());

        type(register, R.id.edt_reg_phonenumber, PHONE);
        click(register, R.id.btn_reg_register);
        Intent next = nextIntent(register);
        assertEquals(Register2Activity.class.getName(), next.getComponent().getClassName());
        // The accepted number must travel on as the MobileNum extra, which step two reads.
        assertEquals(PHONE, next.getStringExtra("MobileNum"));
    }

    @Test
    public void step2SmsCode() throws Exception {
        Register2Activity register2 = open(Register2Activity.class,
                new Intent().putExtra("MobileNum", PHONE));
        // 进入即开始倒计时，60 秒后才能获取验证码
        startTimer(register2);
        // Robolectric only records the timer service's start request, so startTimer runs it by
        // hand. After 1000 ms the button reads 59 seconds and is disabled; after a further 60000
        // ms it shows its normal label and is enabled again.
        idle(1000);
        Button getCode = (Button) register2.findViewById(R.id.btn_reg_verification);
        assertEquals("59秒后重新获取", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        idle(60000);
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        // Requesting a code disables the button again, and the code the server issued is then read
        // back for later use.
        click(register2, R.id.btn_reg_verification);
        awaitToast("验证码已下发,请查收");
        assertFalse(getCode.isEnabled());
        String code = server.smsCode(PHONE);

        click(register2, R.id.btn_reg_register);
        assertEquals("验证码不能为空", hint(register2, R.id.txtv_reg_hint));
        type(register2, R.id.edt_reg_verification, "123");
        click(register2, R.id.btn_reg_register);
        assertEquals("验证码长度为6位", hint(register2, R.id.txtv_reg_hint));
        // The wrong code can never equal the real one: if the real code is 000000 the test types
        // 111111, otherwise 000000. Both have six digits, so the input passes the length check and
        // is rejected only by the server.
        type(register2, R.id.edt_reg_verification, code.equals("000000") ? "111111" : "000000");
        click(register2, R.id.btn_reg_register);
        awaitToast("验证码错误");
        assertNull(shadowOf(register2).getNextStartedActivity());

        // The real code opens the info-setting screen with the same MobileNum extra.
        type(register2, R.id.edt_reg_verification, code);
        click(register2, R.id.btn_reg_register);
        Intent next = nextIntent(register2);
        assertEquals(InfoSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, next.getStringExtra("MobileNum"));
    }

    @Test
    public void step3InfoSettingRegistersAndFillsLogin() throws Exception {
        // The static login reference is set so that a successful registration can finish it, which
        // the test asserts at the end.
        LoginActivity.loginActivity = open(LoginActivity.class, new Intent());
        InfoSettingActivity info = open(InfoSettingActivity.class, verifiedPhone());

        // 注册码无效
        EditText invite = (EditText) info.findViewById(R.id.edt_reg_invitation);
        // enterInvite moves focus off the field after typing. A bad code gives a toast and a hint
        // prefixed with the field label.
        enterInvite(info, invite, "BAD");
        awaitToast("注册码无效");
        assertEquals("注册码：注册码无效", hint(info, R.id.txt_info_setting_hint));

        // 注册码 -> 单位 -> 部门树，选择“巡线二班”
        enterInvite(info, invite, "IPS2026");
        final TextView dept = (TextView) info.findViewById(R.id.edt_info_setting_dept);
        // The unit and department tree load asynchronously. The test waits until the department
        // view's tag is "GS01" before opening the tree dialog.
        await("部门树", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "GS01".equals(dept.getTag());
            }
        });
        click(info, R.id.edt_info_setting_dept);
        Dialog tree = ShadowDialog.getLatestDialog();
        ListView rows = (ListView) tree.findViewById(R.id.subject_selector);
        // Clicking a parent row then a child row walks one level down. Picking the leaf closes the
        // dialog and writes its name into the field.
        clickRow(rows, "管网运行部");
        clickRow(rows, "巡线二班");
        assertFalse(tree.isShowing());
        assertEquals("巡线二班", dept.getText().toString());

        // 密码的错误输入
        type(info, R.id.edt_info_setting_name, "李四");
        // Password rules in order: not empty, exactly 8 characters (7 is rejected), and both
        // entries equal.
        click(info, R.id.btn_info_setting_confirm);
        assertEquals("密码不能为空", hint(info, R.id.txt_info_setting_hint));
        type(info, R.id.edt_reg_password, "1234567");
        click(info, R.id.btn_info_setting_confirm);
        assertEquals("密码长度必须为8位", hint(info, R.id.txt_info_setting_hint));
        type(info, R.id.edt_reg_password, "12345678");
        type(info, R.id.edt_reg_confirmpassword, "12345679");
        click(info, R.id.btn_info_setting_confirm);
        assertEquals("两次输入密码不一致", hint(info, R.id.txt_info_setting_hint));

        type(info, R.id.edt_reg_confirmpassword, "12345678");
        click(info, R.id.btn_info_setting_confirm);
        // On success a toast shows and the old login screen finishes. The server holds NEW_USER
        // with the typed name, the picked department's code and the password as entered.
        Intent next = nextIntent(info);
        assertEquals(info.getString(R.string.register_msg), latestToast());
        assertTrue(LoginActivity.loginActivity.isFinishing());
        JsonObject user = server.user(NEW_USER);
        assertEquals("李四", user.get("USER_NAME").getAsString());
        assertEquals("GS010102", user.get("DEPT_CODE").getAsString());
        assertEquals("12345678", user.get("PASSWORD").getAsString());

        // The returned intent opens login with the new account and its password already filled in.
        LoginActivity login = open(LoginActivity.class, next);
        assertEquals(NEW_USER, ((EditText) login.findViewById(R.id.userName)).getText().toString());
        assertEquals("12345678", ((EditText) login.findViewById(R.id.password)).getText().toString());
    }

    /** 第二步走完：取得验证码并通过验证，返回第三步的 intent */
    private Intent verifiedPhone() throws Exception {
        Register2Activity register2 = open(Register2Activity.class,
                new Intent().putExtra("MobileNum", NEW_USER));
        // startTimer is not called here, so the timer service is never created. The get-code
        // button is clicked at once and the server is polled until it holds a code for NEW_USER.
        click(register2, R.id.btn_reg_verification);
        await("验证码", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.smsCode(NEW_USER) != null;
            }
        });
        type(register2, R.id.edt_reg_verification, server.smsCode(NEW_USER));
        click(register2, R.id.btn_reg_register);
        return nextIntent(register2);
    }

    private static void startTimer(Register2Activity register2) {
        // Takes the recorded start request, checks that it targets RegisterTimerService, then
        // builds that service from it and delivers one start command (flags 0, start id 1).
        Intent service = shadowOf(register2).getNextStartedService();
        assertEquals(RegisterTimerService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(RegisterTimerService.class, service).create().startCommand(0, 1);
    }

    /** 输入注册码后焦点离开 */
    private static void enterInvite(InfoSettingActivity info, EditText invite, String code) {
        // Focus goes into the invite field before the text is set, so moving focus to the name
        // field afterwards is a focus loss for the invite field.
        invite.requestFocus();
        invite.setText(code);
        info.findViewById(R.id.edt_info_setting_name).requestFocus();
    }

    private static void clickRow(ListView rows, String name) {
        // Adapter items are maps keyed by "NAME". The click passes a null view with position and
        // id both equal to the index, and a missing name fails the test.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (name.equals(((Map<?, ?>) rows.getAdapter().getItem(i)).get("NAME"))) {
                rows.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("部门树中没有 " + name);
    }

    private static void awaitToast(final String text) throws Exception {
        // Polls until the latest toast equals the given text, using LoginTestSupport.await.
        await(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(latestToast());
            }
        });
    }

    /**
     * Returns the current text of the TextView with this id, used for the inline hint views.
     */
    private static String hint(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
