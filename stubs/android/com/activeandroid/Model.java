// Stands in for ActiveAndroid's Model (ActiveAndroid is not served by any registry here): a subclass
// annotated with @Table/@Column is one row of its SQLite table; save() inserts it, or updates it once
// it has its row id.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public abstract class Model {

    /** The row's Id column; null until the model is saved or when it was not loaded from the table. */
    Long mId;

    public final Long save() {
        TableInfo<?> info = TableInfo.of(getClass());
        SQLiteDatabase db = Cache.openDatabase();
        ContentValues values = info.values(this);
        if (mId == null || db.update(info.quotedName(), values, "Id=?", new String[]{mId.toString()}) == 0) {
            mId = db.insertOrThrow(info.quotedName(), null, values);
        }
        return mId;
    }
}
