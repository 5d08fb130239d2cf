/*
 * Drives the newsletter sign-up screen through its email field and Done button, with StandInServer
 * started before each test so the subscribe call has a server to answer it. The good-address test
 * waits for the screen to finish, then checks the success toast and the server's subscriber list
 * for the product key. The bad-address test checks the refusal toast right after the click and
 * that the screen stays open.
 */
package com.zalratec.laputa.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zalratec.laputa.R;
import com.zalratec.laputa.RobolectricHost;
import com.zalratec.laputa.model.subscription.SubscriptionConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.NewsletterServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewsletterMainActivityTest {
    private NewsletterMainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        mActivity = Robolectric.setupActivity(NewsletterMainActivity.class);
    }

    /** S5: Done subscribes a good address through the newsletter SDK, then the screen closes. */
    @Test
    public void goodAddressIsSubscribed() {
        subscribe("fan@books.example");
        // The subscription completes after the click returns, so the test polls until the activity
        // is finishing instead of asserting at once, and reads the toast only after that.
        assertTrue(RobolectricHost.waitFor(() -> mActivity.isFinishing()));
        assertEquals(mActivity.getString(R.string.toast_msg_subscrib_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(NewsletterServer.subscribers(SubscriptionConfiguration.LAPUTA_PRODUCT_KEY).contains("fan@books.example"));
    }

    /** A bad address gets its toast and the screen stays. */
    @Test
    public void badAddressIsRefused() {
        subscribe("fan@books");
        assertEquals(mActivity.getString(R.string.toast_msg_email_not_formated), ShadowToast.getTextOfLatestToast());
        assertFalse(mActivity.isFinishing());
    }

    /**
     * Shared by both tests so the field is always filled before Done is clicked.
     */
    private void subscribe(String email) {
        ((EditText) mActivity.findViewById(R.id.newsletter_email)).setText(email);
        mActivity.findViewById(R.id.newsletter_done).performClick();
    }
}
