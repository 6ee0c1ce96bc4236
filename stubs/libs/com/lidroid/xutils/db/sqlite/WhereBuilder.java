// 替代 xUtils 2 (com.lidroid.xutils) 的 WhereBuilder，按本项目调用方的用法编写。
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** 条件：(列, 运算符, 值) 用 AND/OR 连接，值作为参数绑定；null 值写成 IS NULL / IS NOT NULL */
public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().append("AND", column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        return append("AND", column, op, value);
    }

    public WhereBuilder or(String column, String op, Object value) {
        return append("OR", column, op, value);
    }

    /** 把另一组条件加括号接上 */
    WhereBuilder append(String conjunction, WhereBuilder group) {
        conjoin(conjunction).append('(').append(group.sql).append(')');
        args.addAll(group.args);
        return this;
    }

    private WhereBuilder append(String conjunction, String column, String op, Object value) {
        conjoin(conjunction).append(column).append(' ');
        if (value == null) {
            sql.append("=".equals(op) ? "IS" : "!=".equals(op) ? "IS NOT" : op).append(" NULL");
        } else {
            // Each value becomes a ? placeholder collected in args, whereas xUtils 2 writes values
            // into the SQL text, quoting strings, and expands IN and BETWEEN lists; this stub does
            // neither.
            sql.append("!=".equals(op) ? "<>" : op).append(" ?");
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString());
        }
        return this;
    }

    private StringBuilder conjoin(String conjunction) {
        return sql.length() == 0 ? sql : sql.append(' ').append(conjunction).append(' ');
    }

    public boolean isEmpty() {
        return sql.length() == 0;
    }

    public List<String> getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
