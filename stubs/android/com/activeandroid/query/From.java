// Stands in for ActiveAndroid's From (ActiveAndroid is not served by any registry here): the rows of a
// Model's table, filtered by where-clauses whose '?' arguments are bound as SQLite parameters.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteProgram;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class From<T extends Model> {

    private final Class<T> type;
    private String where;
    private final List<Object> args = new ArrayList<>();

    From(Class<T> type) {
        this.type = type;
    }

    /** Adds a condition; several where calls must all hold. */
    public From<T> where(String clause, Object... args) {
        where = where == null ? "(" + clause + ")" : where + " AND (" + clause + ")";
        this.args.addAll(Arrays.asList(args));
        return this;
    }

    public List<T> execute() {
        return query("");
    }

    /** The first matching row, or null when none matches. */
    public T executeSingle() {
        List<T> rows = query(" LIMIT 1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<T> query(String limit) {
        TableInfo<T> info = TableInfo.of(type);
        String sql = "SELECT * FROM " + info.quotedName() + (where == null ? "" : " WHERE " + where) + limit;
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = Cache.openDatabase().rawQueryWithFactory((db, driver, editTable, query) -> {
            for (int i = 0; i < args.size(); i++) {
                bind(query, i + 1, args.get(i));
            }
            return new SQLiteCursor(driver, editTable, query);
        }, sql, null, null)) {
            while (cursor.moveToNext()) {
                rows.add(info.load(cursor));
            }
        }
        return rows;
    }

    /**
     * Each argument is bound with its own SQLite type here, while ActiveAndroid converts the where
     * arguments to strings before running the query.
     */
    private static void bind(SQLiteProgram program, int index, Object value) {
        if (value == null) {
            program.bindNull(index);
        } else if (value instanceof Boolean) {
            program.bindLong(index, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            program.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            program.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof byte[]) {
            program.bindBlob(index, (byte[]) value);
        } else {
            program.bindString(index, value.toString());
        }
    }
}
