/*
 * Tests a point's RFID scan through a Bluetooth reader that the test plays itself on a Robolectric
 * socket. setUp grants permissions, enables the adapter, registers one bonded device and starts
 * Reader on that device's SPP socket. Reader takes the app's commands from the socket's output
 * sink and writes replies into its input feeder. The test shows that with the RFID switch on, a
 * status choice alone leaves a point unchecked; a tag of another device fails; an empty queue
 * fails; the point's own tag succeeds and is stored. Reader answers each inventory command from
 * its queue, so a tag must be queued before the click that scans.
 */
package com.weldelor.saas.opmsoc.ipsmart.station;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.View;
import android.widget.ListView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationPointBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.MainActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.station.PointActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.station.TaskDetailActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.RFIDUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.bluetooth.ConnectThread;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.bluetooth.NewSendCommendManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.idleUntil;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.latestToast;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.startServer;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.P002;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.click;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.comeBack;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.launch;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.leave;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.loginToStation;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.progress;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.row;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.startTask;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 工作 32（及 36 的规则）：巡检点详细页用蓝牙 UHF 读写器扫 RFID 标签：选择设备、连接（SPP）、盘存，
 * 标签 EPC（设备编码的 ASCII，以 # 补齐）与设备编码比对。读写器由测试在 Robolectric 的蓝牙 socket 上扮演。
 */
@RunWith(RobolectricTestRunner.class)
public class StationRfidTest {

    /**
     * Created in setUp; the test queues tags on it and reads the command it last received.
     */
    private Reader reader;

    @Before
    public void setUp() throws Exception {
        // Return value ignored: this test checks no uploads.
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        // Grants the runtime Bluetooth permissions so the app's permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:15:83:0C:BF:EB");
        shadowOf(device).setName("UHF-R2000");
        // A single bonded device, so the picker's row 0 is this reader.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // Opens the socket on ConnectThread.SPP_UUID so the app's connection and Reader share the
        // same streams.
        reader = new Reader(device.createRfcommSocketToServiceRecord(ConnectThread.SPP_UUID));
        // Started before the test so it is already blocked reading when the first command arrives.
        reader.start();
    }

