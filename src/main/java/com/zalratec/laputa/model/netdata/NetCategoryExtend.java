package com.zalratec.laputa.model.netdata;

import java.io.Serializable;

/**
 * Book information extend class
 */

public class NetCategoryExtend implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize, so keep it
     * unless the stored form is meant to be dropped.
     */
    private static final long serialVersionUID = -6610704112008557586L;

    /**
     * Link of the acquisition
     */
    private String linkDownloadEPUB;

    /**
     * Each format link is an independent optional string and starts as null until its setter runs.
     */
    private String linkDownloadPDF;

    private String linkDownloadMOBI;

    /**
     * Book information, which downloaded from different source
     */
    private String bookSummary;

    private String bookCoverURL;

    /**
     * Information about author
     */
    private String bookAuthorName;

    private String bookAuthorURL;

    /**
     * Other information illustrating the serial, such as source, right reservation,
     * language etc.
     */
    private String source;

    private String right;

    private String language;

    /**
     * Kept as the raw string given to the setter; nothing here parses or checks it as a date.
     */
    private String issuesd;

    /**
     * Update time
     */
    private String updateTime;

    /**
     * Starts at 0 for a new object; nothing in this class increments or bounds it.
     */
    private int failedTime;

    /**
     * Simple indicate the category
     */
    private String category;

    /**
     * Author profile link
     */
    private String authorProfileLink;

    /**
     * For some special website , such as Smashwords, only provide the browser
     * link, then we parse the link to find the real link for download
     */
    private String browserLink;

    /**
     * TAG is an instance field, not static, so it is written out with every serialized object.
     */
    private final String TAG = NetCategoryExtend.class.getSimpleName();

    /**
     * @param linkDownloadEPUB
     */
    public void setLinkDownloadEPUB(String linkDownloadEPUB) {
        this.linkDownloadEPUB = linkDownloadEPUB;
    }

    /**
     * @return the linkDownloadEPUB
     */
    public String getLinkDownloadEPUB() {
        return linkDownloadEPUB;
    }

    /**
     * @param linkDownloadPDF
     */
    public void setLinkDownloadPDF(String linkDownloadPDF) {
        this.linkDownloadPDF = linkDownloadPDF;
    }

    /**
     * @return the linkDownloadPDF
     */
    public String getLinkDownloadPDF() {
        return linkDownloadPDF;
    }

    /**
     * @param linkDownloadMOBI
     */
    public void setLinkDownloadMOBI(String linkDownloadMOBI) {
        this.linkDownloadMOBI = linkDownloadMOBI;
    }

    /**
     * @return the linkDownloadMOBI
     */
    public String getLinkDownloadMOBI() {
        return linkDownloadMOBI;
    }

    /**
     * @param bookSummary
     */
    public void setBookSummary(String bookSummary) {
        this.bookSummary = bookSummary;
    }

    /**
     * @return the bookSummary
     */
    public String getBookSummary() {
        return bookSummary;
    }

    /**
     * @param bookCoverURL
     */
    public void setBookCoverURL(String bookCoverURL) {
        this.bookCoverURL = bookCoverURL;
    }

    /**
     * @return the bookCoverURL
     */
    public String getBookCoverURL() {
        return bookCoverURL;
    }

    /**
     * @param bookAuthorName
     */
    public void setBookAuthorName(String bookAuthorName) {
        this.bookAuthorName = bookAuthorName;
    }

    /**
     * @return the bookAuthorName
     */
    public String getBookAuthorName() {
        return bookAuthorName;
    }

    /**
     * @param bookAuthorURL
     */
    public void setBookAuthorURL(String bookAuthorURL) {
        this.bookAuthorURL = bookAuthorURL;
    }

    /**
     * @return the bookAuthorURL
     */
    public String getBookAuthorURL() {
        return bookAuthorURL;
    }

    /**
     * @param source
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * @return the source
     */
    public String getSource() {
        return source;
    }

    /**
     * @param right
     */
    public void setRight(String right) {
        this.right = right;
    }

    /**
     * @return the right
     */
    public String getRight() {
        return right;
    }

    /**
     * @param language
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * @return the language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * @param issuesd
     */
    public void setIssuesd(String issuesd) {
        this.issuesd = issuesd;
    }

    /**
     * @return the issuesd
     */
    public String getIssuesd() {
        return issuesd;
    }

    /**
     * @param updateTime
     */
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * @return the updateTime
     */
    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * @param failedTime
     */
    public void setFailedTime(int failedTime) {
        // Any int is accepted, including negative values.
        this.failedTime = failedTime;
    }

    /**
     * @return the failedTime
     */
    public int getFailedTime() {
        return failedTime;
    }

    /**
     * @param category the category to set
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * @return the category
     */
    public String getCategory() {
        return category;
    }

    /**
     * @param authorProfileLink the authorProfileLink to set
     */
    public void setAuthorProfileLink(String authorProfileLink) {
        this.authorProfileLink = authorProfileLink;
    }

    /**
     * @return the authorProfileLink
     */
    public String getAuthorProfileLink() {
        return authorProfileLink;
    }

    /**
     * @param browserLink the browserLink to set
     */
    public void setBrowserLink(String browserLink) {
        this.browserLink = browserLink;
    }

    /**
     * @return the browserLink
     */
    public String getBrowserLink() {
        return browserLink;
    }

}
