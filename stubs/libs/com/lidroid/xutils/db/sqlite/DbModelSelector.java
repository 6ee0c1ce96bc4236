// 替代 xUtils 2 (com.lidroid.xutils) 的 DbModelSelector，按本项目调用方的用法编写。
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** 分组查询：Selector.groupBy(列)，可加 having 条件 */
public class DbModelSelector {
    private final Selector selector;
    private final String groupBy;
    private WhereBuilder having;

    DbModelSelector(Selector selector, String groupBy) {
        this.selector = selector;
        this.groupBy = groupBy;
    }

    public DbModelSelector having(WhereBuilder having) {
        this.having = having;
        return this;
    }

    public Class<?> getEntityType() {
        return selector.getEntityType();
    }

    /** where 的参数在前，having 的参数在后 */
    public List<String> getArgs() {
        List<String> args = new ArrayList<String>(selector.getArgs());
        if (having != null) {
            args.addAll(having.getArgs());
        }
        return args;
    }

    @Override
    public String toString() {
        // Always selects *, while xUtils 2 selects the column expressions passed to its
        // select(...).
        return selector.toSql("*", groupBy, having);
    }
}
