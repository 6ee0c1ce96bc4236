/*
 * Extracts the text of an NDEF Text record. It returns an empty string for any other record kind
 * or for an empty payload.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.utils.nfc;

import android.nfc.NdefRecord;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * NFC标签的读取工具
 */
public class NFCUtil {

    /**
     * 解析NDEF文本记录（NFC Forum Text RTD）：
     * 负载第1字节为状态字节，第7位为编码（0：UTF-8，1：UTF-16），第0-5位为语言代码的长度，
     * 其后是语言代码，再后是文本。
     *
     * @param record NDEF记录
     * @return 记录中的文本；不是文本记录时返回空串
     */
    public static String parseTextRecord(NdefRecord record) {
        byte[] payload = record.getPayload();
        if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN
                || !Arrays.equals(record.getType(), NdefRecord.RTD_TEXT) || payload.length == 0) {
            return "";
        }
        // Example: status byte 0x02 means UTF-8 with a 2-byte language code such as "en". The text
        // then starts at index 3 and is payload.length - 3 bytes long.
        String encoding = (payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16";
        // 0x3f keeps bits 0 to 5, so bit 6 is ignored.
        int languageLength = payload[0] & 0x3f;
        return new String(payload, 1 + languageLength, payload.length - 1 - languageLength,
                Charset.forName(encoding));
    }
}
