package com.zalratec.laputa.client.ui.library;

import static com.zalratec.laputa.client.ui.library.LibraryTestBooks.add;
import static com.zalratec.laputa.client.ui.library.LibraryTestBooks.db;
import static com.zalratec.laputa.client.ui.library.LibraryTestBooks.rows;
import static com.zalratec.laputa.RobolectricHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zalratec.laputa.R;
import com.zalratec.laputa.model.NativeCategoryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LibAddBookToCategoryActivityTest {

    /** Ticked books become the collection's members on Done; an unticked id leaves whole. */
    @Test
    public void ticksMembersAndSavesThem() {
        long alpha = add("Alpha", "Ann", false, null).getId();
        long beta = add("Beta", "Bob", false, null).getId();
        NativeCategoryInfo poems = new NativeCategoryInfo();
        poems.setCategoryName("Poems");
        // A member id that ends in Beta's id must survive Beta's removal.
        poems.setBookIdList(",1" + beta + "," + beta + ",");
        db().insertCategory(poems);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibAddBookToCategoryActivity.class)
                .putExtra("actionType", 1).putExtra("selectCategoryName", "Poems");
        LibAddBookToCategoryActivity activity =
                Robolectric.buildActivity(LibAddBookToCategoryActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.LibraryListView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Alpha", "Beta"), rows(list, R.id.TitleTextView));
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.AddToCategoryCheckBox)).isChecked());
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.AddToCategoryCheckBox)).isChecked());

        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        activity.findViewById(R.id.ButtonDone).performClick();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(",1" + beta + "," + alpha + ",", db().queryBookIdsInCategory("Poems"));
    }
}
