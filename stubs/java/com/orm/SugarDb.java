/*
 * Part of the stand-in for SugarORM (not the real library): the SQLite database that the
 * manifest's DATABASE and VERSION meta-data name. A record class gets its table, one column per
 * field named in upper snake case (photoGroup: PHOTO_GROUP), the first time it is used.
 */
package com.orm;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class SugarDb extends SQLiteOpenHelper {

    private final Set<Class<?>> createdTables = new HashSet<>();

    SugarDb(Context context) {
        super(context, metaData(context).getString("DATABASE", "sugar.db"), null,
                metaData(context).getInt("VERSION", 1));
    }

    private static Bundle metaData(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null ? metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    /**
     * No tables are created here, unlike SugarORM's own helper, which builds the table of each
     * record class when the database is made; db(Class) creates each table on its first use
     * instead.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * No upgrade scripts run here, unlike SugarORM, which applies its migration scripts when
     * VERSION rises, so a table that exists keeps its old columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    static SQLiteDatabase db() {
        return SugarApp.getSugarContext().getDatabase().getWritableDatabase();
    }

    /** The database, with the table of type created if it is not there yet. */
    static synchronized SQLiteDatabase db(Class<?> type) {
        SugarDb helper = SugarApp.getSugarContext().getDatabase();
        SQLiteDatabase db = helper.getWritableDatabase();
        if (helper.createdTables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName(type)).append(" (ID INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                if (!field.getName().equals("id")) {
                    sql.append(", ").append(sqlName(field.getName())).append(' ').append(columnType(field.getType()));
                }
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    static String tableName(Class<?> type) {
        return sqlName(type.getSimpleName());
    }

    static String sqlName(String name) {
        StringBuilder sql = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (i > 0 && Character.isUpperCase(c)) {
                sql.append('_');
            }
            sql.append(Character.toUpperCase(c));
        }
        return sql.toString();
    }

    /** The stored fields of type and its superclasses, the id included. */
    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String columnType(Class<?> type) {
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class
                || SugarRecord.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        return "TEXT";
    }

    static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof SugarRecord) {
            values.put(column, ((SugarRecord<?>) value).getId());
        } else if (value instanceof Enum) {
            values.put(column, ((Enum<?>) value).name());
        } else {
            values.put(column, value.toString());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object read(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index)) {
            return null;
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type.isEnum()) {
            return Enum.valueOf((Class<? extends Enum>) type, cursor.getString(index));
        } else if (SugarRecord.class.isAssignableFrom(type)) {
            return SugarRecord.findById(type, cursor.getLong(index));
        }
        return cursor.getString(index);
    }
}
