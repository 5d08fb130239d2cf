package com.ordinary.sax.atom.business;

import com.ordinary.sax.atom.model.Feed;
import com.ordinary.sax.atom.model.entry.Entry;
import com.ordinary.sax.atom.model.entry.compoment.Category;
import com.ordinary.sax.atom.model.entry.compoment.Content;
import com.ordinary.sax.atom.model.entry.compoment.Link;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Stand-in for the Atom parser library's SAX handler (no registry serves it): builds a Feed from
 * an Atom (OPDS) document. Elements are matched by local name, or by the qualified name without
 * its prefix when the parser does not process namespaces.
 */
public class AtomHandler extends DefaultHandler {

    private static final String REL_BUY = "http://opds-spec.org/acquisition/buy";

    private Feed mFeed;
    private Entry mEntry;
    /** Names of the open elements, outermost first. */
    private final ArrayList<String> mPath = new ArrayList<String>();
    private final StringBuilder mText = new StringBuilder();
    /** Depth of the content element being read, or -1; markup inside it is kept as text. */
    private int mContentDepth = -1;

    /** The parsed feed, or null when the document held no feed element. */
    public Feed getFeed() {
        return mFeed;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = name(localName, qName);
        String parent = mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
        mPath.add(name);
        if (mContentDepth >= 0) {
            if ("br".equals(name) || "p".equals(name) || "div".equals(name)) {
                mText.append('\n');
            }
            return;
        }
        mText.setLength(0);
        if ("feed".equals(name) && mFeed == null) {
            mFeed = new Feed();
        } else if (mFeed == null) {
            return;
        } else if ("entry".equals(name)) {
            mEntry = new Entry();
        } else if ("link".equals(name)) {
            Link link = new Link(attr(attributes, "rel"), attr(attributes, "href"), attr(attributes, "type"));
            if (mEntry != null) {
                mEntry.getLinks().add(link);
                if (REL_BUY.equals(link.getRel())) {
                    mEntry.setPaiddownLoadUrl(link.getHref());
                }
            } else if ("feed".equals(parent)) {
                mFeed.getLinks().add(link);
            }
        } else if ("category".equals(name) && mEntry != null) {
            mEntry.getCategories().add(new Category(attr(attributes, "term"), attr(attributes, "label")));
        } else if ("content".equals(name) && mEntry != null) {
            mContentDepth = mPath.size();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        mText.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = name(localName, qName);
        int depth = mPath.size();
        mPath.remove(depth - 1);
        if (mContentDepth >= 0 && depth > mContentDepth) {
            return;
        }
        String parent = mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
        String text = mText.toString().trim();
        mText.setLength(0);
        if (mEntry != null) {
            if ("entry".equals(name)) {
                mFeed.getEntries().add(mEntry);
                mEntry = null;
            } else if (depth == mContentDepth) {
                mEntry.setContent(new Content(text));
                mContentDepth = -1;
            } else if ("price".equals(name)) {
                mEntry.setPrice(text);
            } else if ("name".equals(name) && "author".equals(parent)) {
                mEntry.getAuthor().setName(text);
            } else if ("entry".equals(parent)) {
                if ("id".equals(name)) {
                    mEntry.setId(text);
                } else if ("title".equals(name)) {
                    mEntry.setTitle(text);
                } else if ("summary".equals(name)) {
                    mEntry.setSummary(text);
                } else if ("language".equals(name)) {
                    mEntry.setLanguage(text);
                }
            }
        } else if (mFeed != null && "feed".equals(parent)) {
            if ("title".equals(name)) {
                mFeed.setTitle(text);
            } else if ("icon".equals(name)) {
                mFeed.setIcon(text);
            }
        }
    }

    private static String name(String localName, String qName) {
        if (localName != null && localName.length() > 0) {
            return localName;
        }
        return qName.substring(qName.indexOf(':') + 1);
    }

    private static String attr(Attributes attributes, String name) {
        for (int i = 0; i < attributes.getLength(); i++) {
            if (name.equals(name(attributes.getLocalName(i), attributes.getQName(i)))) {
                return attributes.getValue(i);
            }
        }
        return null;
    }
}
