/*
 * Describes a book source website row: table and column names, a projection listing all five
 * columns in declaration order, and fields for id, name, URL, summary and a user-defined flag.
 */
package com.zalratec.laputa.model;

public class WebsiteInfo {
	/*
	 * Website中的数据库变量
	 */
	public static final String TABLE_NAME = "Laputa_Website";
	/**
	 * Kept as an int id in this model, while BookInfo uses a long for its _id.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_WEBSITE_NAME = "website_name";
	public static final String COLUMN_WEBSITE_SUMMARY = "website_summary";
	public static final String COLUMN_WEBSITE_URL = "website_url";
	/**
	 * Maps to the boolean isUserDefineWebsite, which is written with setWebsiteIsUserDefine and
	 * read with isUserDefineWebsite.
	 */
	public static final String COLUMN_WEBSITE_IS_USER_DEFINE = "is_user_define";
	
	/*
	 * 投影列
	 */
	public static final String[] PROJECTION = {COLUMN_ID, COLUMN_WEBSITE_NAME, COLUMN_WEBSITE_SUMMARY
		, COLUMN_WEBSITE_URL, COLUMN_WEBSITE_IS_USER_DEFINE};
	
	private int id;
	private String websiteName;
	private String websiteURL;
	private String websiteSummary;
	private boolean isUserDefineWebsite;
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return this.id;
	}
	
	public void setWebsiteName(String websiteName) {
		this.websiteName = websiteName;
	}
	
	public String getWebsiteName() {
		return this.websiteName;
	}
	
	public void setWebsiteURL(String websiteURL) {
		this.websiteURL = websiteURL;
	}
	
	public String getWebsiteURL() {
		return this.websiteURL;
	}
	
	public void setWebsiteSummary(String websiteSummary) {
		this.websiteSummary = websiteSummary;
	}
	
	public String getWebsiteSummary() {
		return this.websiteSummary;
	}

	public void setWebsiteIsUserDefine(boolean isUserDefineWebsite) {
		this.isUserDefineWebsite = isUserDefineWebsite;
	}
	
	public boolean isUserDefineWebsite() {
		return this.isUserDefineWebsite;
	}
}
