/*
 * Walks one station task from plan to upload. It starts from plan P002 and checks the first point
 * quickly, then leaves and continues the task. It fills in the second point's detail screen with
 * items and a photo, views the device info and finishes the third point. Then it meets the
 * unscanned-point prompt twice, declining first and uploading second. Each step is checked on
 * screen and in the store through DaoImpl, and at the end against the task record and photo that
 * StubServer received. Last, it opens TaskDetailActivity with no task and with an unknown task id.
 */
package com.weldelor.saas.opmsoc.ipsmart.station;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.model.PhotoBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationItemBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationPointBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.MainActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.station.DeviceActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.station.PointActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.station.TaskDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import ipsmart.stub.StubServer;

import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.idleUntil;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.latestToast;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.open;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.startServer;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.type;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.installMediaScanner;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.P002;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.awaitProgress;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.click;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.comeBack;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.launch;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.leave;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.loginToStation;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.next;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.progress;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.refreshPlans;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.row;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.startTask;
import static com.weldelor.saas.opmsoc.ipsmart.station.StationFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 工作 30、33、34：从计划开始任务、继续任务，巡检点详细（状态、温湿度、备注、检查项、照片、下一个点、设备信息），
 * 保存并上报完成的任务及照片；有未扫描的点时先询问。
 */
@RunWith(RobolectricTestRunner.class)
public class StationTaskTest {

