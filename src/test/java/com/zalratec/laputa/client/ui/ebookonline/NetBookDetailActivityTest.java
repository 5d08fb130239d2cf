/*
 * Tests the book detail screen and NetBookDownLoadService. Books come either from
 * NetCategoryManager parsing a search feed through found, or are built by hand with only a title
 * and an EPUB link; open passes one under "bookForDownload". download clicks the button, takes the
 * service intent the app started, runs that service and waits until it stops itself, after which
 * the database, the files on the card, the button text and the toast are checked. Two tests call
 * onStartCommand directly instead, to check two requests in a row and a start with no extras.
 */
package com.zalratec.laputa.client.ui.ebookonline;

import static com.zalratec.laputa.client.ui.ebookonline.OnlineTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.zalratec.laputa.R;
import com.zalratec.laputa.RobolectricHost;
import com.zalratec.laputa.client.business.impl.NetCategoryManager;
import com.zalratec.laputa.database.DatabaseManager;
import com.zalratec.laputa.model.BookInfo;
import com.zalratec.laputa.model.netdata.NetCategoryExtend;
import com.zalratec.laputa.model.netdata.NetCategoryInfo;
import com.zalratec.laputa.service.downloadbook.NetBookDownLoadService;
import com.zalratec.laputa.util.sdcard.SDCardIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ResponseCache;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NetBookDetailActivityTest {

    private NetBookDetailActivity mActivity;

    @Before
    public void setUp() throws Exception {
        OnlineTestSupport.setUp();
    }

    private void open(NetCategoryInfo book) {
        Intent intent = new Intent().putExtra("bookForDownload", book);
        mActivity = Robolectric.buildActivity(NetBookDetailActivity.class, intent).setup().get();
    }

    /** The first book the app finds at the site's search URL. */
    private static NetCategoryInfo found(String searchUrl) {
        NetCategoryManager manager = NetCategoryManager.getInstance(RuntimeEnvironment.getApplication());
        // The server URL is cleared before openCategory reads the feed; clearing the memory cache
        // afterwards leaves no cached category behind for the screen under test.
        manager.setServerURL(null);
        // get(0) throws when the feed yields no book, so a broken feed fails the test here.
        NetCategoryInfo book = manager.openCategory(searchUrl).get(0);
        manager.cleanCategoryMemoryCache();
        return book;
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /** Clicks Download and runs the service it starts until the service stops. */
    private void download() throws Exception {
        mActivity.findViewById(R.id.NetBookDownLoadButton).performClick();
        Intent intent = shadowOf(mActivity.getApplication()).getNextStartedService();
        assertEquals(NetBookDownLoadService.class.getName(), intent.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1. The service stopping itself marks the
        // end of the download, whether it worked or failed.
        final Service service = Robolectric.buildService(NetBookDownLoadService.class, intent)
                .create().startCommand(0, 1).get();
        // Polled, because the download runs on the service's own thread.
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    /** A free book is downloaded with its cover, stored, put in "All" and on the shelf. */
    @Test
    public void downloadEndsWithBookOnShelf() throws Exception {
        open(found("http://www.feedbooks.com/books/search.atom?query=frankenstein"));
        assertEquals("Frankenstein", text(R.id.NetBookNameTextView));
        assertEquals("Mary Shelley", text(R.id.NetBookAuthorTextView));
        assertEquals("Free", text(R.id.NetBookPriceTextView));
        assertEquals("Download", text(R.id.NetBookDownLoadButton));
        download();
        DatabaseManager db = DatabaseManager.getInstance(mActivity);
        BookInfo book = db.queryBookByBookName("Frankenstein");
        assertTrue(book.getIsBookOnShelf());
        assertEquals("Mary Shelley", book.getBookAuthorName());
        // File.length is 0 for a missing file, so length > 0 shows the file exists and is not
        // empty.
        assertTrue(new File(book.getBookDirPath()).length() > 0);
        assertTrue(new File(book.getBookCoverPath()).length() > 0);
        assertEquals("http://www.feedbooks.com/site/BookStorage/frank.epub", book.getBookDownloadURL());
        assertEquals("Frankenstein", db.queryBooksByCategoryName("All").get(0).getBookName());
        assertEquals("Downloaded", text(R.id.NetBookDownLoadButton));
        assertEquals("Frankenstein was downloaded.", ShadowToast.getTextOfLatestToast());
    }

    /** A download that keeps failing is retried, then reported, and nothing is stored. */
    @Test
    public void failedDownloadIsReported() throws Exception {
        // Built by hand with only a title and an EPUB link, no author or cover, pointing at a
        // download that fails.
        NetCategoryInfo lost = new NetCategoryInfo();
        lost.setTitle("Lost Book");
        lost.setCategoryExtend(new NetCategoryExtend());
        lost.getCategoryExtend().setLinkDownloadEPUB("http://www.blazerbook.com/site/BookStorage/lost.epub");
        open(lost);
        download();
        assertEquals("Lost Book could not be downloaded.", ShadowToast.getTextOfLatestToast());
        assertFalse(DatabaseManager.getInstance(mActivity).isBookExist("Lost Book"));
        // The button must be enabled again after the failure so the user can retry.
        assertTrue(mActivity.findViewById(R.id.NetBookDownLoadButton).isEnabled());
    }

    /** A download that ends short of its length is retried, then reported, and nothing is stored. */
    @Test
    public void shortDownloadIsNotStored() throws Exception {
        open(found("http://www.feedbooks.com/books/search.atom?query=dracula"));
        // ResponseCache.setDefault is global to the JVM: for /dracula.epub it serves only 10
        // bytes, which must count as a failed download. The finally clears it so later downloads
        // are not affected.
        ResponseCache.setDefault(RobolectricHost.announcedDownload("/dracula.epub", () -> new ByteArrayInputStream(new byte[10])));
        try {
            download();
        } finally {
            ResponseCache.setDefault(null);
        }
        assertEquals("Dracula could not be downloaded.", ShadowToast.getTextOfLatestToast());
        assertFalse(DatabaseManager.getInstance(mActivity).isBookExist("Dracula"));
    }

    /** A book asked for as the download thread ends, after one already on the card, goes on the shelf. */
    @Test
    public void bookAskedForAsTheThreadEndsIsDownloadedOntoTheShelf() throws Exception {
        // One book comes from the feed; the other is built by hand, and its EPUB file is written
        // to the card first so the service finds it already there.
        NetCategoryInfo moby = found("http://www.feedbooks.com/books/search.atom?query=moby");
        NetCategoryInfo had = new NetCategoryInfo();
        had.setTitle("Old Charts");
        had.setCategoryExtend(new NetCategoryExtend());
        had.getCategoryExtend().setLinkDownloadEPUB("http://www.blazerbook.com/site/BookStorage/charts.epub");
        File file = new File(SDCardIO.getNativeBookEpubFilePath("Old Charts"));
        // Files.write fails unless the parent directories exist.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1});
        // Only created, not started, so the test can call onStartCommand itself with start ids 1
        // and 2.
        NetBookDownLoadService service = Robolectric.buildService(NetBookDownLoadService.class).create().get();
        service.onStartCommand(order(had, false), 0, 1);
        Thread.sleep(500); // the thread finds the book on the card and ends; the main looper waits
        // The second request, this one straight to the shelf, arrives as the first request's
        // thread is ending and must still be carried through.
        service.onStartCommand(order(moby, true), 0, 2);
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(DatabaseManager.getInstance(service).queryBookByBookName("Moby Dick").getIsBookOnShelf());
    }

    /** A start without extras, as when the system restarts the service, stops it. */
    @Test
    public void startWithoutExtrasStopsTheService() {
        // The intent carries no extras, as after a system restart.
        Service service = Robolectric.buildService(NetBookDownLoadService.class).create().startCommand(0, 1).get();
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    /**
     * Sets the three extras the service reads: the download type, the book and whether it goes
     * straight to the shelf.
     */
    private static Intent order(NetCategoryInfo book, boolean toShelf) {
        return new Intent().putExtra(NetBookDownLoadService.KEY_DOWNLOAD_TYPE, 8)
                .putExtra(NetBookDownLoadService.SELECT_NET_BOOK_TAG, book)
                .putExtra(NetBookDownLoadService.KEY_IS_DIRECT_DOWNLOAD_TO_SHELF, toShelf);
    }

    /** A priced book offers a sample, and Buy opens the seller's page. */
    @Test
    public void pricedBookOffersSampleAndBuy() throws Exception {
        // A priced entry: the button reads Sample instead of Download.
        open(found("http://www.smashwords.com/atom/search/books/epub/any?query=orbits"));
        assertEquals("2.99", text(R.id.NetBookPriceTextView));
        assertEquals("Lena Stark", text(R.id.NetBookAuthorTextView));
        assertEquals("Sample", text(R.id.NetBookDownLoadButton));
        ((Button) mActivity.findViewById(R.id.NetBookBuyButton)).performClick();
        Intent buy = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        // Buy opens ACTION_VIEW on the seller's page with a ref query parameter added.
        assertEquals("http://www.smashwords.com/site/buy/quiet?ref=LaputaReader", buy.getDataString());
    }
}
