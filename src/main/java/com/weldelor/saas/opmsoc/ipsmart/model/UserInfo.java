/*
 * Keeps the signed-in user's session data in static fields: token, department codes and name, user
 * name and code, login name and password, and post. Values are shared process-wide and last only
 * as long as the class stays loaded. The accessors neither copy, validate nor synchronize, so the
 * last setter call on any thread wins.
 */
package com.weldelor.saas.opmsoc.ipsmart.model;

public class UserInfo {
    /**
     * A compile-time constant, unlike the mutable fields below.
     */
    public static final String COMPANY_CODE = "YOUR_COMPANY_CODE";
    private static String token = "";
    private static String odeptCode = "";
    private static String mDeptName = "";
    private static String mDeptCode = "";
    private static String userName = "";
    private static String userCode = "";
    private static String loginUserName = "";
    private static String loginUserPassword = "";
    private static String userPost = "";
    /**
     * No initializer, so getTimeId returns null until setTimeId is called, unlike the other
     * fields, which start as empty strings.
     */
    private static String timeId;

    public static String getToken() {
        return token;
    }

    /**
     * Setters accept null, after which the matching getter returns null too.
     */
    public static void setToken(String token) {
        UserInfo.token = token;
    }

    public static String getOdeptCode() {
        return odeptCode;
    }

    public static void setOdeptCode(String odeptCode) {
        UserInfo.odeptCode = odeptCode;
    }

    public static String getmDeptName() {
        return mDeptName;
    }

    public static void setmDeptName(String mDeptName) {
        UserInfo.mDeptName = mDeptName;
    }

    public static String getmDeptCode() {
        return mDeptCode;
    }

    public static void setmDeptCode(String mDeptCode) {
        UserInfo.mDeptCode = mDeptCode;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        UserInfo.userName = userName;
    }

    public static String getUserCode() {
        return userCode;
    }

    public static void setUserCode(String userCode) {
        UserInfo.userCode = userCode;
    }

    public static String getLoginUserName() {
        return loginUserName;
    }

    public static void setLoginUserName(String loginUserName) {
        UserInfo.loginUserName = loginUserName;
    }

    public static String getLoginUserPassword() {
        return loginUserPassword;
    }

    public static void setLoginUserPassword(String loginUserPassword) {
        UserInfo.loginUserPassword = loginUserPassword;
    }

    public static String getUserPost() {
        return userPost;
    }

    public static void setUserPost(String userPost) {
        UserInfo.userPost = userPost;
    }

    public static String getTimeId() {
        return timeId;
    }

    public static void setTimeId(String timeId) {
        UserInfo.timeId = timeId;
    }
}
