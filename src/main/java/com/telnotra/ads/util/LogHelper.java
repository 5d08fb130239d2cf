/*
 * Thin wrappers that pass the tag and message straight to android.util.Log at info and error
 * level.
 */
package com.telnotra.ads.util;

import android.util.Log;

/** Logging of the ads package. */
public final class LogHelper {

    private LogHelper() {
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
