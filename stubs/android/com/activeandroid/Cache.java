// Stands in for ActiveAndroid's Cache (ActiveAndroid is not served by any registry here): holds the
// application context and the one SQLite database (Android's own android.database.sqlite) the models use.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

public final class Cache {

    static final String DATABASE_NAME = "Application.db";

    private static Context sContext;
    private static SQLiteDatabase sDatabase;
    static final Set<String> sCreatedTables = new HashSet<>();

    private Cache() {
    }

    static synchronized void initialize(Context context) {
        if (sDatabase != null && sDatabase.isOpen()) {
            sDatabase.close();
        }
        sDatabase = null;
        sCreatedTables.clear();
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    /** The models' database, opened on first use; used by Model and the query classes. */
    public static synchronized SQLiteDatabase openDatabase() {
        if (sContext == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        if (sDatabase == null || !sDatabase.isOpen()) {
            sDatabase = sContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        }
        return sDatabase;
    }
}
