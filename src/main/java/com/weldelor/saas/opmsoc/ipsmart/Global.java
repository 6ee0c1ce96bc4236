/*
 * Holds app-wide static state: photo and video directories under Common.MDC_PATH, the phone's DCIM
 * album, a shared map for server event-type data, and a helper that builds an Intent to open
 * another page. The paths are fixed once, in declaration order, when the class first loads. The
 * temp path is built from the photo path, and the temp File from the temp path, so a later change
 * to Common.MDC_PATH does not move them.
 */
package com.weldelor.saas.opmsoc.ipsmart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.weldelor.saas.opmsoc.ipsmart.domain.Common;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局变量：照片/视频目录、事件类型数据、页面跳转
 */
public class Global {

    /** 部门树的顶层级别 */
    public static final int TOP_LEVEL = 0;

    /** 服务器返回的事件类型数据（ITEM） */
    public static Map<String, Object> eventDatas = new HashMap<String, Object>();

    /** 照片保存目录（以/结尾） */
    public static String PHOTO_DIR_PATH = Common.MDC_PATH + "/photo/";

    /** 拍照临时目录（以/结尾），保存后照片从这里拷贝到PHOTO_DIR_PATH并删除 */
    public static String PHOTO_TEMP_PATH = PHOTO_DIR_PATH + "temp/";

    /** 拍照时照片的存放目录（临时目录） */
    public static File PHOTO_DIR = new File(PHOTO_TEMP_PATH);

    /** 相册：手机上已有的照片 */
    public static File PHOTO_DIR_GET = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

    /** 视频存放目录 */
    public static File NOTE_VIDEO_DIR = new File(Common.MDC_PATH + "/video");

    /**
     * 生成页面跳转的Intent
     *
     * @param activity 当前页面
     * @param cls      目标页面
     * @param extras   附带参数，可为null
     */
    public static Intent getExchangeIntent(Activity activity, Class<?> cls, Bundle extras) {
        // The Intent names cls directly, so it opens that exact page.
        Intent intent = new Intent(activity, cls);
        // A null extras leaves the Intent without extras instead of calling putExtras.
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }
}
