/*
 * Reads one tag from the handheld's UHF reader: StartRfidReturn inventories the tags in range,
 * takes the first EPC, turns its bytes into hex and back into text, trims it and strips the '#'
 * padding.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.utils;

import android.content.Context;

import com.BRMicro.Tools;
import com.handheld.uhf.UhfReader;

import java.nio.charset.Charset;
import java.util.List;

/**
 * 手持机内置UHF读写器读取RFID标签
 * <p>
 * 标签EPC中存放设备编码的ASCII码，不足部分以'#'补齐
 */
public class RFIDUtil {

    private UhfReader reader;

    public RFIDUtil(Context context) {
        reader = new UhfReader();
    }

    /**
     * 读取一个标签
     *
     * @return 标签中的设备编码；读取失败时返回含"失败"的提示
     */
    public String StartRfidReturn() {
        List<byte[]> epcList = reader.inventory();
        if (epcList == null || epcList.isEmpty()) {
            return "未读到标签，扫描失败";
        }
        byte[] epc = epcList.get(0);
        // E.g. EPC bytes 41 30 30 31 23 23 give hex 413030312323, then text A001##, then A001.
        String code = toStringHex(Tools.Bytes2HexString(epc, epc.length)).trim();
        return code.replaceAll("#", "");
    }

    /**
     * 十六进制串转为字符串，如"41303031"转为"A001"
     *
     * @param hex 十六进制串
     * @return 字符串
     */
    public static String toStringHex(String hex) {
        // An odd-length input drops its last digit; a non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(bytes, Charset.forName("UTF-8"));
    }
}
