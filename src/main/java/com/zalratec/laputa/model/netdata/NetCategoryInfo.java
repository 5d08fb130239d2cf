package com.zalratec.laputa.model.netdata;

import java.io.Serializable;

/**
 * A class for general net category information
 */
public class NetCategoryInfo implements Serializable {

    /**
     * These defaults are public and not final, so reassigning one changes the starting value of
     * every instance created afterwards.
     */
    public static String PRICE_FREE = "FREE";

    public static String DEFAULT_DOWNLOAD_URL = "http://www.google.com";

    public static String DEFAULT_SUMMARY = "No summary";

    public class BOOK_CATEGORY {
        /**
         * Group 1 captures everything after "Subject:" up to the line end, including any leading
         * spaces.
         */
        public static final String REGEX_FOR_SMASHWORDS = "Subject:([^\\r\\n]*)";
    }

    public class LANGEUAGE {
        /**
         * Same pattern shape as the category one, keyed on "Language:".
         */
        public static final String REGEX_FOR_SMASHWORDS = "Language:([^\\r\\n]*)";
    }

    /**
     * Changing this value breaks reading back previously serialized instances.
     */
    private static final long serialVersionUID = 7377093334180462936L;
    private String TAG = NetCategoryInfo.class.getSimpleName();

    /**
     * An unique definite ID
     */
    private int id;
    private String iconURL;
    private String title;
    private String link;
    /**
     * price, paidLink and summary start from the defaults above instead of null, though their
     * setters still accept null.
     */
    private String price = PRICE_FREE;
    private String paidLink = DEFAULT_DOWNLOAD_URL;
    private String summary = DEFAULT_SUMMARY;
    /**
     * Null until set; because it is Serializable, it is serialized together with this object.
     */
    private NetCategoryExtend categoryExtend;

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param summary the Summary to set
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * @param price the price to set
     */
    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * @return the price
     */
    public String getPrice() {
        return price;
    }

    /**
     * @param paidLink the paidLink to set
     */
    public void setPaidLink(String paidLink) {
        this.paidLink = paidLink;
    }

    /**
     * @return the paidLink
     */
    public String getPaidLink() {
        return paidLink;
    }

    /**
     * @return the summary
     */
    public String getSummary() {
        return summary;
    }

    /**
     * @param iconURL the iconURL to set
     */
    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    /**
     * @return the iconURL
     */
    public String getIconURL() {
        return iconURL;
    }

    /**
     * @param link the link to set
     */
    public void setLink(String link) {
        this.link = link;
    }

    /**
     * @return the link
     */
    public String getLink() {
        return link;
    }

    /**
     * @param categoryExtend the categoryExtend to set
     */
    public void setCategoryExtend(NetCategoryExtend categoryExtend) {
        this.categoryExtend = categoryExtend;
    }

    /**
     * @return the categoryExtend
     */
    public NetCategoryExtend getCategoryExtend() {
        return categoryExtend;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

}
