/*
 * Tests for viewing, handling and closing an event, and for showing it on the map. Before each
 * test, setUp logs in and reports a fresh event with one photo, keeping its id in eventId.
 * openInfo reaches the event's detail screen from the in-progress list. The tests then open
 * EventHandledActivity from there and check what the server receives and what the local database
 * stores. Server uploads accumulate across the class, so every check filters them by this test's
 * event id or record id.
 */
package com.weldelor.saas.opmsoc.ipsmart.event;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.EventHandledRecordHelper;
import com.weldelor.saas.opmsoc.ipsmart.model.EventHandleRecordBo;
import com.weldelor.saas.opmsoc.ipsmart.model.ProcessState;
import com.weldelor.saas.opmsoc.ipsmart.model.YesNo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.EventHandledActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.EventInfoActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.MainActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.map.EventMapActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

import ipsmart.stub.StubServer;

import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.click;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.idle;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.idleUntil;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.type;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.LAT;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.LON;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.last;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.launch;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.loginToEventTab;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.pickDateTime;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.reportEvent;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.row;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.tab;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.takePhotos;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.text;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.uploads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * 工作 23、24、25：在“处理中”点上报的事件 -> 事件详情（字段、处理记录时间线）；处理、关闭事件
 * （记录保存并上传，关闭后移到“已处理”）；点记录只读查看；事件在地图上的位置与信息栏。
 * 每个测试先登录、默认类型（机械开挖）上报一个带一张照片的事件。
 */
@RunWith(RobolectricTestRunner.class)
public class EventHandleTest {

    /**
     * Kept from EventFlow so that it is the same shared server.
     */
    private StubServer server;
    private MainActivity main;
    /**
     * Id of the event reported in setUp; position() and the upload filters use it to ignore events
     * from other tests.
     */
    private String eventId;

    @Before
    public void setUp() throws Exception {
        server = EventFlow.setUp();
        main = loginToEventTab();
        // The default type is kept, and exactly one photo is taken; the photo counts below depend
        // on this.
        eventId = reportEvent(main, "路边有人开挖", 1);
    }

    /** 23：详情显示时间、类型、上报人，时间线有一条“未处理”记录 */
    @Test
    public void eventInfoShowsFieldsAndTimeline() throws Exception {
        ActivityController<EventInfoActivity> info = openInfo();
        View screen = info.get().getWindow().getDecorView();
        // The detail screen must show the event time in exactly the string form that was uploaded.
        String time = last(StubServer.EVENTS).get("eventTime").getAsString();
        assertEquals(time, text(screen, R.id.event_info_date));
        assertEquals("机械开挖", text(screen, R.id.event_info_type));
        assertEquals("张巡线", text(screen, R.id.event_info_uploader));
        View card = card(info.get(), "未处理");
        assertEquals(time, text(card, R.id.item_event_handled_record_date));
        assertEquals("未处理", text(card, R.id.item_event_handled_record_state));
        assertEquals("路边有人开挖", text(card, R.id.item_event_handled_record_remark));
        // Only the report itself is on the timeline at this point.
        assertEquals(1, records(info.get()).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, info.get().findViewById(R.id.btn_solve_event).getVisibility());
    }

