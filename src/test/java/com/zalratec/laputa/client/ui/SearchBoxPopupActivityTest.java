/*
 * Follows one search round trip across three screens. The library's search button starts
 * SearchBoxPopupActivity for a result. The popup is then built from the very intent the library
 * sent, and its result intent is handed back to the library, which must open
 * LibAddBookToShelfActivity. On the way, a blank query is checked to be refused with a toast while
 * the popup stays open.
 */
package com.zalratec.laputa.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.ui.library.LibAddBookToShelfActivity;
import com.zalratec.laputa.client.ui.library.LibCategoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchBoxPopupActivityTest {

    /** The library's search box hands its text back, which opens the matching books. */
    @Test
    public void searchOpensTheMatchingBooks() {
        // Set before setupActivity, so the library screen already sees a mounted card when it is
        // created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LibCategoryActivity library = Robolectric.setupActivity(LibCategoryActivity.class);
        library.findViewById(R.id.LiCategorySearchButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(library).getNextStartedActivityForResult();
        assertEquals(SearchBoxPopupActivity.class.getName(),
                request.intent.getComponent().getClassName());

        // Building the popup from request.intent keeps whatever extras the library put on it.
        SearchBoxPopupActivity box = Robolectric.buildActivity(SearchBoxPopupActivity.class,
                request.intent).setup().get();
        EditText text = (EditText) box.findViewById(R.id.EditTextSearchForBook);
        // Three spaces: input made only of whitespace must count as empty.
        text.setText("   ");
        box.findViewById(R.id.ButtonSearchForBookOk).performClick();
        assertEquals("Please enter a name.", ShadowToast.getTextOfLatestToast());
        assertFalse(box.isFinishing());
        // The padded " tale " comes back as "tale" in the searchKeyWords extra, so the text is
        // trimmed somewhere between the popup and the library's handler.
        text.setText(" tale ");
        box.findViewById(R.id.ButtonSearchForBookOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(box).getResultCode());

        // receiveResult replays onActivityResult on the library with the popup's own result
        // intent, so the library is checked against what the popup really returns rather than a
        // hand-made intent.
        shadowOf(library).receiveResult(request.intent, Activity.RESULT_OK,
                shadowOf(box).getResultIntent());
        Intent shown = shadowOf(library).getNextStartedActivity();
        assertEquals(LibAddBookToShelfActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(3, shown.getIntExtra("actionType", 0));
        assertEquals("tale", shown.getStringExtra("searchKeyWords"));
    }
}
