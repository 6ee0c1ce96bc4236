/*
 * Shared helpers for the Robolectric tests. They start the stub server and point the app's HTTP
 * and TCP settings at it, and they pump the main looper until results from background threads
 * arrive. They also drive screens as a user would: open an activity, type, click, follow the next
 * started activity, and log in. Tests usually call startServer or pointAt before anything that
 * connects, then login, then the await helpers.
 */
package com.weldelor.saas.opmsoc.ipsmart;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import ipsmart.stub.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试共用：启动替身服务器并让应用的设置指向它；跑主线程消息循环等待后台线程（Volley、TCP）的结果；
 * 像用户一样打开界面、登录。每个测试类在单独的 JVM 中运行（见 pom 的 surefire 设置），静态状态不会带到别的类。
 */
public final class AppTestSupport {

    /**
     * Credentials for the walker account in the stub data; login with other values depends on what
     * that data contains.
     */
    public static final String WALKER = "walker01";
    public static final String WALKER_PASSWORD = "walker123";

    private AppTestSupport() {
    }

    /** 在本机空闲端口启动替身服务器，并把应用的 HTTP 与 TCP 设置指向它 */
    public static StubServer startServer() throws Exception {
        return pointAt(StubServer.start(0, 0));
    }

    /** 替身服务器的数据 stubs/server/data.json，测试改过后交给 startServer(JsonObject) */
    public static JsonObject stubData() throws Exception {
        // The relative path resolves against the JVM working directory, so the tests must run from
        // the module root.
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** 用改过的数据启动替身服务器，并让应用指向它 */
    public static StubServer startServer(JsonObject data) throws Exception {
        // The edited data goes to a temporary copy, so the shared data file stays unchanged for
        // other tests.
        Path file = Files.createTempFile("data", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        return pointAt(StubServer.start(0, 0, file));
    }

    /** 让本测试方法新建的应用指向 server（同一测试类的各方法可共用一个服务器） */
    public static StubServer pointAt(StubServer server) {
        // 真机的 ANDROID_ID 不为空，它是 TCP 登录的 timeId
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "robolectric-device");
        // These are the app's own static settings. Because each test method gets a new
        // application, a reused server has to be pointed at again before the app connects.
        Common.setServerUrl(server.baseUrl());
        Common.setTcpServerUrl("localhost");
        Common.setTcpPort(server.tcpPort());
        return server;
    }

    /**
     * 装上媒体库替身：targetSdk 22 的相机 file:// 输出地址在启动相机时交媒体库扫描（MediaStore.scanFile），
     * Robolectric 没有媒体库，替身原样返回该文件的地址
     */
    public static void installMediaScanner() {
        // Registers MediaScanner under the media authority, so content resolver calls aimed at the
        // media store reach this stub.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded successfully.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** 推进主线程时钟 ms 毫秒，执行到期的消息 */
    public static void idle(long ms) {
        // Unlike idle(), idleFor moves the simulated clock forward, so messages posted with a
        // delay of up to ms also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** 反复跑主线程消息循环（后台线程的回调投递到主线程），直到条件成立；超时则失败 */
    public static void idleUntil(String what, Callable<Boolean> condition, long timeoutMs) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // idle() runs only messages already due; posts from Volley or TCP threads become due
            // once those threads post them.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition is checked at least once before timing out, so timeoutMs 0 still
            // passes if it already holds. Exceptions thrown by the condition propagate unchanged.
            assertTrue("等待超时：" + what, System.currentTimeMillis() < deadline);
            // A real sleep gives background threads time to finish their work between looper
            // passes.
            Thread.sleep(20);
        }
    }

    /** 按 intent 打开界面（走完 onCreate/onStart/onResume） */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** 打开 from 刚启动的下一个界面，没有则返回 null */
    public static Activity openNext(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each started activity is handed
        // out once.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // The started intent must name its component explicitly, because the class is loaded by
        // that name.
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** 等 from 启动下一个界面并打开它 */
    public static Activity awaitNext(final Activity from, long timeoutMs) throws Exception {
        // A one-element array lets the anonymous Callable hand the found intent back out.
        final Intent[] next = new Intent[1];
        idleUntil("下一个界面", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        }, timeoutMs);
        return open(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
    }

    /** 在登录界面输入用户名和密码并点击登录，返回登录后打开的界面 */
    public static Activity login(String user, String password) throws Exception {
        // LoginActivity is opened directly with an empty intent rather than through the launcher
        // screens.
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.userName, user);
        type(login, R.id.password, password);
        click(login, R.id.btnLogin);
        // Login waits up to 30 s for the screen that login opens.
        return awaitNext(login, 30000);
    }

    /**
     * Sets the text directly without key events; the view must be an EditText or the cast fails.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns true only when a click listener ran, so this also fails for a view
        // that has no handler; the message names the view by its resource entry.
        assertTrue("不可点击：" + activity.getResources().getResourceEntryName(id), view.performClick());
    }

    public static String latestToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        // Returns null when no toast has been shown.
        return text == null ? null : text.toString();
    }
}
