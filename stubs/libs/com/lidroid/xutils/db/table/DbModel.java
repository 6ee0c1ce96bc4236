// 替代 xUtils 2 (com.lidroid.xutils) 的 DbModel，按本项目调用方的用法编写。
package com.lidroid.xutils.db.table;

import java.util.HashMap;
import java.util.Map;

/** 分组查询得到的一行：列名 -> 值 */
public class DbModel {
    private final Map<String, String> values = new HashMap<String, String>();

    public void add(String column, String value) {
        values.put(column, value);
    }

    public String getString(String column) {
        return values.get(column);
    }

    public int getInt(String column) {
        return Integer.parseInt(values.get(column));
    }
}
