/*
 * 代替厂商 BRMicro 的 UHF SDK 中的 com.BRMicro.Tools（本环境拿不到该 jar）。
 * 按本项目的调用处（CommonBluetooth）编写，不是厂商代码：只有项目用到的 Bytes2HexString。
 */
package com.BRMicro;

public class Tools {

    /**
     * 字节数组前 size 个字节转为大写十六进制字符串，无分隔符
     */
    public static String Bytes2HexString(byte[] b, int size) {
        StringBuilder sb = new StringBuilder(size * 2);
        for (int i = 0; i < size; i++) {
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }
}
