// 替代 xUtils 2 (com.lidroid.xutils) 的数据库部分 DbUtils，按本项目调用方（domain/db 与 model）的用法编写，
// 基于 android.database.sqlite。
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 每个 目录+文件名 一个数据库，所有调用方共用；版本存在 PRAGMA user_version */
public class DbUtils {
    private static final Map<String, DbUtils> DATABASES = new HashMap<String, DbUtils>();
    private final SQLiteDatabase database;

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static synchronized DbUtils create(Context context, String dbDir, String dbName, int dbVersion,
                                              DbUpgradeListener listener) {
        // The context is never used and the file is always opened under dbDir, whereas xUtils
        // opens it through the context's own database directory when dbDir is empty.
        String path = new File(dbDir, dbName).getPath();
        DbUtils db = DATABASES.get(path);
        if (db == null) {
            new File(dbDir).mkdirs();
            db = new DbUtils(SQLiteDatabase.openOrCreateDatabase(path, null));
            DATABASES.put(path, db);
        }
        int oldVersion = db.database.getVersion();
        // The listener also runs for a newly created file, whose version is 0, and with no
        // listener the tables are kept; xUtils skips a version of 0 and drops every table when no
        // listener is given.
        if (oldVersion != dbVersion) {
            if (listener != null) {
                listener.onUpgrade(db, oldVersion, dbVersion);
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        Cursor cursor = query("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{TableUtils.getTableName(entityType)});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(TableUtils.getTableName(entityType)).append(" (");
        Field id = TableUtils.getId(entityType);
        if (id != null) {
            sql.append(TableUtils.getColumnName(id)).append(TableUtils.isAutoIncrement(id)
                    ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " " + TableUtils.getSqlType(id.getType()) + " PRIMARY KEY");
        }
        for (Map.Entry<String, Field> column : TableUtils.getColumns(entityType).entrySet()) {
            sql.append(sql.charAt(sql.length() - 1) == '(' ? "" : ", ")
                    .append(column.getKey()).append(' ').append(TableUtils.getSqlType(column.getValue().getType()));
        }
        execNonQuery(sql.append(')').toString());
    }

    public void save(Object entity) throws DbException {
        Class<?> entityType = entity.getClass();
        createTableIfNotExist(entityType);
        Field id = TableUtils.getId(entityType);
        ContentValues values = toValues(entity, new ArrayList<String>(TableUtils.getColumns(entityType).keySet()));
        try {
            if (id != null && !TableUtils.isAutoIncrement(id)) {
                put(values, TableUtils.getColumnName(id), id.get(entity));
            }
            long rowId = database.insertOrThrow(TableUtils.getTableName(entityType), null, values);
            if (id != null && TableUtils.isAutoIncrement(id)) {
                id.set(entity, id.getType() == int.class || id.getType() == Integer.class ? (Object) (int) rowId : rowId);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void saveAll(List<?> entities) throws DbException {
        // All saves share one transaction, so an exception rolls back the rows this call already
        // inserted; xUtils opens a transaction here only after configAllowTransaction(true).
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                save(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** 按条件更新：不给列名时更新除主键外的全部列 */
    public void update(Object entity, WhereBuilder where, String... columns) throws DbException {
        Class<?> entityType = entity.getClass();
        if (!tableIsExist(entityType)) {
            return;
        }
        List<String> names = new ArrayList<String>(TableUtils.getColumns(entityType).keySet());
        if (columns.length > 0) {
            names.retainAll(Arrays.asList(columns));
        }
        try {
            database.update(TableUtils.getTableName(entityType), toValues(entity, names),
                    where.isEmpty() ? null : where.toString(), where.getArgs().toArray(new String[0]));
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** 按主键更新给出的列 */
    public void update(Object entity, String... columns) throws DbException {
        update(entity, idEquals(entity), columns);
    }

    /** 按主键删除实体；给的是类时删除该表全部记录 */
    public void delete(Object entity) throws DbException {
        // Passing a Class clears that table here; in xUtils, delete(Object) treats a Class like
        // any entity, looks for the table of java.lang.Class itself, finds none and deletes
        // nothing.
        if (entity instanceof Class) {
            deleteAll((Class<?>) entity);
        } else {
            delete(entity.getClass(), idEquals(entity));
        }
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        if (!tableIsExist(entityType)) {
            return;
        }
        try {
            database.delete(TableUtils.getTableName(entityType), where == null || where.isEmpty() ? null : where.toString(),
                    where == null ? null : where.getArgs().toArray(new String[0]));
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    /** 表不存在时为 null */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) find(selector, false);
    }

    /** 表不存在或没有记录时为 null */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<?> list = find(selector, true);
        return list == null || list.isEmpty() ? null : (T) list.get(0);
    }

    /** 表不存在时为 0 */
    public long count(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) {
            return 0;
        }
        Cursor cursor = query(selector.toSql("COUNT(*)", null, null), selector.getArgs().toArray(new String[0]));
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public long count(Class<?> entityType) throws DbException {
        return count(Selector.from(entityType));
    }

    /** 表不存在时为 null */
    public List<DbModel> findDbModelAll(DbModelSelector selector) throws DbException {
        return findDbModels(selector, false);
    }

    /** 表不存在或没有记录时为 null */
    public DbModel findDbModelFirst(DbModelSelector selector) throws DbException {
        List<DbModel> list = findDbModels(selector, true);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    private List<?> find(Selector selector, boolean firstOnly) throws DbException {
        Class<?> entityType = selector.getEntityType();
        if (!tableIsExist(entityType)) {
            return null;
        }
        Cursor cursor = query(selector.toString(), selector.getArgs().toArray(new String[0]));
        List<Object> list = new ArrayList<Object>();
        try {
            Field id = TableUtils.getId(entityType);
            Map<String, Field> fields = TableUtils.getColumns(entityType);
            if (id != null) {
                fields.put(TableUtils.getColumnName(id), id);
            }
            Constructor<?> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while ((!firstOnly || list.isEmpty()) && cursor.moveToNext()) {
                Object entity = constructor.newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    Field field = fields.get(cursor.getColumnName(i));
                    Object value = field == null ? null : read(cursor, i, field.getType());
                    if (value != null) {
                        field.set(entity, value);
                    }
                }
                list.add(entity);
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private List<DbModel> findDbModels(DbModelSelector selector, boolean firstOnly) throws DbException {
        if (!tableIsExist(selector.getEntityType())) {
            return null;
        }
        Cursor cursor = query(selector.toString(), selector.getArgs().toArray(new String[0]));
        List<DbModel> list = new ArrayList<DbModel>();
        try {
            while ((!firstOnly || list.isEmpty()) && cursor.moveToNext()) {
                DbModel model = new DbModel();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    model.add(cursor.getColumnName(i), cursor.getString(i));
                }
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private Cursor query(String sql, String[] args) throws DbException {
        try {
            return database.rawQuery(sql, args);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private static WhereBuilder idEquals(Object entity) throws DbException {
        Field id = TableUtils.getId(entity.getClass());
        try {
            return WhereBuilder.b(TableUtils.getColumnName(id), "=", id.get(entity));
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** SQLite 的值按字段类型读出（如 TEXT "1" 读进 int 字段），NULL 为 null */
    private static Object read(Cursor cursor, int i, Class<?> type) {
        if (cursor.isNull(i)) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(i);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(i);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(i);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(i);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(i);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(i) != 0;
        }
        return cursor.getString(i);
    }

    private static ContentValues toValues(Object entity, List<String> columns) throws DbException {
        Map<String, Field> fields = TableUtils.getColumns(entity.getClass());
        ContentValues values = new ContentValues();
        try {
            for (String column : columns) {
                put(values, column, fields.get(column).get(entity));
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
        return values;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else {
            // Any other type, Date and byte[] included, is written as its toString() text and read
            // back through getString; xUtils stores dates as milliseconds and byte arrays as
            // blobs.
            values.put(column, value.toString());
        }
    }
}
