package org.geometerplus.fbreader.bookmodel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the reading engine's table of contents: a tree of entries, each with its text and
 * the place in the book's text it points to. Iterating a tree gives all entries below it, in
 * reading order.
 */
public class TOCTree implements Iterable<TOCTree> {

    /** A place in the book's text. */
    public static class Reference {
        public final int ParagraphIndex;

        public Reference(int paragraphIndex) {
            ParagraphIndex = paragraphIndex;
        }
    }

    private final List<TOCTree> mySubtrees = new ArrayList<TOCTree>();
    private String myText;
    private Reference myReference;

    public TOCTree() {
    }

    public TOCTree(TOCTree parent) {
        parent.mySubtrees.add(this);
    }

    public String getText() {
        return myText;
    }

    public void setText(String text) {
        myText = text;
    }

    public Reference getReference() {
        return myReference;
    }

    public void setReference(Reference reference) {
        myReference = reference;
    }

    public Iterator<TOCTree> iterator() {
        List<TOCTree> all = new ArrayList<TOCTree>();
        addSubtrees(all);
        return all.iterator();
    }

    private void addSubtrees(List<TOCTree> all) {
        for (TOCTree subtree : mySubtrees) {
            all.add(subtree);
            subtree.addSubtrees(all);
        }
    }
}
