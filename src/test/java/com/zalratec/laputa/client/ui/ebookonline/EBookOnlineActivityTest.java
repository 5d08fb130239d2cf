/*
 * Tests the online ebook screen in its two states, chosen by the ConfigManager flag that open
 * commits before building the activity: the first-run site chooser, and the site list with today's
 * recommendations. OnlineTestSupport.setUp runs before each test, and waitUntil polls for views
 * that are filled in the background. The second test goes through the custom-site dialog opened
 * from the options menu and through the list's context menu, checking each change in the
 * DatabaseManager's website table.
 */
package com.zalratec.laputa.client.ui.ebookonline;

import static com.zalratec.laputa.client.ui.ebookonline.OnlineTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.ui.NewsletterMainActivity;
import com.zalratec.laputa.client.view.AutoLoadGallery;
import com.zalratec.laputa.database.DatabaseManager;
import com.zalratec.laputa.manager.ConfigManager;
import com.zalratec.laputa.model.WebsiteInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EBookOnlineActivityTest {

    private EBookOnlineActivity mActivity;

    @Before
    public void setUp() throws Exception {
        OnlineTestSupport.setUp();
    }

    /**
     * The flag is committed before buildActivity, so it is in place when the activity is created;
     * false brings up the chooser, as the first test checks.
     */
    private void open(boolean sitesChosen) {
        ConfigManager.getInstance(RuntimeEnvironment.getApplication()).commitHasSetEBookWebsite(sitesChosen);
        mActivity = Robolectric.buildActivity(EBookOnlineActivity.class).setup().get();
    }

    /** First run: the ticked sites are saved, then today's picks and the site list show. */
    @Test
    public void firstRunChoiceShowsSitesAndRecommendations() throws Exception {
        open(false);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.EpubwebsiteSetting).getVisibility());
        ((CheckBox) mActivity.findViewById(R.id.SmashwordsCheckbox)).setChecked(true);
        mActivity.findViewById(R.id.EpubwebsiteConfirm).performClick();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.EpubWebsiteOnline).getVisibility());
        // Confirm also sets the stored flag that open(false) had cleared.
        assertTrue(ConfigManager.getInstance(mActivity).hasSetEBookWebsite());

        final ListView sites = (ListView) mActivity.findViewById(R.id.EpubWebsitListView);
        // The adapter is set asynchronously, so the count is read only once it exists.
        waitUntil(() -> sites.getAdapter() != null);
        assertEquals(4, sites.getAdapter().getCount());
        final AutoLoadGallery gallery = (AutoLoadGallery) mActivity.findViewById(R.id.TodayGallery);
        // HasDataLinearLayout turns visible once the recommendations arrive; the gallery is then
        // expected to hold three.
        waitUntil(() -> mActivity.findViewById(R.id.HasDataLinearLayout).getVisibility() == View.VISIBLE);
        assertEquals(3, gallery.getAdapter().getCount());
        // Selecting gallery item 1 updates the title and author views asynchronously, so the title
        // is polled before the author is checked.
        gallery.setSelection(1);
        waitUntil(() -> "Alice's Adventures in Wonderland".equals(text(R.id.BookNameTextView)));
        assertEquals("Author: Lewis Carroll", text(R.id.BookAuthorTextView));

        // A null view is passed; position 2 picks the row whose catalogue URL is then expected in
        // the KEY_SELECTED_WEBSITE extra of the started NetCategoryActivity.
        sites.performItemClick(null, 2, 2);
        Intent opened = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(NetCategoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://www.blazerbook.com/BlazerBook/catalog/catalog.atom",
                opened.getStringExtra(EBookOnlineActivity.KEY_SELECTED_WEBSITE));
        mActivity.findViewById(R.id.WebsiteSubscribButton).performClick();
        assertEquals(NewsletterMainActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A user's site is added, edited and deleted; an empty or taken name is refused. */
    @Test
    public void userSitesAreAddedEditedAndDeleted() throws Exception {
        // open(true) skips the chooser so the options menu and site list are available.
        open(true);
        DatabaseManager db = DatabaseManager.getInstance(mActivity);
        // An empty name gets toast_empty_input and nothing is saved.
        enterSite(null, "", "www.books.example/a.atom");
        assertEquals(mActivity.getString(R.string.toast_empty_input), ShadowToast.getTextOfLatestToast());
        enterSite(null, "My books", "www.books.example/a.atom");
        WebsiteInfo mine = find(db.queryAllWebsites(), "My books");
        assertEquals("http://www.books.example/a.atom", mine.getWebsiteURL());
        // Same name, different URL: refused with toas_exist_item, so site names must be unique.
        enterSite(null, "My books", "http://www.books.example/b.atom");
        assertEquals(mActivity.getString(R.string.toas_exist_item), ShadowToast.getTextOfLatestToast());

        final ListView sites = (ListView) mActivity.findViewById(R.id.EpubWebsitListView);
        // Waits until the list shows exactly one row, the site just saved.
        waitUntil(() -> sites.getAdapter() != null && sites.getAdapter().getCount() == 1);
        // Context item 1 on row 0 opens an edit dialog, which enterSite then fills and confirms.
        contextItem(1, 0);
        enterSite((AlertDialog) ShadowAlertDialog.getLatestDialog(), "Their books", "http://www.books.example/c.atom");
        assertEquals("http://www.books.example/c.atom", find(db.queryAllWebsites(), "Their books").getWebsiteURL());
        // Context item 0 on row 0 deletes the site, leaving the table empty.
        contextItem(0, 0);
        assertEquals(0, db.queryAllWebsites().size());
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /**
     * The anonymous RoboMenuItem reports the given list position through getMenuInfo, as a long
     * press on that row would. Idling afterwards runs anything the handler posted before the
     * caller asserts.
     */
    private void contextItem(int itemId, final int position) {
        mActivity.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        });
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * With a null dialog it opens the add dialog from the options menu; otherwise it fills the
     * dialog it is given, such as the edit dialog. Idling after OK lets saves and toasts finish
     * before the caller asserts.
     */
    private void enterSite(AlertDialog dialog, String name, String url) {
        if (dialog == null) {
            shadowOf(mActivity).clickMenuItem(R.id.menu_id_custom_catalog);
            dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        }
        ((EditText) dialog.findViewById(R.id.WebsiteNameEditText)).setText(name);
        ((EditText) dialog.findViewById(R.id.WebsiteUriEditText)).setText(url);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Linear search by name; throws AssertionError with the name, so a missing row fails the test
     * with a clear message.
     */
    private static WebsiteInfo find(ArrayList<WebsiteInfo> sites, String name) {
        for (WebsiteInfo site : sites) {
            if (name.equals(site.getWebsiteName())) {
                return site;
            }
        }
        throw new AssertionError(name + " not saved");
    }
}
