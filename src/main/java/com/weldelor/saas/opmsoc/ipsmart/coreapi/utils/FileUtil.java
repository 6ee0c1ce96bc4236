/*
 * Copies a file byte for byte and deletes files, logging errors instead of reporting them to the
 * caller.
 */
package com.weldelor.saas.opmsoc.ipsmart.coreapi.utils;

import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件帮助类
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * 复制文件
     *
     * @param oldPath 源文件路径
     * @param newPath 目标文件路径
     */
    public static void copyFile(String oldPath, String newPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(oldPath);
            // FileOutputStream creates or truncates the target, so an existing file at newPath is
            // overwritten.
            out = new FileOutputStream(newPath);
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            CustomUtils.e(TAG, "复制文件出错：" + e.getMessage());
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                CustomUtils.e(TAG, "关闭文件出错：" + ex.getMessage());
            }
        }
    }

    /**
     * 删除文件
     */
    public static void deleteFile(File file) {
        // The boolean result of delete is dropped, so a failed delete is silent.
        file.delete();
    }
}
