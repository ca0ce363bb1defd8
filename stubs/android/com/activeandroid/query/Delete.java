// Stands in for ActiveAndroid's Delete (ActiveAndroid is not served by any registry here):
// new Delete().from(X.class).execute() removes every row of the model's table.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

public final class Delete {

    private Class<? extends Model> table;

    public Delete from(Class<? extends Model> table) {
        this.table = table;
        return this;
    }

    public void execute() {
        Cache.openDatabase().delete(TableInfo.of(table).quotedName(), null, null);
    }
}
