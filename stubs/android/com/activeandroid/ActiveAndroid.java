// Stands in for ActiveAndroid's entry point (ActiveAndroid is not served by any registry here): the
// Application calls initialize once; the database opens on first use.
package com.activeandroid;

import android.content.Context;

public final class ActiveAndroid {

    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        Cache.initialize(context);
    }
}
