package org.geometerplus.fbreader.fbreader;

import java.io.IOException;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.library.Book;
import org.geometerplus.fbreader.library.Bookmark;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.text.view.ZLTextView;

/**
 * Stand-in for the reading engine's application: the open book's model and the text view over it.
 * The reading screen that shows it is its view widget.
 */
public class FBReader extends ZLApplication {

    public BookModel Model;
    public final ZLTextView BookTextView = new ZLTextView();

    @Override
    public ZLTextView getCurrentView() {
        return BookTextView;
    }

    /** Opens the book at the bookmark, or at its start; the model stays null if it cannot be read. */
    public void openBook(Book book, Bookmark bookmark) {
        try {
            Model = BookModel.createModel(book);
        } catch (IOException e) {
            Model = null;
        }
        BookTextView.setModel(Model);
        if (bookmark != null) {
            gotoBookmark(bookmark);
        } else {
            showBookTextView();
        }
    }

    public void gotoBookmark(Bookmark bookmark) {
        BookTextView.gotoPosition(bookmark.getParagraphIndex(), 0, 0);
        showBookTextView();
    }

    public void showBookTextView() {
        repaintView();
    }

    /** The stand-in keeps no laid-out text, so there is nothing to clear. */
    public void clearTextCaches() {
    }
}
