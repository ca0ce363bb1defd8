// Part of the stand-in for ActiveAndroid (not served by any registry here): reads a Model subclass's
// @Table/@Column annotations, creates its SQLite table on first use and maps rows to and from fields.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class TableInfo<T extends Model> {

    private static final Map<Class<?>, TableInfo<?>> INFOS = new HashMap<>();
    private static final Map<Class<?>, String> SQL_TYPES = new HashMap<>();

    static {
        SQL_TYPES.put(String.class, "TEXT");
        for (Class<?> c : new Class<?>[]{boolean.class, Boolean.class, byte.class, Byte.class, short.class,
                Short.class, int.class, Integer.class, long.class, Long.class}) {
            SQL_TYPES.put(c, "INTEGER");
        }
        for (Class<?> c : new Class<?>[]{float.class, Float.class, double.class, Double.class}) {
            SQL_TYPES.put(c, "REAL");
        }
        SQL_TYPES.put(byte[].class, "BLOB");
    }

    private final Class<T> type;
    private final String name;
    private final Map<String, Field> columns = new LinkedHashMap<>();

    private TableInfo(Class<T> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        name = table == null || table.name().isEmpty() ? type.getSimpleName() : table.name();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                // In this stub, a field of any type not in SQL_TYPES, such as Date or a related
                // Model, throws here. ActiveAndroid itself stores such fields through its type
                // serializers, or as the related row's id.
                if (!SQL_TYPES.containsKey(f.getType())) {
                    throw new IllegalArgumentException("Unsupported column type " + f.getType() + " of " + f);
                }
                f.setAccessible(true);
                columns.putIfAbsent(column.name().isEmpty() ? f.getName() : column.name(), f);
            }
        }
    }

    /** The model's table, created (or given the columns it lacks) on first use after initialize. */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends Model> TableInfo<T> of(Class<T> type) {
        TableInfo<T> info = (TableInfo<T>) INFOS.get(type);
        if (info == null) {
            info = new TableInfo<>(type);
            INFOS.put(type, info);
        }
        if (!Cache.sCreatedTables.contains(info.name)) {
            info.create(Cache.openDatabase());
            Cache.sCreatedTables.add(info.name);
        }
        return info;
    }

    public String quotedName() {
        return quote(name);
    }

    private static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }

    private void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name))
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            sql.append(", ").append(quote(e.getKey())).append(' ').append(SQL_TYPES.get(e.getValue().getType()));
        }
        db.execSQL(sql.append(')').toString());
        // A table written by an earlier version of the model gains the columns added since.
        Set<String> existing = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + quote(name) + ")", null)) {
            while (c.moveToNext()) {
                existing.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase(Locale.ROOT));
            }
        }
        // Columns that are missing are added automatically here, unlike ActiveAndroid, which
        // changes existing tables only through its migration scripts.
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            if (!existing.contains(e.getKey().toLowerCase(Locale.ROOT))) {
                db.execSQL("ALTER TABLE " + quote(name) + " ADD COLUMN " + quote(e.getKey()) + ' '
                        + SQL_TYPES.get(e.getValue().getType()));
            }
        }
    }

    ContentValues values(Model model) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            String column = e.getKey();
            Object value = get(e.getValue(), model);
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof Boolean) {
                values.put(column, (Boolean) value ? 1 : 0);
            } else if (value instanceof Float || value instanceof Double) {
                values.put(column, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(column, ((Number) value).longValue());
            } else if (value instanceof byte[]) {
                values.put(column, (byte[]) value);
            } else {
                values.put(column, (String) value);
            }
        }
        return values;
    }

    /** The model in the cursor's current row. */
    public T load(Cursor cursor) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            model.mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
            for (Map.Entry<String, Field> e : columns.entrySet()) {
                int i = cursor.getColumnIndex(e.getKey());
                Field f = e.getValue();
                Class<?> t = f.getType();
                if (i < 0 || (cursor.isNull(i) && t.isPrimitive())) {
                    continue;
                }
                Object value;
                if (cursor.isNull(i)) {
                    value = null;
                } else if (t == String.class) {
                    value = cursor.getString(i);
                } else if (t == boolean.class || t == Boolean.class) {
                    value = cursor.getLong(i) != 0;
                } else if (t == byte.class || t == Byte.class) {
                    value = (byte) cursor.getInt(i);
                } else if (t == short.class || t == Short.class) {
                    value = cursor.getShort(i);
                } else if (t == int.class || t == Integer.class) {
                    value = cursor.getInt(i);
                } else if (t == long.class || t == Long.class) {
                    value = cursor.getLong(i);
                } else if (t == float.class || t == Float.class) {
                    value = cursor.getFloat(i);
                } else if (t == double.class || t == Double.class) {
                    value = cursor.getDouble(i);
                } else {
                    value = cursor.getBlob(i);
                }
                f.set(model, value);
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load " + type.getName() + " (it needs a no-argument constructor)", e);
        }
    }

    private static Object get(Field f, Model model) {
        try {
            return f.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
