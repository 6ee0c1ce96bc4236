/*
 * Robolectric tests that drive the event report screen end to end against the stub server returned
 * by EventFlow.setUp. Each test logs in, opens EventActivity, and fills in type, time, description
 * and photos through the real views. It then feeds a GPS fix and clicks upload. Upload, photo
 * sending and the TCP notice all finish asynchronously, so every check on server state comes after
 * an idleUntil poll. Server counts are read before the click, so uploads recorded earlier do not
 * matter. The results are then checked in three places: the StubServer records, the local database
 * through DaoImpl, and the tab lists of MainActivity.
 */
package com.weldelor.saas.opmsoc.ipsmart.event;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.weldelor.saas.opmsoc.ipsmart.Global;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.model.EventBo;
import com.weldelor.saas.opmsoc.ipsmart.model.EventHandleRecordBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PhotoBo;
import com.weldelor.saas.opmsoc.ipsmart.model.ProcessState;
import com.weldelor.saas.opmsoc.ipsmart.model.YesNo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.EventActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.MainActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.widgets.PhotoEntryDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import ipsmart.stub.StubServer;

import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.WALKER;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.WALKER_PASSWORD;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.click;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.idle;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.idleUntil;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.latestToast;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.type;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.LAT;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.LON;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.gpsFix;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.last;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.launch;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.loginToEventTab;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.pickDateTime;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.position;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.row;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.tab;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.takePhotos;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.text;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.uploads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 工作 21、22：从事件页“上报事件”上报一个事件（类型、时间、描述、照片、GPS 位置），
 * 存进数据库、上传、TCP 事件通知、照片上传；无定位时的提示；“处理中”标签页里的新事件；
 * 类型选择、照片上限、离线时只保存不上传（并提示）。
 */
@RunWith(RobolectricTestRunner.class)
public class EventReportTest {

