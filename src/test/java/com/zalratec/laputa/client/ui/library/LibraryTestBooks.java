/*
 * Seeds and reads the library for the library tests: db mounts storage and returns the app's
 * DatabaseManager, add inserts one book and reads it back, and rows lays a ListView out and
 * collects one TextView's text from each row.
 */
package com.zalratec.laputa.client.ui.library;

import android.os.Environment;
import android.widget.ListView;

import com.zalratec.laputa.database.DatabaseManager;
import com.zalratec.laputa.model.BookInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;

/** Books and list rows for the library tests, stored through the app's own DatabaseManager. */
final class LibraryTestBooks {

    /**
     * The mounted state is set on every call, so a test may call db first without its own setup.
     */
    static DatabaseManager db() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Adds a book (and so to "All"); lastRead may be null. */
    static BookInfo add(String name, String author, boolean onShelf, String lastRead) {
        BookInfo book = new BookInfo();
        book.setBookName(name);
        book.setBookAuthorName(author);
        book.setIsBookOnShelf(onShelf);
        book.setLatestReadTime(lastRead);
        db().insertBook(book);
        // The row is read back by name to get its stored id, so names must be unique within a
        // test.
        return db().queryBookByBookName(name);
    }

    /** The texts of the given view id in each row of the list, laid out at 480x800. */
    static ArrayList<String> rows(ListView list, int textId) {
        // A ListView creates row views only during layout, so without measure and layout
        // getChildCount is zero; only rows that fit in 800 pixels are collected.
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        ArrayList<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((android.widget.TextView) list.getChildAt(i).findViewById(textId))
                    .getText().toString());
        }
        return texts;
    }
}
