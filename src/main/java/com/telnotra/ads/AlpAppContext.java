/*
 * Reads the hosting app's package name and its installed version name through the Context it is
 * given.
 */
package com.telnotra.ads;

import android.content.Context;
import android.content.pm.PackageManager;

/** The app the ad client serves: its package and version. */
public class AlpAppContext {

    private final Context context;

    public AlpAppContext(Context context) {
        this.context = context;
    }

    String getPackageName() {
        return context.getPackageName();
    }

    String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
