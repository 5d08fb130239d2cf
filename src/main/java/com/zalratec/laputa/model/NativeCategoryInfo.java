/*
 * Describes a local book category row: table and column names, a projection in column order, fixed
 * system category names, and fields for id, name, summary and a book list kept as one string.
 */
package com.zalratec.laputa.model;

public class NativeCategoryInfo {
	/*
	 * 本地类目数据库变量
	 */
	public static final String TABLE_NAME = "Laputa_Category";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_CATEGORY_NAME = "category_name";
	public static final String COLUMN_CATEGORY_SUMMARY = "category_summary";
	public static final String COLUMN_CATEGORY_BOOK_LIST = "category_book_list";
	
	/*
	 * 投影列
	 */
	public static final String[] PROJECTION = {COLUMN_ID, COLUMN_CATEGORY_NAME,
		COLUMN_CATEGORY_SUMMARY, COLUMN_CATEGORY_BOOK_LIST};

	/*
	 * 系统定义的类目名称
	 */
	public class SYS_CATEGORY {
		/**
		 * The inner class is non-static, but these static final constants are read as
		 * NativeCategoryInfo.SYS_CATEGORY.ALL without any instance.
		 */
		public final static String ALL = "All";
		public final static String AUTHOR = "Author";
		public final static String LATEST_READ = "Latest Read";
		public final static String RECENT_READ = "Recent Read";
		public final static String MY_FAVORITES = "My Favorites";
	}
	
	/*
	 * 数据成员
	 */
	private int id;
	private String categoryName;
	private String categorySummary;
	private String bookIdList; //书籍列表以字符串形式保存
	
	/**
	 * Equality is Object identity, while hashCode depends only on id, so two objects with the same
	 * id are still unequal.
	 */
	public boolean equals(Object o) {
		return super.equals(o);
	}
	
	public int hashCode() {
		// For example, id 7 hashes as the string "7".
		return String.valueOf(this.id).hashCode();
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return this.id;
	}
	
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	
	public String getCategoryName() {
		return this.categoryName;
	}

	public void setCategorySummary(String categorySummary) {
		this.categorySummary = categorySummary;
	}
	
	public String getCategorySummary() {
		return this.categorySummary;
	}
	
	public void setBookIdList(String bookIdList) {
		this.bookIdList = bookIdList;
	}
	
	public String getBookIdList() {
		return this.bookIdList;
	}
}
