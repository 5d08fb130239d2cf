/*
 * Checks the sort screen from start to finish. Three shelved books get orders 1 to 3, and the
 * shelf's sort menu item supplies the Intent that opens BookSortActivity. Dragging the first row's
 * icon below the third row must reorder the list. Back must then save the new order to the
 * database, and the resumed shelf must show it.
 */
package com.zalratec.laputa.client.ui.shelf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.laputa.R;
import com.zalratec.laputa.RobolectricHost;
import com.zalratec.laputa.database.DatabaseManager;
import com.zalratec.laputa.model.BookInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BookSortActivityTest {

    @Test
    public void draggingABookAndGoingBackSavesTheOrderTheShelfThenShows() throws Exception {
        ShelfBooks.add("A", 1, true, false);
        ShelfBooks.add("B", 2, true, false);
        ShelfBooks.add("C", 3, true, false);
        ActivityController<BookShelfActivity> shelfController =
                Robolectric.buildActivity(BookShelfActivity.class).setup();
        BookShelfActivity shelf = shelfController.get();
        shadowOf(shelf).clickMenuItem(R.id.menu_id_sort);
        Intent sortIntent = shadowOf(shelf).getNextStartedActivity();
        // The shelf is paused and stopped here, so the restart at the end goes through the same
        // lifecycle as coming back from the sort screen.
        shelfController.pause().stop();

        BookSortActivity sort = Robolectric.buildActivity(BookSortActivity.class, sortIntent).setup().get();
        ListView list = sort.getListView();
        // The drag starts at the centre of row 0's R.id.icon. The handle's left and top are
        // relative to its row, and they serve as list coordinates because row 0 is taken to start
        // at the top of the list.
        View handle = list.getChildAt(0).findViewById(R.id.icon);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = handle.getTop() + handle.getHeight() / 2f;
        // The pointer ends at the same spot inside the third row. For example, with 50px rows and
        // a handle centre at y 25, row 2's top is 100, so lastY is 125.
        float lastY = list.getChildAt(2).getTop() + y;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_MOVE, x, lastY);
        touch(list, MotionEvent.ACTION_UP, x, lastY);
        // Runs any work posted by the drop before row 0 is read.
        ShadowLooper.idleMainLooper();
        assertEquals("B", ((TextView) list.getChildAt(0).findViewById(R.id.line1)).getText());

        // The order is saved through Back, not through a button, so this call is what the database
        // assertions below depend on.
        sort.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The test waits until isFinishing is true rather than querying the database right after
        // onKeyDown.
        RobolectricHost.waitFor(sort::isFinishing);
        BookInfo a = DatabaseManager.getInstance(sort).queryBookByBookName("A");
        assertEquals(3, a.getBookOrder());
        // Fields the drag never touched must survive the save, so the update may change only the
        // order.
        assertEquals("http://www.feedbooks.com", a.getBookSourceWebsite());
        shelfController.restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("B,C,A", ShelfBooks.titles(shelf));
    }

    /**
     * Each event gets its own timestamp as both down time and event time, with meta state 0, so
     * only the action and the coordinates vary across the gesture.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
