/*
 * Holds update status codes and process-wide static state for downloading a new app version; after
 * SERVER_VERSION is set, alearyVersionUpdateSuccess saves it in the version_sync_info preferences
 * under apkvercode.
 */
package com.weldelor.saas.opmsoc.ipsmart.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.weldelor.saas.opmsoc.ipsmart.domain.Common;

import java.io.Serializable;

public class UpdateVersionInfo implements Serializable {
    /**
     * 版本初始化完成
     */
    public static final int VERSION_INIT_OVER = 3;
    /**
     * 版本下载失败
     */
    public static final int VERSION_DOWN_FAIL = 4;
    /**
     * 不更新版本
     */
    public static final int VERSION_UPDATE_CANCLE = 6;

    private static final long serialVersionUID = 1L;

    /**
     * 服务器上版本
     */
    public static String SERVER_VERSION = "";
    /**
     * 下载路径
     */
    public static String DOWNLOAD_PATH = "";

    /**
     * 文件大小
     */
    public static int FILE_SIZE = 0;
    /**
     * 下载版本保存的文件目录
     */
    public static String DOWNLOAD_DIR = Common.getSdcardPath() + "/"
            + Common.getVersionPath() + "/app/";
    /**
     * 默认 未更新
     */
    public static boolean IS_VERSION_UPDATE = false;

    /**
     * Writes whatever SERVER_VERSION holds at call time, so calling before it is set stores its
     * initial empty value; commit() writes synchronously and its success flag is ignored.
     */
    public static void alearyVersionUpdateSuccess(Context context) {
        SharedPreferences sharedPreference = context.getSharedPreferences(
                "version_sync_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sharedPreference.edit();
        spEditor.putString("apkvercode", SERVER_VERSION);
        // 提交数据
        spEditor.commit();
    }

}
