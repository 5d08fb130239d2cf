/*
 * Shared setup and waiting for the online book tests: setUp must run before a test reaches the
 * network or storage, and waitUntil then drives the main looper through RobolectricHost until the
 * background work being checked has finished.
 */
package com.zalratec.laputa.client.ui.ebookonline;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.zalratec.laputa.RobolectricHost;

import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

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

    /** Runs the main looper until the condition holds; fails when it does not. */
    public static void waitUntil(BooleanSupplier condition) {
        // A false result from waitFor means the condition never held before it gave up, and the
        // test fails with this message.
        assertTrue("timed out", RobolectricHost.waitFor(condition));
    }
}
