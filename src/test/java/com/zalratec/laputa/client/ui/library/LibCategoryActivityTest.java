/*
 * Tests the collections screen: adding a named collection through its inline input, and sending
 * taps, long-presses and the options menu to other activities. The add helper types a name,
 * presses add and returns the newest toast, so each refusal is read as its message. Started
 * activities are read from the shadow's queue. For the fill offer, the dialog activity is built by
 * hand from the queued intent.
 */
package com.zalratec.laputa.client.ui.library;

import static com.zalratec.laputa.client.ui.library.LibraryTestBooks.db;
import static com.zalratec.laputa.client.ui.library.LibraryTestBooks.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.ui.OKCancelDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LibCategoryActivityTest {

    /**
     * Returns the latest toast of the whole run, so after a successful add it may still hold an
     * earlier message; callers ignore the result then.
     */
    private static String add(LibCategoryActivity activity, String name) {
        ((EditText) activity.findViewById(R.id.LibCategoryAddName)).setText(name);
        activity.findViewById(R.id.LibCategory_addButton).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** A new collection is listed and offered for filling; empty, '^' and taken names are refused. */
    @Test
    public void addsACollectionAndRefusesBadNames() {
        // Opens the database first so the built-in collections exist before the activity lists
        // them.
        db();
        LibCategoryActivity activity = Robolectric.setupActivity(LibCategoryActivity.class);
        // The name input stays hidden until its container row is tapped.
        activity.findViewById(R.id.RelativeLayoutAddCatContainer).performClick();
        assertEquals(View.VISIBLE,
                activity.findViewById(R.id.RelativeLayoutAddCatInputContainer).getVisibility());
        // A name of only spaces counts as empty.
        assertEquals("Please enter a name.", add(activity, "  "));
        assertEquals("The name holds characters that are not allowed.", add(activity, "a^b"));
        assertEquals("That name is already taken.", add(activity, "All"));
        // Only the four built-in collections exist, so no refused name was stored.
        assertEquals(4, db().queryAllCategories().size());

        add(activity, "Poems");
        ListView list = (ListView) activity.findViewById(R.id.LibCategoryListView);
        // Built-in collections come first in a fixed order, and the new one is appended.
        assertEquals(Arrays.asList("All", "Author", "Recent Read", "My Favorites", "Poems"),
                rows(list, R.id.LibCategoryItemNameTextView));
        // A new collection starts with the single-comma id list, meaning no members.
        assertEquals(",", db().queryBookIdsInCategory("Poems"));
        // After a successful add, the screen starts the OK/Cancel dialog activity to offer filling
        // the new collection.
        Intent offer = shadowOf(activity).getNextStartedActivity();
        assertEquals(OKCancelDialogActivity.class.getName(), offer.getComponent().getClassName());

        OKCancelDialogActivity dialog =
                Robolectric.buildActivity(OKCancelDialogActivity.class, offer).setup().get();
        // OK opens the collection editor in mode 1 for the new name and closes the dialog.
        dialog.findViewById(R.id.Ok_Button).performClick();
        Intent fill = shadowOf(dialog).getNextStartedActivity();
        assertEquals(LibAddBookToCategoryActivity.class.getName(), fill.getComponent().getClassName());
        assertEquals(1, fill.getIntExtra("actionType", 0));
        assertEquals("Poems", fill.getStringExtra("selectCategoryName"));
        assertTrue(dialog.isFinishing());
    }

    /** A tap opens the collection's books, Recent Read or the authors; a long-press only the menu. */
    @Test
    public void opensCollectionsAndTheirMenu() {
        db();
        LibCategoryActivity activity = Robolectric.setupActivity(LibCategoryActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        ListView list = (ListView) activity.findViewById(R.id.LibCategoryListView);
        // Called only to lay the list out so its rows exist.
        rows(list, R.id.LibCategoryItemNameTextView);

        // Row 0 is All, opened in the shelf-picking list as mode 1; row 1, Author, opens the
        // author list; row 2, Recent Read, uses mode 2.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent all = shadow.getNextStartedActivity();
        assertEquals(LibAddBookToShelfActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(1, all.getIntExtra("actionType", 0));
        assertEquals("All", all.getStringExtra("selectCategoryName"));
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(LibAuthorActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(2, shadow.getNextStartedActivity().getIntExtra("actionType", 0));

        // The listener is called directly and must return true to consume the press; row 3 is My
        // Favorites, whose menu is started for a result rather than opened.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(3), 3, 3));
        ShadowActivity.IntentForResult menu = shadow.getNextStartedActivityForResult();
        assertEquals(LibCategorySubMenuActivity.class.getName(),
                menu.intent.getComponent().getClassName());
        assertEquals("My Favorites", menu.intent.getStringExtra("selectCategoryName"));

        // The options menu's import item opens the import screen.
        shadow.clickMenuItem(R.id.menu_id_import);
        assertEquals(LibBookImportActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
