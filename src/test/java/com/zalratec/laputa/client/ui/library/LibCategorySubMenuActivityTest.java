/*
 * Tests the per-collection menu that the collections screen starts on a long-press. menu builds
 * the activity for a collection name, and addCollection stores an empty user collection. The tests
 * first check which actions each kind of collection enables. They then follow rename through the
 * separate rename activity, and delete through its confirmation dialog, counting notifications on
 * Robolectric's content resolver shadow.
 */
package com.zalratec.laputa.client.ui.library;

import static com.zalratec.laputa.client.ui.library.LibraryTestBooks.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.zalratec.laputa.R;
import com.zalratec.laputa.database.DatabaseProvider;
import com.zalratec.laputa.model.NativeCategoryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibCategorySubMenuActivityTest {

    private static LibCategorySubMenuActivity menu(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibCategorySubMenuActivity.class)
                .putExtra("selectCategoryName", name);
        return Robolectric.buildActivity(LibCategorySubMenuActivity.class, intent).setup().get();
    }

    /**
     * ",", the single comma, is the id list of a collection with no members.
     */
    private static void addCollection(String name) {
        NativeCategoryInfo info = new NativeCategoryInfo();
        info.setCategoryName(name);
        info.setBookIdList(",");
        db().insertCategory(info);
    }

    /** The menu offers what each collection allows; the cancel area closes it. */
    @Test
    public void offersWhatTheCollectionAllows() {
        db();
        LibCategorySubMenuActivity all = menu("All");
        // For All, rename, edit and delete are all disabled.
        assertFalse(all.findViewById(R.id.RenameView).isEnabled());
        assertFalse(all.findViewById(R.id.EditView).isEnabled());
        assertFalse(all.findViewById(R.id.DeleteView).isEnabled());
        // My Favorites may have its members edited but may not be renamed.
        LibCategorySubMenuActivity favourites = menu("My Favorites");
        assertFalse(favourites.findViewById(R.id.RenameView).isEnabled());
        assertTrue(favourites.findViewById(R.id.EditView).isEnabled());
        favourites.findViewById(R.id.EditView).performClick();
        Intent edit = shadowOf(favourites).getNextStartedActivity();
        assertEquals(LibAddBookToCategoryActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("My Favorites", edit.getStringExtra("selectCategoryName"));

        // Poems was never stored in this test, yet its delete action is enabled.
        LibCategorySubMenuActivity poems = menu("Poems");
        assertTrue(poems.findViewById(R.id.DeleteView).isEnabled());
        poems.findViewById(R.id.CancelAreaImageView).performClick();
        assertTrue(poems.isFinishing());
    }

    /** Rename checks the new name and stores it; delete asks, drops the collection, notifies. */
    @Test
    public void renamesAndDeletesACollection() {
        addCollection("Poems");
        LibCategorySubMenuActivity menu = menu("Poems");
        // Rename closes the menu at once and starts the rename activity, which is built below from
        // the queued intent.
        menu.findViewById(R.id.RenameView).performClick();
        assertTrue(menu.isFinishing());
        LibCategoryRenameActivity rename = Robolectric.buildActivity(LibCategoryRenameActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        EditText name = (EditText) rename.findViewById(R.id.EditText01);
        // A taken name is refused with a toast and the rename activity stays open.
        name.setText("My Favorites");
        rename.findViewById(R.id.RenameOKButton).performClick();
        assertEquals("That name is already taken.", ShadowToast.getTextOfLatestToast());
        // Surrounding spaces are trimmed, so the stored name is Verse and Poems no longer exists.
        name.setText(" Verse ");
        rename.findViewById(R.id.RenameOKButton).performClick();
        assertTrue(rename.isFinishing());
        assertFalse(db().isCategoryExist("Poems"));
        assertTrue(db().isCategoryExist("Verse"));

        menu = menu("Verse");
        menu.findViewById(R.id.DeleteView).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The shadow returns a list that keeps growing, so its size before the click is the
        // baseline for counting new notifications.
        List<ShadowContentResolver.NotifiedUri> notified =
                shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getNotifiedUris();
        int before = notified.size();
        // Positive confirms the delete; idling runs any posted work before the checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(db().isCategoryExist("Verse"));
        // Exactly two notifications follow the delete, and the second is on the category content
        // URI.
        assertEquals(before + 2, notified.size());
        assertEquals(DatabaseProvider.CONTENT_URI_CATEGORY, notified.get(before + 1).uri);
        assertTrue(menu.isFinishing());
    }
}
