package com.ordinary.sax.atom.model;

import com.ordinary.sax.atom.model.entry.Entry;
import com.ordinary.sax.atom.model.entry.compoment.Link;

import java.util.ArrayList;

/**
 * Stand-in for the Atom parser library's feed (no registry serves it): the title, icon and own
 * links of an Atom feed, and its entries. The lists are never null.
 */
public class Feed {

    private String mTitle;
    private String mIcon;
    private final ArrayList<Link> mLinks = new ArrayList<Link>();
    private final ArrayList<Entry> mEntries = new ArrayList<Entry>();

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    /** The links that are direct children of the feed, such as the one with rel "next". */
    public ArrayList<Link> getLinks() {
        return mLinks;
    }

    public ArrayList<Entry> getEntries() {
        return mEntries;
    }
}
