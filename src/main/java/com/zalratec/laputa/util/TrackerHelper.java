/*
 * A process-wide singleton queues analytics events as strings and forwards them to FlurryAgent
 * only when dispatch is called. trackEvent and dispatch both lock the pending list, so an event
 * added during a dispatch waits for it to finish and is sent next time instead of being lost in
 * the clear.
 */
package com.zalratec.laputa.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the app's tracking events and hands them to the analytics agent on dispatch.
 */
public final class TrackerHelper {

    public enum Category {
        MoboSquare
    }

    public enum Action {
        Cancel, Done
    }

    public enum Label {
        Newsletter
    }

    private static TrackerHelper sInstance;

    private final List<String> mPendingEvents = new ArrayList<String>();

    private TrackerHelper() {
    }

    public static synchronized TrackerHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TrackerHelper();
        }
        return sInstance;
    }

    public static void trackEvent(Category category, Action action, Label label, int value) {
        TrackerHelper tracker = getInstance(null);
        synchronized (tracker.mPendingEvents) {
            // Each event is the four values joined by '-', using the enum constant names; a null
            // label becomes "null".
            tracker.mPendingEvents.add(category + "-" + action + "-" + label + "-" + value);
        }
    }

    public static void dispatch() {
        TrackerHelper tracker = getInstance(null);
        synchronized (tracker.mPendingEvents) {
            for (String event : tracker.mPendingEvents) {
                FlurryAgent.onEvent(event);
            }
            tracker.mPendingEvents.clear();
        }
    }
}
