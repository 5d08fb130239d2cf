/*
 * Drives the bookshelf grid against books seeded through ShelfBooks and the app's DatabaseManager.
 * Tests build the activity and read grid children and their ShelfBookViewHolder tags. They act
 * through long-press option dialogs, item clicks and activity results, and idle the main looper
 * wherever the shelf's response is posted. Removal and cover change are checked both on screen and
 * in the stored row.
 */
package com.zalratec.laputa.client.ui.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import com.zalratec.laputa.R;
import com.zalratec.laputa.RobolectricHost;
import com.zalratec.laputa.client.epub.FBReader;
import com.zalratec.laputa.client.view.ShelvesView;
import com.zalratec.laputa.client.viewholder.ShelfBookViewHolder;
import com.zalratec.laputa.database.DatabaseManager;
import com.zalratec.laputa.model.BookInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BookShelfActivityTest {

    @Test
    public void shelfShowsItsBooksInBookOrderWithTheirCovers() throws Exception {
        // Inserted out of order; Elsewhere is off the shelf and must not appear.
        ShelfBooks.add("Second", 2, true, true);
        ShelfBooks.add("First", 1, true, false);
        ShelfBooks.add("Elsewhere", 0, false, true);
        BookShelfActivity shelf = Robolectric.setupActivity(BookShelfActivity.class);

        // The grid follows the numeric order argument, not the order of insertion.
        assertEquals("First,Second", ShelfBooks.titles(shelf));
        GridView grid = (GridView) shelf.findViewById(R.id.gridview);
        ShelfBookViewHolder noCover = (ShelfBookViewHolder) grid.getChildAt(0).getTag();
        ShelfBookViewHolder withCover = (ShelfBookViewHolder) grid.getChildAt(1).getTag();
        // A book without a cover shows its title; a book with a cover hides it.
        assertEquals(View.VISIBLE, noCover.title.getVisibility());
        assertEquals("First", noCover.title.getText().toString());
        assertEquals(View.GONE, withCover.title.getVisibility());
        // The two cells do not share one drawable, so the covered book shows its own image.
        assertNotSame(noCover.cover.getDrawable(), withCover.cover.getDrawable());
    }

    @Test
    public void aShelfViewMadeInCodeDrawsItsDividers() {
        // Built in code with no attribute set; the only check is that layout and drawing do not
        // throw.
        ShelvesView shelf = new ShelvesView(RuntimeEnvironment.getApplication());
        shelf.layout(0, 0, 480, 800);
        shelf.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void removingFromTheShelfKeepsTheBooksOtherColumns() throws Exception {
        ShelfBooks.add("Kept", 1, true, false);
        ShelfBooks.add("Removed", 2, true, false);
        BookShelfActivity shelf = Robolectric.setupActivity(BookShelfActivity.class);

        ((GridView) shelf.findViewById(R.id.gridview)).getChildAt(1).performLongClick();
        // Item 2 of the long-press dialog takes the book off the shelf; idling applies the posted
        // refresh.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();

        assertEquals("Kept", ShelfBooks.titles(shelf));
        BookInfo row = DatabaseManager.getInstance(shelf).queryBookByBookName("Removed");
        assertFalse(row.getIsBookOnShelf());
        // Only the on-shelf flag changes; the type, read time, source, cover address and author
        // that ShelfBooks seeded are kept.
        assertEquals(BookInfo.BookType.TYPE_EPUB, row.getBookType());
        assertEquals("2011-05-01 10:00", row.getLatestReadTime());
        assertEquals("http://www.feedbooks.com", row.getBookSourceWebsite());
        assertEquals("http://www.feedbooks.com/Removed.png", row.getBookCoverDownloadURL());
        assertEquals("Author of Removed", row.getBookAuthorName());
    }

    @Test
    public void changingTheCoverStoresThePickedImage() throws Exception {
        BookInfo book = ShelfBooks.add("Plain", 1, true, false);
        BookShelfActivity shelf = Robolectric.setupActivity(BookShelfActivity.class);
        GridView grid = (GridView) shelf.findViewById(R.id.gridview);
        grid.getChildAt(0).performLongClick();
        // Item 1 changes the cover; it starts a chooser wrapping a GET_CONTENT pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        Intent chooser = shadowOf(shelf).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The result carries the picked image as a bitmap under "data", here 97 by 114 pixels.
        Intent picked = new Intent().putExtra("data", Bitmap.createBitmap(97, 114, Bitmap.Config.ARGB_8888));
        // receiveResult hands the result to the shelf as if the chooser had returned OK.
        shadowOf(shelf).receiveResult(chooser, Activity.RESULT_OK, picked);
        ShadowLooper.idleMainLooper();

        // The book's cover file now exists, and the cell hides its title as it does for covered
        // books.
        assertTrue(new File(book.getBookCoverPath()).exists());
        ShelfBookViewHolder holder = (ShelfBookViewHolder) grid.getChildAt(0).getTag();
        assertEquals(View.GONE, holder.title.getVisibility());
    }

    @Test
    public void aLongPressShowsTheBooksOptionsWithoutOpeningIt() throws Exception {
        ShelfBooks.add("Held", 1, true, false);
        BookShelfActivity shelf = Robolectric.setupActivity(BookShelfActivity.class);
        GridView grid = (GridView) shelf.findViewById(R.id.gridview);
        View book = grid.getChildAt(0);
        // The touch point is the centre of the cell in grid coordinates.
        float x = book.getLeft() + book.getWidth() / 2f;
        float y = book.getTop() + book.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves the clock past the long-press timeout while the finger is down, so the long-press
        // fires before the up event.
        RobolectricHost.idleFor(ViewConfiguration.getLongPressTimeout() + 500);
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The up that ends a long press must not also count as a tap that opens the book.
        assertNull(shadowOf(shelf).getNextStartedActivity());
    }

    @Test
    public void tapOpensTheReaderOnceOrOffersRemovalOfAMissingFile() throws Exception {
        BookInfo present = ShelfBooks.add("Present", 1, true, false);
        BookInfo gone = ShelfBooks.add("Gone", 2, true, false);
        // Deleting the file leaves the stored row pointing at a missing path.
        new File(gone.getBookDirPath()).delete();
        BookShelfActivity shelf = Robolectric.setupActivity(BookShelfActivity.class);
        GridView grid = (GridView) shelf.findViewById(R.id.gridview);

        // The id argument is the book id; a tap on a book whose file exists starts the reader
        // activity with ACTION_VIEW and the book's path as data.
        grid.performItemClick(grid.getChildAt(0), 0, present.getId());
        Intent read = shadowOf(shelf).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), read.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, read.getAction());
        assertEquals(present.getBookDirPath(), read.getData().toString());
        // Nothing else was queued, so one tap opens the reader exactly once.
        assertNull(shadowOf(shelf).getNextStartedActivity());

        grid.performItemClick(grid.getChildAt(1), 1, gone.getId());
        // A missing file starts nothing and shows a dialog instead; its item 0 removes the book.
        assertNull(shadowOf(shelf).getNextStartedActivity());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals("Present", ShelfBooks.titles(shelf));
        // Removing a book here deletes its row, unlike taking it off the shelf, which keeps the
        // row.
        assertFalse(DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).isBookExist("Gone"));
    }
}
