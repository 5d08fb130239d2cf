package com.ordinary.sax.atom.model.entry.compoment;

/**
 * Stand-in for the Atom parser library's link (no registry serves it): an Atom link element's
 * rel, href and type.
 */
public class Link {

    private final String mRel;
    private final String mHref;
    private final String mType;

    public Link(String rel, String href, String type) {
        mRel = rel;
        mHref = href;
        mType = type;
    }

    public String getRel() {
        return mRel;
    }

    public String getHref() {
        return mHref;
    }

    public String getType() {
        return mType;
    }
}
