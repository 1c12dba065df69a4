/*
 * A stand-in for SugarORM 1.3's com.orm.SugarRecord, not the real library: a record saved as one
 * row of its class's table in Android's SQLite (see SugarDb), with the members this app calls.
 */
package com.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SugarRecord<T> {

    protected Long id;

    public Long getId() {
        return id;
    }

    /** Inserts the record, or replaces its row once it has an id. */
    public void save() {
        SQLiteDatabase db = SugarDb.db(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : SugarDb.columns(getClass())) {
                SugarDb.put(values, SugarDb.sqlName(field.getName()), field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        id = db.insertWithOnConflict(SugarDb.tableName(getClass()), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete() {
        SugarDb.db(getClass()).delete(SugarDb.tableName(getClass()), "ID = ?",
                new String[]{String.valueOf(id)});
    }

    public static <T> T findById(Class<T> type, Long id) {
        List<T> records = find(type, "ID = ?", new String[]{String.valueOf(id)}, null, null, "1");
        return records.isEmpty() ? null : records.get(0);
    }

    public static <T> List<T> listAll(Class<T> type) {
        return find(type, null, null, null, null, null);
    }

    public static <T> List<T> find(Class<T> type, String whereClause, String... whereArgs) {
        return find(type, whereClause, whereArgs, null, null, null);
    }

    public static <T> List<T> find(Class<T> type, String whereClause, String[] whereArgs,
                                   String groupBy, String orderBy, String limit) {
        List<T> records = new ArrayList<>();
        Cursor cursor = SugarDb.db(type).query(SugarDb.tableName(type), null, whereClause, whereArgs,
                groupBy, null, orderBy, limit);
        try {
            List<Field> fields = SugarDb.columns(type);
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T record = constructor.newInstance();
                for (Field field : fields) {
                    Object value = SugarDb.read(cursor,
                            cursor.getColumnIndexOrThrow(SugarDb.sqlName(field.getName())), field.getType());
                    if (value != null || !field.getType().isPrimitive()) {
                        field.set(record, value);
                    }
                }
                records.add(record);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return records;
    }

    public static long count(Class<?> type, String whereClause, String[] whereArgs) {
        return DatabaseUtils.queryNumEntries(SugarDb.db(type), SugarDb.tableName(type), whereClause, whereArgs);
    }

    public static <T> void deleteAll(Class<T> type, String whereClause, String... whereArgs) {
        SugarDb.db(type).delete(SugarDb.tableName(type), whereClause, whereArgs);
    }

    /** Runs the given SQL with its arguments bound. */
    public static void executeQuery(String query, String... arguments) {
        SugarDb.db().execSQL(query, arguments);
    }
}
