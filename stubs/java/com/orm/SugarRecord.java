// Stand-in for Sugar ORM's com.orm.SugarRecord (not served under this name), over
// android.database.sqlite: one table per record class (named after the class), one column per
// field of the class and its superclasses (String, numbers and booleans; @Ignore, static and
// transient fields skipped), plus the id, which save() keeps on the record.
package com.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.orm.dsl.Ignore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SugarRecord {
    private Long id;

    public Long getId() {
        return id;
    }

    public long save() {
        SQLiteDatabase db = database(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                put(values, field.getName(), field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (id != null) {
            values.put("id", id);
        }
        long rowId = db.insertWithOnConflict(table(getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (rowId != -1) {
            id = rowId;
        }
        return rowId;
    }

    public boolean delete() {
        if (id == null) {
            return false;
        }
        return database(getClass()).delete(table(getClass()), "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public static <T> List<T> listAll(Class<T> type) {
        List<T> result = new ArrayList<>();
        Cursor cursor = database(type).query(table(type), null, null, null, null, null, "id");
        try {
            List<Field> fields = columns(type);
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T record = constructor.newInstance();
                ((SugarRecord) record).id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                for (Field field : fields) {
                    int index = cursor.getColumnIndexOrThrow(field.getName());
                    if (!cursor.isNull(index)) {
                        field.set(record, read(cursor, index, field.getType()));
                    }
                }
                result.add(record);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + type.getName(), e);
        } finally {
            cursor.close();
        }
        return result;
    }

    public static <T> int deleteAll(Class<T> type) {
        return database(type).delete(table(type), null, null);
    }

    public static <T> void saveInTx(Collection<T> objects) {
        if (objects == null || objects.isEmpty()) {
            return;
        }
        SQLiteDatabase db = database(objects.iterator().next().getClass());
        db.beginTransaction();
        try {
            for (T object : objects) {
                ((SugarRecord) object).save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static <T> void updateInTx(Collection<T> objects) {
        saveInTx(objects);
    }

    /**
     * Sugar ORM turns a class name into an upper-case, underscore-separated table name (UserVideo
     * as USER_VIDEO); here the simple name is used unchanged, and columns keep their field names
     * likewise.
     */
    private static String table(Class<?> type) {
        return type.getSimpleName();
    }

    private static List<Field> columns(Class<?> type) {
        Map<String, Field> fields = new LinkedHashMap<>();
        for (Class<?> c = type; c != null && c != SugarRecord.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.isAnnotationPresent(Ignore.class) || sqlType(field.getType()) == null
                        || fields.containsKey(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                fields.put(field.getName(), field);
            }
        }
        return new ArrayList<>(fields.values());
    }

    /**
     * Sugar ORM also stores Date, Calendar and byte array fields and a related record by its id;
     * here such fields get no column, as columns() skips any type this returns null for.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (Arrays.<Class<?>>asList(int.class, Integer.class, long.class, Long.class, short.class, Short.class,
                boolean.class, Boolean.class).contains(type)) {
            return "INTEGER";
        }
        return null;
    }

    // The database, with the record class's table made on first use
    private static SQLiteDatabase database(Class<?> type) {
        // Sugar ORM creates the tables of all record classes when its database is first created;
        // here each table is created on first use, once per class for each SugarContext.
        SugarContext context = SugarContext.get();
        SQLiteDatabase db = context.getDatabase();
        synchronized (context.tables) {
            if (!context.tables.contains(type)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(type)
                        + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field field : columns(type)) {
                    sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
                }
                db.execSQL(sql.append(')').toString());
                context.tables.add(type);
            }
        }
        return db;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, ((Number) value).longValue());
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getDouble(index);
    }
}
