package org.geometerplus.zlibrary.text.view;

import org.geometerplus.fbreader.bookmodel.BookModel;

/**
 * Stand-in for the reading engine's text view: it is at a paragraph of the open book, and its page
 * is the text from that paragraph to the end of its chapter. It lays nothing out; the reading
 * screen shows the page's text.
 */
public class ZLTextView {

    private BookModel myModel;
    private int myParagraphIndex;

    public void setModel(BookModel model) {
        myModel = model;
        myParagraphIndex = 0;
    }

    /** The stand-in places at paragraph starts only, so the element and char indexes are not used. */
    public void gotoPosition(int paragraphIndex, int elementIndex, int charIndex) {
        int last = myModel == null ? 0 : myModel.Paragraphs.size() - 1;
        myParagraphIndex = Math.max(0, Math.min(last, paragraphIndex));
    }

    public int getParagraphIndex() {
        return myParagraphIndex;
    }

    public String getParagraphText(int paragraphIndex) {
        return myModel == null || paragraphIndex >= myModel.Paragraphs.size()
                ? "" : myModel.Paragraphs.get(paragraphIndex);
    }

    /** The paragraphs from the current one to the end of its chapter, separated by blank lines. */
    public String getPageText() {
        StringBuilder text = new StringBuilder();
        if (myModel != null) {
            int end = Math.min(chapterStart(1), myModel.Paragraphs.size());
            for (int i = myParagraphIndex; i < end; i++) {
                text.append(text.length() > 0 ? "\n\n" : "").append(myModel.Paragraphs.get(i));
            }
        }
        return text.toString();
    }

    /**
     * Goes to the start of the next chapter, or back to the start of this chapter (of the previous
     * one when already there); false if there is none.
     */
    public boolean turnPage(boolean forward) {
        int start = chapterStart(0);
        int target = forward ? chapterStart(1) : (myParagraphIndex > start ? start : chapterStart(-1));
        if (myModel == null || target < 0 || target >= myModel.Paragraphs.size() || target == myParagraphIndex) {
            return false;
        }
        myParagraphIndex = target;
        return true;
    }

    /** The start of the chapter this far from the current one; -1 before the first, MAX_VALUE after the last. */
    private int chapterStart(int offset) {
        if (myModel == null) {
            return -1;
        }
        int current = 0;
        for (int i = 0; i < myModel.ChapterStarts.size(); i++) {
            if (myModel.ChapterStarts.get(i) <= myParagraphIndex) {
                current = i;
            }
        }
        int index = current + offset;
        if (index < 0) {
            return -1;
        }
        return index < myModel.ChapterStarts.size() ? myModel.ChapterStarts.get(index) : Integer.MAX_VALUE;
    }
}
