/*
 * Shared steps for the event tests. setUp points the app at a stub server kept for the whole test
 * class, enables GPS and stores the module setting. loginToEventTab logs in and opens the event
 * tab. reportEvent drives EventActivity through a location fix, photos from the fake camera, a
 * description and an upload, then waits until the server has the event and its photos and the
 * local database marks it uploaded. Further helpers filter the server's recorded uploads and find
 * the event lists and rows.
 */
package com.weldelor.saas.opmsoc.ipsmart.event;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.gson.JsonObject;
import com.weldelor.saas.opmsoc.ipsmart.Global;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.model.EventBo;
import com.weldelor.saas.opmsoc.ipsmart.model.YesNo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.EventActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.MainActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.SpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ipsmart.stub.StubServer;

import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.WALKER;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.WALKER_PASSWORD;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.click;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.idle;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.idleUntil;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.login;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.startServer;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.type;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.pointAt;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.installMediaScanner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * 事件测试共用的几步：登录到事件页、GPS 定位、相机拍照、日期时间对话框、上报一个事件、取列表。
 * 数据（stubs/server/data.json）：walker01（张巡线，U0001），事件类型 01 第三方施工（0101 机械开挖…）、
 * 02 管道泄漏（0201 闻到异味…）、03 设施损坏。
 */
final class EventFlow {

    /**
     * Fixed coordinates sent by gpsFix during reporting; the map tests expect the event marker at
     * exactly this point.
     */
    static final double LAT = 30.6598, LON = 104.0652;

    private EventFlow() {
    }

    /** 同一测试类的各测试共用一个服务器（TCP 连接是应用的单例），服务器上的上传逐个累积 */
    private static StubServer server;

    /** 启动（或沿用）替身服务器并让应用指向它，装上媒体库替身，打开 GPS，记下巡线模块 */
    static StubServer setUp() throws Exception {
        // The first call starts the server. Later calls in the same class re-point the new
        // application at the same server, so its upload lists keep growing across tests.
        server = server == null ? startServer() : pointAt(server);
        installMediaScanner();
        // GPS is turned on so that the app's location requests receive the simulated fixes.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Stores 0 under "type_module" in the app's preferences, the value the method comment
        // calls the patrol module.
        SpUtils.putInt(RuntimeEnvironment.getApplication(), "type_module", 0);
        return server;
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** 一次 GPS 定位 */
    static void gpsFix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Accuracy is 5 m; both the wall-clock time and the boot-relative time are stamped with
        // the current values.
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(l);
        // Lets the location callbacks that were posted to the main looper run.
        idle(100);
    }

