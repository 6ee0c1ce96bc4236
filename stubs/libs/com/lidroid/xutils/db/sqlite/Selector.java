// 替代 xUtils 2 (com.lidroid.xutils) 的 Selector，按本项目调用方的用法编写。
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableUtils;

import java.util.List;

/** 单表查询：where / and / order by / limit，groupBy 转为 DbModelSelector */
public class Selector {
    private final Class<?> entityType;
    private final WhereBuilder where = WhereBuilder.b();
    private final StringBuilder orderBy = new StringBuilder();
    private int limit;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /**
     * Adds to any earlier condition with AND, whereas in xUtils 2 where(column, op, value) starts
     * a new WhereBuilder and drops the conditions set before it.
     */
    public Selector where(String column, String op, Object value) {
        where.and(column, op, value);
        return this;
    }

    public Selector and(String column, String op, Object value) {
        where.and(column, op, value);
        return this;
    }

    public Selector and(WhereBuilder group) {
        where.append("AND", group);
        return this;
    }

    public Selector orderBy(String column) {
        return orderBy(column, false);
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy.append(orderBy.length() == 0 ? "" : ", ").append(column).append(desc ? " DESC" : "");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public DbModelSelector groupBy(String column) {
        return new DbModelSelector(this, column);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public List<String> getArgs() {
        return where.getArgs();
    }

    /** 以 columns 为选择列拼出 SQL，groupBy/having 可为 null */
    public String toSql(String columns, String groupBy, WhereBuilder having) {
        StringBuilder sql = new StringBuilder("SELECT ").append(columns)
                .append(" FROM ").append(TableUtils.getTableName(entityType));
        if (!where.isEmpty()) {
            sql.append(" WHERE ").append(where);
        }
        if (groupBy != null) {
            sql.append(" GROUP BY ").append(groupBy);
        }
        if (having != null) {
            sql.append(" HAVING ").append(having);
        }
        if (orderBy.length() > 0) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }

    @Override
    public String toString() {
        return toSql("*", null, null);
    }
}
