/*
 * Holds the database file name and a static directory path, built from the Common paths, which
 * callers may read or replace.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.db;

import com.weldelor.saas.opmsoc.ipsmart.domain.Common;

/**
 * 定义有关数据库的常量
 * 
 */
public class DBConstants {
    /** 数据库名称 */
    public static final String DBNAME = "data.db";
    private static String mPath = Common.getSdcardPath() + "/"
            + Common.getVersionPath() + "/db/";

    /** 获取数据库路径 */
    public static String getPath() {
        return mPath;
    }

    /**
     * The default path ends with a slash, but the path passed here is stored exactly as given.
     */
    public static void setPath(String path) {
        DBConstants.mPath = path;
    }

}
