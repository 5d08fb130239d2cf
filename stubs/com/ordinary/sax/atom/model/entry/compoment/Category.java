package com.ordinary.sax.atom.model.entry.compoment;

/**
 * Stand-in for the Atom parser library's category (no registry serves it): an Atom category
 * element's term and label.
 */
public class Category {

    private final String mTerm;
    private final String mLabel;

    public Category(String term, String label) {
        mTerm = term;
        mLabel = label;
    }

    public String getTerm() {
        return mTerm;
    }

    public String getLabel() {
        return mLabel;
    }
}
