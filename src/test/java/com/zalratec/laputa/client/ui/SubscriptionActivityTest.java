/*
 * Exercises the subscription screen against the subscription service behind StandInServer, and the
 * WebServiceClient base class on its own. The subscribe helper fills the email field, clicks
 * Confirm and idles the main looper. The good-address test then waits for the success toast, asks
 * the server through the shared SubscriptionServiceClient, lets the delayed close run and
 * unsubscribes again. A local WebServiceClient subclass captures the outgoing request to inspect
 * its entity, and a gzip entity built in memory checks response decoding. The last test destroys
 * the activity while the request is in flight to check that its loading dialog is dismissed.
 */
package com.zalratec.laputa.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.zalratec.laputa.R;
import com.zalratec.laputa.RobolectricHost;
import com.zalratec.laputa.service.WebServiceClient;
import com.zalratec.laputa.service.subscription.SubscriptionServiceClient;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {
    private SubscriptionActivity mActivity;
    /**
     * One client instance serves every test; subscriptions stay on the server between tests, so
     * each test that subscribes also unsubscribes.
     */
    private final SubscriptionServiceClient mClient = SubscriptionServiceClient.getInstance();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        mActivity = Robolectric.setupActivity(SubscriptionActivity.class);
    }

    /** S5: a good address is kept by the subscription server; the screen closes after its toast. */
    @Test
    public void goodAddressIsSubscribed() {
        // Padded with spaces; isSubscribed is later asked about the trimmed address, so the
        // trimming must happen before sending.
        subscribe(" news@books.example ");
        String done = mActivity.getString(R.string.toast_msg_subscrib_successfully);
        // Waits on the toast text rather than on isFinishing, because the screen closes only
        // later.
        assertTrue(RobolectricHost.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(mClient.isSubscribed(mActivity.getPackageName(), "news@books.example"));
        // Advances the clock by one second so the delayed close can run; isFinishing is checked
        // only after that.
        RobolectricHost.idleFor(1000);
        assertTrue(mActivity.isFinishing());

        // Cleanup that doubles as a check: unsubscribe must return true and the address must then
        // be gone.
        assertTrue(mClient.unsubscribe(mActivity.getPackageName(), "news@books.example"));
        assertFalse(mClient.isSubscribed(mActivity.getPackageName(), "news@books.example"));
    }

    /** A bad address gets its toast and is not sent. */
    @Test
    public void badAddressIsRefused() {
        subscribe("news@books");
        assertEquals(mActivity.getString(R.string.toast_msg_email_not_formated), ShadowToast.getTextOfLatestToast());
        assertFalse(mActivity.isFinishing());
    }

    /** The web client posts text with no Content-Encoding, reads a gzip answer and builds one https scheme. */
    @Test
    public void webClientSendsTextReadsGzipAndBuildsHttps() throws Exception {
        // Overriding prepareRequest records the request that postContent builds, so the test can
        // inspect its entity afterwards.
        class Client extends WebServiceClient {
            HttpRequest sent;
            Client() {
                super("https://subscription.bookservice.example");
            }
            @Override
            protected void prepareRequest(HttpRequest request, String url, Object... args) {
                sent = request;
            }
            boolean post(String text) {
                // The URL is plain http although the client was made with an https base; the post
                // is still expected to return true.
                return postContent("http://subscription.bookservice.example/subValidate", text);
            }
            String secureUrl() {
                // newUrlBuilder(true) asks for the secure scheme; the assertion checks only the
                // scheme and the start of the host.
                return newUrlBuilder(true).build();
            }
        }
        Client client = new Client();
        assertTrue(client.post("{\"Email\":\"news@books.example\",\"PackageName\":\"p\"}"));
        // A null Content-Encoding means the text body is posted with no declared encoding.
        assertNull(((HttpEntityEnclosingRequest) client.sent).getEntity().getContentEncoding());
        assertTrue(client.secureUrl().startsWith("https://subscription."));

        // Builds a gzip body in memory from "true" in UTF-8. close() must run before toByteArray
        // so the gzip trailer is written.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(zipped);
        out.write("true".getBytes("UTF-8"));
        out.close();
        ByteArrayEntity answer = new ByteArrayEntity(zipped.toByteArray());
        // Only this header marks the bytes as gzip; decodeEntityAsString has to honour it to get
        // "true" back.
        answer.setContentEncoding("gzip");
        assertEquals("true", WebServiceClient.decodeEntityAsString(answer));
    }

    /** Leaving the screen while it subscribes closes its loading dialog. */
    @Test
    public void destroyWhileSubscribingClosesDialog() throws Exception {
        ActivityController<SubscriptionActivity> controller = Robolectric.buildActivity(SubscriptionActivity.class).setup();
        mActivity = controller.get();
        ((EditText) mActivity.findViewById(R.id.SubscriptionEmailEditText)).setText("rotate@books.example");
        mActivity.findViewById(R.id.SubscriptionConfirmButton).performClick();
        // The click hands the subscription off the main thread, and the result is posted back
        // later. The loop sleeps while the looper is idle, up to 200 × 10 ms = 2 s, until a task
        // is queued.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 200 && looper.isIdle(); i++) {
            Thread.sleep(10);
        }
        // Runs exactly one queued task; the assertion after it expects that task to have shown the
        // loading dialog, so the request is still under way.
        looper.runOneTask();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Destroying the activity mid-request must dismiss the dialog, and the subscription must
        // still reach the server, as the wait below checks.
        controller.destroy();
        assertFalse(dialog.isShowing());
        assertTrue(RobolectricHost.waitFor(() -> mClient.isSubscribed(mActivity.getPackageName(), "rotate@books.example")));
        // Removes the address so it is not left on the server for later runs.
        assertTrue(mClient.unsubscribe(mActivity.getPackageName(), "rotate@books.example"));
    }

    private void subscribe(String email) {
        ((EditText) mActivity.findViewById(R.id.SubscriptionEmailEditText)).setText(email);
        mActivity.findViewById(R.id.SubscriptionConfirmButton).performClick();
        // idleFor(0) runs the tasks already due on the main looper without moving the clock, so a
        // toast posted by the click is in place before the caller reads it.
        RobolectricHost.idleFor(0);
    }
}
