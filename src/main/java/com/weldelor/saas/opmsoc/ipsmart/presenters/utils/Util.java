/*
 * Collects small page helpers: toasts, broadcasts carrying one extra, a meters-to-text formatter,
 * dp-to-px conversion, file-name extraction, and photo handling that hands decoding options and
 * rotation to UtilPicture. compressPhoto is the one helper that writes to disk: it decodes at half
 * size, turns the image upright by its EXIF angle and overwrites the same file.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 页面常用工具：提示、广播、图片处理、单位换算
 */
public class Util {
    private static final String TAG = "Util";

    // 照片压缩质量
    private static final int PHOTO_QUALITY = 80;

    public static void makeToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void makeToastLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Same as makeToastLong; both names give one LENGTH_LONG toast.
     */
    public static void makeLongToast(Context context, String msg) {
        makeToastLong(context, msg);
    }

    /**
     * 发送广播，附带一个字符串
     */
    public static void sendMessage(Context context, String action, String key, String value) {
        Intent intent = new Intent(action);
        intent.putExtra(key, value);
        context.sendBroadcast(intent);
    }

    /**
     * 发送位置广播：Bundle{LOCATION, TIME}放在key下
     */
    public static void sendMessage(Context context, String action, String key, Location location, String time) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("LOCATION", location);
        bundle.putString("TIME", time);
        Intent intent = new Intent(action);
        // Receivers read the Bundle with getBundleExtra(key), then take LOCATION and TIME from it.
        intent.putExtra(key, bundle);
        context.sendBroadcast(intent);
    }

    /**
     * 发送广播，附带一个double值
     */
    public static void sendMessageDouble(Context context, String action, String key, double value) {
        Intent intent = new Intent(action);
        // Stored as a double extra, so receivers read it with getDoubleExtra.
        intent.putExtra(key, value);
        context.sendBroadcast(intent);
    }

    /**
     * 距离单位换算：不足1公里显示米，否则显示公里
     *
     * @param meters 距离（米）
     */
    public static String conversionUnit(double meters) {
        // Example: 850.4 gives "850米" and 1234 gives "1.23公里". 999.6 gives "1000米", because the
        // check runs before rounding.
        if (meters < 1000) {
            return String.format("%.0f米", meters);
        }
        return String.format("%.2f公里", meters / 1000);
    }

    public static int dip2px(Context context, int dip) {
        // Adding 0.5 before the cast rounds to nearest. 10 dip at density 1.5 is 15.0 + 0.5 =
        // 15.5, cast to 15. 3 dip at 2.75 is 8.25 + 0.5, cast to 8.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 日志处理：删除过期的日志文件（服务器暂无日志上传接口，见ApiImpl.uploadLog）
     */
    public static void uploadLog(Context context) {
        CustomUtils.deleteLog();
    }

    /**
     * 从路径中取得文件名
     */
    public static String getImageName(String path) {
        // With no '/', lastIndexOf gives -1 and the whole path is returned. A path ending in '/'
        // gives an empty string.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static BitmapFactory.Options setBitmapOption() {
        return UtilPicture.setBitmapOption();
    }

    /**
     * Returns the same quarter-size options as setBitmapOption. Each call builds a new Options
     * object, so a caller may change it freely.
     */
    public static BitmapFactory.Options getBitmapOption() {
        return UtilPicture.setBitmapOption();
    }

    public static int readPictureDegree(String path) {
        return UtilPicture.readPictureDegree(path);
    }

    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        return UtilPicture.rotaingImageView(angle, bitmap);
    }

    /**
     * 压缩照片：缩小一半、按拍摄角度摆正后覆盖原文件
     */
    public static void compressPhoto(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path, UtilPicture.setDoubleOption());
        if (bitmap == null) {
            CustomUtils.e(TAG, "压缩照片失败，无法读取：" + path);
            return;
        }
        // The angle is read before the file is overwritten, because the JPEG written by
        // Bitmap.compress carries no EXIF orientation. A second compressPhoto on the same file
        // therefore does not rotate it again.
        int degree = UtilPicture.readPictureDegree(path);
        if (degree != 0) {
            bitmap = UtilPicture.rotaingImageView(degree, bitmap);
        }
        try {
            // Writing to the source path works because the image is already decoded into memory
            // when this stream truncates the file.
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, PHOTO_QUALITY, out);
            out.close();
        } catch (IOException e) {
            CustomUtils.e(TAG, "压缩照片出错：" + e.getMessage());
        }
        // Runs whether or not the write succeeded, and frees the bitmap that was written (the
        // rotated one if there was a rotation).
        bitmap.recycle();
    }

    /**
     * 缩放图片到指定大小
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        // Width and height get separate factors, so the aspect ratio is not kept. For example,
        // 200x100 scaled to 50x50 uses factors 0.25 and 0.5.
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 缩放图片到指定像素大小，并按屏幕密度标记，使其按原像素显示
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height, float density) {
        Bitmap newBitmap = zoomBitmap(bitmap, width, height);
        // DENSITY_DEFAULT is 160, so density 2.0 tags the bitmap as 320 dpi. On a 2.0 screen it is
        // then drawn one bitmap pixel per screen pixel instead of being scaled up.
        newBitmap.setDensity((int) (DisplayMetrics.DENSITY_DEFAULT * density));
        return newBitmap;
    }
}
