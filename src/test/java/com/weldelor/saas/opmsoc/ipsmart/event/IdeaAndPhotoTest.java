/*
 * Robolectric tests for the feedback screen and for the photo screens that no other screen opens.
 * Each test starts with the stub server from EventFlow.setUp and with external storage marked as
 * mounted. The feedback test goes through MainActivity's bottom tab and waits on the server's
 * recorded uploads. The photo tests build each activity directly and read its result code and
 * result intent from the shadow. The camera is simulated by reading the "output" Uri from the
 * started intent, then using camera or writePhoto so a file exists at that path.
 */
package com.weldelor.saas.opmsoc.ipsmart.event;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.gson.JsonObject;
import com.weldelor.saas.opmsoc.ipsmart.Global;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.model.PhotoBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.IdeaActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.MainActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.photo.GetPictureActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.photo.PhotoAlbumActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.activity.photo.TakeSamplePhotoActivity;
import com.weldelor.saas.opmsoc.ipsmart.presenters.adapter.ViewPhotoAdapter;
import com.weldelor.saas.opmsoc.ipsmart.presenters.widgets.PhotoEntryDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import ipsmart.stub.StubServer;

import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.WALKER;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.WALKER_PASSWORD;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.click;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.idle;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.idleUntil;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.latestToast;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.login;
import static com.weldelor.saas.opmsoc.ipsmart.AppTestSupport.type;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.camera;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.launch;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.takePhotos;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.text;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.uploads;
import static com.weldelor.saas.opmsoc.ipsmart.event.EventFlow.writePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 工作 26：“我的 -> 意见反馈”：字数计数与 200 字上限、联系方式、照片 -> 保存并上传；没写意见、无网络时的提示。
 * 工作 27：没有界面启动的 GetPictureActivity、PhotoAlbumActivity、TakeSamplePhotoActivity 单独打开并返回结果；
 * 全屏照片对话框。
 */
@RunWith(RobolectricTestRunner.class)
public class IdeaAndPhotoTest {

