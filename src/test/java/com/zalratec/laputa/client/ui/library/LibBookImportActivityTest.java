/*
 * Exercises the file-browsing import screen over a folder tree built in the emulated external
 * storage. epub writes a minimal zip holding only a mimetype entry, and click picks a row by its
 * shown name after rows lays the list out. The test browses into a folder and back, marks two
 * files and saves. It then checks the toast, the stored book row, and that the activity finishes.
 */
package com.zalratec.laputa.client.ui.library;

import static com.zalratec.laputa.client.ui.library.LibraryTestBooks.db;
import static com.zalratec.laputa.client.ui.library.LibraryTestBooks.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.laputa.R;
import com.zalratec.laputa.model.BookInfo;
import com.zalratec.laputa.util.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LibBookImportActivityTest {

    /**
     * Parent folders are made first so a nested path such as Books/Other.EPUB can be written;
     * try-with-resources closes the zip so the file is complete on disk.
     */
    private static void epub(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("mimetype"));
            zip.write("application/epub+zip".getBytes("US-ASCII"));
        }
    }

    /**
     * The name must be a visible row; otherwise indexOf gives -1 and no real row is clicked.
     */
    private static void click(ListView list, String name) {
        int position = rows(list, R.id.LibraryItemNameTextView).indexOf(name);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** Folders are browsed, marked .epub files imported; a name with illegal characters is counted. */
    @Test
    public void importsMarkedEpubFilesAndRefusesIllegalNames() throws IOException {
        // Called only so that storage is mounted and the database exists before the activity
        // starts.
        db();
        File root = StorageHelper.getExternalStorageDirectory();
        epub(new File(root, "Good Book.epub"));
        epub(new File(root, "Bad:Name.epub"));
        epub(new File(root, "Books/Other.EPUB"));
        // notes.txt is never listed, so the browser shows only folders and epub files.
        new File(root, "notes.txt").createNewFile();

        LibBookImportActivity activity = Robolectric.setupActivity(LibBookImportActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.ImportListView);
        TextView path = (TextView) activity.findViewById(R.id.FilePathTextView);
        // Sorted because the listing order is not under test; Other.EPUB sits in a subfolder and
        // is not visible yet.
        assertEquals(Arrays.asList("Bad:Name.epub", "Books", "Good Book.epub"),
                rows(list, R.id.LibraryItemNameTextView).stream().sorted().toList());
        click(list, "Books");
        // Idling the main looper lets the folder change finish before the path and rows are read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(new File(root, "Books").getAbsolutePath(), path.getText().toString());
        // The upper-case extension is still listed, so the epub match ignores case.
        assertEquals(Arrays.asList("Other.EPUB"), rows(list, R.id.LibraryItemNameTextView));
        // Back inside a subfolder is consumed and goes up to the parent instead of leaving the
        // screen.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK)));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        click(list, "Good Book.epub");
        // Both files are marked; the colon in the second name is what the save refuses.
        click(list, "Bad:Name.epub");
        activity.findViewById(R.id.SaveButton).performClick();
        // The toast gives only the count of refused files.
        assertEquals("1 books were not imported: their file names hold illegal characters.",
                ShadowToast.getTextOfLatestToast());
        // The stored book name is the file name without its extension.
        BookInfo book = db().queryBookByBookName("Good Book");
        // The imported book gets the author Unknown; the test file holds no metadata.
        assertEquals("Unknown", book.getBookAuthorName());
        assertEquals(new File(root, "Good Book.epub").getAbsolutePath(), book.getBookDirPath());
        assertTrue(book.getIsBookOnShelf());
        // An imported book goes on the shelf and into the All collection.
        assertTrue(db().isBookBelongToCategory(db().queryBookIdsInCategory("All"), book.getId()));
        assertFalse(db().isBookExist("Bad:Name"));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // Finishing is checked only after idling, because it may happen in posted work.
        assertTrue(activity.isFinishing());
    }
}
