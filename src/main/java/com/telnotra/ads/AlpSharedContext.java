/*
 * Supplies a per-installation id: a random UUID made on the first call and stored under
 * "client_guid" in the private preference file "alp_shared_context", so later calls and later
 * starts return the same value.
 */
package com.telnotra.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** What the ad client keeps between starts: its client id, made once. */
public class AlpSharedContext {

    private final Context context;

    public AlpSharedContext(Context context) {
        this.context = context;
    }

    /** The id of this installation, made on first use and kept in the package's preferences. */
    public String getClientGuid() {
        SharedPreferences preferences = PreferencesHelper.getPreferences(context, "alp_shared_context");
        String guid = preferences.getString("client_guid", null);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            // commit writes synchronously, so the new id is stored before it is returned for a
            // request.
            preferences.edit().putString("client_guid", guid).commit();
        }
        return guid;
    }
}