    /**
     * Replaced before every test by setUp; the upload checks and eventNotify read this server's
     * recorded uploads and TCP messages.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // JUnit runs this before each test, so every test works against the server EventFlow.setUp
        // hands back.
        server = EventFlow.setUp();
    }

    /** 21、22：选类型、时间，写描述，拍两张照片，定位后上报 -> 保存、上传、TCP 通知，出现在“处理中” */
    @Test
    public void reportEventFromEventTab() throws Exception {
        MainActivity main = loginToEventTab();
        // This baseline is taken before the click, so the wait below only counts an upload caused
        // by this test and ignores earlier ones.
        final int before = server.uploads(StubServer.EVENTS).size();
        click(main, R.id.btn_create_event);
        // The controller is kept as well as the activity, because takePhotos needs it to deliver
        // the photos.
        ActivityController<EventActivity> ctl = launch(main, EventActivity.class);
        EventActivity ev = ctl.get();

        // 还没有定位：提示到户外，留在上报界面
        click(ev, R.id.btn_event_upload);
        // With no GPS fix yet, the click only shows a toast: the activity stays open and the
        // button stays enabled, so a later click can still submit.
        assertEquals("请到户外进行事件上报操作", latestToast());
        assertFalse(ev.isFinishing());
        assertTrue(ev.findViewById(R.id.btn_event_upload).isEnabled());

        // 类型：展开“管道泄漏”，选“闻到异味”
        click(ev, R.id.layout_event_type);
        // Group 1, child 0 is the first subtype of the second category; the upload below expects
        // eventType "0201" for this choice.
        chooseChild(1, 0);
        assertEquals("闻到异味", text(ev.getWindow().getDecorView(), R.id.event_type));
        click(ev, R.id.layout_event_time);
        // Month is passed as 12 and appears as "12" in the field, so the picked values map
        // straight onto the "yyyy-MM-dd HH:mm" text checked next.
        pickDateTime(2026, 12, 1, 8, 30);
        assertEquals("2026-12-01 08:30", text(ev.getWindow().getDecorView(), R.id.edt_event_date));
        type(ev, R.id.edt_event_info, "路边有人开挖");
        takePhotos(ctl, R.id.event_take_photo, 2);
        assertEquals("2", text(ev.getWindow().getDecorView(), R.id.txtv_photo_num));
        // The count label and the grid adapter must agree: two photos give "2" and two grid cells.
        assertEquals(2, ((GridView) ev.findViewById(R.id.event_upload_photos)).getAdapter().getCount());

        // The same click that only showed a toast before now submits, because a fix is available.
        gpsFix(LAT, LON);
        click(ev, R.id.btn_event_upload);
        // The activity finishes as soon as the click is handled, before any network work is done,
        // which is why the server checks below must wait.
        assertTrue(ev.isFinishing());
        // Polls for up to 10000 ms until the server holds more event uploads than the baseline.
        idleUntil("事件上传", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.uploads(StubServer.EVENTS).size() > before;
            }
        }, 10000);
        final DaoImpl dao = new DaoImpl();
        // The newest recorded event is taken as this test's event; its id links the photos, the
        // TCP notice and the database rows.
        JsonObject event = last(StubServer.EVENTS);
        final String eventId = event.get("id").getAsString();
        // All three must hold together: exactly two photos with DATA_ID equal to the event id, a
        // notice for the event, and no photo left unuploaded in the database.
        idleUntil("照片上传与 TCP 通知", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return uploads(StubServer.PHOTOS, "DATA_ID", eventId).size() == 2
                        && eventNotify(eventId) != null && dao.findNotUploadPhoto().isEmpty();
            }
        }, 10000);
        // The success toast is only checked once all asynchronous work is done, so it is the last
        // toast shown.
        assertEquals("事件上传成功", latestToast());
        assertEquals("0201", event.get("eventType").getAsString());
        assertEquals("2026-12-01 08:30", event.get("eventTime").getAsString());
        assertEquals("路边有人开挖", event.get("eventRemark").getAsString());
        // Coordinates are compared as doubles with a tolerance of 1e-9.
        assertEquals(LAT, event.get("latitude").getAsDouble(), 1e-9);
        assertEquals(LON, event.get("longitude").getAsDouble(), 1e-9);
        for (JsonObject photo : uploads(StubServer.PHOTOS, "DATA_ID", eventId)) {
            // Every uploaded photo of this event must carry SERV_ID OPMS_EVENT.
            assertEquals("OPMS_EVENT", photo.get("SERV_ID").getAsString());
        }
        // The TCP notice repeats the reported coordinates and also carries odeptId.
        JsonObject msg = eventNotify(eventId);
        assertEquals(LAT, msg.get("lat").getAsDouble(), 1e-9);
        assertEquals(LON, msg.get("lon").getAsDouble(), 1e-9);
        assertEquals("GS01", msg.get("odeptId").getAsString());

        // 数据库：事件（已上传、处理中、上报人）、一条“未处理”记录、两张已上传的照片
        EventBo bo = dao.findEventByID(eventId);
        // The event row is both marked uploaded and in the PROCESSING state, while its single
        // handle record below stays UNPROCESSED.
        assertEquals(YesNo.YES.getIndex(), bo.getIsUpload());
        assertEquals(ProcessState.PROCESSING.getIndex(), bo.getEventState());
        assertEquals("U0001", bo.getEventUploader());
        List<EventHandleRecordBo> records = dao.findEventHandledRecordByEventId(eventId);
        assertEquals(1, records.size());
        assertEquals(ProcessState.UNPROCESSED.getIndex(), records.get(0).getProcessState());
        // Photos are stored against the event id under the table name CPDCP_IPSMART_EVENT_DATA.
        assertEquals(2, dao.findPhotoDataByIdAndTableName(eventId, "CPDCP_IPSMART_EVENT_DATA").size());

        // 22：新事件在“处理中”标签页（上传成功的广播刷新列表），不在“已处理”
        ListView handling = tab(main, 0);
        View row = row(handling, position(handling, eventId));
        assertEquals("闻到异味", text(row, R.id.item_my_event_type));
        assertEquals("张巡线", text(row, R.id.item_my_event_upload_user));
        assertEquals("已上传", text(row, R.id.item_my_event_is_upload));
        // A position of -1 means the event is not in the processed tab.
        assertEquals(-1, position(tab(main, 1), eventId));
    }

    /**
     * 类型：默认第一类的第一个子类型；点有子类型的大类只展开，点子类型才选中并关闭对话框。
     * 巡检中上报（PatrolActivity 带 taskId 打开）：事件带着任务 ID 保存、上传。
     * 离开再回到上报界面不累积定位；账号在别处登录后上传：提示重新登录，上传按钮恢复；没有取到事件类型时上传只提示
     */
    @Test
    public void typeChoiceAndReportDuringPatrol() throws Exception {
        loginToEventTab();
        // The activity is built directly with a taskId extra, in the same way it is opened during
        // a patrol.
        ActivityController<EventActivity> ctl = Robolectric.buildActivity(EventActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventActivity.class).putExtra("taskId", "T-PATROL-1")).setup();
        EventActivity ev = ctl.get();
        // Counts GPS requests before two pause/resume cycles; an equal count afterwards shows that
        // resuming adds no new location requests.
        int requests = shadowOf(EventFlow.locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).size();
        ctl.pause().resume();
        ctl.pause().resume();
        assertEquals(requests, shadowOf(EventFlow.locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        // With no choice made, the type is the first child of the first group, and its code is
        // kept in the view tag.
        assertEquals("机械开挖", text(ev.getWindow().getDecorView(), R.id.event_type));
        assertEquals("0101", ev.findViewById(R.id.event_type).getTag());

        click(ev, R.id.layout_event_type);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This cast relies on the first child of the dialog content being the ExpandableListView.
        ExpandableListView list = expandableList(dialog);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        // While every group is collapsed, the flat positions are the groups 0, 1 and 2, so
        // position 2 is the third group; clicking it only expands it.
        list.performItemClick(null, 2, 0);     // 第三类“设施损坏”
        idle(100);
        assertTrue(dialog.isShowing());
        assertTrue(list.isGroupExpanded(2));
        assertEquals("0101", ev.findViewById(R.id.event_type).getTag());
        // With only group 2 expanded, the flat list is group0, group1, group2, child0, child1, so
        // position 4 is that group's second child. The upload below expects "0302" for it.
        list.performItemClick(null, 4, 0);     // 其第二个子类型
        idle(100);
        assertFalse(dialog.isShowing());
        assertEquals("阀井盖破损", text(ev.getWindow().getDecorView(), R.id.event_type));

        final int before = server.uploads(StubServer.EVENTS).size();
        gpsFix(LAT, LON);
        click(ev, R.id.btn_event_upload);
        idleUntil("事件上传", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.uploads(StubServer.EVENTS).size() > before;
            }
        }, 10000);
        JsonObject event = last(StubServer.EVENTS);
        assertEquals("0302", event.get("eventType").getAsString());
        // The taskId extra comes back as taskRecordId, and looking up the event by that task id
        // returns the same event id.
        assertEquals("T-PATROL-1", event.get("taskRecordId").getAsString());
        List<EventBo> ofTask = new DaoImpl().findEventDataListByTaskId("T-PATROL-1");
        assertEquals(event.get("id").getAsString(), ofTask.get(0).getEventId());

        // 同一账号在另一台设备登录，本机令牌失效
        HttpURLConnection other = (HttpURLConnection) new URL(server.baseUrl() + "/SY_ORG_LOGIN.login.do").openConnection();
        other.setDoOutput(true);
        other.getOutputStream().write(("loginName=" + WALKER + "&password=" + WALKER_PASSWORD).getBytes("UTF-8"));
        assertEquals(200, other.getResponseCode());
        other.disconnect();
        // Built without taskId, so this upload is a plain report and uses the now-invalid token.
        EventActivity expired = Robolectric.buildActivity(EventActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventActivity.class)).setup().get();
        gpsFix(LAT, LON);
        click(expired, R.id.btn_event_upload);
        idleUntil("令牌失效的回复", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "您的账号已经过期，请重新进行登陆".equals(latestToast());
            }
        }, 10000);
        // After the expiry reply the button is enabled again, so the user can retry once logged
        // in.
        assertTrue(expired.findViewById(R.id.btn_event_upload).isEnabled());

        // 启动时没有取到事件类型：上传只提示，不保存
        Global.eventDatas = new HashMap<String, Object>();
        EventActivity noType = Robolectric.buildActivity(EventActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventActivity.class)).setup().get();
        gpsFix(LAT, LON);
        // Counting saved events before the click proves the type check stops the upload before
        // anything is written.
        int saved = new DaoImpl().findAllEventData().size();
        click(noType, R.id.btn_event_upload);
        assertEquals("暂无事件类型", latestToast());
        assertFalse(noType.isFinishing());
        assertEquals(saved, new DaoImpl().findAllEventData().size());
    }

    /** 照片最多 5 张，第 6 次拍照被拒；点照片全屏显示；离线时事件、记录、照片只存进数据库，不上传 */
    @Test
    public void photoLimitAndOfflineReport() throws Exception {
        MainActivity main = loginToEventTab();
        click(main, R.id.btn_create_event);
        // Main is paused by hand so its tab receivers unregister; the resume below registers them
        // again, and the receiver count then shows they are not duplicated.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        ActivityController<EventActivity> ctl = launch(main, EventActivity.class);
        EventActivity ev = ctl.get();
        // Five photos is the limit, so the sixth camera click below is refused with a toast and
        // the count stays at 5.
        takePhotos(ctl, R.id.event_take_photo, 5);
        assertEquals("5", text(ev.getWindow().getDecorView(), R.id.txtv_photo_num));
        click(ev, R.id.event_take_photo);
        assertEquals("最多添加5张照片", latestToast());
        assertEquals("5", text(ev.getWindow().getDecorView(), R.id.txtv_photo_num));
        GridView grid = (GridView) ev.findViewById(R.id.event_upload_photos);
        // Position 4 is the fifth photo; clicking it opens the full-screen PhotoEntryDialog.
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PhotoEntryDialog);
        ShadowDialog.getLatestDialog().dismiss();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Baselines for the later check that nothing reached the server.
        int events = server.uploads(StubServer.EVENTS).size();
        int photos = server.uploads(StubServer.PHOTOS).size();
        gpsFix(LAT, LON);
        type(ev, R.id.edt_event_info, "离线上报");
        click(ev, R.id.btn_event_upload);
        // Even offline, the click closes the screen at once; the save happens in the background.
        assertTrue(ev.isFinishing());
        // A real sleep followed by idling gives the background save time to post its toast.
        Thread.sleep(500);
        idle(1000);
        assertEquals("当前无网络，事件已保存，网络恢复后自动上传", latestToast());

        DaoImpl dao = new DaoImpl();
        EventBo offline = null;
        // The event is found among the unuploaded ones by its remark; if more than one matches,
        // the last one wins.
        for (EventBo bo : dao.findNotUploadEventData()) {
            if ("离线上报".equals(bo.getEventRemark())) {
                offline = bo;
            }
        }
        String eventId = offline.getEventId();
        assertEquals(1, dao.findEventHandledRecordByEventId(eventId).size());
        List<PhotoBo> saved = dao.findPhotoDataByIdAndTableName(eventId, "CPDCP_IPSMART_EVENT_DATA");
        assertEquals(5, saved.size());
        for (PhotoBo photo : saved) {
            // Each stored photo keeps isUpload "0" until a later upload.
            assertEquals("0", photo.getIsUpload());
        }
        assertEquals(events, server.uploads(StubServer.EVENTS).size());
        assertEquals(photos, server.uploads(StubServer.PHOTOS).size());
        // No MR_EVENT_NOTIFY was sent for the offline event.
        assertEquals(null, eventNotify(eventId));
        // 回到事件页：列在“处理中”，标“未上传”
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle(100);
        // 两个标签页各注册一次上传成功的广播（暂停时注销）
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("receiverEventUploadSuccess")).size());
        ListView handling = tab(main, 0);
        assertEquals("未上传", text(row(handling, position(handling, eventId)), R.id.item_my_event_is_upload));
    }

    /** 在类型对话框里展开第 group 类，点它的第 child 个子类型 */
    private static void chooseChild(int group, int child) {
        // Uses the latest dialog, so it must be called right after the click that opened the type
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ExpandableListView list = expandableList(dialog);
        list.expandGroup(group);
        // The packed child position is turned into the flat list position the click needs. For
        // example, with only group 1 expanded, child 0 of group 1 sits at flat position 2.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        idle(100);
        // Choosing a child must close the dialog, unlike clicking a group.
        assertFalse(dialog.isShowing());
    }

    private static ExpandableListView expandableList(Dialog dialog) {
        // Takes the first child of the dialog's content frame and casts it; a different layout
        // would fail with ClassCastException.
        return (ExpandableListView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** 服务器收到的事件 eventId 的 MR_EVENT_NOTIFY，没有则 null */
    private JsonObject eventNotify(String eventId) {
        // Scans every recorded TCP message and returns the first match by op and eventId. The null
        // result for no match lets the wait loops treat a missing notice as not yet arrived.
        for (JsonObject m : server.tcpMessages()) {
            if ("MR_EVENT_NOTIFY".equals(m.get("op").getAsString()) && eventId.equals(m.get("eventId").getAsString())) {
                return m;
            }
        }
        return null;
    }
}
