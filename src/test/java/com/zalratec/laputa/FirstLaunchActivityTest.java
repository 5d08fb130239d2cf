/*
 * Robolectric tests of FirstLaunchActivity's path from the licence page through the newsletter
 * page to the book-scan page and on to MainScrollableTabActivity, with StandInServer answering the
 * network calls. Work on other threads is awaited with RobolectricHost.waitFor. assertStartsTabs
 * consumes the start it finds, so a later assertNull shows there was no second one.
 */
package com.zalratec.laputa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.zalratec.laputa.client.epub.TestBooks;
import com.zalratec.laputa.client.ui.MainScrollableTabActivity;
import com.zalratec.laputa.database.DatabaseManager;
import com.zalratec.laputa.manager.ConfigManager;
import com.zalratec.laputa.model.subscription.SubscriptionConfiguration;
import com.zalratec.laputa.util.FileSystemUtil;
import com.zalratec.laputa.util.sdcard.SDCardIO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ResponseCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.NewsletterServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchActivityTest {
    private static final String PRESET_BOOK = "Holy Bible";

    private FirstLaunchActivity mActivity;

    @Before
    public void setUp() throws Exception {
        RobolectricHost.prepare();
        StandInServer.start();
        // Emptied and removed so that no book from an earlier test is scanned or counted.
        File books = new File(SDCardIO.getRootStoragePath(), "LaputaBooks");
        FileSystemUtil.cleanDir(books);
        books.delete();
    }

    @After
    public void tearDown() {
        // One test installs a ResponseCache to break a download; resetting it keeps that cache out
        // of later tests.
        ResponseCache.setDefault(null);
    }

    /** S1, a first launch: licence, newsletter, the books already on the SD card scanned, tabs. */
    @Test
    public void firstLaunchGoesFromLicenceAndNewsletterThroughTheScanToTheTabs() throws IOException {
        // Written before launch, so the scan has a book to find and record.
        TestBooks.writeEpub(new File(SDCardIO.getNativeBookEpubFilePath("Alice")));
        mActivity = Robolectric.setupActivity(FirstLaunchActivity.class);
        ViewFlipper pages = mActivity.findViewById(R.id.ViewFlipperMain);
        click(R.id.LicenseNextStepButton);
        // Leaving the licence page clears the first-launch flag at once and flips to page 1, the
        // newsletter.
        assertFalse(ConfigManager.getInstance(mActivity).isFirstLaunchLaputa());
        assertEquals(1, pages.getDisplayedChild());

        EditText email = mActivity.findViewById(R.id.SubscriptionEmailEditText);
        email.setText("reader@mail");
        // An address with no dot after the at sign is refused with a toast.
        click(R.id.SubscriptionConfirmButton);
        assertEquals(mActivity.getString(R.string.toast_msg_email_not_formated), ShadowToast.getTextOfLatestToast());
        email.setText("reader@mail.example");
        click(R.id.SubscriptionConfirmButton);
        // The subscription runs off the main thread, so the flip to page 2, the scan, is polled
        // for; the server must then list the address under the product key.
        assertTrue(RobolectricHost.waitFor(() -> pages.getDisplayedChild() == 2));
        assertTrue(NewsletterServer.subscribers(SubscriptionConfiguration.LAPUTA_PRODUCT_KEY)
                .contains("reader@mail.example"));

        assertStartsTabs();
        assertEquals("Ann Writer", DatabaseManager.getInstance(mActivity).queryBookByBookName("Alice")
                .getBookAuthorName());
    }

    /** S1, a later launch goes straight to the tabs. */
    @Test
    public void laterLaunchOpensTheTabs() {
        ConfigManager.getInstance(RuntimeEnvironment.getApplication()).commitIsFirstLaunchLaputa(false);
        mActivity = Robolectric.setupActivity(FirstLaunchActivity.class);
        // With the flag cleared beforehand, setup alone finishes the activity and starts the tabs.
        assertTrue(mActivity.isFinishing());
        assertEquals(MainScrollableTabActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A new user gets the preset book from the Blazer site, on the shelf with its cover. */
    @Test
    public void newUserGetsThePresetBook() {
        startScanPageOfNewUser();
        assertStartsTabs();
        assertTrue(new File(SDCardIO.getNativeBookEpubFilePath(PRESET_BOOK)).length() > 0);
        assertTrue(new File(SDCardIO.getNativeBookCoverImagePath(PRESET_BOOK)).length() > 0);
        assertTrue(DatabaseManager.getInstance(mActivity).queryBookByBookName(PRESET_BOOK).getIsBookOnShelf());
    }

    /** A download that breaks off is reported, and the tabs open once, after the delay. */
    @Test
    public void brokenPresetDownloadIsReportedBeforeTheTabsOpen() {
        // The preset book's connection announces the book, then breaks off.
        ResponseCache.setDefault(RobolectricHost.announcedDownload("/622.epub", () -> new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection reset");
            }
        }));
        startScanPageOfNewUser();
        Button button = mActivity.findViewById(R.id.ScanBooksServiceCancelButton);
        // The failure shows as the cancel button's text turning into the reload-failed label; it
        // is polled for because the download runs on another thread.
        assertTrue(RobolectricHost.waitFor(
                () -> mActivity.getString(R.string.btn_reload_failed).equals(button.getText().toString())));
        assertEquals(mActivity.getString(R.string.toast_msg_scan_books_failed), ShadowToast.getTextOfLatestToast());
        // Nothing has started yet, because the tabs wait for the delay, and the temporary EPUB
        // does not remain.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertFalse(new File(SDCardIO.getNativeBookTempEpubFilePath(PRESET_BOOK)).exists());
        // Advancing 2 s lets the delayed start run; the last assertNull shows the tabs open only
        // once.
        RobolectricHost.idleFor(2000);
        assertStartsTabs();
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    private void startScanPageOfNewUser() {
        mActivity = Robolectric.setupActivity(FirstLaunchActivity.class);
        click(R.id.LicenseNextStepButton);
        click(R.id.SubscriptionSkipButton);
        // Page 2 is the scan page, reached here without subscribing.
        assertEquals(2, ((ViewFlipper) mActivity.findViewById(R.id.ViewFlipperMain)).getDisplayedChild());
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
    }

    private void assertStartsTabs() {
        // A one-element array lets the lambda store the intent it found.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes what it returns, so the first non-null intent must be
        // kept.
        assertTrue(RobolectricHost.waitFor(() -> (started[0] = shadowOf(mActivity).getNextStartedActivity()) != null));
        assertEquals(MainScrollableTabActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(mActivity.isFinishing());
    }
}
