/*
 * Checks the shelf-picking list activity, which shows the books chosen by the actionType extra and
 * writes each tap straight to a book's on-shelf flag. The open helper builds a fresh activity for
 * each intent, title and list read its header and list views, and LibraryTestBooks.rows lays the
 * list out before rows are read. Unlike the collection editor, changes here are stored at once, so
 * assertions read the database right after each click.
 */
package com.zalratec.laputa.client.ui.library;

import static com.zalratec.laputa.client.ui.library.LibraryTestBooks.add;
import static com.zalratec.laputa.client.ui.library.LibraryTestBooks.db;
import static com.zalratec.laputa.client.ui.library.LibraryTestBooks.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.laputa.R;
import com.zalratec.laputa.model.NativeCategoryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LibAddBookToShelfActivityTest {

    /**
     * key names the one extra each action type needs: selectCategoryName, searchKeyWords, or the
     * author-name constant.
     */
    private LibAddBookToShelfActivity open(int actionType, String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibAddBookToShelfActivity.class)
                .putExtra("actionType", actionType).putExtra(key, value);
        return Robolectric.buildActivity(LibAddBookToShelfActivity.class, intent).setup().get();
    }

    private static String title(LibAddBookToShelfActivity activity) {
        return ((TextView) activity.findViewById(R.id.TopTitleTextView)).getText().toString();
    }

    private static ListView list(LibAddBookToShelfActivity activity) {
        return (ListView) activity.findViewById(R.id.LibraryListView);
    }

    /** Each action type lists its own books: a collection, Recent Read, a search, an author. */
    @Test
    public void eachActionTypeListsItsBooks() {
        // Only Alpha is on the shelf and it has no last-read time; Beta and Gamma carry read
        // times, and Gamma's is the later one.
        long alpha = add("Alpha", "Ann", true, null).getId();
        add("Beta", "Bob", false, "2024-01-02 10:00:00");
        add("Gamma", "Ann", false, "2024-01-03 10:00:00");
        // My Favorites is read without being inserted, so the database already holds it; its
        // member list is replaced with Alpha alone.
        NativeCategoryInfo favourites = db().queryCategoryInfoByCategoryName("My Favorites");
        favourites.setBookIdList("," + alpha + ",");
        db().updateLibCategory(favourites);

        LibAddBookToShelfActivity activity = open(1, "selectCategoryName", "My Favorites");
        assertEquals("My Favorites", title(activity));
        assertEquals(Arrays.asList("Alpha"), rows(list(activity), R.id.TitleTextView));

        activity = open(2, "selectCategoryName", "Recent Read");
        // Recent Read puts the newest read first, so Gamma comes before Beta, and Alpha, with no
        // read time, is left out.
        assertEquals(Arrays.asList("Gamma", "Beta"), rows(list(activity), R.id.TitleTextView));

        activity = open(3, "searchKeyWords", "bob");
        assertEquals("Search result", title(activity));
        // "bob" finds the book whose author is Bob, so the search covers author names and ignores
        // case.
        assertEquals(Arrays.asList("Beta"), rows(list(activity), R.id.TitleTextView));

        activity = open(4, LibAuthorActivity.SELECT_AUTHOR_NAME, "Ann");
        assertEquals("Ann", title(activity));
        // actionType 4 filters by the author's name, which also becomes the header.
        assertEquals(Arrays.asList("Alpha", "Gamma"), rows(list(activity), R.id.TitleTextView));
    }

    /** Tapping a row puts its book on or off the shelf; select all puts every listed book on. */
    @Test
    public void rowAndSelectAllMoveBooksOnAndOffTheShelf() {
        add("Alpha", "Ann", true, null);
        add("Beta", "Bob", false, null);
        // The collection All lists every book, and Alpha starts on the shelf.
        LibAddBookToShelfActivity activity = open(1, "selectCategoryName", "All");
        ListView list = list(activity);
        assertEquals(Arrays.asList("Alpha", "Beta"), rows(list, R.id.TitleTextView));
        CheckBox selectAll = (CheckBox) activity.findViewById(R.id.CheckBoxSelectAll);
        // Select all is unticked because Beta is off the shelf.
        assertFalse(selectAll.isChecked());

        // The tap stores Beta on the shelf at once and ticks its row; with every listed book now
        // on the shelf, select all becomes ticked as well.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(db().queryBookByBookName("Beta").getIsBookOnShelf());
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.OnShelfCheckBox)).isChecked());
        assertTrue(selectAll.isChecked());

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Taking Alpha off the shelf unticks select all again.
        assertFalse(db().queryBookByBookName("Alpha").getIsBookOnShelf());
        assertFalse(selectAll.isChecked());

        // Clicking the box ticks it again and puts both listed books on the shelf.
        selectAll.performClick();
        assertTrue(db().queryBookByBookName("Alpha").getIsBookOnShelf());
        assertTrue(db().queryBookByBookName("Beta").getIsBookOnShelf());
        activity.findViewById(R.id.ButtonDone).performClick();
        // Done finishes with no wait, since every change was stored at its click.
        assertTrue(activity.isFinishing());
    }
}
