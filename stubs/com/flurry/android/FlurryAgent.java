/*
 * Logs each static call under the FlurryAgent tag. onStartSession ignores its context and API key,
 * so no session is reported, unlike the real Flurry SDK.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK, which no registry serves: the static calls the app makes,
 * each only logged.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "start session");
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "end session");
    }

    public static void onEvent(String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
        Log.i(TAG, "capture uncaught exceptions " + capture);
    }

    public static void setReportLocation(boolean report) {
        Log.i(TAG, "report location " + report);
    }

    public static void setLogEnabled(boolean enabled) {
        Log.i(TAG, "log enabled " + enabled);
    }

    public static void setLogEvents(boolean logEvents) {
        Log.i(TAG, "log events " + logEvents);
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "user id " + userId);
    }

    public static void setVersionName(String versionName) {
        Log.i(TAG, "version " + versionName);
    }
}
