package org.geometerplus.fbreader.library;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the reading engine's bookmark: a text, the book and the paragraph it marks, and when
 * it was made. Saved bookmarks are kept in memory.
 */
public class Bookmark {

    private static final List<Bookmark> ourBookmarks = new ArrayList<Bookmark>();

    private final long myBookId;
    private final String myBookTitle;
    private final int myParagraphIndex;
    private final Date myCreationDate = new Date();
    private String myText;

    public Bookmark(Book book, int paragraphIndex, String text) {
        myBookId = book.getId();
        myBookTitle = book.getTitle();
        myParagraphIndex = paragraphIndex;
        myText = text;
    }

    /** The saved bookmarks of all books. */
    public static List<Bookmark> bookmarks() {
        synchronized (ourBookmarks) {
            return new ArrayList<Bookmark>(ourBookmarks);
        }
    }

    /** Newest first. */
    public static class ByTimeComparator implements Comparator<Bookmark> {
        public int compare(Bookmark bm0, Bookmark bm1) {
            return bm1.myCreationDate.compareTo(bm0.myCreationDate);
        }
    }

    public void save() {
        synchronized (ourBookmarks) {
            if (!ourBookmarks.contains(this)) {
                ourBookmarks.add(this);
            }
        }
    }

    public void delete() {
        synchronized (ourBookmarks) {
            ourBookmarks.remove(this);
        }
    }

    /**
     * Empty, where the engine's Bookmark records the access.
     */
    public void onOpen() {
    }

    /** When the bookmark was made. */
    public Date getTime(int timeStamp) {
        // Ignores the argument and always gives the creation date; the reading engine's Bookmark
        // picks creation, modification or access date by it.
        return myCreationDate;
    }

    public long getBookId() {
        return myBookId;
    }

    public String getBookTitle() {
        return myBookTitle;
    }

    public int getParagraphIndex() {
        return myParagraphIndex;
    }

    public String getText() {
        return myText;
    }

    public void setText(String text) {
        myText = text;
    }
}
