package com.zalratec.laputa.model.netdata;

import java.util.ArrayList;

/**
 * Unlike NetCategoryInfo this class is not Serializable, so it cannot be written out as part of a
 * serialized graph.
 */
public class NetPageInfo {
    private final String TAG = NetPageInfo.class.getSimpleName();

    /**
     * An unique definite ID
     */
    private String id;
    private String title;
    private String iconUrl;
    private String nexPageUrl;
    /**
     * Both counts start at 0 until set, so check itemsPrePage before dividing by it.
     */
    private int totalResult;
    private int itemsPrePage;
    /**
     * Null until setCategoryList is called.
     */
    private ArrayList<NetCategoryInfo> categoryList;

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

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
     * @param iconUrl the iconUrl to set
     */
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * @return the iconUrl
     */
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * @param nexPageUrl the nexPageUrl to set
     */
    public void setNexPageUrl(String nexPageUrl) {
        this.nexPageUrl = nexPageUrl;
    }

    /**
     * @return the nexPageUrl
     */
    public String getNexPageUrl() {
        return nexPageUrl;
    }

    /**
     * @param totalResult the totalResult to set
     */
    public void setTotalResult(int totalResult) {
        this.totalResult = totalResult;
    }

    /**
     * @return the totalResult
     */
    public int getTotalResult() {
        return totalResult;
    }

    /**
     * @param itemsPrePage the itemsPrePage to set
     */
    public void setItemsPrePage(int itemsPrePage) {
        this.itemsPrePage = itemsPrePage;
    }

    /**
     * @return the itemsPrePage
     */
    public int getItemsPrePage() {
        return itemsPrePage;
    }

    /**
     * @param categoryList the categoryList to set
     */
    public void setCategoryList(ArrayList<NetCategoryInfo> categoryList) {
        // The list is stored as the same reference, so later changes by the caller show through
        // here.
        this.categoryList = categoryList;
    }

    /**
     * @return the categoryList
     */
    public ArrayList<NetCategoryInfo> getCategoryList() {
        return categoryList;
    }
}
