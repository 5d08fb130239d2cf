/*
 * Checks that the author list shows one row per author and passes a tapped author to the
 * shelf-picking list as actionType 4.
 */
package com.zalratec.laputa.client.ui.library;

import static com.zalratec.laputa.client.ui.library.LibraryTestBooks.add;
import static com.zalratec.laputa.client.ui.library.LibraryTestBooks.rows;
import static com.zalratec.laputa.RobolectricHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zalratec.laputa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LibAuthorActivityTest {

    /** Each author is listed once ("unknown" in words); a tap opens that author's books. */
    @Test
    public void listsAuthorsAndOpensTheirBooks() {
        add("Alpha", "Ann", false, null);
        add("Beta", "Bob", false, null);
        add("Gamma", "Ann", false, null);
        // A book whose author is "unknown" is listed under the label Unknown author.
        add("Delta", "unknown", false, null);
        LibAuthorActivity activity = Robolectric.setupActivity(LibAuthorActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.LibAuthorListView);
        waitFor(() -> list.getAdapter() != null);
        // Ann has two books but only one row, and Unknown author comes after the named authors.
        assertEquals(Arrays.asList("Ann", "Bob", "Unknown author"),
                rows(list, R.id.LibCategoryItemNameTextView));

        // Position 1 is Bob; the started intent carries his name under SELECT_AUTHOR_NAME, the key
        // the shelf-picking list filters on.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent books = shadowOf(activity).getNextStartedActivity();
        assertEquals(LibAddBookToShelfActivity.class.getName(), books.getComponent().getClassName());
        assertEquals(4, books.getIntExtra("actionType", 0));
        assertEquals("Bob", books.getStringExtra(LibAuthorActivity.SELECT_AUTHOR_NAME));
    }
}
