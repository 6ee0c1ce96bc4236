/*
 * Runs a feedback screen where the user types a comment (capped at 200 characters by a text
 * watcher), edits a contact phone prefilled from the login name, and attaches up to five camera
 * photos shown in a grid. On submit, the button is disabled and the network and text are checked;
 * then a worker thread runs uploadRunnable. That thread saves the idea and photos to the local
 * database, sends the idea, and uploads each photo. The thread talks to the UI only through
 * mHandler, which shows and dismisses a progress dialog, records uploaded photo flags, and
 * finishes the activity. The idea_id and ideaBo fields written by saveIdea link the photos to the
 * idea, so saving must come before the uploads.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldelor.saas.opmsoc.ipsmart.Global;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.ConnectionChangeReceiver;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.CoreUtil;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.FileUtil;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.Dao;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.DaoImpl;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.IdeaBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PhotoBo;
import com.weldelor.saas.opmsoc.ipsmart.model.ServParamEnum;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.model.YesNo;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.IdeaQueryParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.SamplePhotoQueryParam;
import com.weldelor.saas.opmsoc.ipsmart.presenters.adapter.HorizontalListViewAdapter;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TitleBarUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TrafficUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;
import com.weldelor.saas.opmsoc.ipsmart.presenters.widgets.PhotoEntryDialog;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户反馈
 */