    /** 24：处理（时间、备注、照片）-> 记录保存并上传；关闭 -> 事件已处理，移到“已处理”页，按钮隐藏 */
    @Test
    public void handleThenCloseEvent() throws Exception {
        ActivityController<EventInfoActivity> info = openInfo();
        click(info.get(), R.id.btn_solve_event);
        ActivityController<EventHandledActivity> handle = launch(info.get(), EventHandledActivity.class);
        EventHandledActivity h = handle.get();
        // The same activity serves both handling and closing; the commit button's label tells
        // which mode it opened in.
        assertEquals("处理事件", text(h.getWindow().getDecorView(), R.id.btn_event_operate_commit));
        click(h, R.id.event_operate_date);
        pickDateTime(2026, 12, 2, 9, 15);
        type(h, R.id.event_operate_remark, "已通知施工方停工");
        takePhotos(handle, R.id.event_handled_take_photo, 1);
        // The photo counter shows the single photo just taken.
        assertEquals("1", text(h.getWindow().getDecorView(), R.id.txtv_photo_num));
        click(h, R.id.btn_event_operate_commit);
        // Committing closes the screen at once; the upload then continues in the background.
        assertTrue(h.isFinishing());
        // At this point the server should have one handling record for this event with one photo.
        awaitUploads(1, 1);
        JsonObject record = uploads(StubServer.EVENT_RECORDS, "eventId", eventId).get(0);
        assertEquals("1", record.get("settleType").getAsString());
        // The picked values come back zero-padded in year-month-day hour:minute form.
        assertEquals("2026-12-02 09:15", record.get("settleTime").getAsString());
        assertEquals("已通知施工方停工", record.get("remark").getAsString());
        assertEquals("U0001", record.get("settlePerson").getAsString());
        final String recordId = record.get("id").getAsString();
        // The record id the server received matches a local record that belongs to this event.
        assertEquals(eventId, EventHandledRecordHelper.getInstance(h).findEventHandledRecordById(recordId).getEventId());
        JsonObject photo = uploads(StubServer.PHOTOS, "DATA_ID", recordId).get(0);
        assertEquals("OPMS_EVENTATTACH_RECORD", photo.get("SERV_ID").getAsString());
        final DaoImpl dao = new DaoImpl();
        // Record flags are compared with the YesNo index, while the photo flag is the string "1".
        idleUntil("记录、照片标为已上传", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return isUploaded(dao.findEventHandledRecordByEventId(eventId))
                        && "1".equals(dao.findPhotoDataByIdAndTableName(recordId, "CPDCP_IPSMART_EVENT_HANDLE_RECORD").get(0).getIsUpload());
            }
        }, 5000);

        // 回到详情：两条记录，事件仍在处理中
        info.pause().resume();
        // Pausing and resuming the detail screen reloads the timeline, which now holds the report
        // and the handling record.
        assertEquals(2, records(info.get()).getAdapter().getItemCount());
        // Handling alone does not finish the event; it stays in the processing state.
        assertEquals(ProcessState.PROCESSING.getIndex(), dao.findEventByID(eventId).getEventState());
        assertEquals(View.VISIBLE, info.get().findViewById(R.id.btn_close_event).getVisibility());

        // 关闭事件
        click(info.get(), R.id.btn_close_event);
        EventHandledActivity close = launch(info.get(), EventHandledActivity.class).get();
        assertEquals("关闭事件", text(close.getWindow().getDecorView(), R.id.btn_event_operate_commit));
        type(close, R.id.event_operate_remark, "处理完毕");
        click(close, R.id.btn_event_operate_commit);
        // Gives the close result 100 ms to reach the still-open detail screen, which then hides
        // both buttons.
        idle(100);
        assertEquals(View.INVISIBLE, info.get().findViewById(R.id.btn_close_event).getVisibility());
        assertEquals(View.INVISIBLE, info.get().findViewById(R.id.btn_solve_event).getVisibility());
        // The closing record carries no photo, so the total for this event stays at 1.
        awaitUploads(2, 1);
        assertEquals("2", uploads(StubServer.EVENT_RECORDS, "eventId", eventId).get(1).get("settleType").getAsString());
        assertEquals(ProcessState.PROCESSED.getIndex(), dao.findEventByID(eventId).getEventState());
        assertEquals(YesNo.YES.getIndex(), dao.findEventByID(eventId).getIsUpload());

        // 回到事件页：“处理中”空，“已处理”有它
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // Resuming MainActivity by hand makes the event page reload its lists.
        idle(100);
        // The closed event has left the in-progress list.
        assertEquals(-1, position(tab(main, 0)));
        ListView handled = tab(main, 1);
        assertEquals("机械开挖", text(row(handled, position(handled)), R.id.item_my_event_type));
    }

    /** 24：点时间线上的记录 -> 只读查看：上报记录显示事件的照片，处理记录显示它自己的照片 */
    @Test
    public void recordOpensReadOnly() throws Exception {
        ActivityController<EventInfoActivity> info = openInfo();
        click(info.get(), R.id.btn_solve_event);
        ActivityController<EventHandledActivity> handle = launch(info.get(), EventHandledActivity.class);
        type(handle.get(), R.id.event_operate_remark, "现场查看");
        click(handle.get(), R.id.btn_event_operate_commit);
        // The handling record here has no photo, so the wait expects one record and zero photos.
        awaitUploads(1, 0);
        info.pause().resume();

        // Tapping the card view inside a timeline row opens that record in read-only mode.
        tap(card(info.get(), "处理中"), R.id.item_event_handled_record_card_view);
        EventHandledActivity view = launch(info.get(), EventHandledActivity.class).get();
        EditText remark = (EditText) view.findViewById(R.id.event_operate_remark);
        assertEquals("现场查看", remark.getText().toString());
        assertFalse(remark.isEnabled());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.btn_event_operate_commit).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.event_handled_take_photo).getVisibility());
        // The handling record had no photos, so the read-only grid is empty.
        assertEquals(0, ((GridView) view.findViewById(R.id.event_upload_photos)).getAdapter().getCount());

        tap(card(info.get(), "未处理"), R.id.item_event_handled_record_card_view);
        view = launch(info.get(), EventHandledActivity.class).get();
        assertEquals("路边有人开挖", text(view.getWindow().getDecorView(), R.id.event_operate_remark));
        // The report record shows the event's own photo and the remark that was typed when
        // reporting.
        assertEquals(1, ((GridView) view.findViewById(R.id.event_upload_photos)).getAdapter().getCount());
        // Only viewing records must not add a handling record on the server.
        assertEquals(1, uploads(StubServer.EVENT_RECORDS, "eventId", eventId).size());
    }

    /** 25：详情的位置图标、列表的“位置” -> 地图上事件的标记与信息栏；点箭头收起、展开信息栏 */
    @Test
    public void eventOnMap() throws Exception {
        ActivityController<EventInfoActivity> info = openInfo();
        click(info.get(), R.id.event_info_location_img);
        EventMapActivity map = launch(info.get(), EventMapActivity.class).get();
        assertEvent(map);
        FrameLayout panel = (FrameLayout) map.findViewById(R.id.layout_info);
        // The info panel height is toggled through layout params, so two clicks must change it and
        // then restore it exactly.
        int height = panel.getLayoutParams().height;
        click(map, R.id.imgv_map_info);
        assertNotEquals(height, panel.getLayoutParams().height);
        click(map, R.id.imgv_map_info);
        assertEquals(height, panel.getLayoutParams().height);

        // Reaches the same map a second way, through the row's location button in the in-progress
        // list.
        tap(row(tab(main, 0), position(tab(main, 0))), R.id.item_my_event_location);
        assertEvent(launch(main, EventMapActivity.class).get());
    }

    private static void assertEvent(EventMapActivity map) {
        List<com.amap.api.maps.model.Marker> markers = ((MapView) map.findViewById(R.id.gaode_map)).getMap().getMarkers();
        // Exactly one marker, at the reported LAT and LON within 1e-9.
        assertEquals(1, markers.size());
        LatLng at = markers.get(0).getPosition();
        assertEquals(LAT, at.latitude, 1e-9);
        assertEquals(LON, at.longitude, 1e-9);
        View screen = map.getWindow().getDecorView();
        assertEquals("机械开挖", text(screen, R.id.item_my_event_type));
        assertEquals("张巡线", text(screen, R.id.item_my_event_upload_user));
    }

    /** 离开事件页，在“处理中”点本测试上报的事件，打开事件详情 */
    private ActivityController<EventInfoActivity> openInfo() {
        ListView handling = tab(main, 0);
        int i = position(handling);
        // Clicks the row with its position used as both index and id, as a tapped list item would
        // report.
        handling.performItemClick(row(handling, i), i, i);
        // MainActivity was not built through a controller here, so it is paused through the
        // instrumentation to mirror leaving it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        return launch(main, EventInfoActivity.class);
    }

    private int position(ListView list) {
        return EventFlow.position(list, eventId);
    }

    private static RecyclerView records(EventInfoActivity info) {
        RecyclerView rv = (RecyclerView) info.findViewById(R.id.recyclerView);
        // A detached RecyclerView creates no children until it is measured and laid out. The
        // 480-wide, up to 2000-high box gives room for the few timeline rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 480, 2000);
        return rv;
    }

    /** 时间线上状态为 state 的卡片 */
    private static View card(EventInfoActivity info, String state) {
        RecyclerView rv = records(info);
        // Only laid-out children are searched, and the first card whose state text matches is
        // returned.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (state.equals(text(rv.getChildAt(i), R.id.item_event_handled_record_state))) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("时间线上没有“" + state + "”记录");
    }

    private static void tap(View root, int id) {
        // performClick returning true proves a click listener was attached to the view.
        assertTrue(root.findViewById(id).performClick());
    }

    /** 等服务器收到本事件的 records 条处理记录、它们共 photos 张照片 */
    private void awaitUploads(final int records, final int photos) throws Exception {
        idleUntil("处理记录与照片上传", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<JsonObject> uploaded = uploads(StubServer.EVENT_RECORDS, "eventId", eventId);
                int n = 0;
                for (JsonObject record : uploaded) {
                    n += uploads(StubServer.PHOTOS, "DATA_ID", record.get("id").getAsString()).size();
                }
                // Both counts must match exactly, so extra uploads for this event also keep the
                // wait from succeeding.
                return uploaded.size() == records && n == photos;
            }
        }, 10000);
    }

    /**
     * Returns true for an empty list, so callers need records to exist before this check means
     * anything.
     */
    private static boolean isUploaded(List<EventHandleRecordBo> records) {
        for (EventHandleRecordBo record : records) {
            if (record.getIsUpload() != YesNo.YES.getIndex()) {
                return false;
            }
        }
        return true;
    }
}
