/*
 * Tests the logged-in user's info tab and the screens it reaches, and also the static asset pages,
 * the reminder switches, the user list and three widgets, all under Robolectric. Before each test,
 * setUp points the app at the shared stub server. Tests that need a main screen call
 * loginToInfoTab, which logs in, picks line patrol on the entrance screen and selects bottom tab
 * 2. Other tests open their screen with an empty Intent. Navigation is mostly checked through the
 * Intent the shadow activity records, and open or openNext build the target screen only when its
 * own content is checked.
 */
package com.weldelor.saas.opmsoc.ipsmart.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.AboutActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.ContactActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.HelpActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.HelpListActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.IdeaActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.LoginActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.MainActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.MessageRemindActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.RegisterActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.UserListActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.station.StationSettingActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.widgets.QRCodeDialog;
import com.weldelor.saas.opmsoc.ipsmart.presenters.widgets.SearchView;
import com.weldelor.saas.opmsoc.ipsmart.presenters.widgets.StandardDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import ipsmart.stub.StubServer;

import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.WALKER;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.WALKER_PASSWORD;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.click;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.latestToast;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.login;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.open;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.openNext;
import static com.weldelor.saas.opmsoc.ipsmart.login.LoginTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 任务 3、8-11：“我的”页（用户信息、各链接、切换模块、退出）、静态页面、消息提醒开关、用户列表，
 * 以及没有文件使用的 QRCodeDialog、SearchView、StandardDialog。
 */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    /**
     * Assigned before every test. The exit test polls its recorded TCP messages and its open
     * sessions.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Starts the stub server on the first call in this class and re-points the app's settings
        // at it on later calls.
        server = LoginTestSupport.server();
    }

    @Test
    public void infoTabShowsUserOpensLinksAndSwitchesModule() throws Exception {
        // This first login has no saved module, so the entrance screen chooses line patrol. That
        // is why the switch label below offers station patrol.
        MainActivity main = loginToInfoTab();
        assertEquals("张巡线", text(main, R.id.userName));
        assertEquals(WALKER, text(main, R.id.txt_info_usernumber));
        assertEquals("巡线一班", text(main, R.id.deptName));
        assertEquals("切换到站内巡检", text(main, R.id.changModule));
        // Each assertOpens call pops the Intent its own click started, so one check cannot read an
        // Intent left by an earlier click.
        assertOpens(main, R.id.remind, MessageRemindActivity.class);
        assertOpens(main, R.id.help, HelpListActivity.class);
        assertOpens(main, R.id.about, AboutActivity.class);
        assertOpens(main, R.id.idea, IdeaActivity.class);

        // 切换到站内巡检：保存模块并重新打开主页
        click(main, R.id.changModule);
        // getNextStartedActivity removes the Intent from the shadow's queue, so it is kept here
        // for the checks and for reopening the main screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        // The switch passes module 1 (station patrol) to the new main screen as the moduleType
        // extra.
        assertEquals(1, next.getIntExtra("moduleType", -1));
        // The same module is also saved under type_module in CPDCP_Property. LoginTest shows the
        // next login reads it from there.
        assertEquals(1, main.getSharedPreferences("CPDCP_Property", 0).getInt("type_module", -1));
        // The old main screen finishes. The one built from the captured Intent next starts in
        // module 1.
        assertTrue(main.isFinishing());
        main = infoTab((MainActivity) open(MainActivity.class, next));
        assertEquals("切换到线路巡检", text(main, R.id.changModule));
        // In station mode the remind row becomes a settings entry, and it opens
        // StationSettingActivity instead of MessageRemindActivity.
        assertEquals("设置", text(main, R.id.remind));
        assertOpens(main, R.id.remind, StationSettingActivity.class);
        // Switching back writes 0 to both the extra and the preference, which completes the round
        // trip.
        click(main, R.id.changModule);
        assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra("moduleType", -1));
        assertEquals(0, main.getSharedPreferences("CPDCP_Property", 0).getInt("type_module", -1));
    }

    @Test
    public void exitSendsLogoutClosesLinkAndReturnsToLogin() throws Exception {
        MainActivity main = loginToInfoTab();
        // The exit button only opens a confirmation dialog. Nothing happens until its positive
        // button is clicked.
        click(main, R.id.btn_exit);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper by the confirmation before the next started
        // Intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP must be set on the Intent back to the login screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(main.isFinishing());
        // The logout message and connector teardown finish asynchronously. The wait ends only when
        // the server has an MR_LOGOUT from this device and the application's static TCP connector
        // is null.
        await("MR_LOGOUT", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !LoginTestSupport.tcp(server, "MR_LOGOUT").isEmpty()
                        && SAASIPSmartApplication.getTcpConnector() == null;
            }
        });
        // The logout message carries the login name in deviceNo.
        assertEquals(WALKER, LoginTestSupport.tcp(server, "MR_LOGOUT").get(0).get("deviceNo").getAsString());
        // A second wait, until the server has no open TCP session left for this device.
        await("连接关闭", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.tcpSessions().isEmpty();
            }
        });
    }

    @Test
    public void staticPagesFromLoginRegisterAndHelpList() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        // openFrom clicks the link and builds the next screen. loadedUrl then reads the URL that
        // screen's WebView loaded when it was created.
        assertEquals("file:///android_asset/service.html", loadedUrl(openFrom(login, R.id.txtv_footer), R.id.webview));
        assertEquals("file:///android_asset/contact.html", loadedUrl(openFrom(login, R.id.txt_login_contact), R.id.webview));
        // The contact link on the register screen opens the same ContactActivity that the login
        // screen's contact link opens.
        Activity register = openFrom(login, R.id.txt_login_register);
        assertTrue(openFrom(register, R.id.txtv_register_contact) instanceof ContactActivity);
        assertEquals("file:///android_asset/about.html", loadedUrl(open(AboutActivity.class, new Intent()), R.id.webview));

        HelpListActivity helpList = open(HelpListActivity.class, new Intent());
        ListView list = (ListView) helpList.findViewById(R.id.list_help);
        // The help list adapter holds exactly 3 entries.
        assertEquals(3, list.getAdapter().getCount());
        // A click on position 2 opens HelpActivity, which loads help/help-2.html.
        list.performItemClick(null, 2, 2);
        Activity help = openNext(helpList);
        assertTrue(help instanceof HelpActivity);
        assertEquals("file:///android_asset/help/help-2.html", loadedUrl(help, R.id.help_webview));
        // The URL checks only compare strings. Opening each asset throws an IOException if the
        // file is absent, so this proves the pages ship with the app.
        for (String page : new String[] {"service.html", "contact.html", "about.html", "help/help-2.html"}) {
            help.getAssets().open(page).close();
        }
    }

    @Test
    public void remindSwitchesSaveFlagsWithVoiceCascade() throws Exception {
        MessageRemindActivity remind = open(MessageRemindActivity.class, new Intent());
        // Each getBoolean below passes the default opposite to the expected value. A key that was
        // never written therefore fails the check.
        SharedPreferences notify = remind.getSharedPreferences("SetNotify", 0);
        // 声音关闭：越界、超速一并关闭
        toggle(remind, R.id.voice);
        assertEquals("声音关闭", latestToast());
        assertFalse(notify.getBoolean("voice", true) || notify.getBoolean("isOverScope", true)
                || notify.getBoolean("isOverSpeed", true));
        // The static flags in Common must change along with the saved preferences.
        assertFalse(Common.isOverScopeSwitchOn || Common.isOverSpeedSwitchOn);
        // 打开越界提醒：声音随之打开
        toggle(remind, R.id.switch1);
        assertEquals("越界提醒开启", latestToast());
        assertTrue(notify.getBoolean("isOverScope", false) && notify.getBoolean("voice", false));
        // Turning on the over-scope reminder switches voice on, but leaves over-speed off.
        assertFalse(notify.getBoolean("isOverSpeed", true));
        assertTrue(Common.isOverScopeSwitchOn);

        // 重新打开：开关按保存的状态显示，超速仍是关闭的，点一下打开
        remind = open(MessageRemindActivity.class, new Intent());
        // The reopened screen shows the saved state, so a single click turns over-speed on rather
        // than off.
        toggle(remind, R.id.switch2);
        assertEquals("超速提醒开启", latestToast());
        assertTrue(notify.getBoolean("isOverSpeed", false) && Common.isOverSpeedSwitchOn);
        // Turning voice off again is only checked through its toast here.
        toggle(remind, R.id.voice);
        assertEquals("声音关闭", latestToast());
    }

    @Test
    public void userListOpensMainOrLogin() throws Exception {
        UserListActivity users = open(UserListActivity.class, new Intent());
        click(users, R.id.txtv_userlist_user);
        // A click on the user entry first shows the loading tip and the progress view, then starts
        // MainActivity and finishes the list.
        assertEquals("努力加载中...", text(users, R.id.txtv_userlist_tip));
        assertEquals(View.VISIBLE, users.findViewById(R.id.login_progress).getVisibility());
        assertEquals(MainActivity.class.getName(), shadowOf(users).getNextStartedActivity().getComponent().getClassName());
        assertTrue(users.isFinishing());

        users = open(UserListActivity.class, new Intent());
        // The add-user image leads to the login screen instead, and also finishes the list.
        click(users, R.id.imgv_user_add);
        assertEquals(LoginActivity.class.getName(), shadowOf(users).getNextStartedActivity().getComponent().getClassName());
        assertTrue(users.isFinishing());
    }

    @Test
    public void unusedWidgetsOpenWhenCreated() throws Exception {
        // RegisterActivity only serves as a host context for the widgets built below.
        Activity activity = open(RegisterActivity.class, new Intent());
        QRCodeDialog qr = new QRCodeDialog(activity, "IPS-0001", null);
        qr.show();
        assertTrue(qr.isShowing());
        // The dialog's result TextView shows the text passed to the constructor.
        assertEquals("IPS-0001", ((TextView) qr.findViewById(R.id.txtv_qrcode_result)).getText().toString());

        StandardDialog standard = new StandardDialog(activity, "提示", StandardDialog.DIALPG_TYPE_TEXT, "内容");
        standard.show();
        assertTrue(standard.isShowing());
        // The title given to the constructor appears in dialog_comm_title.
        assertEquals("提示", ((TextView) standard.findViewById(R.id.dialog_comm_title)).getText().toString());

        SearchView search = new SearchView(activity, null);
        // A one-element array lets the anonymous listener hand the searched text back to the test.
        final String[] searched = new String[1];
        search.setSearchListener(new SearchView.SearchViewListener() {
            @Override
            public void onSearch(String msg) {
                searched[0] = msg;
            }
        });
        ((TextView) search.findViewById(R.id.search_edit_text)).setText("阀门");
        // Once the edit text has content, the delete icon becomes visible.
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_delete_img).getVisibility());
        // The search button passes the current edit-text content to onSearch.
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("阀门", searched[0]);
    }

    /** 登录，首次登录选择线路巡检，打开主页的“我的” */
    private static MainActivity loginToInfoTab() throws Exception {
        // The AppTestSupport login helper returns the entrance screen that is reached after a
        // successful login.
        Activity entrance = login(WALKER, WALKER_PASSWORD);
        // btn_entrance_line chooses line patrol, which is module 0.
        click(entrance, R.id.btn_entrance_line);
        return infoTab((MainActivity) openNext(entrance));
    }

    /**
     * Selects bottom tab 2 (the info tab), then idles the main looper so the tab's views exist
     * before findViewById.
     */
    private static MainActivity infoTab(MainActivity main) {
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    /** SwitchButton 没有点击监听，performClick 返回 false，不能用 click() */
    private static void toggle(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Clicks the view and checks the class name of the Intent it started. The check pops that
     * Intent from the queue.
     */
    private static void assertOpens(Activity from, int id, Class<?> screen) {
        click(from, id);
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Clicks the view, then builds the screen it started, so the caller can inspect that screen's
     * content.
     */
    private static Activity openFrom(Activity from, int id) throws Exception {
        click(from, id);
        return openNext(from);
    }

    private static String loadedUrl(Activity page, int id) {
        // The shadow WebView records the last URL passed to it for loading. That URL is the page
        // the screen opened.
        return shadowOf((WebView) page.findViewById(id)).getLastLoadedUrl();
    }

    private static String text(Activity activity, int id) {
        // The text is read from a TextView or any subclass, such as a button.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
