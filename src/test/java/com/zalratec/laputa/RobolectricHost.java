/*
 * Prepares shared Robolectric state for tests that start the app's screens and gives them helpers
 * to drive the main looper and to answer a download without the network. prepare must run before a
 * test starts any Activity: it switches off one SDK-sandbox flag and clears three static
 * singletons, both through reflection. waitFor and idleFor both advance the shadow main looper.
 * waitFor also sleeps in real time so that work done on other threads can post back.
 * announcedDownload returns a ResponseCache that URLConnection consults before the network once it
 * is installed with ResponseCache.setDefault.
 */
package com.zalratec.laputa;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.zalratec.laputa.database.DatabaseManager;
import com.zalratec.laputa.manager.AssertFileManager;
import com.zalratec.laputa.manager.ConfigManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Readies the Robolectric host for the start's tests and for the start command (LaputaStart).
 */
public final class RobolectricHost {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private RobolectricHost() {
    }

    /**
     * The SD card is mounted; the app's singletons that keep the Context of an earlier test are
     * dropped; and ActivityGroups may start their pages: the host's framework has no SDK-sandbox
     * package service, which its flag would ask about for every Activity started.
     */
    public static void prepare() throws ReflectiveOperationException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The fake wraps the real flag implementation, so every other flag keeps its real value
        // and only the one set on the next line changes.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        // Flags reads its values through this static field, so replacing it makes the false
        // setting visible to every later check in the process.
        setStatic(Flags.class, "FEATURE_FLAGS", flags);
        // Only the fields are cleared here; the three calls are independent and may run in any
        // order.
        setStatic(ConfigManager.class, "sInstance", null);
        setStatic(AssertFileManager.class, "sInstance", null);
        setStatic(DatabaseManager.class, "sInstance", null);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on owner itself, not inherited ones, and
        // throws NoSuchFieldException for an unknown name. setAccessible lets private fields be
        // written, and set with a null target works only because the fields are static.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper, giving background threads time to post to it, until the condition
     * holds; false when it still does not after ten seconds.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        // 200 rounds with 50 ms sleeps give the ten seconds. Each round first runs the messages
        // due on the main looper, so callbacks posted by background threads are handled before the
        // condition is checked.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The sleep is real time, not looper time, so other threads get the chance to finish
            // and post their results.
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Lets the main looper's clock run on, as the user waits. */
    public static void idleFor(long millis) {
        // idleFor moves the looper's clock forward by the duration and runs every message that
        // falls due within it, so delayed posts such as scroll animations finish without any real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A connection to a path ending in pathEnd, for ResponseCache.setDefault: it announces 100000
     * bytes and sends the body given.
     */
    public static ResponseCache announcedDownload(String pathEnd, Supplier<InputStream> body) {
        // Only get answers requests; the cache never stores anything.
        return new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                // Only the URI path is matched, so host and query are ignored: pathEnd
                // "kidnapped.epub" matches any path ending that way. Any other request gets null,
                // which lets the connection go to the network as usual.
                return !uri.getPath().endsWith(pathEnd) ? null : new CacheResponse() {
                    @Override
                    public Map<String, List<String>> getHeaders() {
                        Map<String, List<String>> answer = new HashMap<String, List<String>>();
                        // The null key holds the status line, which HttpURLConnection reports as
                        // header field 0; a 200 status makes the response count as a success.
                        answer.put(null, Collections.singletonList("HTTP/1.1 200 OK"));
                        // The announced length stays 100000 whatever the supplied body holds.
                        answer.put("Content-Length", Collections.singletonList("100000"));
                        return answer;
                    }

                    @Override
                    public InputStream getBody() {
                        // The supplier is called on every matching request, so each request gets a
                        // new stream when the supplier creates one.
                        return body.get();
                    }
                };
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) {
                // Returning null tells the connection not to cache the response it reads.
                return null;
            }
        };
    }
}
