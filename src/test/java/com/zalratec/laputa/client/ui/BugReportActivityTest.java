/*
 * Tests the crash report screen. crash() sets up a screen, hands an exception straight to the
 * default uncaught-exception handler and builds the report Activity from the Intent that handler
 * started. One test sends the report by mail and expects the screen to finish. The other makes
 * Robolectric refuse Intents that nothing resolves, so the mail start fails and the screen stays.
 */
package com.zalratec.laputa.client.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zalratec.laputa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BugReportActivityTest {

    /** S4: a crash opens the report with its trace, which is sent by e-mail. */
    @Test
    public void crashIsReportedByMail() {
        BugReportActivity report = crash();
        report.findViewById(R.id.btn_cconfirm).performClick();
        Intent mail = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The recipients must be exactly the configured bug_report_emails array.
        assertArrayEquals(report.getResources().getStringArray(R.array.bug_report_emails),
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The mail body carries the trace, which includes the exception's class and message.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: the shelf broke"));
        assertTrue(report.isFinishing());
    }

    /** Without a mail app the report says so and stays. */
    @Test
    public void withoutMailAppTheReportSaysSo() {
        BugReportActivity report = crash();
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for Intents
        // nothing resolves. No mail app is registered here, so sending fails.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        report.findViewById(R.id.btn_cconfirm).performClick();
        assertEquals(report.getString(R.string.toast_not_find_any_emial_client), ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
    }

    /** An uncaught exception on a screen; returns the report screen it opens. */
    private static BugReportActivity crash() {
        Robolectric.setupActivity(AboutActivity.class);
        // Calling the handler directly, rather than throwing, keeps the test thread alive so its
        // reaction can be checked.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("the shelf broke"));
        // The report's start is read from the application's shadow, the place where the handler's
        // start is recorded.
        Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BugReportActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(BugReportActivity.class, started).setup().get();
    }
}
