package com.ordinary.sax.atom.model.entry;

import com.ordinary.sax.atom.model.entry.compoment.Author;
import com.ordinary.sax.atom.model.entry.compoment.Category;
import com.ordinary.sax.atom.model.entry.compoment.Content;
import com.ordinary.sax.atom.model.entry.compoment.Link;

import java.util.ArrayList;

/**
 * Stand-in for the Atom parser library's entry (no registry serves it). Lists, id, author, price
 * and buy link are never null: an entry without a price is "FREE", one without a buy link gives
 * "http://www.google.com". The content is null when the entry has none.
 */
public class Entry {

    public static final String PRICE_FREE = "FREE";
    public static final String NO_BUY_LINK = "http://www.google.com";

    private String mId = "";
    private String mTitle;
    private String mSummary;
    private Content mContent;
    private final Author mAuthor = new Author();
    private String mLanguage;
    private String mPrice;
    private String mBuyLink;
    private final ArrayList<Link> mLinks = new ArrayList<Link>();
    private final ArrayList<Category> mCategories = new ArrayList<Category>();

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    public Content getContent() {
        return mContent;
    }

    public void setContent(Content content) {
        mContent = content;
    }

    public Author getAuthor() {
        return mAuthor;
    }

    /** The language (dc:language or dcterms:language). */
    public String getLauguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public String getPrice() {
        return mPrice == null ? PRICE_FREE : mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    /** The href of the link with rel http://opds-spec.org/acquisition/buy. */
    public String getPaiddownLoadUrl() {
        return mBuyLink == null ? NO_BUY_LINK : mBuyLink;
    }

    public void setPaiddownLoadUrl(String buyLink) {
        mBuyLink = buyLink;
    }

    public ArrayList<Link> getLinks() {
        return mLinks;
    }

    public ArrayList<Category> getCategories() {
        return mCategories;
    }
}
