/*
 * Follows a rename started from the shelf. A long click on the first grid cell opens a dialog
 * whose fourth item starts BookinfoActivity for a result. The title is edited, and Back returns
 * RESULT_OK. That result is handed back to the shelf before it resumes. The shelf must then show
 * the new title, while the database row keeps its id and author and the epub ends up in a folder
 * and file named after the new title.
 */
package com.zalratec.laputa.client.ui.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;

import com.zalratec.laputa.R;
import com.zalratec.laputa.database.DatabaseManager;
import com.zalratec.laputa.model.BookInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * A fixed 320x533dp hdpi screen with native graphics gives the title field a real laid-out width
 * and real text measurement, which the width assertion below needs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookinfoActivityTest {

    @Test
    public void bookInfoFromTheShelfSavesANewTitle() throws Exception {
        BookInfo old = ShelfBooks.add("Old Title", 1, true, true);
        ActivityController<BookShelfActivity> shelfController =
                Robolectric.buildActivity(BookShelfActivity.class).setup();
        BookShelfActivity shelf = shelfController.get();
        ((GridView) shelf.findViewById(R.id.gridview)).getChildAt(0).performLongClick();
        // Item index 3 is the fourth dialog entry; the next assertion confirms that it starts
        // BookinfoActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        ShadowActivity.IntentForResult request = shadowOf(shelf).getNextStartedActivityForResult();
        assertEquals(BookinfoActivity.class.getName(), request.intent.getComponent().getClassName());
        shelfController.pause().stop();

        BookinfoActivity info = Robolectric.buildActivity(BookinfoActivity.class, request.intent).setup().get();
        EditText field = (EditText) info.findViewById(R.id.DialogBookTitleEditText);
        assertEquals("Old Title", field.getText().toString());
        // The text area is the width minus the total left and right padding. It must be wider than
        // "Moby Dick" measured in the field's own paint, so a title of that length fits on this
        // screen.
        assertTrue(field.getWidth() - field.getTotalPaddingLeft() - field.getTotalPaddingRight()
                > field.getPaint().measureText("Moby Dick"));
        ((EditText) info.findViewById(R.id.DialogBookTitleEditText)).setText("New Title");
        info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

        // The result is not delivered automatically here. receiveResult passes the info screen's
        // result intent to the shelf, matched by the request intent, before the shelf resumes.
        shadowOf(shelf).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        shelfController.restart().start().resume();
        ShadowLooper.idleMainLooper();

        assertEquals("New Title", ShelfBooks.titles(shelf));
        BookInfo renamed = DatabaseManager.getInstance(shelf).queryBookByBookName("New Title");
        // An unchanged id shows the row was updated in place, not deleted and inserted again.
        assertEquals(old.getId(), renamed.getId());
        assertEquals("Author of Old Title", renamed.getBookAuthorName());
        assertTrue(new File(renamed.getBookDirPath()).exists());
        assertTrue(renamed.getBookDirPath().endsWith("New Title/New Title.epub"));
    }
}
