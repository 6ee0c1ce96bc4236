/*
 * Checks NFC scanning in a station task from end to end. `setUp` turns on NFC in Robolectric's
 * shadows, and the test logs into the station module, adds device D003 so it has a detail page,
 * and turns the RFID switch on. Tags are delivered by calling `newIntent` on the activity
 * controller, and that intent comes from `tagIntent`. `tagIntent` builds a real `Tag` with NDEF
 * extras and backs it with a dynamic proxy of the NFC service, so the app's `Ndef` reads return
 * the test's message. The flow moves from the task page to a point page, then to the final upload,
 * which is checked in the stub server's recorded uploads and the task records list.
 */
package com.weldelor.saas.opmsoc.ipsmart.station;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonArray;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationDeviceBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.MainActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.station.PointActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.station.TaskDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.concurrent.Callable;

import ipsmart.stub.StubServer;

import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.idleUntil;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.latestToast;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.startServer;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.P001;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.awaitProgress;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.click;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.launch;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.leave;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.loginToStation;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.progress;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.row;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.startTask;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * 工作 31（及 36 的规则）：NFC 标签的文本记录与巡检点的设备编码比对，一致则该点已扫描并打开它的详细页。
 * 标签由 onNewIntent 送到界面（前台分发），读它的是 android.nfc 的 Ndef，
 * 它背后的 NFC 服务（INfcTag）由测试扮演，返回标签上的 NDEF 消息。
 */
@RunWith(RobolectricTestRunner.class)
public class StationNfcTest {

