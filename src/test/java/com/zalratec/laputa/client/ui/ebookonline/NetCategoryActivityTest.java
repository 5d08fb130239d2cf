/*
 * Browses catalogues in NetCategoryActivity. open passes a site URL under KEY_SELECTED_WEBSITE and
 * waits for the first list; waitFor polls until the adapter count, less the footer views, and the
 * first row's title match, and item reads rows straight from the adapter. The tests drive paging
 * by calling the list's scroll callbacks directly, go back with a Back key event, feed in a search
 * result, and swap in an adapter whose first next-page load fails. tearDown clears
 * NetCategoryManager's memory cache so one test's pages are not seen by the next.
 */
package com.zalratec.laputa.client.ui.ebookonline;

import static com.zalratec.laputa.client.ui.ebookonline.OnlineTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.adapter.net.NetCategoryAdapter;
import com.zalratec.laputa.client.business.impl.NetCategoryManager;
import com.zalratec.laputa.client.ui.SearchBoxPopupActivity;
import com.zalratec.laputa.client.view.AutoLoadListView;
import com.zalratec.laputa.model.netdata.NetCategoryInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetCategoryActivityTest {

    private NetCategoryActivity mActivity;
    private AutoLoadListView mList;

    @Before
    public void setUp() throws Exception {
        OnlineTestSupport.setUp();
    }

    @After
    public void tearDown() {
        // NetCategoryManager is reached through getInstance, so its cache outlives each activity
        // unless cleared here.
        NetCategoryManager.getInstance(mActivity).cleanCategoryMemoryCache();
    }

    private void open(String site) throws Exception {
        Intent intent = new Intent().putExtra(EBookOnlineActivity.KEY_SELECTED_WEBSITE, site);
        mActivity = Robolectric.buildActivity(NetCategoryActivity.class, intent).setup().get();
        mList = (AutoLoadListView) mActivity.findViewById(R.id.NetCategory_MainListView);
        // -1 and null accept any count and any title, so this only waits for the adapter to exist.
        waitFor(-1, null);
    }

    /** Waits for a list of the count whose first row has the title (any when null). */
    private void waitFor(final int count, final String first) throws Exception {
        waitUntil(() -> {
            ListAdapter a = mList.getAdapter();
            // A shown footer is counted in getCount, so it is added to the expected rows:
            // waitFor(4, ...) with one footer needs getCount 5.
            return a != null && (count < 0 || a.getCount() == count + mList.getFooterViewsCount())
                    && (first == null || first.equals(item(0).getTitle()));
        });
    }

    private NetCategoryInfo item(int position) {
        return (NetCategoryInfo) mList.getAdapter().getItem(position);
    }

    /** Feedbooks: a sub-catalogue, its next page at the bottom, Back one level up, a search. */
    @Test
    public void browsePageAndSearchFeedbooks() throws Exception {
        open("http://www.feedbooks.com/publicdomain/catalog.atom");
        waitFor(2, "Fiction");
        mList.performItemClick(null, 0, 0);
        waitFor(4, "Pride and Prejudice");
        // onScroll(first 0, visible 4, total 4) reports the last row in view; the idle state that
        // follows starts the next page, taking the list from 4 rows to 6.
        mList.onScroll(mList, 0, 4, 4);
        mList.onScrollStateChanged(mList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(6, null);
        assertEquals("Moby Dick", item(5).getTitle());

        // A book row starts NetBookDetailActivity with the entry as a serializable
        // "bookForDownload" extra.
        mList.performItemClick(null, 1, 1);
        Intent detail = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(NetBookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Alice's Adventures in Wonderland",
                ((NetCategoryInfo) detail.getSerializableExtra("bookForDownload")).getTitle());

        // Back goes up one catalogue level instead of closing, so the top list returns.
        mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(2, "Fiction");
        mActivity.findViewById(R.id.NetSearchButton).performClick();
        Intent search = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(SearchBoxPopupActivity.class.getName(), search.getComponent().getClassName());
        // Hands back a result intent with keySearchText, as SearchBoxPopupActivity would.
        shadowOf(mActivity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("keySearchText", "holmes"));
        waitFor(1, "The Adventures of Sherlock Holmes");
    }

    /** A next page that fails to load hides the footer, and the next scroll to the bottom loads it. */
    @Test
    public void failedNextPageIsTriedAgain() throws Exception {
        open("http://www.feedbooks.com/publicdomain/fiction.atom");
        waitFor(4, "Pride and Prejudice");
        // Copies the four loaded rows so the replacement adapter starts with the same data.
        ArrayList<NetCategoryInfo> rows = new ArrayList<NetCategoryInfo>();
        for (int i = 0; i < 4; i++) {
            rows.add(item(i));
        }
        // A one-element array lets the anonymous adapter set the flag and the lambdas read it.
        final boolean[] failed = {false};
        // The first loadMoreItems call returns null as a failed page; later calls go to the real
        // loader.
        NetCategoryAdapter adapter = new NetCategoryAdapter(mActivity, rows) {
            @Override
            public List loadMoreItems(int first, int visible, int total) {
                if (failed[0]) {
                    return super.loadMoreItems(first, visible, total);
                }
                failed[0] = true;
                return null;
            }
        };
        mList.setAdapter(adapter);
        mList.onScroll(mList, 0, 4, 4);
        mList.onScrollStateChanged(mList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The failure counts as handled once the flag is set, loading has stopped and the footer
        // is gone.
        waitUntil(() -> failed[0] && !adapter.isLoadingMore() && mList.getFooterViewsCount() == 0);
        // The idle state alone, without a fresh onScroll, must retry the load and bring the list
        // to 6 rows.
        mList.onScrollStateChanged(mList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(6, null);
    }

    /** A blank category address gives no list. */
    @Test
    public void blankCategoryGivesNoList() {
        NetCategoryManager manager = NetCategoryManager.getInstance(RuntimeEnvironment.getApplication());
        // A server URL is set so the blank address is the only thing under test; openCategory then
        // returns null, not an empty list.
        manager.setServerURL("http://www.feedbooks.com");
        assertNull(manager.openCategory(" "));
    }

    /** Blazer's relative links are taken from the site. */
    @Test
    public void blazerRelativeLinksOpen() throws Exception {
        open("http://www.blazerbook.com/BlazerBook/catalog/catalog.atom");
        waitFor(2, "Classics");
        mList.performItemClick(null, 1, 1);
        waitFor(1, "Holy Bible");
        // The link in the feed is relative; the row must hold it resolved to a full URL against
        // the site.
        assertEquals("http://www.blazerbook.com/site/BookStorage/622.epub",
                item(0).getCategoryExtend().getLinkDownloadEPUB());
        assertEquals("Various", item(0).getCategoryExtend().getBookAuthorName());
    }

    /** Shucang's own shelf asks for the sign-in and is then listed. */
    @Test
    public void shucangShelfAfterSignIn() throws Exception {
        open("http://www.shucang.com/s/index.php");
        waitFor(3, "Old books");
        // The third row asks for a sign-in dialog; confirming it with a user name and password
        // lists that shelf.
        mList.performItemClick(null, 2, 2);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ShucangUsernameEditText)).setText("reader");
        ((EditText) dialog.findViewById(R.id.ShucangPasswordEditText)).setText("secret");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(2, "The Analects");
        assertEquals("Confucius", item(0).getCategoryExtend().getBookAuthorName());
    }
}
