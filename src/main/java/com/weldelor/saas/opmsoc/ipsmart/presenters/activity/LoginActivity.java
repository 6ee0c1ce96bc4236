/*
 * Android login screen that checks the user's name and password with the web service and then
 * confirms the session on a real-time TCP server before opening the next screen. `toLogin`
 * disables the button, checks that the terms box is ticked and that a network is available, and
 * calls `appAction.login`. On success it stores the remember-password flag, starts
 * `loginOnSocketServer` on a new thread and requests the server time in parallel. The TCP verify
 * reply reaches `loginVerifyResponseListener`, which sends a login or re-login message or refuses,
 * depending on `param1`. A 20-second `timeOutTask` on `mHandler`, together with
 * `enableLoginButton`, returns the button to a usable state on every failure path; `handler` moves
 * UI work back onto the main thread.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.tcp.TCPConnector;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.ConnectionChangeReceiver;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.CoreUtil;
import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.domain.exception.MultipleLoginException;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.JsonConverter;
import com.weldelor.saas.opmsoc.ipsmart.domain.webrequest.ActionCallbackListener;
import com.weldelor.saas.opmsoc.ipsmart.domain.webrequest.ErrorEvent;
import com.weldelor.saas.opmsoc.ipsmart.model.ClientInitWSResultBo;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.LoginMsgBo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.LoginVerifyMsgBo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.RELoginMsgBo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.ResponseMsgBo;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.MobileRegisterParam;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.SpUtils;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TrafficUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.UtilDate;
import com.weldelor.saas.opmsoc.ipsmart.presenters.widgets.LoginSetDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.future.ReadFuture;

/**
 * The fields `mLoginName`, `tcpConnector`, `timeId` and `multipleLoginFlag` are shared between the
 * UI thread, the login thread and the TCP reply callback.
 */
public class LoginActivity extends BaseActivity {
    private final static String TAG = "LoginActivity";
    private TextView txtvFooter,txtvRegister;
    private CheckBox provisionCheckBox;
    private EditText edittLoginUser;
    private CheckBox mPWCheckBox;//记住密码的选框
    private EditText edittLoginPassword;
    private Button btnLogin;
    /**
     * Static; set to the application context in `onCreate` and returned by `getContext()`, so it
     * stays null until this screen has been created once.
     */
    public static Context mContext = null;
    /**
     * Holds the future returned when the verify listener is registered; a null result means the
     * real-time server could not be reached.
     */
    private ReadFuture loginVerifyReadFuture;
    /**
     * Created in `onCreate` on the main thread, so runnables posted by `showMessage` and
     * `enableLoginButton` always run there, even when they are posted from the login thread.
     */
    private Handler handler;
    private String mLoginName; // 登录用户名
    private String mLoginPassword; // 登陆用户密码
    private TCPConnector tcpConnector = null;
    /**
     * Boxed flag written by the verify listener: `false` for reply codes 0 and 2, `true` for code
     * 1; it decides between moving on and closing the socket.
     */
    private Boolean multipleLoginFlag;
    /**
     * Starts empty; filled with the device ID the first time a code "0" reply arrives, and then
     * reused on later attempts.
     */
    private String timeId = "";
    /**
     * Message code for the timeout; it differs from the codes 1 and 2 that `mHandler` also
     * handles.
     */
    private final int MSG_LOGIN_TIME_OUT = 3;
    /**
     * 20 × 1000 = 20000 ms passed to `postDelayed` as the delay before the timeout fires.
     */
    private final int LOGIN_TIME_OUT = 20 * 1000;// 登录超时时间为20秒
    private ImageView nameView, pswView;
    /**
     * Set when a saved login name exists; it only matters in `turnToNextPage` when the stored
     * module type is 2.
     */
    private boolean defaultLogin = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomUtils.writeToFile(TAG, "--进入登录页--");
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        mContext = getApplicationContext();
        handler = new Handler();

