/*
 * Holds the five values of a mobile account registration: invite code, login name, password, user
 * name and department code. They can be passed all at once to the full constructor, or set one by
 * one after the no-argument constructor. getRequestParams reads whatever the fields hold at the
 * time of the call into a map with upper-case keys.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.queryParam;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 存储注册参数
 */
public class MobileRegisterParam extends BaseQueryParam implements Serializable {

    /**
     * These key strings are instance fields, not constants, so Java serialization writes them
     * along with the values.
     */
    private String KEY_INVITE_CODE = "INVITE_CODE";
    private String KEY_USER_LOGIN_NAME = "USER_LOGIN_NAME";
    private String KEY_USER_PASSWORD = "USER_PASSWORD";
    private String KEY_USER_NAME = "USER_NAME";
    private String KEY_DEPT_CODE = "DEPT_CODE";

    @Expose
    private String inviteCode;
    @Expose
    private String userLoginName;
    @Expose
    private String userPassword;
    @Expose
    private String userName;
    @Expose
    private String deptCode;



    /**
     * Leaves all five values null. Until the setters fill them, their keys map to null.
     */
    public MobileRegisterParam(){

    }

    /**
     * The userLoginame argument is stored as userLoginName.
     */
    public MobileRegisterParam(String inviteCode, String userLoginame, String userPassword, String userName, String deptCode) {
        this.inviteCode = inviteCode;
        this.userLoginName = userLoginame;
        this.userPassword = userPassword;
        this.userName = userName;
        this.deptCode = deptCode;
    }

    @Override
    public Map<String, String> getRequestParams() {
        // The fields are read at the time of the call, so a setter used later changes the next
        // map, not one already returned.
        Map<String, String> param = new HashMap<>();
        param.put(KEY_INVITE_CODE,inviteCode);
        param.put(KEY_USER_LOGIN_NAME,userLoginName);
        param.put(KEY_USER_PASSWORD,userPassword);
        param.put(KEY_USER_NAME,userName);
        param.put(KEY_DEPT_CODE,deptCode);
        return param;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }


    public String getDeptCode() {
        return deptCode;
    }

    public String getUserLoginName() {
        return userLoginName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setUserLoginName(String userLoginName) {
        this.userLoginName = userLoginName;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getUserName() {
        return userName;
    }
}
