/*
 * Stores and reads named boolean flags in one private SharedPreferences file, CPDCP_Property,
 * keyed by the caller's flag code.
 */
package com.weldelor.saas.opmsoc.ipsmart.coreapi.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

    //文件名
    protected final static String CPDCP_PROPERTY = "CPDCP_Property";


    /**
     * 设置AUTO执行标志
     */
    public static void setISSyncAUTOFlag(Context context, String flagCode, Boolean flag) {
        SharedPreferences sp = context.getSharedPreferences(CPDCP_PROPERTY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(flagCode, flag);
        // commit() writes synchronously on the calling thread and blocks until the write finishes.
        editor.commit();
    }

    /**
     * 获取AUTO执行标志
     */
    public static Boolean getISSyncAUTOFlag(Context context, String flagCode) {
        // A flag that was never written reads as false, the same as one explicitly stored as
        // false.
        Boolean result = false;
        SharedPreferences sp = context.getSharedPreferences(CPDCP_PROPERTY, Context.MODE_PRIVATE);
        if (sp.contains(flagCode)) {
            result = sp.getBoolean(flagCode, false);
        }
        return result;
    }


}