    /** 登录（巡线模块），等事件类型取到，点底部“事件”页 */
    static MainActivity loginToEventTab() throws Exception {
        // The cast assumes that login leads straight to MainActivity.
        MainActivity main = (MainActivity) login(WALKER, WALKER_PASSWORD);
        idleUntil("事件类型", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The event types arrive asynchronously; the wait ends once the global map
                // contains the "ITEM" key, failing after 10 s.
                return Global.eventDatas != null && Global.eventDatas.containsKey("ITEM");
            }
        }, 10000);
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(0);
        // Gives the selected tab 500 ms of simulated time to build and load its lists.
        idle(500);
        return main;
    }

    /** 按 from 刚启动的 intent 打开下一个界面，返回控制器 */
    static <T extends Activity> ActivityController<T> launch(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("没有打开下一个界面", intent);
        // Besides checking that some activity started, this checks that it is the expected class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** 像相机一样：界面让给相机，相机把照片写到意图指定的文件，返回 RESULT_OK，回到界面 */
    static void camera(ActivityController<? extends Activity> ctl) throws Exception {
        Activity activity = ctl.get();
        // Precondition: the screen has just started the camera for a result. Pausing and stopping
        // it mirrors the screen giving way to the camera.
        ctl.pause().stop();
        Intent cam = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        // The output Uri is the one the app chose; the file path comes from it and the photo is
        // written there.
        Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePhoto(new File(out.getPath()));
        // The result carries null data, so the app has to find the photo through the output file
        // it chose itself.
        shadowOf(activity).receiveResult(cam, Activity.RESULT_OK, null);
        // Restart, start and resume mirror returning from the camera, and the 100 ms idle lets
        // follow-up work posted to the looper run.
        ctl.restart().start().resume();
        idle(100);
    }

    /** 把一张小 JPEG 照片写到 file，像相机拍的一样 */
    static void writePhoto(File file) throws Exception {
        FileOutputStream fos = new FileOutputStream(file);
        // A blank 64x48 bitmap compressed as JPEG at quality 90 is enough to give the app a real
        // image file.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, fos);
        fos.close();
    }

    /** 点拍照按钮 n 次、每次拍一张（照片按秒命名，相隔一秒） */
    static void takePhotos(ActivityController<? extends Activity> ctl, int buttonId, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                // A real sleep of just over a second keeps each photo's second-based name
                // different from the previous one.
                Thread.sleep(1050);
            }
            click(ctl.get(), buttonId);
            camera(ctl);
        }
    }

    /** 在日期时间对话框里选好日期时间并确定（月份从 1 起） */
    static void pickDateTime(int year, int month, int day, int hour, int minute) {
        // The latest dialog must be the date-time dialog opened by the click just before this
        // call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
        TimePicker time = (TimePicker) dialog.findViewById(R.id.time_picker);
        time.setHour(hour);
        time.setMinute(minute);
        dialog.findViewById(R.id.btn_datetime_confirm).performClick();
    }

    /** 从事件页点“上报事件”，定位后（默认类型）填描述、拍 photos 张照片并上报，等上传完，返回事件 ID */
    static String reportEvent(MainActivity main, String remark, final int photos) throws Exception {
        // The server keeps uploads from earlier tests in the class, so the wait below compares
        // against this starting count.
        final int before = server.uploads(StubServer.EVENTS).size();
        click(main, R.id.btn_create_event);
        ActivityController<EventActivity> ctl = launch(main, EventActivity.class);
        // Reports LAT, LON, the point that the map assertions later compare with.
        gpsFix(LAT, LON);
        takePhotos(ctl, R.id.event_take_photo, photos);
        type(ctl.get(), R.id.edt_event_info, remark);
        click(ctl.get(), R.id.btn_event_upload);
        idleUntil("事件上传", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.uploads(StubServer.EVENTS).size() > before;
            }
        }, 10000);
        // The newest event upload is taken as this one, which holds while tests in the class run
        // one after another.
        final String eventId = last(StubServer.EVENTS).get("id").getAsString();
        idleUntil("照片上传，事件标为已上传", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The count must equal photos exactly, and the local event must also be flagged
                // uploaded before reporting counts as finished.
                return uploads(StubServer.PHOTOS, "DATA_ID", eventId).size() == photos
                        && new DaoImpl().findEventByID(eventId).getIsUpload() == YesNo.YES.getIndex();
            }
        }, 10000);
        return eventId;
    }

    /** 服务器收到的 kind 类上传中 field 为 value 的 */
    static List<JsonObject> uploads(String kind, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : server.uploads(kind)) {
            // Uploads without the field, or with a JSON null in it, are skipped, and values are
            // compared as strings.
            if (o.has(field) && !o.get(field).isJsonNull() && value.equals(o.get(field).getAsString())) {
                found.add(o);
            }
        }
        return found;
    }

    /** 服务器最近收到的 kind 类上传 */
    static JsonObject last(String kind) {
        List<JsonObject> all = server.uploads(kind);
        // Fails with an index error when nothing of that kind was uploaded yet.
        return all.get(all.size() - 1);
    }

    /** 事件页第 tab 个标签页（0 处理中、1 已处理）的列表 */
    static ListView tab(Activity main, int tab) {
        List<ListView> lists = new ArrayList<>();
        collectLists(main.getWindow().getDecorView(), lists);
        // Both tab pages keep a list in the view tree at once. The search is depth first, so index
        // 0 is the first list found, which the method comment calls the in-progress tab.
        assertEquals(2, lists.size());
        return lists.get(tab);
    }

    private static void collectLists(View v, List<ListView> out) {
        if (v instanceof ListView && v.getId() == R.id.event_list_view) {
            out.add((ListView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectLists(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** 事件 eventId 在事件列表中的行号，不在则 -1（同一测试类的各测试共用一个数据库） */
    static int position(ListView list, String eventId) {
        // A linear search by event id. Because the database is shared, the list may also hold
        // events from earlier tests.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (eventId.equals(((EventBo) list.getAdapter().getItem(i)).getEventId())) {
                return i;
            }
        }
        return -1;
    }

    /** 列表第 i 行的视图 */
    static View row(ListView list, int i) {
        // Builds a new row view with a null convertView; it is not attached to the list, but it
        // shows what the adapter would display.
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