    @Test
    public void bluetoothReaderMatchesTagToPoint() throws Exception {
        MainActivity main = loginToStation();
        // “RFID扫码”开关打开：要扫码并选状态
        Common.isRFIDSwitchOn = true;
        // P002 has three points; index 1 is used throughout this test.
        ActivityController<TaskDetailActivity> taskCtl = startTask(main, P002, R.id.btn_start_task);
        TaskDetailActivity task = taskCtl.get();

        // 只选“正常”不算检查完
        ActivityController<PointActivity> pointCtl = openPoint(taskCtl, 1);
        View window = pointCtl.get().getWindow().getDecorView();
        window.findViewById(R.id.radio_s_normale).performClick();
        click(window, R.id.btn_point_continue);
        comeBack(taskCtl);
        // 0/3 shows that choosing "normal" and continuing did not mark the point checked while the
        // switch is on.
        assertEquals("已检查0/3个点", progress(task));

        // 扫描：选择已配对的读写器，连接后盘存；读到的是别的设备的标签
        pointCtl = openPoint(taskCtl, 1);
        final PointActivity point = pointCtl.get();
        window = point.getWindow().getDecorView();
        // Queued before the click; Reader answers the first inventory command with it. It is
        // another device's code padded with #, so the match fails.
        reader.tags.add("RFID-D001###");
        click(window, R.id.s_point_txtv_scan);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView bonded = (ListView) picker.findViewById(R.id.bondedList);
        // Builds row 0 straight from the adapter to read the device name and address shown.
        View readerRow = bonded.getAdapter().getView(0, null, bonded);
        assertEquals("UHF-R2000", text(readerRow, R.id.txtv_bt_name));
        assertEquals("00:15:83:0C:BF:EB", text(readerRow, R.id.txtv_bt_address));
        // Choosing the device starts connecting and scanning off the test thread, so the result is
        // awaited by polling.
        shadowOf(bonded).performItemClick(0);
        final View result = window.findViewById(R.id.s_point_txtv_scanresult);
        idleUntil("盘存", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(result, R.id.s_point_txtv_scanresult).equals("扫描失败");
            }
        }, 10000);
        // The toast ends in "！"; the result label that was polled does not.
        assertEquals("扫描失败！", latestToast());
        // 手机发的是单次盘存命令 BB 00 22 00 00 22 7E
        assertArrayEquals(new byte[] {(byte) 0xBB, 0, 0x22, 0, 0, 0x22, 0x7E}, reader.lastCommand);

        // 已连接：再扫，读写器读不到标签（重试三次）
        click(window, R.id.s_point_txtv_scan);
        // With the queue empty, Reader sends only a status byte of 0 for each command.
        assertEquals("扫码失败", latestToast());
        // 读到本点的标签
        reader.tags.add("RFID-D002###");
        // The second queued tag is this point's code, so this scan matches.
        click(window, R.id.s_point_txtv_scan);
        assertEquals("扫描成功！", latestToast());
        assertEquals("扫描成功", text(window, R.id.s_point_txtv_scanresult));
        // After a match the scan button is disabled.
        assertFalse(window.findViewById(R.id.s_point_txtv_scan).isEnabled());

        click(window, R.id.btn_point_continue);
        comeBack(taskCtl);
        assertEquals("已检查1/3个点", progress(task));
        // Reads point 1 of P002's running task straight from the store.
        StationPointBo saved = new DaoImpl(1).getPointsByTaskId(new DaoImpl(1).getPlanById("P002").getTaskId()).get(1);
        // After a matching scan and continue, the stored point shows codeStatus 1 and checkFlag 1.
        assertEquals(1, saved.getCodeStatus());
        assertEquals(1, saved.getCheckFlag());

        // 内置读写器（有 GPIO 文件的手持机）：这里它的替身读不到标签，RFIDUtil 给出含“失败”的提示
        assertTrue(new RFIDUtil(point).StartRfidReturn().contains("失败"));
    }

    /** 在任务页点第 i 个点的“>”，打开它的详细页 */
    private static ActivityController<PointActivity> openPoint(ActivityController<TaskDetailActivity> taskCtl, int i) {
        // Clicks the row's arrow, then takes the task activity through leave before launching the
        // point screen from it, so comeBack can later resume the task.
        click(row(taskCtl.get(), R.id.list_s_task, i), R.id.layout_s_point_right);
        leave(taskCtl);
        return launch(taskCtl.get(), PointActivity.class);
    }

    /** 扮演蓝牙 UHF 读写器：每收到一条盘存命令，答复队列中的下一个标签（队列空：读不到标签） */
    private static class Reader extends Thread {
        /**
         * LinkedBlockingQueue lets the test thread add tags while the reader thread polls; each
         * command consumes at most one tag.
         */
        final LinkedBlockingQueue<String> tags = new LinkedBlockingQueue<>();
        /**
         * Volatile so the test thread sees the array the reader thread stored last.
         */
        volatile byte[] lastCommand;
        private final InputStream commands;
        private final OutputStream answers;

        Reader(BluetoothSocket socket) throws Exception {
            // The app's writes arrive on the socket's output sink, so that sink is read here as
            // commands.
            commands = shadowOf(socket).getOutputStreamSink();
            answers = shadowOf(socket).getInputStreamFeeder();
            // Daemon, so this thread, blocked on read, does not keep the JVM alive after the
            // tests.
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // Reads fixed 7-byte commands, the length of the inventory command asserted
                    // above. The inner loop gathers bytes until all seven have arrived.
                    byte[] command = new byte[7];
                    int n = 0;
                    while (n < command.length) {
                        n += commands.read(command, n, command.length - n);
                    }
                    lastCommand = command;
                    // poll does not block; an empty queue gives null, meaning no tag.
                    String tag = tags.poll();
                    if (tag != null) {
                        // When a tag was taken, a frame carrying its ASCII bytes goes first.
                        answers.write(NewSendCommendManager.buildFrame((byte) 2, (byte) 0x22, tag.getBytes(StandardCharsets.US_ASCII)));
                    }
                    // A status frame always follows, carrying 1 if a tag frame was sent and 0 if
                    // not.
                    answers.write(NewSendCommendManager.buildFrame((byte) 1, (byte) 0x22, new byte[] {(byte) (tag == null ? 0 : 1)}));
                    // Flushes so the app receives both frames for this command together.
                    answers.flush();
                }
            } catch (Exception e) {
                // socket 关闭，读写器停止
            }
        }
    }
}