public class IdeaActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Message codes read by mHandler's switch; together with the codes declared below they use the
     * values 1 to 6, and they must stay distinct.
     */
    private static final int UPLOAD_SUCCESS = 1;
    private static final int UPLOAD_CANCEL = 2;

    /**
     * _标题
     */
    private String title = "意见反馈";
    private EditText inputIdea;
    private TextView countInput;
    private EditText contactPhone;
    private ImageView ideaImg;

    /**
     * _提交反馈按钮
     */
    private Button commitBtn;// btn_idea_commit

    private String TAG = "IdeaActivity";
    private String idea;
    private String phone;
    private String idea_id;
    private HorizontalListViewAdapter hListViewAdapter;
    private GridView gdvPhotos;
    private Handler handler;
    private List<Bitmap> photos = new ArrayList<Bitmap>();
    /**
     * Attached photos, appended by camera results or replaced by the photo browser result;
     * savePhoto rewrites each entry's id and path in place before uploadPhoto reads them.
     */
    private ArrayList<PhotoBo> photoBoList = new ArrayList<PhotoBo>();
    /**
     * Built by saveIdea on the worker thread and then passed to uploadIdea by the same thread.
     */
    private IdeaBo ideaBo;
    private Dao dao = new DaoImpl();

    private static final int CAMERA_WITH_DATA = 3023;// 拍照常量
    /**
     * Set before the camera is launched and read back when its result arrives; it is stored in the
     * saved instance state so it survives the activity being recreated while the camera app is in
     * front.
     */
    private File mCurrentPhotoFile;// 照相机拍照得到的图片
    private TextView photoStr;
    private TextView photoNumView;

    private final int MSG_UPLOAD_IDEA_TIME_OUT = 3;
    private final int UPLOAD_IDEA_SUCCESS = 4;
    /**
     * Posted by uploadRunnable at the start and end of a submission.
     */
    private final int IDEA_OPEN_DIALOG = 5;
    private final int IDEA_CLOSE_DIALOG = 6;
    private ProgressDialog mypDialog;

    /**
     * Created on the main thread, so its messages run there; this lets the worker thread touch
     * dialogs and the database flag safely in order.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_SUCCESS:
                    CustomUtils.d(TAG, "afterUploadPhotoSuccess() executed");

                    PhotoBo photoBo = (PhotoBo) msg.obj;
                    CustomUtils.d(TAG, photoBo.toString());

                    if (photoBo != null) {

                        CustomUtils.d(TAG, "set photo is upload.");
                        // Marks the photo as uploaded ("1", against the "0" set in savePhoto) and
                        // persists the flag; a database error is only logged.
                        photoBo.setIsUpload("1");

                        try {
                            dao.updatePhotoFlag(photoBo);
                        } catch (DbException e) {
                            CustomUtils.e("EventFragment-db", "update photo flag fail:" + e.toString());
                        }
                    }
                    break;
                // A fresh dialog replaces the one made in onCreate; it is not cancellable, so the
                // back key cannot dismiss it while the worker thread runs.
                case IDEA_OPEN_DIALOG:
                    //实例化
                    mypDialog = new ProgressDialog(IdeaActivity.this);
                    //设置进度条风格，风格为圆形，旋转的
                    mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    //设置ProgressDialog 提示消息
                    mypDialog.setMessage("正在提交中，请稍后...");
                    //设置ProgressDialog 是否可以按退钮取消
                    mypDialog.setCancelable(false);
                    //让ProgressDialog显示
                    mypDialog.show();
                    break;
                case IDEA_CLOSE_DIALOG:
                    // Dismisses the dialog, then turnPage shows the thank-you toast and closes the
                    // screen.
                    mypDialog.dismiss();
                    turnPage();

                    break;
            }

            // Runs after every message, including codes that match no branch above.
            TrafficUtil.trafficStats("意见反馈处理页");
        }
    };

    /**
     * Reached only from the IDEA_CLOSE_DIALOG message, so the screen closes once the worker thread
     * has finished all its steps.
     */
    private void turnPage() {

        Util.makeToast(context, "提交成功，谢谢反馈");
        CustomUtils.d(TAG, "commitHandle() finish");
        finish();
    }

    Runnable timeOutTask = new Runnable() {

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = MSG_UPLOAD_IDEA_TIME_OUT;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * 意见输入框字数监听
     */
    TextWatcher editTextInputWatcher = new TextWatcher() {

        // Text before the change, recorded by beforeTextChanged and checked by afterTextChanged.
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // Shows the current length against the limit, for example 12 characters gives
            // "12/200".
            countInput.setText(s.length() + "/200");

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {

            editStart = inputIdea.getSelectionStart();
            editEnd = inputIdea.getSelectionEnd();

            // Over the limit, the character before the cursor (plus any selected range) is deleted
            // to undo the last keystroke; setting the text again runs this watcher once more.
            if (temp.length() > 200) {
                Toast.makeText(IdeaActivity.this, "你输入的字数已经超过了限制！",
                        Toast.LENGTH_SHORT).show();
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                inputIdea.setText(s);
                inputIdea.setSelection(tempSelection);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {// 界面被系统回收重建时，取回拍照前记下的文件
            mCurrentPhotoFile = (File) savedInstanceState.getSerializable("mCurrentPhotoFile");
        }
        CustomUtils.writeToFile("AboutActivity", "--进入意见反馈页--");
        // 初始化标题栏
        TitleBarUtil.leftTitleBar(this, R.layout.activity_idea,
                R.layout.titlebar_form, R.drawable.back_btn_bg, title);

        // Bound to the main thread; enableIdeaButton posts through it so the button is changed on
        // the UI thread.
        handler = new Handler();

        // A dialog exists from creation onward; IDEA_OPEN_DIALOG later replaces it with a
        // configured one before showing it.
        mypDialog = new ProgressDialog(IdeaActivity.this);
        initViews();
        // Begins traffic measurement for this screen; later trafficStats calls in mHandler and
        // onDestroy report against it.
        TrafficUtil.trafficStatsStart("意见反馈页");
    }

    @Override
    public void initViews() {
        // _提交反馈内容
        inputIdea = (EditText) findViewById(R.id.inputIdea);
        // _输入意见计数器
        countInput = (TextView) findViewById(R.id.count_text_idea);
        // _电话号码
        contactPhone = (EditText) findViewById(R.id.contact_phone_info);
        // Prefilled with the login user name; saveIdea reads whatever the field holds at submit
        // time.
        contactPhone.setText(UserInfo.getLoginUserName());
        // 意见反馈拍照控件
        ideaImg = (ImageView) findViewById(R.id.event_idea_take_photo);
        photoStr = (TextView) findViewById(R.id.idea_photo_str);
        // 照片数目显示
        photoNumView = (TextView) findViewById(R.id.txtv_idea_photo_num);
        // _提交按钮
        commitBtn = (Button) findViewById(R.id.btn_idea_commit);

        // Both views send clicks to onClick, which dispatches by view id.
        ideaImg.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        // 注册输入法中的输入内容监听
        inputIdea.addTextChangedListener(editTextInputWatcher);
    }

    /**
     * UI初始化
     */
    public void initUI() {
        // Runs on every onResume, so the grid and counter are rebuilt after returning from the
        // camera or the photo browser; a new adapter is needed because the browser result can
        // replace the list object itself.
        gdvPhotos = (GridView) findViewById(R.id.idea_upload_photos);
        if (photoBoList != null) {
            hListViewAdapter = new HorizontalListViewAdapter(
                    getApplicationContext(), photoBoList);
            gdvPhotos.setAdapter(hListViewAdapter);
            if (photoBoList != null && photoBoList.size() > 0) {
                photoNumView.setText(String.valueOf(photoBoList.size()));
            }
        }
        gdvPhotos.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // 显示照片预览对话框
        PhotoEntryDialog photoEntryDialog = new PhotoEntryDialog(this,
                photoBoList.get(position).getPath());
        photoEntryDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 「拍照控件绑定」
            case R.id.event_idea_take_photo:
                // The limit is enforced by reading the counter text; for example, a counter
                // showing "5" blocks further photos and shows a toast instead.
                if (Integer.parseInt(photoNumView.getText().toString()) < 5) {
                    doTakePhoto(Global.PHOTO_DIR);
                } else
                    Util.makeToast(context, "最多添加5张照片");
                break;
            // 「提交按钮控件绑定」
            case R.id.btn_idea_commit:
                // Disabled first so repeated taps cannot start a second submission thread; only
                // the validation failure paths turn it back on, since success closes the screen.
                commitBtn.setEnabled(false);
                // _执行提交动作
                commitHandle(v);
                break;
        }

    }

    /**
     * @descrption 提交反馈事件
     * @param view
     */
    private void commitHandle(View view) {

        // Checked before anything is saved, so an offline tap leaves the database untouched.
        boolean isNetworkAvailable = ConnectionChangeReceiver
                .isNetworkAvailable(context);
        if (isNetworkAvailable) {
            idea = inputIdea.getText().toString();
            // Rejects empty or whitespace-only text; for example "   " trims to length 0.
            if (idea.isEmpty() || idea.trim().length() <= 0) {
                enableIdeaButton();
                Util.makeToast(context, "您的意见忘填了！");
            } else {
                // The work runs off the main thread because uploadPhoto waits for each
                // uploadSamplePhoto call to return its result string.
                new Thread(new uploadRunnable()).start();
            }
        } else {
            Util.makeToast(context, "当前无网络，稍后再试！");
            // _恢复提交按钮可用状态
            enableIdeaButton();
        }

    }


    /**
     * @descrption 拍照模块
     * @param path
     */
    protected void doTakePhoto(File path) {
        try {
            // 新建路径
            path.mkdirs();
            // 创建图片名称
            mCurrentPhotoFile = new File(path, getPhotoFileName());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(mCurrentPhotoFile));
            // The request code routes the result to the CAMERA_WITH_DATA case; if no camera app
            // can handle the intent, a toast is shown instead.
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(SAASIPSmartApplication.getContext(),
                    R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
        }

    }

    @SuppressLint("SimpleDateFormat")
    private String getPhotoFileName() {
        return CustomUtils.getTime(SAASIPSmartApplication.getContext())
                + ".png";
    }

    /**
     * @descrption 保存意见，先保存在本地数据库
     */
    private void saveIdea() {
        // Reads the field values at submit time and gives each submission a new UUID; savePhoto
        // uses this id as every photo's event id, so it must run first. A save failure is only
        // logged, and the upload still proceeds with ideaBo.
        idea = inputIdea.getText().toString();
        phone = contactPhone.getText().toString();
        idea_id = CoreUtil.getUUID();
        String date = CustomUtils.getTime(SAASIPSmartApplication
                .getContext());
        ideaBo = new IdeaBo(idea_id, idea, phone, date, UserInfo.getUserCode());
        try {
            dao.saveIdea(ideaBo);
        } catch (DbException e) {
            CustomUtils.d(TAG, "saveideaBo fail,error:" + e.getMessage());
        }
    }

    /**
     * @descrption 保存照片，先保存在本地数据库
     */
    private void savePhoto() {
        if (photoBoList != null && photoBoList.size() > 0) {
            for (PhotoBo photoBo : photoBoList) {

                // Assigning an id here is what lets uploadPhoto send the photo, since entries with
                // a null id are skipped there.
                String photoId = CoreUtil.getUUID();
                // _1.拷贝到系统目录和删除临时文件
                FileUtil.copyFile(photoBo.getPath(), Global.PHOTO_DIR_PATH
                        + photoBo.getPhotoName());
                CustomUtils.d(TAG, "uploadPhoto -- copy success--");
                FileUtil.deleteFile(new File(Global.PHOTO_TEMP_PATH
                        + photoBo.getPhotoName()));
                CustomUtils.d(TAG, "uploadPhoto -- delete success--");

                // _2.做数据库更新，关联数据
                photoBo.setPhotoId(photoId);
                CustomUtils.d(TAG, "reset photoBo path:" + Global.PHOTO_DIR_PATH
                        + photoBo.getPhotoName());
                // Repoints the entry at the permanent copy, which is the path uploadPhoto later
                // opens.
                photoBo.setPath(Global.PHOTO_DIR_PATH + photoBo.getPhotoName());
                photoBo.setEventId(idea_id);
                // The table name and event id tie this photo row to the idea row; the flag stays
                // "0" until the UPLOAD_SUCCESS message sets it to "1".
                photoBo.setTableName("CPDCP_IPSMART_IDEA");
                photoBo.setIsUpload("0");
                CustomUtils.d(TAG, "create photoBo:" + photoBo.toString());
                try {
                    dao.savePhotoData(photoBo);
                } catch (DbException e) {
                    CustomUtils.d(TAG, "save photo data fail");
                }
            }
        }
    }

    /**
     * 提交用户反馈
     *
     * @param ideaBo
     */
    private void uploadIdea(final IdeaBo ideaBo) {
        // Success is judged by whether the response JSON text contains "OK"; only then is the idea
        // flagged YES, updated in the database and a message posted, while an error response is
        // only logged.
        IdeaQueryParam ideaQueryParam = new IdeaQueryParam(ideaBo);
        CustomUtils.d(TAG, ideaQueryParam.toString());
        application.getAppAction().uploadIdea(ideaQueryParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        String msg = jsonObject.toString();
                        CustomUtils
                                .d(TAG, "UploadIdea request success call back:"
                                        + msg);
                        if (msg.contains("OK")) {
                            ideaBo.setIsUpload(YesNo.YES.getIndex());
                            try {
                                dao.updateIdea(ideaBo);
                                Message message = new Message();
                                message.what = UPLOAD_IDEA_SUCCESS;
                                mHandler.sendMessage(message);
                            } catch (DbException e) {
                                CustomUtils.d(TAG, "UploadIdea fail");
                            }

                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        CustomUtils.d(TAG,
                                "UploadIdeaBo request error call back:"
                                        + volleyError.getMessage());
                    }
                });
    }

    private void uploadPhoto() {
        CustomUtils.d(TAG, "uploadPhoto() executed");
        if (photoBoList != null && photoBoList.size() > 0) {
            for (PhotoBo photoBo : photoBoList) {
                // Only photos given an id by savePhoto are sent.
                if (photoBo.getPhotoId() == null) {
                    CustomUtils.d(TAG, "photoId is null");
                    continue;
                }
                SamplePhotoQueryParam samplePhotoQueryParam = new SamplePhotoQueryParam(
                        photoBo.getPhotoId(), ServParamEnum.IDEA_SERV,
                        photoBo.getEventId(), UserInfo.getUserCode(),
                        "photo_upload");

                // Photos whose file no longer exists at the saved path are skipped without a
                // message.
                File mCurrentPhotoFile = new File(photoBo.getPath());
                if (mCurrentPhotoFile != null && mCurrentPhotoFile.exists()) {
                    String resultStr = application.getAppAction()
                            .uploadSamplePhoto(samplePhotoQueryParam,
                                    mCurrentPhotoFile, UserInfo.getToken());
                    CustomUtils.d(TAG, "上传照片：" + photoBo.getPath() + " 照片上传结果："
                            + resultStr);
                    // A null result posts UPLOAD_CANCEL and moves on to the next photo; a result
                    // containing "ERROR" counts as failure, and any other string as success.
                    if (resultStr == null) {
                        mHandler.sendEmptyMessage(UPLOAD_CANCEL);
                        continue;
                    }
                    boolean isSuccess = resultStr.contains("ERROR") ? false
                            : true;
                    if (isSuccess)
                        // 刷新照片状态
                        mHandler.obtainMessage(UPLOAD_SUCCESS, photoBo)
                                .sendToTarget();
                }
            }
        }
        CustomUtils.d(TAG, "uploadPhoto() finish");
    }


    @Override
    protected void onResume() {

        super.onResume();
        // Page analytics start here and end in onPause, keeping each visit paired.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        // onActivityResult runs before onResume, so photos just added are shown here.
        initUI();
    }

    @Override
    protected void onPause() {

        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera file across recreation; onCreate reads it back under the same
        // key.
        outState.putSerializable("mCurrentPhotoFile", mCurrentPhotoFile);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        TrafficUtil.trafficStats("意见反馈页onDestroy");

    }

    /**
     * @Description 恢复提交按钮状态
     * @return void
     */
    private void enableIdeaButton() {
        // Posting through the main-thread handler lets callers on any thread restore the button
        // and its white text.
        handler.post(new Runnable() {
            @Override
            public void run() {
                commitBtn.setEnabled(true);
                commitBtn.setTextColor(Color.parseColor("#ffffff"));
            }
        });
    }

    /**
     * @Description 活动回调处理
     * @return void
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 21 returns the photo browser's list under the "photoes" extra and replaces the
        // whole attached list with it.
        switch (requestCode) {
            // 照片浏览页返回
            case 21:
                if (data != null && data.hasExtra("photoes")) {
                    @SuppressWarnings("unchecked")
                    ArrayList<PhotoBo> imageBos = (ArrayList<PhotoBo>) data
                            .getSerializableExtra("photoes");
                    photoBoList = imageBos;
                    CustomUtils.d(TAG, "onActivityResult() ---"
                            + imageBos.toString());
                    if (imageBos != null && imageBos.size() > 0) {
                        photoNumView.setText(String.valueOf(imageBos.size()));
                    }
                }
                break;
            case CAMERA_WITH_DATA:
                if (resultCode == RESULT_OK) {
                    // Concatenating with "" turns the file into its path string; the image name is
                    // then taken from that path.
                    String path = "" + mCurrentPhotoFile;
                    String nameString = Util.getImageName(path);
                    // The ids start empty and are filled in by savePhoto at submit time.
                    PhotoBo photoBo = new PhotoBo("", "", "", path, nameString);
                    // The counter is not changed here; initUI refreshes it in the onResume that
                    // follows.
                    photoBoList.add(photoBo);
                }
                break;

        }
    }

    /**
     * Performs the submission on a worker thread, and its steps must run in the order written.
     */
    class uploadRunnable implements Runnable {

        @Override
        public void run() {
            Message message = Message.obtain();
            message.what = IDEA_OPEN_DIALOG;
            // Sent before any work starts; because the handler handles messages in the order they
            // were sent, the close message from the same thread always comes after this one.
            mHandler.sendMessage(message);
            // _1.保存文字
            saveIdea();

            // _2.保存照片
            savePhoto();

            // 3.提交数据
            uploadIdea(ideaBo);

            // 4.上传照片
            uploadPhoto();

            // 5.关闭加载框
            Message finishMessage = Message.obtain();
            finishMessage.what = IDEA_CLOSE_DIALOG;
            // Sent after every step has returned, so the dialog closes and the screen finishes
            // only once the photo uploads are done.
            mHandler.sendMessage(finishMessage);

        }
    }
}
