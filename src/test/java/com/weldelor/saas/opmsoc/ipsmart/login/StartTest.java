/*
 * Drives the launch screen against a stub server that is started before and stopped after each
 * test. A published newer version brings up an update dialog: its negative button leads to login,
 * its positive button downloads the package and starts its install. An unreachable server, or no
 * network, shows a toast and still opens login. A log file that cannot be opened does not block
 * launch. Device id, alert switches, server URL and network state are set on the Robolectric
 * application before the screen opens, and the asserts after open check what it read.
 */
package com.weldelor.saas.opmsoc.ipsmart.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.weldelor.saas.opmsoc.ipsmart.AppTestSupport;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.model.DeviceInfoBo;
import com.weldelor.saas.opmsoc.ipsmart.model.UpdateVersionInfo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.LoginActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import ipsmart.stub.StubServer;

import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.latestToast;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.open;
import static com.weldelor.saas.opmsoc.ipsmart.login.LoginTestSupport.await;
import static com.weldelor.saas.opmsoc.ipsmart.login.LoginTestSupport.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 任务 1：启动页读取设备信息和报警开关，检测版本；有新版本弹出更新对话框（下载、安装），
 * 否则或网络出错（提示）进入登录页。
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newVersionDownloadsAndInstallsOrLater() throws Exception {
        // The server reports version code 2 with name 1.0.1. The name reappears in the APK file
        // name and the code in the stored apkvercode.
        server.publishVersion(2, "1.0.1");
        // “以后再说” -> 登录页
        WelcomeActivity welcome = open(WelcomeActivity.class, new Intent());
        // Each launch opens a fresh screen, and updateDialog polls for its dialog.
        updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextIntent(welcome).getComponent().getClassName());

        // “立即更新” -> 下载安装包 -> 安装
        welcome = open(WelcomeActivity.class, new Intent());
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The install request must be a VIEW intent with the APK MIME type whose data path is the
        // downloaded file.
        Intent install = nextIntent(welcome);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("ipsmart-1.0.1.apk", apk.getName());
        // The file must have exactly UpdateVersionInfo.FILE_SIZE bytes, so a partial download
        // fails.
        assertEquals(UpdateVersionInfo.FILE_SIZE, apk.length());
        // The version code is stored as the string "2" in the version_sync_info preferences.
        assertEquals("2", welcome.getSharedPreferences("version_sync_info", 0).getString("apkvercode", null));
    }

    @Test
    public void networkErrorOrOfflineToastsThenOpensLogin() throws Exception {
        // 启动页读取设备号和报警开关（无新版本时的启动见 AppStartTest）
        Context app = RuntimeEnvironment.getApplication();
        // The device id and switches are seeded before the screen opens. isOverSpeed is written
        // false and rfid true, while over-scope is not written yet is asserted on.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        app.getSharedPreferences("SetNotify", 0).edit().putBoolean("isOverSpeed", false).putBoolean("rfid", true).commit();
        // Port 1 on localhost makes the version check fail, which must give the network-error
        // toast and still open login.
        Common.setServerUrl("http://localhost:1");
        WelcomeActivity welcome = open(WelcomeActivity.class, new Intent());
        assertEquals("860000000000001", DeviceInfoBo.getImei());
        assertFalse(Common.isOverSpeedSwitchOn);
        assertTrue(Common.isOverScopeSwitchOn);
        assertTrue(Common.isRFIDSwitchOn);
        assertEquals(LoginActivity.class.getName(), nextIntent(welcome).getComponent().getClassName());
        assertEquals("由于网络原因，版本更新失败", latestToast());

        // With the default network inactive, the unavailable-network toast is shown and login
        // still opens.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        welcome = open(WelcomeActivity.class, new Intent());
        assertEquals("当前网络不可用，请设置", latestToast());
        assertEquals(LoginActivity.class.getName(), nextIntent(welcome).getComponent().getClassName());
    }

    @Test
    public void unwritableLogStillOpensLogin() throws Exception {
        // 有存储卡时写日志；今天的日志文件打不开（此处被同名目录占着）：写日志出错不影响启动
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The path is MDC_PATH/Log/IPSmart_ plus today's date in yyyy-M-d. Deleting any existing
        // file and creating a directory at that path makes opening it for writing fail; the assert
        // makes sure the directory was created.
        File log = new File(Common.MDC_PATH + "/Log/IPSmart_" + new SimpleDateFormat("yyyy-M-d").format(new Date()) + ".txt");
        log.delete();
        assertTrue(log.mkdirs());
        WelcomeActivity welcome = open(WelcomeActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), nextIntent(welcome).getComponent().getClassName());
    }

    private static AlertDialog updateDialog() throws Exception {
        // Polls until the latest dialog is an AlertDialog that is showing, then returns it.
        await("更新对话框", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
