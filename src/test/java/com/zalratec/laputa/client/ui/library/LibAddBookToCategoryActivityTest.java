/*
 * Drives the collection-editing activity under Robolectric against the app's database, which
 * LibraryTestBooks seeds. Each test builds an Intent whose actionType extra chooses what is
 * listed, and whose selectCategoryName and searchKeyWords extras give the collection and the
 * words. It waits for the list adapter to appear and lays the rows out through rows so getChildAt
 * returns views. It then clicks rows or buttons and compares the stored id list. Collection id
 * lists are strings framed by commas, such as ",3,5,", so assertions compare exact strings.
 */
package com.zalratec.laputa.client.ui.library;

import static com.zalratec.laputa.client.ui.library.LibraryTestBooks.add;
import static com.zalratec.laputa.client.ui.library.LibraryTestBooks.db;
import static com.zalratec.laputa.client.ui.library.LibraryTestBooks.rows;
import static com.zalratec.laputa.RobolectricHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zalratec.laputa.R;
import com.zalratec.laputa.model.BookInfo;
import com.zalratec.laputa.model.NativeCategoryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LibAddBookToCategoryActivityTest {

    /**
     * Stores a collection whose id list is used exactly as given; the caller supplies the
     * comma-framed form the assertions compare against.
     */
    private static NativeCategoryInfo collection(String name, String ids) {
        NativeCategoryInfo info = new NativeCategoryInfo();
        info.setCategoryName(name);
        info.setBookIdList(ids);
        db().insertCategory(info);
        return info;
    }

    /**
     * Builds and sets up the activity, then blocks until the list has an adapter, because the list
     * is filled after setup returns; callers must still call rows before getChildAt finds any row.
     */
    private static ListView open(Intent intent) {
        ListView list = (ListView) Robolectric.buildActivity(LibAddBookToCategoryActivity.class, intent)
                .setup().get().findViewById(R.id.LibraryListView);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Ticked books become the collection's members on Done; an unticked id leaves whole. */
    @Test
    public void ticksMembersAndSavesThem() {
        // Ids are read from the returned rows because add reads each book back from the database.
        long alpha = add("Alpha", "Ann", false, null).getId();
        long beta = add("Beta", "Bob", false, null).getId();
        NativeCategoryInfo poems = new NativeCategoryInfo();
        poems.setCategoryName("Poems");
        // A member id that ends in Beta's id must survive Beta's removal.
        poems.setBookIdList(",1" + beta + "," + beta + ",");
        // If Beta's id were 2, the list reads ",12,2,"; removing Beta must drop only the ",2,"
        // entry and keep 12.
        db().insertCategory(poems);

        // actionType 1 lists the whole library, with each book's box ticked when it belongs to the
        // named collection.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibAddBookToCategoryActivity.class)
                .putExtra("actionType", 1).putExtra("selectCategoryName", "Poems");
        LibAddBookToCategoryActivity activity =
                Robolectric.buildActivity(LibAddBookToCategoryActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.LibraryListView);
        waitFor(() -> list.getAdapter() != null);
        // rows must run before getChildAt: it lays the list out, which creates the row views.
        assertEquals(Arrays.asList("Alpha", "Beta"), rows(list, R.id.TitleTextView));
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.AddToCategoryCheckBox)).isChecked());
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.AddToCategoryCheckBox)).isChecked());

        // Each click toggles a row, so Alpha becomes ticked and Beta unticked.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Done writes the ticks back and finishes; the wait covers work that completes after the
        // click returns.
        activity.findViewById(R.id.ButtonDone).performClick();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // Beta's entry is gone, the entry ending in Beta's id stays in place, and Alpha is
        // appended at the end.
        assertEquals(",1" + beta + "," + alpha + ",", db().queryBookIdsInCategory("Poems"));
    }

    /** Home asks to save; a prompt dismissed with Back keeps the changes, so Back asks again. */
    @Test
    public void dismissedSavePromptKeepsTheChangesPending() {
        add("Alpha", "Ann", false, null);
        ListView list = open(new Intent(RuntimeEnvironment.getApplication(), LibAddBookToCategoryActivity.class)
                .putExtra("actionType", 1).putExtra("selectCategoryName", "My Favorites"));
        // The list's context is the activity itself, so open does not need to return the activity.
        LibAddBookToCategoryActivity activity = (LibAddBookToCategoryActivity) list.getContext();
        // Called only to lay the list out, so that getChildAt finds the row.
        rows(list, R.id.TitleTextView);
        // One toggle makes the ticks differ from what is stored, so leaving must ask whether to
        // save.
        list.performItemClick(list.getChildAt(0), 0, 0);
        activity.findViewById(R.id.ButtonHome).performClick();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // cancel acts like Back on the dialog; the pending change must survive it.
        prompt.cancel();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The prompt is showing again after Back, so Back asked instead of finishing.
        assertTrue(prompt.isShowing());
    }

    /** A search in a collection lists its members that match the keywords. */
    @Test
    public void searchesWithinTheCollection() {
        long alpha = add("Alpha", "Ann", false, null).getId();
        add("Alps", "Al", false, null);
        long beta = add("Beta", "Bob", false, null).getId();
        collection("Poems", "," + alpha + "," + beta + ",");
        // actionType 3 searches inside the named collection: Alps matches "Al" but is not a
        // member, and Beta is a member that does not match, which leaves only Alpha.
        ListView list = open(new Intent(RuntimeEnvironment.getApplication(), LibAddBookToCategoryActivity.class)
                .putExtra("actionType", 3).putExtra("searchKeyWords", "Al")
                .putExtra("selectCategoryName", "Poems"));
        assertEquals(Arrays.asList("Alpha"), rows(list, R.id.TitleTextView));
    }

    /** A book named or given is found in and removed from a collection's id list, the rest kept. */
    @Test
    public void removesOneBookFromACollection() {
        BookInfo alpha = add("Alpha", "Ann", false, null);
        long beta = add("Beta", "Bob", false, null).getId();
        NativeCategoryInfo poems = collection("Poems", "," + alpha.getId() + "," + beta + ",");
        // Every added book is in "All", so a lookup by name returns All followed by any collection
        // listing the book.
        assertEquals(Arrays.asList("All", "Poems"), db().queryCategoryByBookName("Beta").stream()
                .map(NativeCategoryInfo::getCategoryName).toList());
        // removeBookFromCategory accepts either a BookInfo or a book name; both forms change the
        // stored id list of the collection passed in.
        db().removeBookFromCategory(alpha, poems);
        assertEquals("," + beta + ",", db().queryBookIdsInCategory("Poems"));
        db().removeBookFromCategory("Beta", poems);
        // Removing the last member leaves a single comma, not an empty list.
        assertEquals(",", db().queryBookIdsInCategory("Poems"));
    }
}
