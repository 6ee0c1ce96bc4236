/*
 * Screen for the second step of mobile registration, where the user enters an invitation code,
 * password twice, an optional name and a department, and submits them. When the invitation field
 * loses focus, getOdeptCode asks the server for the org code tied to it, getDept then fetches that
 * org's department tree, and parseTree flattens it into treeData, which the department picker
 * dialog needs before it can open. On confirm, the check methods run in order, a
 * MobileRegisterParam is built and sent, and success hands the param to LoginActivity. The check
 * methods share txtHint, so each call overwrites whatever message the previous one left.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldelor.saas.opmsoc.ipsmart.Global;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.utils.ConnectionChangeReceiver;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.JsonConverter;
import com.weldelor.saas.opmsoc.ipsmart.domain.webrequest.ActionCallbackListener;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.DeptTreeParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.MobileRegisterParam;
import com.weldelor.saas.opmsoc.ipsmart.model.queryParam.RegisterParam;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TitleBarUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TrafficUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;
import com.weldelor.saas.opmsoc.ipsmart.presenters.widgets.TreeDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InfoSettingActivity extends BaseActivity {
    private Context mContext;

    private String TAG = "InfoSettingActivity";
    private TextView               txtvTermsofservice;
    private EditText edtInvitation;
    private EditText edtName;
    private TextView             edtDept;
    private EditText               edtPassword;
    private EditText               edtConfirmPassword;
    private Button btnConfirm;

    /**
     * Built only in confirmInfo and later passed to the login screen by turnToLogin, so it stays
     * null until a submit passes all checks.
     */
    private MobileRegisterParam param = null;
    private TextView txtHint;
    private String title =  "个人设置";
    private String invitation = "";
    /**
     * Refreshed from the text fields by every check method; confirmInfo reads it after
     * checkPassword has just set it.
     */
    private String password             = "";
    private String confirmPassword      = "";
    /**
     * Stays null when the launching intent lacks the MobileNum extra, and is sent as is as the
     * login name.
     */
    private String phoneNumber;
    /**
     * Nodes at the first two tree levels, filled by parseTree and reset by getDept before each
     * parse.
     */
    List<Map<String, Object>> elements;
    /**
     * Every department node in pre-order, filled by parseTree alongside elements.
     */
    List<Map<String, Object>> elementsData;
    /**
     * Null until a department tree has loaded; the department click handler opens the picker only
     * when it is set.
     */
    Map<String, Object> treeData;
    String treeName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receives the content layout, so it must run before initViews looks views up by id.
        TitleBarUtil.leftTitleBar(this, R.layout.activity_info_setting, R.layout.titlebar_form, R.drawable.back_btn_bg, title);
        CustomUtils.writeToFile(TAG, "--进入个人信息设置页--");
        mContext = this;
        initViews();
        TrafficUtil.trafficStatsStart("注册页-个人信息");
        getRegisterIntent();
    }

    @Override
    public void initViews() {
        txtvTermsofservice = (TextView) findViewById(R.id.txt_termsofservice);
        txtvTermsofservice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtvTermsofservice.getPaint().setAntiAlias(true);
        txtvTermsofservice.setOnClickListener(onClickListener);
        edtInvitation = (EditText) findViewById(R.id.edt_reg_invitation);
        edtInvitation.setOnFocusChangeListener(onFocusChangeListener);
        edtInvitation.setOnEditorActionListener(onEditorActionListener);
        edtPassword = (EditText) findViewById(R.id.edt_reg_password);
        edtPassword.setOnFocusChangeListener(onFocusChangeListener);
        edtConfirmPassword = (EditText) findViewById(R.id.edt_reg_confirmpassword);
        edtConfirmPassword.setOnFocusChangeListener(onFocusChangeListener);
        edtName = (EditText)findViewById(R.id.edt_info_setting_name);
        edtDept = (TextView) findViewById(R.id.edt_info_setting_dept);
        edtDept.setOnClickListener(onClickListener);
        btnConfirm = (Button) findViewById(R.id.btn_info_setting_confirm);
        btnConfirm.setOnClickListener(onClickListener);
        txtHint = (TextView) findViewById(R.id.txt_info_setting_hint);
    }

    /**
     * 获取手机号码
     */
    private void getRegisterIntent(){
        Intent intent = getIntent();
        if (intent!=null && intent.hasExtra("MobileNum")){
            phoneNumber = intent.getStringExtra("MobileNum");
        }
    }

    private void deptControl(){
        invitation = edtInvitation.getText().toString();;
        if (invitation == null || invitation.equals("")) {
            edtDept.setOnClickListener(null);
        }else {
            TreeDialog dialog = new TreeDialog(mContext, treeData, "部门选择", edtDept);
            dialog.show();
        }
    }
    /**
     * 注册密码两次输入是否一致
     */
    private boolean checkConfirmPassword() {
        boolean checkresult = true;
        password = edtPassword.getText().toString();
        confirmPassword = edtConfirmPassword.getText().toString();

        if (!confirmPassword.equals("") &&!confirmPassword.equals(password)) {
            checkresult = false;
            txtHint.setText("两次输入密码不一致");
        } else {
            txtHint.setText("");
        }

        return checkresult;
    }

    /**
     * 注册密码两次输入是否一致
     */
    private boolean checkPasswordsEqual() {
        boolean checkresult = true;
        password = edtPassword.getText().toString();
        confirmPassword = edtConfirmPassword.getText().toString();

        if (!confirmPassword.equals(password)) {
            checkresult = false;
            txtHint.setText("两次输入密码不一致");
        } else {
            txtHint.setText("");
        }

        return checkresult;
    }

    /**
     * Three outcomes: 1 to 7 characters fails with the length message (e.g. "1234567", length 7),
     * empty fails with the empty message, and anything of 8 or more characters passes and clears
     * the hint.
     */
    private boolean checkPassword() {
        boolean checkresult;
        password = edtPassword.getText().toString();
        if(password.length()>0 && password.length()<8){
            checkresult = false;
            txtHint.setText("密码长度必须为8位");
        }else if (!password.equals("")) {
            checkresult = true;
            txtHint.setText("");
        } else {
            checkresult = false;
            txtHint.setText("密码不能为空");
        }
        return checkresult;
    }

    private boolean checkInvition() {
        boolean checkresult;
        invitation = edtInvitation.getText().toString();
        if (invitation.equals("")) {
            checkresult = false;
            txtHint.setText("注册码不能为空");
        } else {
            checkresult = true;
            txtHint.setText("");
        }
        return checkresult;
    }

    /**
     * 确认注册
     */
    private void confirmInfo() {
        // The && chain short-circuits, so only the first failing check writes its message to
        // txtHint; later checks never run and cannot clear it.
        if (checkInvition() && checkPassword()&&checkPasswordsEqual()) {
            // With no network the method returns without any message.
            if (ConnectionChangeReceiver.isNetworkAvailable(context)) {
                param = new MobileRegisterParam();
                param.setInviteCode(edtInvitation.getText().toString());
                param.setUserPassword(password);
                param.setUserLoginName(phoneNumber);
                // Name and department are optional: each is set only when non-empty, otherwise the
                // param field is left at its default.
                if(edtName.getText()!=null && !edtName.getText().toString().equals("")){
                    param.setUserName(edtName.getText().toString());
                }
                // The tag holds the org code that getDept stores after the tree loads, so the
                // department code is sent only once a lookup has succeeded.
                if(edtDept.getTag()!=null && !edtDept.getTag().toString().equals("")){
                    param.setDeptCode(edtDept.getTag().toString());
                }
                appAction.mobileRegister(param, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Keys are tested in a fixed order: success, then a failure text, then
                            // a general message, then a generic failure toast when none is
                            // present.
                            if (jsonObject.has("_SUCCESS_")) {
                                Util.makeToast(context, getResources().getString(R.string.register_msg));
                                turnToLogin();
                            } else if (jsonObject.has("_FAIL_")) {
                                Util.makeToast(context, jsonObject.getString("_FAIL_"));
                            } else if (jsonObject.has("_MSG_")) {
                                Util.makeToast(context, jsonObject.getString("_MSG_"));
                            } else {
                                Util.makeToast(context, "注册失败！");
                            }
                        } catch (Exception e) {
                            CustomUtils.writeToFile(TAG + "注册", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Util.makeToast(context, "失败:" + volleyError.toString());
                        CustomUtils.writeToFile(TAG + "-注册", "失败:" + volleyError.toString());
                    }
                });
            }
        }
    }

    /**
     * 跳转到登录页
     */
    private void turnToLogin() {
        TrafficUtil.trafficStats("注册页-个人信息");
        // The submitted param goes along under "loginInfo", which is why param must be kept as a
        // field past the request.
        Intent intent = new Intent(context, LoginActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("loginInfo", param);
        intent.putExtras(data);
        startActivity(intent);
        finish();
        new LoginActivity();
        // Closes the login screen held in LoginActivity's static field, so only the new
        // LoginActivity started above stays on the back stack.
        LoginActivity.loginActivity.finish();
    }

    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Acts only when a field loses focus, so checks and the lookup run once the user moves
            // on, not on every keystroke.
            if (!hasFocus) {
                switch (v.getId()) {
                    case R.id.edt_reg_invitation:
                        invitation = edtInvitation.getText().toString();
                        // Starts the getOdeptCode, getDept, parseTree chain that fills treeData
                        // for the department picker.
                        getOdeptCode(invitation);
                        break;
                    case R.id.edt_reg_password:
                        // Leaving the password field uses the lenient check, since the
                        // confirmation may still be empty.
                        checkConfirmPassword();
                        break;
                    case R.id.edt_reg_confirmpassword:
                        checkPasswordsEqual();
                        break;
                    default:
                        break;
                }
            }
        }

    };

    /**
     * Enter in the invitation field clears its focus, which fires the focus listener and so starts
     * the department lookup; returning false lets the default editor action run as well.
     */
    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            CustomUtils.i(TAG,"回车");
            edtInvitation.clearFocus();
            return false;
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_info_setting_confirm:
                    confirmInfo();
                    break;
                case R.id.txt_termsofservice:
                    Intent intent = new Intent(context, ServiceProvisionActivity.class);
                    startActivity(intent);
                    break;
                case R.id.edt_info_setting_dept:
                    // Clicks do nothing until a department tree has loaded for the current
                    // invitation code.
                    if(treeData != null){
                        TreeDialog dialog = new TreeDialog(mContext, treeData, "部门选择", edtDept);
                        dialog.show();
                    }
                    break;
            }
        }

    };

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 根据注册码查询odept
     */
    private void getOdeptCode(String invitation) {
        // The lookup is skipped with no message when there is no network.
        if (ConnectionChangeReceiver.isNetworkAvailable(context)) {
            RegisterParam param = new RegisterParam(invitation);
            appAction.getOdept(param, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        // A data key means the code is known: its value is passed straight to
                        // getDept and the hint is cleared; an error key shows the server text both
                        // as a toast and in the hint.
                        if (jsonObject.has("_DATA_")) {
                            getDept(jsonObject.getString("_DATA_"));
                            txtHint.setText("");
                        } else if (jsonObject.has("_ERROR_")) {
                            Util.makeToast(context, jsonObject.getString("_ERROR_"));
                            txtHint.setText("注册码：" + jsonObject.getString("_ERROR_"));
                        } else {
                            Util.makeToast(context, "获取部门失败！");
                            txtHint.setText("获取部门失败！");
                        }
                    } catch (Exception e) {
                        CustomUtils.writeToFile(TAG + "注册", e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Errors are sorted by the text of volleyError.toString(): timeout or
                    // no-connection gives a poor-network message, a parse error gives a prompt
                    // about the network needing sign-in, and anything else shows the raw error.
                    if (volleyError.toString().contains("Timeout") || volleyError.toString().contains("NoConnectionError")) {
                        Util.makeToastLong(context, "失败：当前网络欠佳！");
                    } else if (volleyError.toString().contains("ParseError")) {
                        Util.makeToastLong(context, "当前网络需要注册，请确认！");
                    } else {
                        Util.makeToastLong(context, "失败：" + volleyError.toString());
                    }
                    CustomUtils.writeToFile(TAG + "-注册", "失败:" + volleyError.toString());
                }
            });
        }
    }

    /**
     * 根据odeptcode获取组织机构树
     */
    private void getDept(final String odept) {
        if (ConnectionChangeReceiver.isNetworkAvailable(context)) {
            // 查部门信息的参数，单引号转义防止拼接注入
            String where = " AND ODEPT_CODE='" + odept.replace("'", "''") + "'";
            DeptTreeParam param = new DeptTreeParam("SY_ORG_DEPT_BY_ODEPT", where);
            appAction.getDeptTree(param, new ActionCallbackListener<String>() {
                @Override
                public void onSuccess(String data) {
                    try {
                        List<Map<String, Object>> depts;
                        Map<String, Object> treeContent;
                        // The reply is parsed only if it contains DICT_NAME; otherwise a
                        // no-department toast is shown and treeData keeps its earlier value.
                        if (data.contains("DICT_NAME")) {
                            // The root map itself is not shown; only its CHILD list goes to
                            // parseTree, so the top entries of the picker are the root's children.
                            treeContent = (Map<String, Object>) JsonConverter.fromFeatureJson(data, new HashMap().getClass());
                            depts = (List<Map<String, Object>>) treeContent.get("CHILD");
                            // Both lists must be reset here because parseTree only appends to
                            // them; without this a second lookup would mix in the nodes of the
                            // first tree.
                            elementsData = new ArrayList<>();
                            elements = new ArrayList<Map<String, Object>>();
                            treeData = parseTree(depts, 0, false);
                            // Set only after parsing succeeds, so a failed parse leaves the tag,
                            // and the department code sent on confirm, unchanged.
                            edtDept.setTag(odept);
                        } else {
                            Util.makeToast(context, "未获取到部门信息！");
                        }
                    } catch (Exception e) {
                        CustomUtils.writeToFile(TAG + "-获取部门信息", "失败:" + e.getMessage());
                    }
                }

                @Override
                public void onFailure(String errorEvent, String message) {
                    Util.makeToast(context, "失败:" + message);
                    CustomUtils.writeToFile(TAG + "-获取部门信息", "失败:" + message);
                }
            });
        }
    }

    /**
     * 解析部门信息
     */
    private Map<String, Object> parseTree(List<Map<String, Object>> dictBeans, int level, Boolean isMulti) {
        // Walks the tree depth first, adding each node to elementsData before its children, so the
        // list is in pre-order. For A with child B, which has child C, starting at level 0,
        // elementsData is A, B, C with levels 0, 1, 2.
        for (Map<String, Object> subBean : dictBeans) {
            Map<String, Object> bean = new HashMap<>();
            bean.put("ID", subBean.get("ID"));
            bean.put("PID", subBean.get("PID"));
            bean.put("NAME", subBean.get("NAME"));
            bean.put("LEVEL", level);
            if (subBean.containsKey("CHILD")) {
                bean.put("HASCHILDREN", true);
                // Only nodes that have children and sit at Global.TOP_LEVEL start expanded;
                // ISMULTI is false on every node.
                if (level == Global.TOP_LEVEL) {
                    bean.put("ISEXPANDED", true);
                    bean.put("ISMULTI", false);
                } else {
                    bean.put("ISEXPANDED", false);
                    bean.put("ISMULTI", false);
                }
                elementsData.add(bean);
                // Only nodes at Global.TOP_LEVEL or the level below it go into elements, so deeper
                // nodes appear only in elementsData.
                if (level == Global.TOP_LEVEL || level == Global.TOP_LEVEL + 1) {
                    elements.add(bean);
                }
                List<Map<String, Object>> suBeans = (List<Map<String, Object>>) subBean.get("CHILD");
                // The recursive call's return value is ignored; its nodes reach the result through
                // the shared lists instead.
                parseTree(suBeans, level + 1, false);
            } else {
                bean.put("HASCHILDREN", false);
                bean.put("ISEXPANDED", false);
                bean.put("ISMULTI", false);
                elementsData.add(bean);
                if (level == Global.TOP_LEVEL || level == Global.TOP_LEVEL + 1) {
                    elements.add(bean);
                }
            }
        }

        // The outer call wraps the two shared lists rather than copies, so later changes to those
        // fields show through in treeData.
        Map<String, Object> bean = new HashMap<>();
        bean.put("ELEMENTSDATA", elementsData);
        bean.put("ELEMENTS", elements);
        return bean;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Page timing is keyed by TAG, so onPause must end the page under the same name.
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(this);
    }
}
