// Stands in for ActiveAndroid's Select (ActiveAndroid is not served by any registry here):
// new Select().from(X.class)[.where("col=?", args...)].execute() / .executeSingle().
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public <T extends Model> From<T> from(Class<T> table) {
        return new From<>(table);
    }
}