    /**
     * Stub server whose recorded station-task uploads are inspected at the end.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // NFC hardware, the NFC system feature and an enabled default adapter are all set, so the
        // app finds a usable adapter and turns on foreground dispatch.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
    }

    @Test
    public void nfcTagMarksPointScannedAndOpensIt() throws Exception {
        MainActivity main = loginToStation();
        // 进站总阀（D003）有自定义检查项，即有详细页
        new DaoImpl(1).saveDevices(Collections.singletonList(new StationDeviceBo("D003", "进站总阀", "阀门", "Q41F-16",
                "FM-003", "场站管理部", "门站运行班", "东门站", "示范阀门厂", "DN150 PN16", "李站长", "NFC-D003", "在用",
                "2018-03-10", "2018-04-01", "", "1", "1")));
        // “RFID扫码”开关打开：一个点要扫码并选状态才算检查完
        Common.isRFIDSwitchOn = true;

        ActivityController<TaskDetailActivity> taskCtl = startTask(main, P001, R.id.btn_start_task);
        TaskDetailActivity task = taskCtl.get();
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(task);
        // The task screen must be the activity with foreground dispatch enabled, since tags reach
        // it only through `onNewIntent`.
        assertSame(task, shadowOf(nfc).getEnabledActivity());
        // The status for row 0 is chosen before any scan; with the RFID switch on, a status alone
        // does not count the point, so progress stays at 0/2.
        click(row(task, R.id.list_s_task, 0), R.id.btn_s_point_normal);
        assertEquals("已检查0/2个点", progress(task));

        // A tag whose text matches no device code in the plan is rejected.
        taskCtl.newIntent(tagIntent("NFC-X999"));
        assertEquals("扫描失败！", latestToast());
        // D001's tag matches row 0, whose status was already chosen, so that point becomes
        // complete and progress moves to 1/2 once the Handler posts it.
        taskCtl.newIntent(tagIntent("NFC-D001"));
        assertEquals("扫描成功！", latestToast());
        awaitProgress(task, "已检查1/2个点");
        assertEquals(View.VISIBLE, row(task, R.id.list_s_task, 0).findViewById(R.id.txtv_s_code_success).getVisibility());
        // Scanning the same tag again is reported as already scanned and does not count a second
        // time.
        taskCtl.newIntent(tagIntent("NFC-D001"));
        assertEquals("已扫描！", latestToast());

        // 扫到有详细页的点：打开它的详细页，详细页里标签由 NFC 读取（扫描图标不可用）
        taskCtl.newIntent(tagIntent("NFC-D003"));
        // Scanning D003 opened its detail page; the task screen is paused and stopped as it would
        // be when covered, then the started `PointActivity` is launched.
        leave(taskCtl);
        ActivityController<PointActivity> pointCtl = launch(task, PointActivity.class);
        PointActivity point = pointCtl.get();
        View window = point.getWindow().getDecorView();
        // D003 is the second of P001's two points, so the title shows 2/2; the scan result already
        // reads success, and the scan button is disabled.
        assertEquals("巡检点（2/2）", text(window, R.id.bar_title));
        assertEquals("扫描成功", text(window, R.id.s_point_txtv_scanresult));
        assertFalse(window.findViewById(R.id.s_point_txtv_scan).isEnabled());
        // On the detail page a repeated scan gives its own message, without the exclamation mark
        // of the task page.
        pointCtl.newIntent(tagIntent("NFC-D001"));
        assertEquals("已扫描", latestToast());
        // Choosing the normal status completes the second point, so both points now have a scan
        // and a status.
        window.findViewById(R.id.radio_s_normale).performClick();

        // 最后一个点有“上报”：每个点都已检查、扫描成功，不再询问，直接上报整个任务，转到任务记录页
        click(window, R.id.btn_point_upload);
        // No confirmation dialog appears when every point is done, and the upload starts at once.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        final PointActivity last = point;
        // The upload finishes the point page; the test waits up to 15 seconds for that.
        idleUntil("上报", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return last.isFinishing();
            }
        }, 15000);
        // The first recorded station-task upload lists the points under `KEYPOINTS`, and both
        // carry `CODE_STATUS` 1.
        JsonArray points = server.uploads(StubServer.STATION_TASKS).get(0).getAsJsonArray("KEYPOINTS");
        assertEquals(1, points.get(0).getAsJsonObject().get("CODE_STATUS").getAsInt());
        assertEquals(1, points.get(1).getAsJsonObject().get("CODE_STATUS").getAsInt());
        // After the upload the app starts `MainActivity`; its row 1 in the task records list shows
        // the task as uploaded.
        MainActivity records = launch(point, MainActivity.class).get();
        assertEquals("已上报", text(row(records, R.id.elist_s_task, 1), R.id.s_is_upload));
    }

    /** 前台分发送来的 intent：带一个 NDEF 标签，其第一条记录是文本 code */
    private static Intent tagIntent(String code) throws Exception {
        // One text record with language tag "zh" holds the code that the app compares with device
        // codes.
        final NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("zh", code));
        Bundle ndef = new Bundle();
        // These extras are read by the platform `Ndef` class when the app gets NDEF from the tag,
        // so the keys and value types must match what it expects.
        ndef.putParcelable("ndefmsg", message);        // Ndef.EXTRA_NDEF_MSG
        ndef.putInt("ndefmaxlength", 144);             // Ndef.EXTRA_NDEF_MAXLENGTH
        ndef.putInt("ndefcardstate", 1);               // Ndef.NDEF_MODE_READ_ONLY
        ndef.putInt("ndeftype", 2);                    // Ndef.TYPE_2
        // 手机的 NFC 服务：连接成功，标签在场，读出消息
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] {INfcTag.class},
                new InvocationHandler() {
                    // The proxy stands in for the phone's NFC service; only the calls that `Ndef`
                    // makes need meaningful answers.
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        switch (method.getName()) {
                            case "ndefRead":
                                // A read returns the same message that sits in the extras, so
                                // cached and live reads agree.
                                return message;
                            case "isNdef":
                            case "isPresent":
                            case "isTagUpToDate":
                                return true;
                            default:
                                // Int-returning calls get 0 rather than null, because a proxy that
                                // returns null for a primitive return type throws
                                // NullPointerException; other calls get null.
                                return method.getReturnType() == int.class ? 0 : null;
                        }
                    }
                });
        // The tech list holds only NDEF, paired by index with the `ndef` bundle, and the proxy is
        // passed in as the tag's service.
        Tag tag = new Tag(new byte[] {1, 2, 3, 4}, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 1, 0L, service);
        // Robolectric 的 ShadowBasicTagTechnology 代替了 connect()，不在标签上记下已连接的技术：这里替它记下
        tag.setConnectedTechnology(TagTechnology.NDEF);
        // The tag is sent as the `EXTRA_TAG` extra of a tag-discovered intent, which is the shape
        // a foreground dispatch delivers.
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }
}
