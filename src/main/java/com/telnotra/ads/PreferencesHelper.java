/*
 * Opens a named SharedPreferences file in MODE_PRIVATE. The client id and each promotion's "Show"
 * flag are kept in files opened this way.
 */
package com.telnotra.ads;

import android.content.Context;
import android.content.SharedPreferences;

/** The private preference files of the ads package. */
public final class PreferencesHelper {

    private PreferencesHelper() {
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