    /**
     * Set in setUp and read at the end for what the app uploaded.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Started before each test so login and upload reach it.
        server = startServer();
    }

    @Test
    public void taskFromPlanIsFilledAndUploaded() throws Exception {
        MainActivity main = loginToStation();
        // 30：开始任务，巡检点按计划的设备顺序生成，名称为“设备名[型号]”
        ActivityController<TaskDetailActivity> taskCtl = startTask(main, P002, R.id.btn_start_task);
        TaskDetailActivity task = taskCtl.get();
        assertEquals("已检查0/3个点", progress(task));
        assertEquals("1号调压柜[RTZ-50]", text(row(task, R.id.list_s_task, 0), R.id.txtv_s_point_name));
        assertEquals("2号过滤器[GL-80]", text(row(task, R.id.list_s_task, 1), R.id.txtv_s_point_name));
        assertEquals("进站总阀[Q41F-16]", text(row(task, R.id.list_s_task, 2), R.id.txtv_s_point_name));
        // The save/upload bar stays hidden until every point is checked.
        assertEquals(View.GONE, task.findViewById(R.id.layout_s_task_btn).getVisibility());
        DaoImpl dao = new DaoImpl(1);
        String taskId = dao.getPlanById("P002").getTaskId();
        // One stored point per plan device, created when the task starts.
        assertEquals(3, dao.getPointsByTaskId(taskId).size());

        // 第一个点选“正常”（RFID扫码开关关闭，选状态即完成），返回；计划页显示“继续任务”，继续时进度还在
        click(row(task, R.id.list_s_task, 0), R.id.btn_s_point_normal);
        // Waits for the counter text to read 1/3 rather than asserting at once.
        awaitProgress(task, "已检查1/3个点");
        // Going back leaves the task unfinished; refreshPlans reloads the plan list so the
        // continue button and status text can be checked.
        task.onBackPressed();
        refreshPlans(main);
        View plan = row(main, R.id.station_list_task, P002);
        assertEquals(View.VISIBLE, plan.findViewById(R.id.btn_continue_task).getVisibility());
        assertEquals("有一个正在进行的任务", text(plan, R.id.st_txtv_statue));
        taskCtl = startTask(main, P002, R.id.btn_continue_task);
        task = taskCtl.get();
        // Progress after continuing still reads 1/3, so it comes from the stored points.
        assertEquals("已检查1/3个点", progress(task));

        // 33：有自定义检查项的点（第二个）进入详细页
        click(row(task, R.id.list_s_task, 1), R.id.layout_s_point_right);
        // Takes the task activity out of the foreground before the point screen is launched from
        // it.
        leave(taskCtl);
        ActivityController<PointActivity> pointCtl = launch(task, PointActivity.class);
        PointActivity point = pointCtl.get();
        View window = point.getWindow().getDecorView();
        // The title shows this point's position, 2 of 3, and the next-name field shows the third
        // point.
        assertEquals("巡检点（2/3）", text(window, R.id.bar_title));
        assertEquals("2号过滤器[GL-80]", text(window, R.id.s_txtv_point_name));
        assertEquals("进站总阀[Q41F-16]", text(window, R.id.s_txtv_point_next_name));
        // Abnormal is stored as radioStatus 2, asserted after saving.
        window.findViewById(R.id.radio_s_abnormale).performClick();
        type(point, R.id.s_point_edt_temp, "26.5");
        type(point, R.id.s_point_edt_humi, "61");
        type(point, R.id.edt_spoint_remark, "压差偏大");
        // Two name/result pairs are filled in, which become the two stored items checked further
        // down.
        type(point, R.id.edit_point_item_name1, "压差");
        type(point, R.id.edit_point_item_result1, "0.05MPa");
        type(point, R.id.edit_point_item_name2, "滤芯");
        type(point, R.id.edit_point_item_result2, "需更换");
        takePhoto(pointCtl);
        // The counter reads 1 once takePhoto has delivered its result.
        assertEquals("1", text(window, R.id.txtv_point_photo_num));

        // 设备信息
        click(window, R.id.bar_right_img);
        // next(point) gives the intent the point screen started, and open builds DeviceActivity
        // from it.
        DeviceActivity device = open(DeviceActivity.class, next(point));
        assertEquals("2号过滤器", text(device.getWindow().getDecorView(), R.id.txtv_dev_name));
        assertEquals("RFID-D002", text(device.getWindow().getDecorView(), R.id.txtv_dev_user_code));
        assertEquals("DN80", text(device.getWindow().getDecorView(), R.id.txtv_dev_tech));

        // “下一项”：保存后回到任务页
        click(window, R.id.btn_point_continue);
        // Continue saves the point and finishes the point screen.
        assertTrue(point.isFinishing());
        // Resumes the task activity so its progress reflects the saved point.
        comeBack(taskCtl);
        assertEquals("已检查2/3个点", progress(task));
        StationPointBo saved = dao.getPointsByTaskId(taskId).get(1);
        assertEquals(2, saved.getRadioStatus());
        assertEquals("26.5", saved.getTemp());
        assertEquals("61", saved.getHumidity());
        assertEquals("压差偏大", saved.getRemark());
        List<StationItemBo> items = dao.getItemsByPointId(saved.getPointId());
        assertEquals(2, items.size());
        // Photos are found by the point id together with the point table's name.
        List<PhotoBo> photos = dao.findPhotoDataByIdAndTableName(saved.getPointId(), "CPDCP_IPSMART_ST_PATROL_POINT");
        assertEquals(1, photos.size());
        // The file exists because takePhoto wrote it at the path the camera intent named.
        assertTrue(new File(photos.get(0).getPath()).exists());

        // 34：全部检查完，出现“保存”“保存并上报”
        click(row(task, R.id.list_s_task, 2), R.id.btn_s_point_normal);
        awaitProgress(task, "已检查3/3个点");
        assertEquals(View.VISIBLE, task.findViewById(R.id.layout_s_task_btn).getVisibility());
        // 有未扫描的点：先询问，“不上报”则什么也不发
        click(task.getWindow().getDecorView(), R.id.btn_s_task_saveUpload);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有未扫描设备，是否上报？", shadowOf(ask).getMessage().toString());
        // The positive button is the "don't upload" choice here, so nothing may reach the server.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(server.uploads(StubServer.STATION_TASKS).isEmpty());
        // 再点“上报”：任务记录与照片送到服务器，任务标为已上报，转到任务记录页
        click(task.getWindow().getDecorView(), R.id.btn_s_task_saveUpload);
        // The negative button goes ahead with the upload: button roles are the reverse of the
        // first prompt's choice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Final copies so the anonymous Callable can capture them.
        final DaoImpl db = dao;
        final String id = taskId, pointId = saved.getPointId();
        idleUntil("上报", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Waits until both the task flag is 1 and the photo's isUpload string is "1",
                // since task and photo go up separately.
                return db.getTaskById(id).getUploadFlag() == 1 && "1".equals(db.findPhotoDataByIdAndTableName(pointId,
                        "CPDCP_IPSMART_ST_PATROL_POINT").get(0).getIsUpload());
            }
        }, 15000);
        JsonObject record = server.uploads(StubServer.STATION_TASKS).get(0);
        assertEquals(taskId, record.get("TASK_ID").getAsString());
        assertEquals("P002", record.get("PLAN_ID").getAsString());
        JsonArray points = record.getAsJsonArray("KEYPOINTS");
        // All three points are sent in plan order; index 1 is the filter point, with its
        // temperature sent as a string.
        assertEquals(3, points.size());
        JsonObject filter = points.get(1).getAsJsonObject();
        assertEquals("D002", filter.get("DEV_ID").getAsString());
        assertEquals("26.5", filter.get("TEMPERATURE").getAsString());
        assertEquals(2, filter.getAsJsonArray("ITEMS").size());
        JsonObject photo = server.uploads(StubServer.PHOTOS).get(0);
        // The photo upload is tied to its point through DATA_ID.
        assertEquals(saved.getPointId(), photo.get("DATA_ID").getAsString());
        assertTrue(task.isFinishing());
        // 计划的任务已结束：计划页回到“开始任务”
        assertEquals("", dao.getPlanById("P002").getTaskId());
        // 转到任务记录页，该任务显示“已上报”
        MainActivity records = launch(task, MainActivity.class).get();
        // Row 1, because row 0 is the day header.
        assertEquals("已上报", text(row(records, R.id.elist_s_task, 1), R.id.s_is_upload));

        // 30：没带计划或任务、任务已不在库中时打开任务页：提示并关闭
        TaskDetailActivity none = Robolectric.buildActivity(TaskDetailActivity.class, new Intent()).setup().get();
        // An intent with no extras gets this toast, and the activity finishes.
        assertEquals("加载错误，请返回后重新开始！", latestToast());
        assertTrue(none.isFinishing());
        // "currentSTask" names a task id that is not in the store, which gives a different toast.
        TaskDetailActivity gone = Robolectric.buildActivity(TaskDetailActivity.class,
                new Intent().putExtra("currentSTask", "T-none")).setup().get();
        assertEquals("回填数据失败！", latestToast());
        assertTrue(gone.isFinishing());
    }

    /** 在详细页拍照：相机把照片写到拍照 intent 指定的文件，返回 RESULT_OK */
    private static void takePhoto(ActivityController<PointActivity> pointCtl) throws Exception {
        installMediaScanner();
        PointActivity point = pointCtl.get();
        click(point.getWindow().getDecorView(), R.id.point_take_photo);
        // The photo button starts the capture intent for a result, and it is taken from the shadow
        // here.
        ShadowActivity.IntentForResult camera = shadowOf(point).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera's output file is the one named by EXTRA_OUTPUT; writing a real JPEG there
        // plays the camera.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // ImageIO writes a 64x48 JPEG on the JVM, so a readable image file exists at that path.
        ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg",
                new File(output.getPath()));
        // Pausing before delivering the result and resuming after follows the order an activity
        // sees when returning from the camera.
        pointCtl.pause();
        shadowOf(point).receiveResult(camera.intent, Activity.RESULT_OK, null);
        pointCtl.resume();
    }

}
