/*
 * Tests the screen that receives an ebook handed over by another app. A local .epub file is
 * recorded in the library and passed on to the main screen. A web link is handed to the download
 * service, which the test runs by hand from the recorded Intent until it stops itself.
 * OnlineTestSupport.setUp prepares each test. tearDown clears the static
 * MainScrollableTabActivity.sInstance that the link test sets, so it cannot carry over into later
 * tests.
 */
package com.zalratec.laputa.client.ui;

import static com.zalratec.laputa.client.ui.ebookonline.OnlineTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.zalratec.laputa.client.ui.ebookonline.OnlineTestSupport;
import com.zalratec.laputa.database.DatabaseManager;
import com.zalratec.laputa.model.BookInfo;
import com.zalratec.laputa.service.downloadbook.NetBookDownLoadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EbookTriggerDownLoaderActivityTest {

    @Before
    public void setUp() throws Exception {
        OnlineTestSupport.setUp();
    }

    @After
    public void tearDown() {
        MainScrollableTabActivity.sInstance = null;
    }

    private EbookTriggerDownLoaderActivity open(Uri uri) {
        // setup runs the whole start-up, so the screen has done its work by the time it is
        // returned.
        return Robolectric.buildActivity(EbookTriggerDownLoaderActivity.class, new Intent(Intent.ACTION_VIEW, uri))
                .setup().get();
    }

    /** An .epub file from another app goes into the library and on to the main screen to open. */
    @Test
    public void epubFileIsAddedAndOpened() throws Exception {
        // The book name is the file name without its extension: "Sea Tales". An empty file is
        // enough, because the book is only recorded and passed on here.
        File epub = new File(Environment.getExternalStorageDirectory(), "Download/Sea Tales.epub");
        epub.getParentFile().mkdirs();
        new FileOutputStream(epub).close();
        Uri uri = Uri.fromFile(epub);
        EbookTriggerDownLoaderActivity activity = open(uri);
        BookInfo book = DatabaseManager.getInstance(activity).queryBookByBookName("Sea Tales");
        assertEquals(epub.getPath(), book.getBookDirPath());
        assertTrue(book.getIsBookOnShelf());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainScrollableTabActivity.class.getName(), main.getComponent().getClassName());
        // The main screen receives the same Uri that came in.
        assertEquals(uri, main.getData());
        assertTrue(activity.isFinishing());
    }

    /** An .epub link is downloaded into the library and onto the shelf. */
    @Test
    public void epubLinkIsDownloaded() throws Exception {
        // The main screen is only built, never created; the instance just has to exist while the
        // link is handled.
        MainScrollableTabActivity.sInstance = Robolectric.buildActivity(MainScrollableTabActivity.class).get();
        EbookTriggerDownLoaderActivity activity =
                open(Uri.parse("http://www.avayewn.com/site/BookStorage/kidnapped.epub"));
        // The service start is recorded on the application, and the service is then built and
        // given startCommand with flags 0 and start id 1.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(NetBookDownLoadService.class.getName(), intent.getComponent().getClassName());
        final Service service = Robolectric.buildService(NetBookDownLoadService.class, intent)
                .create().startCommand(0, 1).get();
        // The download runs off the main thread, so the test polls until the service calls
        // stopSelf.
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
        BookInfo book = DatabaseManager.getInstance(activity).queryBookByBookName("kidnapped");
        // The name "kidnapped" is the link's last path segment without ".epub", and the file lands
        // in a folder of that name.
        assertTrue(new File(book.getBookDirPath()).getPath().endsWith("LaputaBooks/kidnapped/kidnapped.epub"));
        assertTrue(new File(book.getBookDirPath()).length() > 0);
        assertTrue(book.getIsBookOnShelf());
    }
}