    /**
     * Set in setUp before every test and read through the uploads helper and by direct use.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = EventFlow.setUp();
        // External storage is reported as mounted for every test in this class, before any photo
        // screen is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** 26：计数、200 字上限，填联系方式、拍一张照片提交 -> 意见与照片上传，照片记为已上传，界面关闭 */
    @Test
    public void ideaFromInfoTab() throws Exception {
        MainActivity main = (MainActivity) login(WALKER, WALKER_PASSWORD);
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        idle(100);
        click(main, R.id.idea);
        ActivityController<IdeaActivity> ctl = launch(main, IdeaActivity.class);
        IdeaActivity idea = ctl.get();
        assertEquals("0/200", text(idea.getWindow().getDecorView(), R.id.count_text_idea));

        // 已有 200 字时再输入一个字：提示，字不加上
        EditText input = (EditText) idea.findViewById(R.id.inputIdea);
        // Fills exactly 200 characters with the cursor at the end, so the single appended
        // character is the first one over the limit.
        char[] full = new char[200];
        Arrays.fill(full, '字');
        input.setText(new String(full));
        input.setSelection(200);
        input.getText().append('多');
        assertEquals("你输入的字数已经超过了限制！", latestToast());
        // The extra character is rejected: the length stays 200 and the counter reads 200/200.
        assertEquals(200, input.getText().length());
        assertEquals("200/200", text(idea.getWindow().getDecorView(), R.id.count_text_idea));

        type(idea, R.id.inputIdea, "希望增加夜间模式");
        // The counter shows 8 rather than 208, so type replaces the text: "希望增加夜间模式" has 8
        // characters.
        assertEquals("8/200", text(idea.getWindow().getDecorView(), R.id.count_text_idea));
        type(idea, R.id.contact_phone_info, "13800000001");
        takePhotos(ctl, R.id.event_idea_take_photo, 1);
        assertEquals("1", text(idea.getWindow().getDecorView(), R.id.txtv_idea_photo_num));
        click(idea, R.id.btn_idea_commit);
        final IdeaActivity shown = idea;
        // Both must hold together: the screen has finished and the server has recorded feedback
        // with this text.
        idleUntil("意见提交", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.isFinishing() && !uploads(StubServer.IDEAS, "IDEA", "希望增加夜间模式").isEmpty();
            }
        }, 10000);
        assertEquals("提交成功，谢谢反馈", latestToast());
        JsonObject uploaded = uploads(StubServer.IDEAS, "IDEA", "希望增加夜间模式").get(0);
        assertEquals("13800000001", uploaded.get("PHONE").getAsString());
        assertEquals("U0001", uploaded.get("USER_CODE").getAsString());
        // IDEA_ID links the feedback to its photo, which is uploaded with DATA_ID set to this id
        // and SERV_ID OPMS_IDEA.
        final String ideaId = uploaded.get("IDEA_ID").getAsString();
        JsonObject photo = uploads(StubServer.PHOTOS, "DATA_ID", ideaId).get(0);
        assertEquals("OPMS_IDEA", photo.get("SERV_ID").getAsString());
        // The local photo flag changes to "1" only after the photo upload, so it is polled for up
        // to 5000 ms under table CPDCP_IPSMART_IDEA.
        idleUntil("照片记为已上传", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<PhotoBo> saved = new DaoImpl().findPhotoDataByIdAndTableName(ideaId, "CPDCP_IPSMART_IDEA");
                return saved.size() == 1 && "1".equals(saved.get(0).getIsUpload());
            }
        }, 5000);
    }

    /** 26：没写意见、无网络时提示，不提交 */
    @Test
    public void ideaNeedsTextAndNetwork() throws Exception {
        // Built with an empty intent and no login; both checks happen before any submit.
        IdeaActivity idea = Robolectric.buildActivity(IdeaActivity.class, new Intent()).setup().get();
        click(idea, R.id.btn_idea_commit);
        // The empty-text check runs first, so this toast appears while the network is still
        // available.
        assertEquals("您的意见忘填了！", latestToast());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        type(idea, R.id.inputIdea, "离线意见");
        click(idea, R.id.btn_idea_commit);
        assertEquals("当前无网络，稍后再试！", latestToast());
        // Sleeping and idling give any background submit time to run before checking that the
        // screen is still open and nothing was uploaded.
        Thread.sleep(300);
        idle(500);
        assertFalse(idea.isFinishing());
        assertTrue(uploads(StubServer.IDEAS, "IDEA", "离线意见").isEmpty());
    }

    /** 27：取图界面：首格拍照、点照片全屏（点一下关闭），保存 -> 结果 21 带照片与描述 */
    @Test
    public void getPictureReturnsPhotos() throws Exception {
        ActivityController<GetPictureActivity> ctl = Robolectric.buildActivity(GetPictureActivity.class, new Intent()).setup();
        GetPictureActivity get = ctl.get();
        GridView grid = (GridView) get.findViewById(R.id.gridv_get_Picture);
        // Before any photo is taken, the only cell is the camera cell.
        assertEquals(1, grid.getAdapter().getCount());
        // 只有拍照格时不能保存
        click(get, R.id.photo_save_btn);
        assertEquals("还未选择图片！", latestToast());
        assertFalse(get.isFinishing());
        List<String> taken = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            if (i > 0) {
                Thread.sleep(1050);   // 照片按秒命名
            }
            // Clicking cell 0 starts the camera; the target file path is read from the "output"
            // extra, and camera then delivers the result.
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            taken.add(shadowOf(get).peekNextStartedActivityForResult().intent.<android.net.Uri>getParcelableExtra("output").getPath());
            camera(ctl);
        }
        // Three cells: the camera cell plus the two photos.
        assertEquals(3, grid.getAdapter().getCount());

        // Cell 1 is the first photo, because cell 0 is the camera.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PhotoEntryDialog && dialog.isShowing());
        assertTrue(((ImageView) dialog.findViewById(R.id.large_image)).getDrawable() != null);
        ((android.view.View) dialog.findViewById(R.id.large_image).getParent()).performClick();
        assertFalse(dialog.isShowing());

        type(get, R.id.edt_get_Picture, "井盖破损");
        click(get, R.id.photo_save_btn);
        assertTrue(get.isFinishing());
        // Saving finishes with result code 21; "photoes" holds PhotoBo items in the order they
        // were taken, and "describe" holds the typed text.
        assertEquals(21, shadowOf(get).getResultCode());
        Intent result = shadowOf(get).getResultIntent();
        assertEquals("井盖破损", result.getStringExtra("describe"));
        List<String> paths = new ArrayList<>();
        for (Object photo : (List<?>) result.getSerializableExtra("photoes")) {
            paths.add(((PhotoBo) photo).getPath());
        }
        assertEquals(taken, paths);

        // 带表单 ID 只查看（editable=false）：点首张照片是全屏查看，不开相机
        Intent viewOnly = new Intent().putExtra("ID", "F-1").putExtra("editable", false)
                .putExtra("photoes", (java.io.Serializable) result.getSerializableExtra("photoes"));
        GetPictureActivity view = Robolectric.buildActivity(GetPictureActivity.class, viewOnly).setup().get();
        GridView viewGrid = (GridView) view.findViewById(R.id.gridv_get_Picture);
        assertEquals(2, viewGrid.getAdapter().getCount());
        viewGrid.performItemClick(viewGrid.getAdapter().getView(0, null, viewGrid), 0, 0);
        assertNull(shadowOf(view).peekNextStartedActivityForResult());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PhotoEntryDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** 27：相机打开期间取图界面被系统回收、再重建：拍到的照片仍按拍照前定下的文件加入并返回 */
    @Test
    public void getPictureKeepsPhotoTakenWhileRecreated() throws Exception {
        ActivityController<GetPictureActivity> ctl = Robolectric.buildActivity(GetPictureActivity.class, new Intent()).setup();
        GridView grid = (GridView) ctl.get().findViewById(R.id.gridv_get_Picture);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // getNext removes the started intent; its requestCode is kept to replay the result into
        // the recreated activity.
        ShadowActivity.IntentForResult cam = shadowOf(ctl.get()).getNextStartedActivityForResult();
        String path = cam.intent.<android.net.Uri>getParcelableExtra("output").getPath();
        // The file is written before the activity is destroyed, as the camera would do while the
        // screen is gone.
        writePhoto(new File(path));
        Bundle saved = new Bundle();
        // State is saved into the bundle and the instance destroyed; the new instance is created
        // and restored from that same bundle.
        ctl.pause().stop().saveInstanceState(saved).destroy();
        ActivityController<GetPictureActivity> back = Robolectric.buildActivity(GetPictureActivity.class, new Intent())
                .create(saved).start().restoreInstanceState(saved).resume();
        // The result carries null data, so the photo path can only come from the state saved
        // before the camera opened.
        shadowOf(back.get()).callOnActivityResult(cam.requestCode, Activity.RESULT_OK, null);
        click(back.get(), R.id.photo_save_btn);
        List<?> photos = (List<?>) shadowOf(back.get()).getResultIntent().getSerializableExtra("photoes");
        assertEquals(1, photos.size());
        assertEquals(path, ((PhotoBo) photos.get(0)).getPath());
    }

    /** 27：相册：列出相册目录的图片，最多选 photoSize 张，确定 -> 结果 20 带所选路径 */
    @Test
    public void photoAlbumReturnsChosenPaths() throws Exception {
        Global.PHOTO_DIR_GET.mkdirs();
        List<String> files = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File f = new File(Global.PHOTO_DIR_GET, "p" + i + ".jpg");
            writePhoto(f);
            files.add(f.getPath());
        }
        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class,
                new Intent().putExtra("photoSize", 2)).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        assertEquals("已超出最大图片容量！", latestToast());
        // The right title-bar image confirms; performClick returns true only when a click listener
        // is set.
        assertTrue(album.getWindow().getDecorView().findViewById(R.id.bar_right_img).performClick());
        assertEquals(20, shadowOf(album).getResultCode());
        List<?> chosen = (List<?>) shadowOf(album).getResultIntent().getSerializableExtra("listBitmap");
        // The set size of 2 shows two distinct paths were returned, and containsAll shows each is
        // one of the written files.
        assertEquals(2, new HashSet<Object>(chosen).size());
        assertTrue(files.containsAll(chosen));
    }

    /** 27：样本照片：打开即拍照，保存 -> 结果 21 带拍到的照片 */
    @Test
    public void takeSamplePhotoReturnsPhoto() throws Exception {
        ActivityController<TakeSamplePhotoActivity> ctl =
                Robolectric.buildActivity(TakeSamplePhotoActivity.class, new Intent()).setup();
        Activity sample = ctl.get();
        // Opening the screen starts the camera right away; peek reads the intent without removing
        // it, so camera can still deliver the result.
        String path = shadowOf(sample).peekNextStartedActivityForResult().intent.<android.net.Uri>getParcelableExtra("output").getPath();
        camera(ctl);
        // After one photo the grid reports two cells.
        assertEquals(2, ((GridView) sample.findViewById(R.id.gridv_get_Picture)).getAdapter().getCount());
        assertTrue(sample.getWindow().getDecorView().findViewById(R.id.bar_right_img).performClick());
        assertEquals(21, shadowOf(sample).getResultCode());
        List<?> photos = (List<?>) shadowOf(sample).getResultIntent().getSerializableExtra("photoes");
        assertEquals(1, photos.size());
        assertEquals(path, ((PhotoBo) photos.get(0)).getPath());
    }

    /** 查看照片的适配器（没有界面使用它）：四张照片时前三格显示照片 */
    @Test
    public void viewPhotoAdapterShowsFourPhotos() throws Exception {
        // Four files are written to PHOTO_DIR and wrapped in PhotoBo with only the path and name
        // filled.
        Global.PHOTO_DIR.mkdirs();
        List<PhotoBo> photos = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            File f = new File(Global.PHOTO_DIR, "v" + i + ".jpg");
            writePhoto(f);
            photos.add(new PhotoBo("", "", "", f.getPath(), f.getName()));
        }
        ViewPhotoAdapter adapter = new ViewPhotoAdapter(RuntimeEnvironment.getApplication(), photos);
        GridView grid = new GridView(RuntimeEnvironment.getApplication());
        // Only the first three cells are checked for a loaded drawable.
        for (int i = 0; i < 3; i++) {
            assertNotNull(((ImageView) adapter.getView(i, null, grid).findViewById(R.id.imgv_pic)).getDrawable());
        }
    }
}
