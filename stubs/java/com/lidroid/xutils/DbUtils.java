// Stand-in for xUtils' DbUtils: a SQLite store with one table per entity class (named after the
// class), a column per field (int fields as INTEGER, the others as TEXT) and "id" as the integer
// key, set on the object when it is saved.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final String ID = "id";

    private final SQLiteDatabase database;
    private final Set<String> tables = new HashSet<String>();
    private boolean allowTransaction;
    private boolean debug;

    private DbUtils(Context context, String dbName, int dbVersion, final DbUpgradeListener listener) {
        database = new SQLiteOpenHelper(context, dbName, null, dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (listener != null) {
                    listener.onUpgrade(DbUtils.this, oldVersion, newVersion);
                }
            }
        }.getWritableDatabase();
    }

    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        return new DbUtils(context.getApplicationContext(), dbName, dbVersion, listener);
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** Inserts the entity and sets its id field to the new row id. */
    public synchronized void save(Object entity) throws DbException {
        try {
            String table = table(entity.getClass());
            ContentValues values = new ContentValues();
            for (Field f : columns(entity.getClass())) {
                if (!ID.equals(f.getName())) {
                    put(values, f.getName(), f.get(entity));
                }
            }
            log("insert into " + table + " " + values);
            long id = database.insertOrThrow(table, null, values);
            // Writing the row id back is this stub's own step: in xUtils plain save leaves the id
            // field alone and only saveBindingId sets it.
            Field idField = idField(entity.getClass());
            if (idField != null) {
                idField.set(entity, (int) id);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Deletes the entity's row, found by its id. */
    public synchronized void delete(Object entity) throws DbException {
        try {
            Field idField = idField(entity.getClass());
            delete(entity.getClass(), WhereBuilder.b(ID, "=", idField == null ? null : idField.get(entity)));
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public synchronized void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        try {
            String table = table(entityType);
            log("delete from " + table + " where " + where.getClause());
            database.delete(table, where.getClause(), where.getArgs());
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public synchronized void deleteAll(List<?> entities) throws DbException {
        if (allowTransaction) {
            database.beginTransaction();
        }
        try {
            for (Object entity : entities) {
                delete(entity);
            }
            if (allowTransaction) {
                database.setTransactionSuccessful();
            }
        } finally {
            if (allowTransaction) {
                database.endTransaction();
            }
        }
    }

    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized List<?> findAll(Selector selector) throws DbException {
        return query(selector, null);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String limit) throws DbException {
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            Class<?> type = selector.getEntityType();
            WhereBuilder where = selector.getWhere();
            // A missing table is created here and yields an empty list; xUtils's findAll and
            // findFirst return null without querying.
            String table = table(type);
            log("select from " + table + (where == null ? "" : " where " + where.getClause()));
            cursor = database.query(table, null, where == null ? null : where.getClause(),
                    where == null ? null : where.getArgs(), null, null, selector.getOrderBy(), limit);
            while (cursor.moveToNext()) {
                Object entity = type.getDeclaredConstructor().newInstance();
                for (Field f : columns(type)) {
                    int i = cursor.getColumnIndex(f.getName());
                    if (i >= 0 && !cursor.isNull(i)) {
                        f.set(entity, read(cursor, i, f.getType()));
                    }
                }
                result.add((T) entity);
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /** The table of the class, created on first use. */
    private String table(Class<?> type) {
        // The bare class name is the table name, so same-named classes of two packages share a
        // table; xUtils, absent @Table, uses the full name with dots as underscores.
        String name = type.getSimpleName();
        if (!tables.contains(name)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (" + ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(type)) {
                if (!ID.equals(f.getName())) {
                    sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
                }
            }
            log(sql.append(')').toString());
            database.execSQL(sql.toString());
            tables.add(name);
        }
        return name;
    }

    /** The declared fields that are stored: not static, transient or synthetic. */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field f : type.getDeclaredFields()) {
            int m = f.getModifiers();
            if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) {
        for (Field f : columns(type)) {
            if (ID.equals(f.getName())) {
                return f;
            }
        }
        return null;
    }

    private static boolean isInt(Class<?> t) {
        return t == int.class || t == Integer.class;
    }

    private static String sqlType(Class<?> t) {
        return isInt(t) ? "INTEGER" : "TEXT";
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else {
            values.put(column, value.toString());
        }
    }

    /**
     * Only int and Integer round-trip as numbers; other fields are stored as text and read back as
     * a String, which f.set refuses for, say, a long or boolean field, whereas xUtils converts
     * those types.
     */
    private static Object read(Cursor c, int i, Class<?> t) {
        return isInt(t) ? (Object) c.getInt(i) : c.getString(i);
    }

    private void log(String sql) {
        if (debug) {
            Log.d("DbUtils", sql);
        }
    }
}
