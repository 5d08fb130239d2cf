package com.zalratec.laputa.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zalratec.laputa.R;
import com.zalratec.laputa.RobolectricHost;
import com.zalratec.laputa.service.subscription.SubscriptionServiceClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {
    private SubscriptionActivity mActivity;
    private final SubscriptionServiceClient mClient = SubscriptionServiceClient.getInstance();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        mActivity = Robolectric.setupActivity(SubscriptionActivity.class);
    }

    /** S5: a good address is kept by the subscription server; the screen closes after its toast. */
    @Test
    public void goodAddressIsSubscribed() {
        subscribe(" news@books.example ");
        String done = mActivity.getString(R.string.toast_msg_subscrib_successfully);
        assertTrue(RobolectricHost.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(mClient.isSubscribed(mActivity.getPackageName(), "news@books.example"));
        RobolectricHost.idleFor(1000);
        assertTrue(mActivity.isFinishing());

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

    private void subscribe(String email) {
        ((EditText) mActivity.findViewById(R.id.SubscriptionEmailEditText)).setText(email);
        mActivity.findViewById(R.id.SubscriptionConfirmButton).performClick();
        RobolectricHost.idleFor(0);
    }
}
