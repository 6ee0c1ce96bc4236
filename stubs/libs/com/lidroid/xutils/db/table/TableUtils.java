// 替代 xUtils 2 (com.lidroid.xutils) 的表映射，按本项目调用方（domain/db 与 model）的用法编写。
package com.lidroid.xutils.db.table;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/** 实体类与表的对应：表名、主键字段、列名 -> 字段（含父类字段） */
public final class TableUtils {

    private TableUtils() {
    }

    public static String getTableName(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        return table != null && table.name().length() > 0 ? table.name() : entityType.getName().replace('.', '_');
    }

    /** 第一个 @Id 字段，没有时为 null */
    public static Field getId(Class<?> entityType) {
        // When no field has @Id, xUtils 2 falls back to a field named id or _id as the key; this
        // loop has no such fallback.
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Id.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    /** int/long 主键由数据库自增 */
    public static boolean isAutoIncrement(Field id) {
        Class<?> t = id.getType();
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    public static String getColumnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        if (column != null && column.column().length() > 0) {
            return column.column();
        }
        Id id = field.getAnnotation(Id.class);
        return id != null && id.column().length() > 0 ? id.column() : field.getName();
    }

    /** 除主键外的列：简单类型、非 static、非 transient 的字段 */
    public static Map<String, Field> getColumns(Class<?> entityType) {
        Field id = getId(entityType);
        Map<String, Field> columns = new LinkedHashMap<String, Field>();
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (field.equals(id) || Modifier.isStatic(mod) || Modifier.isTransient(mod)
                        || field.isAnnotationPresent(Transient.class) || getSqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                columns.put(getColumnName(field), field);
            }
        }
        return columns;
    }

    /** 字段类型对应的列类型，不能存的类型为 null */
    public static String getSqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        // Date, byte[], byte and char fields end here, so getColumns skips them, while xUtils 2
        // maps them to columns through its column converters.
        return null;
    }
}