        // `initViews` must run before `getIntentFromInfoset`, because the latter writes into the
        // text fields that `initViews` looks up.
        initViews();
        getIntentFromInfoset();
        TrafficUtil.trafficStatsStart("登录页");
    }

    /**
     * Prefills the form from a `MobileRegisterParam` passed as the "loginInfo" extra; otherwise it
     * loads the saved values, and only that path can set `defaultLogin`.
     */
    private void getIntentFromInfoset() {
        Intent intent = getIntent();
        if (intent.hasExtra("loginInfo")) {
            MobileRegisterParam mobileInfo = (MobileRegisterParam) intent.getSerializableExtra("loginInfo");
            edittLoginUser.setText(mobileInfo.getUserLoginName());
            edittLoginPassword.setText(mobileInfo.getUserPassword());
        } else {
            initUserAndPassWord();
        }
    }

    @Override
    public void initViews() {
        edittLoginUser = (EditText) findViewById(R.id.userName);
        edittLoginPassword = (EditText) findViewById(R.id.password);
        // Each watcher shows or hides its field's clear icon as text is typed or removed.
        edittLoginUser.addTextChangedListener(watcher);
        edittLoginPassword.addTextChangedListener(watcherPsw);
        mPWCheckBox = (CheckBox) findViewById(R.id.passwordCheckBox);
        txtvFooter = (TextView) findViewById(R.id.txtv_footer);
        txtvFooter.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtvFooter.setOnClickListener(btnListener);
        provisionCheckBox = (CheckBox) findViewById(R.id.login_check_provision);
        txtvRegister = (TextView) findViewById(R.id.txt_login_register);
        txtvRegister.setOnClickListener(btnListener);

        //清除按钮
        nameView = (ImageView) findViewById(R.id.login_clear_name);
        pswView = (ImageView) findViewById(R.id.login_clear_psw);
        nameView.setOnClickListener(btnListener);
        pswView.setOnClickListener(btnListener);

        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(btnListener);
        //联系方式
        TextView contactTxt = (TextView) findViewById(R.id.txt_login_contact);
        contactTxt.setOnClickListener(btnListener);
        findViewById(R.id.txt_login_set).setOnClickListener(btnListener);
        // The terms box starts ticked; if the user unticks it, `toLogin` refuses with a toast.
        provisionCheckBox.setChecked(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Publishes this instance through the static `loginActivity` field.
        loginActivity = this;
    }

    /**
     * Reads the "LoginUser" preferences: the name is always filled in, but the password only when
     * the saved `isChecked` flag is true, which `toLogin` writes after a successful login.
     */
    public void initUserAndPassWord() {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("LoginUser", Context.MODE_PRIVATE);
        String loginName = mySharedPreferences.getString("loginName", "");
        String passWord = mySharedPreferences.getString("passWord", "");
        boolean isChecked = mySharedPreferences.getBoolean("isChecked", false);

        if (isChecked) {
            edittLoginUser.setText(loginName);
            edittLoginPassword.setText(passWord);
            mPWCheckBox.setChecked(isChecked);
        } else {
            edittLoginUser.setText(loginName);
            mPWCheckBox.setChecked(isChecked);
        }
        // A missing name comes back as the default "", so any non-empty saved name marks this as a
        // returning-user login.
        if (!loginName.equals("")) {
            defaultLogin = true;
        }
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing a field with `clearText` also passes through here with length 0, which
            // hides that icon again.
            if (s.length() > 0) {
                nameView.setVisibility(View.VISIBLE);
            } else {
                nameView.setVisibility(View.GONE);
            }
        }
    };

    private TextWatcher watcherPsw = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                pswView.setVisibility(View.VISIBLE);
            } else {
                pswView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Shared click handler; it dispatches on view ID for the login button, the two clear icons,
     * register, the terms link, contact, and the settings dialog.
     */
    private View.OnClickListener btnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnLogin:
                    toLogin(v);
                    break;
                case R.id.login_clear_name:
                    clearText(edittLoginUser);
                    break;
                case R.id.login_clear_psw:
                    clearText(edittLoginPassword);
                    break;
                case R.id.txt_login_register:
                    turnToRegister();
                    break;
                case R.id.txtv_footer:
                    Intent intent = new Intent(context, ServiceProvisionActivity.class);
                    startActivity(intent);
                    break;

                case R.id.txt_login_contact:
                    Intent phoneIntent = new Intent(context, ContactActivity.class);
                    startActivity(phoneIntent);
                    break;
                case R.id.txt_login_set:
                    new LoginSetDialog(LoginActivity.this).show();
                    break;
            }
        }
    };

    /**
     * 清除
     */
    private void clearText(EditText text) {
        text.setText("");
    }


    /**
     * Called from the verify listener once the TCP login is accepted. It cancels the pending
     * timeout and picks the next screen from the "type_module" preference: for module 2, a
     * returning user goes to `MainActivity` with module 0 (and the preference is reset to 0),
     * while a new user goes to `EntranceActivity`. Any other value, for example 1, opens
     * `MainActivity` with `moduleType` 1.
     */
    private void turnToNextPage() {

        TrafficUtil.trafficStats("登录页");

        showMessage("登录成功");
        // Without this removal, the 20-second timeout could still toast "login timed out" after
        // the user has moved on.
        if (mHandler != null && timeOutTask != null) {
            mHandler.removeCallbacks(timeOutTask);
        }
        //登录成功跳转到首页
        Intent i;
        int module = SpUtils.getInt(SAASIPSmartApplication.getContext(), "type_module");
        if (module == 2) {
            if (defaultLogin) {
                i = new Intent(context, MainActivity.class);
                i.putExtra("moduleType", 0);
                SpUtils.putInt(SAASIPSmartApplication.getContext(), "type_module", 0);
            } else {
                i = new Intent(context, EntranceActivity.class);
            }
        } else {
            i = new Intent(context, MainActivity.class);
            i.putExtra("moduleType", module);
        }
        startActivity(i);
        // Finishing here removes the login screen from the back stack.
        finish();
    }

    private void turnToRegister() {
        Intent intent = new Intent(context, RegisterActivity.class);
        startActivity(intent);
    }


    /**
     * Gates the login in order (terms, network, web login); each failing gate shows a message and
     * calls `enableLoginButton`.
     */
    public void toLogin(View v) {
        //响应登录事件
        mLoginName = edittLoginUser.getText().toString();
        mLoginPassword = edittLoginPassword.getText().toString();
        CustomUtils.writeToFile(TAG, "--登录用户：" + mLoginName);
        // Disabled and greyed out so repeated taps cannot start a second request; it is restored
        // by `enableLoginButton` on failure or timeout.
        btnLogin.setEnabled(false);
        btnLogin.setTextColor(Color.parseColor("#808080"));

        boolean checked = provisionCheckBox.isChecked();
        if (checked) {
            /** 检测当前网络是否可用 */
            boolean isNet = ConnectionChangeReceiver.isNetworkAvailable(context);
            if (isNet) {
                // The timer is armed before the request, so the timeout toast appears if neither
                // verify step finishes within 20 s.
                mHandler.postDelayed(timeOutTask, LOGIN_TIME_OUT);
                appAction.login(mLoginName, mLoginPassword, new ActionCallbackListener<ClientInitWSResultBo>() {
                    @Override
                    public void onSuccess(ClientInitWSResultBo data) {
                        String errMsg = data.getErrMsg();
                        // An empty `errMsg` marks a successful web login; any other text is shown
                        // to the user as the failure reason.
                        if (errMsg.equals("")) {
                            // The connector is initialised before `loginOnSocketServer`, which
                            // reads it via `getTcpConnector` and only creates one itself when that
                            // returns null.
                            SAASIPSmartApplication.initTcpConnector(); // 初始化静态TCP链接
                            SharedPreferences mySharedPreferences = context.getSharedPreferences("LoginUser", Activity.MODE_PRIVATE);
                            //实例化SharedPreferences.Editor对象
                            SharedPreferences.Editor editor = mySharedPreferences.edit();
                            // Persists the remember-password choice that `initUserAndPassWord`
                            // reads on the next launch.
                            if (mPWCheckBox.isChecked()) {
                                editor.putBoolean("isChecked", true);
                            } else {
                                editor.putBoolean("isChecked", false);
                            }
                            //提交当前数据
                            editor.commit();
                            // The TCP verification runs on its own thread while the server-time
                            // request proceeds; neither waits for the other.
                            loginOnSocketServer(mLoginName);
                            getServeSideDate();
                        } else {
                            Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
                            enableLoginButton();
                        }
                    }

                    @Override
                    public void onFailure(String errorEvent, String message) {
                        // For `PARAM_NULL`, the service's own message is shown; any other failure
                        // gets a generic connection-error toast.
                        if (errorEvent.equals(ErrorEvent.PARAM_NULL)) {
                            Util.makeToast(context, message);
                        } else {
                            Util.makeToast(context, "登录失败,与服务器的连接发生异常。");
                        }
                        enableLoginButton();
                    }
                });
            } else {
                Util.makeToast(context, "当前网络连接不可用。");
                enableLoginButton();
            }
        } else {
            Toast.makeText(context, "请接收服务条款后进行登录", Toast.LENGTH_SHORT).show();
            enableLoginButton();
        }
    }

    /**
     * 在子线程中连接实时服务器并验证登录
     */
    private void loginOnSocketServer(final String loginName) {
        // Runs the TCP exchange off the main thread, since Android disallows network I/O on the UI
        // thread.
        Thread loginThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 重连连接验证
                checkMultipleLogin(loginName);
            }
        });
        loginThread.start();// 启动登陆线程
    }


    /**
     * 重连连接验证
     */
    private void checkMultipleLogin(String deviceNo) {
        try {
            tcpConnector = SAASIPSmartApplication.getTcpConnector();

            // Falls back to creating a connector from the configured host and port, and stores it
            // globally so the rest of the app shares it.
            if (tcpConnector == null) {
                // 静态TCP连接仍然为NULL,重新创建
                tcpConnector = TCPConnector.getInstance(Common.getTcpServerUrl(), Common.getTcpPort());
                // 将初始化成功的TCP连接保存到全局单例
                SAASIPSmartApplication.setTcpConnector(tcpConnector);
            }

        } catch (Exception e) {
            CustomUtils.e(TAG, "出错：" + e.getMessage());
            enableLoginButton();
            return;
        }
        LoginVerifyMsgBo loginMsg = new LoginVerifyMsgBo();
        loginMsg.setDeviceNo(deviceNo);
        loginMsg.setVersion("1.0.0");

        loginMsg.setTimeId(CoreUtil.getDeviceID(this));
        String json = JsonConverter.toJson(loginMsg);
        try {
            CustomUtils.d(TAG, "重连连接验证json：" + json);
            tcpConnector.sendMsg(json, false);
            /** 添加登录结果监听 */
            loginVerifyReadFuture = tcpConnector.addLoginVerifyResponseListener(loginVerifyResponseListener);
            if (loginVerifyReadFuture == null) {
                CustomUtils.writeToFile(TAG, "无法连接实时服务器！");
                showMessage("无法连接实时服务器！");
                enableLoginButton();
            }
        } catch (IOException | MultipleLoginException e) {
            CustomUtils.e(TAG, "出错：" + e.getMessage());
            showMessage("无法连接实时服务器！");
            enableLoginButton();
        }
    }

    /**
     * 登录结果监听
     */
    private IoFutureListener<ReadFuture> loginVerifyResponseListener = new IoFutureListener<ReadFuture>() {

        @Override
        public void operationComplete(ReadFuture future) {

            if (future.isClosed()) {
                showMessage("连接超时！");
                enableLoginButton();

            } else {
                byte[] msgBytes = (byte[]) future.getMessage();
                String responseMsg;
                try {
                    responseMsg = new String(msgBytes, "UTF-8");
                    ResponseMsgBo loginResponse = (ResponseMsgBo) JsonConverter
                            .fromJson(responseMsg, ResponseMsgBo.class);
                    if (loginResponse.getOp().trim().equals("MR_RESPONSE_DATA")
                            && loginResponse.getRequestOP().trim().equals("MR_LOGIN_VERIFY")) {

                        // 非重复登录状态
                        if (loginResponse.getParam1().trim().equals("0")) {
                            multipleLoginFlag = false;

                            LoginMsgBo loginMsg = new LoginMsgBo();

                            // On the first pass, `timeId` still holds its initial value, so the
                            // device ID is fetched and also stored in `UserInfo`.
                            if (timeId == "") {
                                timeId = CoreUtil.getDeviceID(LoginActivity.this);
                                UserInfo.setTimeId(timeId);
                            }

                            loginMsg.setTimeid(timeId);
                            loginMsg.setDeviceNo(mLoginName);
                            loginMsg.setWalkerId(UserInfo.getUserCode());
                            loginMsg.setOdeptId(UserInfo.getOdeptCode());
                            final String json = JsonConverter.toJson(loginMsg);
                            try {
                                CustomUtils.d(TAG, "发送登陆请求 json：" + json);
                                tcpConnector.sendMsg(json, false);
                            } catch (Exception e) {
                                CustomUtils.writeToFile(TAG, e.getMessage());
                                showMessage("无法连接实时服务器！");
                                enableLoginButton();
                                return;
                            }
                            // 重复登录，旧账号不下线
                        } else if (loginResponse.getParam1().trim().equals("1")) {
                            multipleLoginFlag = true;
                            showMessage("当前用户正在巡检，请更换用户名再尝试登录！");
                            enableLoginButton();
                            // 重复登录，旧账号下线
                        } else if (loginResponse.getParam1().trim().equals("2")) {
                            RELoginMsgBo reLoginMsgBo = new RELoginMsgBo();
                            reLoginMsgBo.setDeviceNo(mLoginName);
                            reLoginMsgBo.setTimeid(CoreUtil.getDeviceID(LoginActivity.this));
                            reLoginMsgBo.setWalkerId(UserInfo.getUserCode());
                            reLoginMsgBo.setTaskStatus(Common.getTaskStatus());
                            reLoginMsgBo.setOdeptId(UserInfo.getOdeptCode());
                            String reLoginJson = JsonConverter.toJson(reLoginMsgBo);
                            try {
                                // Re-reads the global connector rather than the field before
                                // sending the re-login message.
                                tcpConnector = SAASIPSmartApplication.getTcpConnector();

                                CustomUtils.d("登录", "reLoginJson:" + reLoginJson);
                                tcpConnector.sendMsg(reLoginJson, false);

                            } catch (Exception e) {
                                CustomUtils.e(TAG, "出错：" + e.getMessage());
                                showMessage("无法连接实时服务器！");
                                enableLoginButton();
                                return;
                            }
                            multipleLoginFlag = false;
                        }
                        // Codes "0" and "2" lead to the next screen; code "1" closes the socket so
                        // the next attempt starts a fresh connection.
                        if (!multipleLoginFlag) {
                            turnToNextPage();
                        } else {
                            if (tcpConnector != null) {
                                try {
                                    tcpConnector.closeSocket();
                                } catch (IOException e) {
                                    CustomUtils.e(TAG, "出错：" + e.getMessage());
                                }
                            }
                            enableLoginButton();
                        }
                    }

                } catch (UnsupportedEncodingException e) {
                    CustomUtils.e(TAG, "出错：" + e.getMessage());
                }
            }
        }
    };

    /**
     * 恢复登录按钮
     */
    private void enableLoginButton() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(timeOutTask);
                btnLogin.setEnabled(true);
                btnLogin.setTextColor(Color.parseColor("#ffffff"));
            }
        });
    }

    /**
     * Posts the toast to the main thread, so the login thread and the TCP callback can report
     * errors.
     */
    private void showMessage(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }

        });

    }

    /**
     * Shows a simple alert with the given text and a confirm button that only dismisses it.
     */
    protected void dialog(String tip) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(tip);

        builder.setTitle("提示");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Calls `finish` before the superclass teardown.
        finish();
        super.onDestroy();
    }

    /**
     * 返回这个activity的上下文对象
     *
     * @return mContext
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * Static reference to the current instance, assigned in `initViews`.
     */
    public static Activity loginActivity;


    /**
     * Field-initialised while the activity is constructed on the main thread. Code 1 re-enables
     * the button, code 2 toasts the `String` in `obj`, and code 3 handles the login timeout.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    enableLoginButton();
                    break;
                case 2:
                    String errMsg = (String) msg.obj;
                    Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
                    break;
                case MSG_LOGIN_TIME_OUT:
                    // Removes any still-queued copy of the timer before re-enabling, so a
                    // duplicate timeout toast cannot follow.
                    if (mHandler != null && timeOutTask != null) {
                        mHandler.removeCallbacks(timeOutTask);
                    }
                    Util.makeToast(context, "登录超时，请查看网络或者联系管理员！");
                    enableLoginButton();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Takes a pooled `Message` via `obtain` and fills in the code and payload for `mHandler`.
     */
    private void sendHandlerMsg(int type, Object obj) {
        Message msg = Message.obtain();
        msg.what = type;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    /**
     * Posted with a 20 s delay by `toLogin`; it only sends `MSG_LOGIN_TIME_OUT`, and `mHandler`
     * does the rest.
     */
    Runnable timeOutTask = new Runnable() {

        @Override
        public void run() {

            Message msg = Message.obtain();
            msg.what = MSG_LOGIN_TIME_OUT;
            mHandler.sendMessage(msg);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics start and resume calls, paired with the end and pause calls in `onPause`.
        MobclickAgent.onPageStart("LoginActivity");
        MobclickAgent.onResume(LoginActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginActivity");
        MobclickAgent.onPause(LoginActivity.this);
    }

    /**
     * 发起获取服务端系统时间请求
     */
    public void getServeSideDate() {
        SAASIPSmartApplication myApplication = (SAASIPSmartApplication) SAASIPSmartApplication
                .getContext().getApplicationContext();
        myApplication.getAppAction().getServeDate(UserInfo.getToken(), new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                Map<String, Object> jsonMap = new HashMap<String, Object>();
                jsonMap = (Map<String, Object>) JsonConverter.fromFeatureJson(
                        data, jsonMap.getClass());
                // The service returns the time under the "_DATA_" key of the parsed JSON map.
                String timeStr = jsonMap.get("_DATA_").toString();
                CustomUtils.d(TAG, "getServeSideDate() - _DATA_:" + timeStr);
                SharedPreferences mySharedPreferences = context
                        .getSharedPreferences("LoginConfig",
                                Context.MODE_PRIVATE);
                // 实例化SharedPreferences.Editor对象
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                editor.putString("servTime", timeStr);
                // Local milliseconds saved in the same commit as `servTime`, so the two values
                // refer to the same moment.
                editor.putLong("localTime", System.currentTimeMillis());
                editor.commit();
                String time = CustomUtils.getTime(context);
                CustomUtils.d(TAG, "nowTime:" + time);
                UtilDate.setTodayStr(time.substring(0, 10));
            }

            @Override
            public void onFailure(String errorEvent, String message) {
            }
        });
    }


}
