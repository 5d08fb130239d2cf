package com.zalratec.laputa.client.ui.ebookonline;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** Starts the stand-in book sites and waits for the app's background work. */
public final class OnlineTestSupport {

    private OnlineTestSupport() {
    }

    /** The stand-in server up and the SD card mounted. */
    public static void setUp() throws Exception {
        StandInServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
