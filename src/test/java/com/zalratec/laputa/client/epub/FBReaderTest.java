/*
 * Tests the EPUB reader on the small book that TestBooks writes into a temporary folder. Opening
 * the book shows its first chapter and records a read time on its database row. The contents and
 * bookmarks screens list entries and move the reader when a row is tapped. A file that is not an
 * EPUB closes the reader. A test sees the reader's page as the text of its main_view TextView. The
 * contents and bookmarks screens are built from the Intent the reader's menu item starts and laid
 * out by hand so that their rows exist as child views.
 */
package com.zalratec.laputa.client.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.ui.shelf.ReadingHelpTipsActivity;
import com.zalratec.laputa.database.DatabaseManager;
import com.zalratec.laputa.model.BookInfo;
import com.zalratec.laputa.util.ebook.EBookFileUtil;

import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FBReaderTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * A jump in the book shows up as a change of this text.
     */
    private static String pageText(FBReader reader) {
        return ((TextView) reader.findViewById(R.id.main_view)).getText().toString();
    }

    /** The contents or bookmarks screen the reader's menu item starts. */
    private static ShowChapterInfoActivity showChapterInfo(FBReader reader, int menuTitle, byte showWhat) {
        // Robolectric records the Activity started by the menu handler without launching it, so
        // the Intent is read back and used to build the screen.
        shadowOf(reader).clickMenuItem(menuTitle);
        Intent intent = shadowOf(reader).getNextStartedActivity();
        // The default of -1 makes a missing SHOW_WHAT extra fail the check instead of matching
        // some other value.
        assertEquals(showWhat, intent.getByteExtra(ShowChapterInfoActivity.SHOW_WHAT, (byte) -1));
        return Robolectric.buildActivity(ShowChapterInfoActivity.class, intent).setup().get();
    }

    private static ListView list(ShowChapterInfoActivity screen) {
        // The list creates its row views only during layout, so getChildAt returns null without
        // this pass. The raw ints act as measure specs with mode bits zero (UNSPECIFIED), and 480
        // by 800 leaves room for every row of this book.
        ListView list = (ListView) screen.findViewById(R.id.info_list);
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String row(ListView list, int position, int textId) {
        // getChildAt counts visible children; this matches the adapter position only because the
        // list is never scrolled.
        return ((TextView) list.getChildAt(position).findViewById(textId)).getText().toString();
    }

    @Test
    public void openingABookShowsItsTextAndRecordsTheReadTime() throws Exception {
        // The row's path is the file's own path, the same path openReader passes to the reader.
        File epub = TestBooks.makeEpub(mFolder.getRoot());
        DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        BookInfo book = new BookInfo();
        book.setBookName("rivers");
        book.setBookDirPath(epub.getPath());
        db.insertBook(book);

        FBReader reader = TestBooks.openReader(epub).get();

        assertEquals("The Two Rivers", reader.getTitle());
        // The h1 and the paragraph are separated by a blank line, and the italic word shows as
        // plain text.
        assertEquals("The Source\n\nA spring rises in the hills.", pageText(reader));
        assertNotNull(db.queryBookByBookName("rivers").getLatestReadTime());
        assertEquals("rivers", db.queryBooksOrderByLatestTime().get(0).getBookName());
        // Opening the book also starts the reading-tips screen, which is the next recorded start.
        assertEquals(ReadingHelpTipsActivity.class.getName(),
                shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        // The author comes straight from the file's dc:creator.
        assertEquals("Ann Writer", EBookFileUtil.parseEpubAthorFromEpubFile(epub.getPath()));
    }

    @Test
    public void contentsListTheChaptersAndATapJumpsThere() throws Exception {
        FBReader reader = TestBooks.openReader(TestBooks.makeEpub(mFolder.getRoot())).get();

        ShowChapterInfoActivity contents = showChapterInfo(reader, R.string.menu_contents, ShowChapterInfoActivity.SHOW_CHAPTER);
        ListView list = list(contents);
        assertEquals(2, list.getCount());
        assertEquals("The Source", row(list, 0, R.id.chapter_item_text));
        assertEquals("The Sea", row(list, 1, R.id.chapter_item_text));
        // Row 1 is the second chapter, whose contents entry points at the anchor sea. The page
        // must therefore start at that heading, not at the "Before the sea." paragraph that comes
        // before it in the same file.
        list.performItemClick(list.getChildAt(1), 1, 1);

        assertTrue(contents.isFinishing());
        assertEquals("The Sea\n\nThe river ends.", pageText(reader));
    }

    @Test
    public void contentsOpenEmptyWhenNoReaderIsRunning() throws Exception {
        // Clearing ZLApplication's static ourInstance leaves no running reader. The contents
        // screen must then stay open with an empty list rather than finish or fail.
        Field instance = ZLApplication.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShowChapterInfoActivity contents = Robolectric.buildActivity(ShowChapterInfoActivity.class,
                new Intent().putExtra(ShowChapterInfoActivity.SHOW_WHAT, ShowChapterInfoActivity.SHOW_CHAPTER)).setup().get();

        assertFalse(contents.isFinishing());
        assertEquals(0, list(contents).getCount());
    }

    @Test
    public void aBookmarkIsAddedOpenedRenamedAndDeleted() throws Exception {
        FBReader reader = TestBooks.openReader(TestBooks.makeEpub(mFolder.getRoot())).get();
        // A forward tap from the first page reaches the second file, which starts with the
        // paragraph before the anchor.
        TestBooks.tapPage(reader, true);
        assertTrue(pageText(reader).startsWith("Before the sea."));
        // The bookmark is added on that page. The backward tap then leaves the page, so that
        // opening the bookmark later proves a jump.
        shadowOf(reader).clickMenuItem(R.string.btn_add_bookmark);
        TestBooks.tapPage(reader, false);
        assertTrue(pageText(reader).startsWith("The Source"));

        ShowChapterInfoActivity bookmarks = showChapterInfo(reader, R.string.menu_book_mark_list, ShowChapterInfoActivity.SHOW_BOOK_MARK);
        ListView list = list(bookmarks);
        assertEquals("Before the sea.", row(list, 0, R.id.bookmark_text));
        assertEquals("The Two Rivers", row(list, 0, R.id.book_title));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(bookmarks.isFinishing());
        assertTrue(pageText(reader).startsWith("Before the sea."));

        // The first bookmarks screen finished after the tap, so a new one is started from the
        // menu.
        bookmarks = showChapterInfo(reader, R.string.menu_book_mark_list, ShowChapterInfoActivity.SHOW_BOOK_MARK);
        list = list(bookmarks);
        // A long press opens the edit dialog, which ShadowDialog returns as the latest dialog.
        list.getChildAt(0).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.bookMarkEditText)).setText("Sea coast");
        dialog.findViewById(R.id.bookMarkConfirmButton).performClick();
        // list() runs a new layout, so the rows reflect the adapter after the rename.
        assertEquals("Sea coast", row(list(bookmarks), 0, R.id.bookmark_text));

        list(bookmarks).getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bookMarkDeleteButton).performClick();
        assertEquals(0, list(bookmarks).getCount());
        assertEquals(bookmarks.getString(R.string.delete_bookmark_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBookThatCannotBeReadClosesTheReader() throws Exception {
        // newFile creates an empty file, which the reader cannot parse. The author parser then
        // falls back to the default author name.
        File notAnEpub = mFolder.newFile("broken.epub");
        FBReader reader = TestBooks.openReader(notAnEpub).get();

        assertTrue(reader.isFinishing());
        assertEquals(reader.getString(R.string.toast_damage_books), ShadowToast.getTextOfLatestToast());
        assertEquals(EBookFileUtil.getDefaultAuthorName(), EBookFileUtil.parseEpubAthorFromEpubFile(notAnEpub.getPath()));
    }
}
