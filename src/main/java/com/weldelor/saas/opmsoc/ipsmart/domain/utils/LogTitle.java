/*
 * Fixed category labels for log entries, covering page changes, button clicks, HTTP requests,
 * exceptions and specific screens. As public static final String constants they are inlined into
 * callers at compile time, so a changed value only appears after the callers are recompiled.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.utils;

public class LogTitle {
    // Activity跳转
    public static final String PAGE_CHANGE = "页面跳转";
    // 按钮点击
    public static final String BUTTON_CLICK = "按钮点击";
    // HttpRequest
    public static final String HTTP_REQUEST = "HTTP请求";
    // Exception 异常
    public static final String EXCEPTION = "Exception";
    // 其他
    public static final String OTHER = "其他";
    //主页面
    public static final String PAGE_MAIN = "主页面";
    //用户列表页面
    public static final String PAGE_USERLIST = "用户列表界面";
    //巡检页面
    public static final String PAGE_PATROL = "巡检页面";

    //登录页面
    public static final String PAGE_LOGIN = "登录界面";
    //欢迎页面
    public static final String PAGE_WELCOME = "欢迎界面";
    //异常捕捉
    public static final String UNCRAUGHT_EXCEPTION = "异常捕捉";
}
