/*
 * Builds the app's standard dialogs: a blocking storage-card warning that shuts the app down,
 * progress dialogs for data sync, and a sync-result hint. The progress builders return dialogs
 * that are not shown, so callers must show and later dismiss them. The warning and hint are shown
 * immediately.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.presenters.widgets.HintFormDialog;

/**
 * ClassName: DialogShowUtil<br/>
 * Description: 提示窗对象管理实体类<br/>
 */

public class DialogShowUtil {
    /**
     * 显示无存储卡提示框
     * @param context
     */
    public static void showNoticeDialog(final Context context) {
        // The context must be an Activity, because the button handler casts it both to finish it
        // and to reach the application.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("警告");
        builder.setMessage("未检测到存储卡，请确认，系统将退出！");
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Shutdown runs in this order: dismiss the dialog, finish the activity, run the
                // application's exit, then end the process with System.exit(0).
                dialog.dismiss();
                ((Activity)context).finish();
                ((SAASIPSmartApplication)(((Activity) context).getApplication())).exit();
                System.exit(0);
            }
        });
        Dialog noticeDialog = builder.create();
        // Touches outside the dialog do not close it. Cancelable is left at its default, so the
        // back key still can.
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.show();
    }
    @SuppressLint("InflateParams")
    public static Dialog showUploadDialog(Context context,String title) {
        // A null or empty title falls back to the same default sync text that the one-argument
        // overload uses.
        if (title==null||title.equals("")){
            title="数据同步中。。。";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // The view is inflated with a null parent because the dialog supplies its own container;
        // SuppressLint silences the lint warning for that.
        View v = LayoutInflater.from(context).inflate(
                R.layout.layout_progress_radiu, null);
        builder.setView(v);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;

    }
    @SuppressLint("InflateParams")
    public static Dialog showUploadDialog(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("数据同步中。。。");
        View v = LayoutInflater.from(context).inflate(
                R.layout.layout_progress_radiu, null);
        builder.setView(v);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
    /**
     * The title is fixed, and the tip text becomes the dialog body.
     */
    public static void showTipDialog(Context context, String tip){
        String title="同步情况信息";
        HintFormDialog  mDialog = new HintFormDialog(context, title,tip);
        mDialog.show();
    }
}
