/*
 * Posts one file plus text fields to the server's file endpoint as a multipart/form-data request,
 * builds the body by hand, and returns the reply text. The call blocks for up to the connect and
 * read timeouts, so it must run off the main thread.
 */
package com.weldelor.saas.opmsoc.ipsmart.coreapi;

import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传工具：以multipart/form-data方式同步上传文件及表单字段
 */
public class FileUploadUtil {
    private static final String TAG = "FileUploadUtil";

    // 服务器文件上传接口
    private static final String FILE_UPLOAD_INTERFACE = "file";

    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";
    /**
     * Timeouts are in milliseconds: 10 s to connect and 50 s to read.
     */
    private static final int CONNECT_TIME_OUT = 10000;
    private static final int READ_TIME_OUT = 50000;

    /**
     * 上传文件（同步调用，不能在主线程执行）
     *
     * @param file      要上传的文件
     * @param params    表单字段
     * @param token     用户令牌
     * @param serverUrl 服务器地址（http://host:port）
     * @return 服务器回复的文本，网络异常时返回null
     */
    public static String uploadFile(File file, Map<String, String> params, String token, String serverUrl) {
        // A fresh random boundary for each request makes a clash with field or file bytes
        // unlikely.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            URL url = new URL(serverUrl + "/" + FILE_UPLOAD_INTERFACE);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIME_OUT);
            conn.setReadTimeout(READ_TIME_OUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // The user token travels in the ACCESS_TOKEN header, not as a form field.
            conn.setRequestProperty("ACCESS_TOKEN", token);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // 表单字段
            for (Map.Entry<String, String> entry : params.entrySet()) {
                StringBuilder field = new StringBuilder();
                field.append(PREFIX).append(boundary).append(LINE_END);
                field.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
                field.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
                field.append(LINE_END);
                field.append(entry.getValue()).append(LINE_END);
                out.write(field.toString().getBytes("UTF-8"));
            }
            // 文件
            StringBuilder fileHead = new StringBuilder();
            fileHead.append(PREFIX).append(boundary).append(LINE_END);
            // The file part is always named file and carries the file's own name.
            fileHead.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
                    .append(file.getName()).append("\"").append(LINE_END);
            fileHead.append("Content-Type: application/octet-stream").append(LINE_END);
            fileHead.append(LINE_END);
            out.write(fileHead.toString().getBytes("UTF-8"));
            InputStream fileIn = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            // The inner finally closes the file even when writing to the connection fails.
            try {
                while ((len = fileIn.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                fileIn.close();
            }
            // The CRLF ends the file data, and the boundary followed by two dashes closes the
            // whole body.
            out.write(LINE_END.getBytes("UTF-8"));
            out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();

            // 读取回复
            CustomUtils.d(TAG, "上传文件：" + file.getName() + " 响应码：" + conn.getResponseCode());
            // For an error status getInputStream throws, so the method returns null, just as for a
            // network failure.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            while ((len = in.read(buffer)) != -1) {
                reply.write(buffer, 0, len);
            }
            in.close();
            // The reply is decoded as UTF-8 whatever charset the server declares.
            return reply.toString("UTF-8");
        } catch (IOException e) {
            CustomUtils.e(TAG, "上传文件出错：" + e.getMessage());
            return null;
        } finally {
            // The connection is released on both success and failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
