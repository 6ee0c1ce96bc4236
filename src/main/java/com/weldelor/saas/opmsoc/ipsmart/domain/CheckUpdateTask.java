/*
 * Runs the app-update flow in steps the caller drives through its Handler. checkVersionUpdate
 * fetches version data into UpdateVersionInfo statics, showNoticeDialog offers the update, and its
 * accept button starts a background download followed by the system installer. The dialog and the
 * download read those statics, so they must come after a check that reported VERSION_INIT_OVER. A
 * failure at either network step reaches the handler as VERSION_DOWN_FAIL, and declining sends
 * VERSION_UPDATE_CANCLE.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.UpdateVersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 版本检测与更新：检测服务器版本，有新版本时提示下载并安装
 * 服务器返回：{"versionCode":版本号,"downloadPath":"安装包在服务器上的路径","fileSize":安装包字节数}
 */
public class CheckUpdateTask {
    private static final String TAG = "CheckUpdateTask";
    private Activity activity;
    private Handler handler;
    /**
     * Created for each download and used from both the download thread and the UI thread.
     */
    private ProgressDialog progressDialog;

    public CheckUpdateTask(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * 检测服务器上的版本，结果通过handler通知：VERSION_INIT_OVER 或 VERSION_DOWN_FAIL
     */
    public void checkVersionUpdate() {
        // The request goes through the Application's shared AppAction.
        SAASIPSmartApplication application = (SAASIPSmartApplication) activity.getApplication();
        application.getAppAction().checkVersionUpdate(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // getInt and getString throw if a key is missing or has the wrong type, and
                    // the catch turns that into VERSION_DOWN_FAIL. SERVER_VERSION may already be
                    // set by then.
                    int serverCode = jsonObject.getInt("versionCode");
                    int localCode = activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0).versionCode;
                    UpdateVersionInfo.SERVER_VERSION = String.valueOf(serverCode);
                    // downloadPath is relative, so it is appended to the server base URL.
                    UpdateVersionInfo.DOWNLOAD_PATH = Common.getServerUrl() + jsonObject.getString("downloadPath");
                    UpdateVersionInfo.FILE_SIZE = jsonObject.getInt("fileSize");
                    // Only a strictly higher server code counts: server 12 over local 11 gives
                    // true, and equal codes give false.
                    UpdateVersionInfo.IS_VERSION_UPDATE = serverCode > localCode;
                    handler.sendEmptyMessage(UpdateVersionInfo.VERSION_INIT_OVER);
                } catch (Exception e) {
                    CustomUtils.e(TAG, "版本信息解析出错：" + e.getMessage());
                    handler.sendEmptyMessage(UpdateVersionInfo.VERSION_DOWN_FAIL);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                CustomUtils.e(TAG, "版本检测失败：" + volleyError.toString());
                handler.sendEmptyMessage(UpdateVersionInfo.VERSION_DOWN_FAIL);
            }
        });
    }

    /**
     * 显示版本更新对话框
     */
    public void showNoticeDialog() {
        // The dialog is not cancelable, so the user must pick one of the two buttons.
        new AlertDialog.Builder(activity)
                .setTitle("版本更新")
                .setMessage("发现新版本（" + UpdateVersionInfo.SERVER_VERSION + "），是否立即更新？")
                .setCancelable(false)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        downloadApk();
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handler.sendEmptyMessage(UpdateVersionInfo.VERSION_UPDATE_CANCLE);
                    }
                })
                .show();
    }

    /**
     * 在子线程中下载安装包到DOWNLOAD_DIR，完成后安装
     */
    private void downloadApk() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载新版本...");
        // The bar's maximum is the reported byte count, which matches the running byte total
        // passed to setProgress.
        progressDialog.setMax(UpdateVersionInfo.FILE_SIZE);
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = UpdateVersionInfo.DOWNLOAD_PATH;
                // The local file takes the last path segment, so a path ending in /apk/app.apk is
                // saved as app.apk under DOWNLOAD_DIR.
                final File apkFile = new File(UpdateVersionInfo.DOWNLOAD_DIR, path.substring(path.lastIndexOf('/') + 1));
                try {
                    apkFile.getParentFile().mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
                    conn.setConnectTimeout(10000);
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(apkFile);
                    byte[] buffer = new byte[10 * 1024];
                    int len;
                    int total = 0;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        total += len;
                        // Progress is the number of bytes downloaded so far.
                        progressDialog.setProgress(total);
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    // Dialog and activity work is posted to the UI thread, since this code runs on
                    // the download thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            // The successful update is recorded before the installer opens.
                            UpdateVersionInfo.alearyVersionUpdateSuccess(activity);
                            installApk(apkFile);
                        }
                    });
                } catch (Exception e) {
                    CustomUtils.e(TAG, "下载新版本出错：" + e.getMessage());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            handler.sendEmptyMessage(UpdateVersionInfo.VERSION_DOWN_FAIL);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 调用系统安装程序安装下载的安装包
     */
    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start as a separate task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This MIME type makes Android hand the file to the package installer.
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
}
