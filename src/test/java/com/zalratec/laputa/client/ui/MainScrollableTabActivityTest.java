/*
 * Tests the main screen, a group of three pages in a ScrollableTabHost: library categories at 0,
 * the shelf at 1 and online books at 2. Screen size and density are fixed so that page widths and
 * touch coordinates are predictable, and each test first calls RobolectricHost.prepare. Swipes are
 * sent to the decor view as touch-event sequences. assertPage lets the scroll finish, then checks
 * the tab, the group's current Activity and the scroll offset together. The other tests put a Uri
 * in the starting Intent and check which reader or service is started.
 */
package com.zalratec.laputa.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalratec.laputa.RobolectricHost;
import com.zalratec.laputa.client.epub.FBReader;
import com.zalratec.laputa.client.ui.ebookonline.EBookOnlineActivity;
import com.zalratec.laputa.client.ui.library.LibCategoryActivity;
import com.zalratec.laputa.client.ui.shelf.BookShelfActivity;
import com.zalratec.laputa.client.view.ScrollableTabHost;
import com.zalratec.laputa.model.netdata.NetCategoryInfo;
import com.zalratec.laputa.service.downloadbook.NetBookDownLoadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-hdpi")
public class MainScrollableTabActivityTest {

    @Before
    public void setUp() throws Exception {
        RobolectricHost.prepare();
    }

    /** S2: the pages are swiped and flung; the settled page is the group's current Activity. */
    @Test
    public void swipesAndFlingsMoveBetweenThePages() {
        MainScrollableTabActivity activity = Robolectric.setupActivity(MainScrollableTabActivity.class);
        ScrollableTabHost host = activity.getTabHost();
        assertPage(activity, 1, BookShelfActivity.class);

        // A finger moving left from x 400 to 100 near the bottom, at y 600, scrolls forward from
        // the shelf to the online page.
        swipe(activity, 400, 100, 600);
        assertPage(activity, 2, EBookOnlineActivity.class);
        // the online page keeps the swipes in its middle band (its recommendations) to itself
        swipe(activity, 100, 400, 300);
        assertPage(activity, 2, EBookOnlineActivity.class);
        swipe(activity, 100, 400, 100);
        assertPage(activity, 1, BookShelfActivity.class);

        // flingToPage moves straight to page 0; assertPage then idles until the scroll has
        // settled.
        activity.flingToPage(0);
        assertPage(activity, 0, LibCategoryActivity.class);
        // The view the host shows must be the decor view of the group's current Activity, tying
        // the host's scroll to the LocalActivityManager.
        assertEquals(host.getCurrentView(), activity.getLocalActivityManager().getCurrentActivity()
                .getWindow().getDecorView());
    }

    /** The start page comes from the extra tabActivityShow. */
    @Test
    public void startsOnThePageAskedFor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainScrollableTabActivity.class)
                .putExtra(MainScrollableTabActivity.KEY_TAB_ACTIVITY_SHOW, MainScrollableTabActivity.PAGE_ONLINE);
        MainScrollableTabActivity activity = Robolectric.buildActivity(MainScrollableTabActivity.class, intent)
                .setup().get();
        assertPage(activity, 2, EBookOnlineActivity.class);
    }

    /** A file: .epub handed in opens the reader; an http: one is handed to the download service. */
    @Test
    public void epubHandedInIsReadOrDownloaded() {
        MainScrollableTabActivity activity = start(Uri.parse("file:///sdcard/Download/Alice.epub"));
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        // The reader gets the plain path, with the file: scheme removed.
        assertEquals("/sdcard/Download/Alice.epub", reader.getData().toString());

        String link = "http://www.blazerbook.com/site/BookStorage/622.epub";
        activity = start(Uri.parse(link));
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(NetBookDownLoadService.class.getName(), service.getComponent().getClassName());
        // The title is the link's last segment without ".epub", here "622", and the link itself
        // becomes the EPUB download address.
        NetCategoryInfo book = (NetCategoryInfo) service.getSerializableExtra(NetBookDownLoadService.SELECT_NET_BOOK_TAG);
        assertEquals("622", book.getTitle());
        assertEquals(link, book.getCategoryExtend().getLinkDownloadEPUB());
        assertTrue(service.getBooleanExtra(NetBookDownLoadService.KEY_IS_DIRECT_DOWNLOAD_TO_SHELF, false));
    }

    /** A file: book whose name has no extension opens the reader too. */
    @Test
    public void fileWithoutExtensionIsRead() {
        MainScrollableTabActivity activity = start(Uri.parse("file:///sdcard/Download/Alice"));
        // The file: scheme is removed even when the name has no .epub extension.
        assertEquals("/sdcard/Download/Alice", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    private static MainScrollableTabActivity start(Uri uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainScrollableTabActivity.class).setData(uri);
        return Robolectric.buildActivity(MainScrollableTabActivity.class, intent).setup().get();
    }

    private static void assertPage(MainScrollableTabActivity activity, int page, Class<?> pageActivity) {
        // One second of looper time lets the page scroll settle before anything is read.
        RobolectricHost.idleFor(1000);
        assertEquals(page, activity.getTabHost().getCurrentTab());
        assertEquals(pageActivity, activity.getLocalActivityManager().getCurrentActivity().getClass());
        // Each page is one content width to the right: at 480 px wide, page 2 needs a scrollX of
        // 960.
        assertEquals(page * activity.getTabHost().getTabContentView().getWidth(),
                activity.getTabHost().getTabContentView().getScrollX());
    }

    /** A quick horizontal swipe at height y, as a finger gives it. */
    private static void swipe(MainScrollableTabActivity activity, float fromX, float toX, float y) {
        View window = activity.getWindow().getDecorView();
        long start = SystemClock.uptimeMillis();
        // All events share the same down time. Five moves 10 ms apart each cover a fifth of the
        // distance (400 to 100 gives 340, 280, 220, 160, 100), and the up comes at 60 ms, so 300
        // px pass in 60 ms.
        window.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(start, start + 60, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
