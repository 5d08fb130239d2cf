/*
 * Checks that the About screen shows the app's name and version and that tapping a link's text
 * starts a browser view Intent. Robolectric only records the started Activity, so the test reads
 * the Intent's action and data back.
 */
package com.zalratec.laputa.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zalratec.laputa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** S5: About shows the name and version; a site's link opens the browser there. */
    @Test
    public void aboutShowsTheVersionAndOpensTheLinks() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("Laputa v2.2.4", ((TextView) about.findViewById(R.id.AboutSubTitleTextView)).getText().toString());
        // The click on the link's TextView is what starts the recorded Activity.
        about.findViewById(R.id.gutenberglinkTextView).performClick();
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.gutenberg.org/wiki/Main_Page", browser.getDataString());
    }
}
