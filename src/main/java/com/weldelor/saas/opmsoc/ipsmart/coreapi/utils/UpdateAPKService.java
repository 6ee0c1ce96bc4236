/*
 * Checks a server for a newer app version and, if one exists, downloads the APK and offers to
 * install it. update() shows a progress dialog, creates a Handler on the calling thread, then
 * starts a worker that fetches update.json from serverAddress and compares its "version" with the
 * local versionCode. When the server's is higher, the worker downloads the file named by "url"
 * into UpdateVersionInfo.DOWNLOAD_DIR. It checks that the package name and signatures match this
 * app, then posts an install prompt. Worker progress and errors reach the UI only as Handler
 * messages built by getMessage. Cancelling the dialog clears isContinue, which the network loops
 * poll to stop early.
 */
package com.weldelor.saas.opmsoc.ipsmart.coreapi.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.UpdateVersionInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAPKService {

    private static final String CHECK_PATH 	= "/app_update/update.json"; // 获取json数据的名（json文件）
    private String serverAddress 			= null; // 服务器地址
    /**
     * These values are the msg.what codes that the worker thread sends to the Handler created in
     * update().
     */
    private static final int NORMAL_MESSAGE 	= 1; // 正常返回
    private static final int DOWNLOAD_MESSAGE 	= 2; // 正在下载
    private static final int LATEST_VERSION 	= 3; // 最新版本
    private static final int FILE_NOT_FOUND 	= 4; // 未找到安装文件	
    private static final int FAIL_MESSAGE 		= -1; // 失败返回
    private static String TAG 				= "UpdateAPKService";

    /**
     * Volatile because the UI thread clears it from the dialog's cancel listener while the worker
     * thread reads it. The download and fetch code set it back to true after noticing a cancel, so
     * the next run starts uncancelled.
     */
    private volatile boolean isContinue = true;
    private Context context;

    private ProgressDialog dialog;
    private Handler handler;
    /**
     * First points at the download directory and is then replaced by the APK file itself; the
     * install dialog's button later reads this field.
     */
    private File savefile; // 下载完成后的文件路径信息，可以通过不同的方式启动安装

    public UpdateAPKService(Context context, String serverIP, String serverPort) {

        this.context = context;
        this.serverAddress = serverIP + ":" + serverPort;

    }

    public void update() {

        dialog = createProgressDialog();
        // TYPE_SYSTEM_ALERT lets the dialog show over other windows; on Android this window type
        // requires the overlay permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();

        // Must exist before checkUpdate starts, because the worker thread sends every result
        // through it; it is bound to the Looper of the thread calling update().
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {

                    case NORMAL_MESSAGE:
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        break;
                    case DOWNLOAD_MESSAGE:
                        if (dialog != null && dialog.isShowing()) {
                            dialog.setMessage("下载更新...");
                        }

                        break;
                    case LATEST_VERSION:
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
                        break;
                    // Unlike the other outcomes, this case leaves the progress dialog as it is and
                    // only shows a toast.
                    case FILE_NOT_FOUND:
                        Toast.makeText(context, "未找到安装文件", Toast.LENGTH_SHORT).show();
                        break;
                    case FAIL_MESSAGE:
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // Shows the specific error text when the sender supplied one, otherwise
                        // the generic "update failed" text.
                        if (msg != null && msg.obj != null && !msg.obj.toString().isEmpty()) {
                            Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
                        }

                        break;

                    default:
                        break;
                }

                super.handleMessage(msg);
            }

        };

        // Returns at once; the check and any download run on a separate thread.
        checkUpdate();

    }


    /**
     * 监测是否有最新版本：根据所设的服务器地址和端口访问json文件，
     * 服务器版本号大于本地版本号时下载更新并提示是否安装
     */

    private void checkUpdate() {

        Thread updateThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    // If the fetch was cancelled, getJsonData returns null instead of JSON text.
                    JSONObject jsonObj = new JSONObject(getJsonData("http://" + serverAddress + CHECK_PATH));
                    int currentCode = getVersion();
                    int versionCode = jsonObj.getInt("version");
                    // Only a strictly higher server version triggers a download, for example local
                    // 5 with server 6; server 5 or lower gives the "already latest" toast.
                    if (versionCode > currentCode) {
                        handler.sendMessage(getMessage(0, null, DOWNLOAD_MESSAGE));

                        String spath = jsonObj.getString("url");
                        String url = "http://" + serverAddress + spath;
                        download(url, UpdateVersionInfo.DOWNLOAD_DIR, "app名字" + ".apk");
                    } else {
                        handler.sendMessage(getMessage(0, null, LATEST_VERSION));
                    }

                } catch (JSONException ex) {
                    // 版本信息读取错误，请联系管理员！
                    handler.sendMessage(getMessage(0, "版本信息读取有误，请联系管理员！", FAIL_MESSAGE));

                    CustomUtils.e(TAG, "出错：" + ex.getMessage());
                } catch (IOException ex) {
                    // 更新地址有误或版本信息不存在，请核对服务器地址
                    handler.sendMessage(getMessage(0, "更新地址有误或版本信息不存在，请核对服务器地址！", FAIL_MESSAGE));

                    CustomUtils.e(TAG, "出错：" + ex.getMessage());
                } catch (Exception ex) {
                    // Any other failure, such as a null from a cancelled fetch, shows the generic
                    // failure toast.
                    handler.sendMessage(getMessage(0, null, FAIL_MESSAGE));

                    CustomUtils.e(TAG, "出错：" + ex.getMessage());
                }
            }
        });
        updateThread.start();
    }

    /**
     * Runs on the update worker thread and blocks until the file is written and checked. The
     * dialog is always dismissed through NORMAL_MESSAGE, and install() is called only if the
     * download was not cancelled and the signature check passed.
     */
    private void download(String url, String savePath, String saveName) {


        InputStream inputStream = null;
        FileOutputStream fileOutput = null;

        try {
            savefile = new File(savePath);
            if (!savefile.exists()) {
                savefile.mkdirs();
            }

            URL sourceUrl = new URL(url);

            // 打开URL
            HttpURLConnection conn = (HttpURLConnection) sourceUrl.openConnection();

            // 输入流
            inputStream = conn.getInputStream();

            // A cancel that happened while connecting stops the download here and resets the flag,
            // and the finally block still sends NORMAL_MESSAGE, which dismisses the dialog.
            if (!isContinue) {
                isContinue = true;
                return;
            }

            // Any older file with the same name is deleted first, so the append-mode stream below
            // starts from an empty file.
            this.savefile = new File(savePath + "/" + saveName);
            if (this.savefile.exists()) {
                this.savefile.delete();
            }
            this.savefile.createNewFile();

            // 写到本地
            fileOutput = new FileOutputStream(savePath + "/" + saveName, true);
            // Reads in 10 KB chunks, and the loop also stops when the dialog is cancelled, leaving
            // a partial file that the isContinue check after it keeps from being installed.
            byte[] buffer = new byte[1024 * 10];
            int len;
            while ((len = inputStream.read(buffer)) != -1 && isContinue) {
                fileOutput.write(buffer, 0, len);
            }

            // The finally block may send this message a second time; handleMessage checks
            // isShowing before it dismisses, so the repeat is harmless.
            handler.sendMessage(getMessage(0, null, NORMAL_MESSAGE));

            if (isContinue) {
                // 安装包的包名和签名须与本应用一致，否则不提示安装
                if (isSameSignature(savefile)) {
                    install();
                } else {
                    handler.sendMessage(getMessage(0, "安装包校验失败，请联系管理员！", FAIL_MESSAGE));
                }
            }

            // Resets the flag after a cancelled download so a later update() is not stopped at
            // once.
            isContinue = true;

        } catch (FileNotFoundException ex) {
            // HttpURLConnection.getInputStream throws FileNotFoundException for an HTTP 404, so a
            // missing APK on the server ends up here.
            handler.sendMessage(getMessage(0, "更新文件不存在，请联系管理员！", FAIL_MESSAGE));
        } catch (Exception ex) {
            handler.sendMessage(getMessage(0, null, FAIL_MESSAGE));
        } finally {
            if (isContinue) {
                handler.sendMessage(getMessage(0, null, NORMAL_MESSAGE));
            }

            // 将各种写和读的路都关闭；但凡使用到了关联就是直接关闭
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutput != null) {
                    fileOutput.close();
                }
            } catch (IOException ex) {
                CustomUtils.e(TAG, "出错：" + ex.getMessage());
            }
        }
    }

    // 更新安装
    private void install() {

        // install() is called from the worker thread, so only the builder is set up here; create
        // and show are posted to the Handler's Looper thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // 安装更新
        builder.setTitle("安装更新");

        // 更新文件已下载完成，是否安装？
        builder.setMessage("更新文件已下载完成，是否安装？");

        // 确定
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (savefile != null) {
                    Uri uri = Uri.fromFile(savefile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);// 调用系统的安装方法
                    // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    context.startActivity(intent);
                } else {
                    handler.sendMessage(getMessage(0, null, FILE_NOT_FOUND));
                }

            }
        });

        // 取消
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });

        handler.post(new Runnable() {

            @Override
            public void run() {
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    // 校验下载的安装包与当前应用的包名、签名一致
    private boolean isSameSignature(File apkFile) {
        // Returns true only when the archive can be parsed, declares this app's package name and
        // has signatures equal element by element to the installed app's; any parse failure gives
        // false.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo apkInfo = packageManager.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo appInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return apkInfo != null && apkInfo.signatures != null && context.getPackageName().equals(apkInfo.packageName)
                    && Arrays.equals(apkInfo.signatures, appInfo.signatures);
        } catch (PackageManager.NameNotFoundException ex) {
            CustomUtils.e(TAG, "出错：" + ex.getMessage());
            return false;
        }
    }

    // 获取当前的版本信息
    private int getVersion() {

        int version = 0;

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            // If the lookup fails, version stays 0, so any positive server version counts as
            // newer.
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            CustomUtils.e(TAG, "出错：" + ex.getMessage());
        }
        return version;
    }

    // 根据url地址去服务端获取数据信息
    private String getJsonData(String urlString) throws IOException {

        // new一个url表对象
        URL url = new URL(urlString);
        // url表对象打开连接
        URLConnection urlConn = url.openConnection(); // 向指定的URL进行连接

        // 设置连接超时
        urlConn.setConnectTimeout(1000 * 3);

        // 设置读取超时
        urlConn.setReadTimeout(1000 * 2);
        // 用inputstream流打开连接
        InputStream is = urlConn.getInputStream();

        // A cancel that happened while connecting returns null here and resets the flag.
        if (!isContinue) {
            isContinue = true;
            is.close();
            return null;
        }

        byte[] bs = new byte[1024 * 10];
        byte[] buffer;
        int len;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 将读取的byte存到ByteArrayOutputStream内
        while ((len = is.read(bs)) != -1 && isContinue) {
            // If the dialog is cancelled partway through, the loop stops early and the text
            // returned is cut short.
            baos.write(bs, 0, len);
        }
        is.close();

        buffer = baos.toByteArray();

        // Decodes the bytes with the platform default charset.
        return new String(buffer);
    }

    /**
     * Builds a fresh Message; arg1 is set but handleMessage reads only what and obj.
     */
    public static Message getMessage(int msgArg1, Object obj, int what) {

        Message msg = new Message();
        msg.arg1 = msgArg1;
        msg.what = what;
        msg.obj = obj;

        return msg;
    }

    private ProgressDialog createProgressDialog() {

        ProgressDialog dialog = new ProgressDialog(this.context);
        dialog.setMessage("检查更新……");

        // Pressing back, or tapping outside the dialog, cancels it and clears isContinue, which
        // stops a fetch or download that is running.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                isContinue = false;
            }
        });


        return dialog;

    }

}
