/*
 * Builds fixtures for the shelf tests. add fills every BookInfo field, takes the epub and cover
 * paths from SDCardIO for the name, creates an empty epub file and, if asked, a blank cover. It
 * then inserts the row and reads it back by name. titles turns the shelf grid's cells back into a
 * comma-joined list of names.
 */
package com.zalratec.laputa.client.ui.shelf;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.viewholder.ShelfBookViewHolder;
import com.zalratec.laputa.database.DatabaseManager;
import com.zalratec.laputa.model.BookInfo;
import com.zalratec.laputa.util.sdcard.SDCardIO;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

/** Books for the shelf tests: a row in the database and its files under LaputaBooks. */
final class ShelfBooks {

    static BookInfo add(String name, int order, boolean onShelf, boolean withCover) throws IOException {
        BookInfo book = new BookInfo();
        book.setBookName(name);
        book.setBookType(BookInfo.BookType.TYPE_EPUB);
        book.setBookDirPath(SDCardIO.getNativeBookEpubFilePath(name));
        book.setBookCoverPath(SDCardIO.getNativeBookCoverImagePath(name));
        book.setIsBookOnShelf(onShelf);
        book.setBookOrder(order);
        book.setLatestReadTime("2011-05-01 10:00");
        book.setBookAuthorName("Author of " + name);
        book.setBookSourceWebsite("http://www.feedbooks.com");
        book.setBookDownloadURL("http://www.feedbooks.com/" + name + ".epub");
        book.setBookCoverDownloadURL("http://www.feedbooks.com/" + name + ".png");
        // The epub is an empty file; only its existence matters, for example when the rename test
        // checks the moved path.
        new File(book.getBookDirPath()).createNewFile();
        if (withCover) {
            // A blank 120x160 bitmap; only the presence of a cover file is needed, not its pixels.
            SDCardIO.saveBitmapToFile(book.getBookCoverPath(),
                    Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888));
        }
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).insertBook(book);
        // The row is read back by name so the caller gets the id the database assigned, which the
        // tests compare later. With two books of one name, which row comes back depends on the
        // query.
        return DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).queryBookByBookName(name);
    }

    /** The names of the books the shelf shows, in the order it shows them. */
    static String titles(BookShelfActivity shelf) {
        ViewGroup grid = (ViewGroup) shelf.findViewById(R.id.gridview);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each cell's tag must be a ShelfBookViewHolder. Cells A, B and C give "A,B,C"; an
            // empty grid gives "". Only cells currently in the grid are counted.
            names.append(i == 0 ? "" : ",")
                    .append(((ShelfBookViewHolder) grid.getChildAt(i).getTag()).bookInfo.getBookName());
        }
        return names.toString();
    }
}
