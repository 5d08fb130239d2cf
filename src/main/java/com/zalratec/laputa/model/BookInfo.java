/*
 * Serializable model of one book row in the Laputa_Book table, plus the schema constants used to
 * query it: column names, a projection in column order and an ascending sort on book_order. Books
 * are identified by name alone. equals and hashCode both trim and lowercase bookName, so id, paths
 * and the other fields play no part in set or map membership. toString returns the bare name.
 */
package com.zalratec.laputa.model;

import java.io.Serializable;

public class BookInfo implements Serializable{
	/**
	 * Yields "book_order ASC"; the qualified name lets it refer to COLUMN_BOOK_ORDER, which is
	 * declared further down.
	 */
	public static final String DEFAULT_SORT = BookInfo.COLUMN_BOOK_ORDER + " ASC";
	
	/*
	 * Book中的数据库变量
	 */
	public static final String TABLE_NAME = "Laputa_Book";
	/**
	 * "_id" is the primary-key column name that Android's CursorAdapter expects.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_BOOK_NAME = "book_name";
	public static final String COLUMN_BOOK_TYPE = "book_type";
	public static final String COLUMN_BOOK_DIR_PATH = "book_dir_path";
	public static final String COLUMN_BOOK_COVER_PATH = "book_cover_path";
	/**
	 * Paired with the integer IS_ON_SHELF and NOT_ON_SHELF flags below, while the model field
	 * isBookOnShelf is a boolean.
	 */
	public static final String COLUMN_IS_BOOK_ON_SHELF = "is_book_on_shelf";
	public static final String COLUMN_BOOK_ORDER = "book_order";
	/**
	 * Handled as a plain String through latestReadTime; no date type is applied in this class.
	 */
	public static final String COLUMM_LAST_READ_TIME = "last_read_time";
	public static final String COLUMN_BOOK_AUTHORS = "book_author";
	public static final String COLUMN_BOOK_SOURCE = "book_source";
	public static final String COLUMN_BOOK_DOWNLOAD_URL = "book_download_url";
	public static final String COLUMN_BOOK_COVER_DOWNLOAD_URL = "book_cover_download_url";
	
	/*
	 * 投影列
	 */
	public static final String[] PROJECTION = {COLUMN_ID,COLUMN_BOOK_NAME,COLUMN_BOOK_TYPE,
		COLUMN_BOOK_DIR_PATH,COLUMN_BOOK_COVER_PATH, COLUMN_IS_BOOK_ON_SHELF,
		COLUMN_BOOK_ORDER, COLUMM_LAST_READ_TIME, COLUMN_BOOK_AUTHORS,
		COLUMN_BOOK_SOURCE, COLUMN_BOOK_DOWNLOAD_URL,COLUMN_BOOK_COVER_DOWNLOAD_URL};
	
	/**
	 * 		判断是否在架的标志常量
	 */
	public static int IS_ON_SHELF = 1;
	public static int NOT_ON_SHELF = 0;
	
	/**
	 * Codes match model.BookType: TXT is 0 and EPUB is 1.
	 */
	public static class BookType {
		public static final int TYPE_TXT = 0;
		public static final int TYPE_EPUB = 1;
	}
	
	/*
	 * 数据成员
	 */
	private long id;
	private String bookName;
	private int bookType;
	private String bookDirPath;
	private String bookCoverPath;
	private boolean isBookOnShelf;
	private int bookOrder;
	private String latestReadTime;
	private String bookDownloadURL;
	private String bookCoverDownloadURL;
	private String bookSourceWebsite;
	private String bookAuthorName;
	/**
	 * A fixed serialVersionUID keeps previously serialized BookInfo objects readable; changing it
	 * makes them fail to deserialize.
	 */
	private static final long serialVersionUID = -7319166060839513034L;
	
	public void setId(long id) {
		this.id = id;
	}
	
	public long getId() {
		return this.id;
	}
	
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	
	public String getBookName() {
		return this.bookName;
	}
	
	public void setBookType(int bookType) {
		this.bookType = bookType;
	}
	
	public int getBookType() {
		return this.bookType;
	}
	
	public void setBookDirPath(String bookDirPath) {
		this.bookDirPath = bookDirPath;
	}
	
	public String getBookDirPath() {
		return this.bookDirPath;
	}
	
	public void setBookCoverPath(String bookCoverPath) {
		this.bookCoverPath = bookCoverPath;
	}
	
	public String getBookCoverPath() {
		return this.bookCoverPath;
	}
	
	public void setIsBookOnShelf(boolean isBookOnShelf) {
		this.isBookOnShelf = isBookOnShelf;
	}
	
	public boolean getIsBookOnShelf() {
		return this.isBookOnShelf;
	}
	
	public void setBookOrder(int bookOrder) {
		this.bookOrder = bookOrder;
	}
	
	public int getBookOrder() {
		return this.bookOrder;
	}
	
	public void setLatestReadTime(String latestReadTime) {
		this.latestReadTime = latestReadTime;
	}
	
	public String getLatestReadTime() {
		return this.latestReadTime;
	}

	public void setBookDownloadURL(String bookDownloadURL) {
		this.bookDownloadURL = bookDownloadURL;
	}
	
	public String getBookDownloadURL() {
		return this.bookDownloadURL;
	}
	
	public void setBookCoverDownloadURL(String bookCoverDownloadURL) {
		this.bookCoverDownloadURL = bookCoverDownloadURL;
	}
	
	public String getBookCoverDownloadURL() {
		return this.bookCoverDownloadURL;
	}
	
	/**
	 * Trims and lowercases both names, so " Dune" equals "dune". Other fields are ignored, and
	 * bookName must be non-null on both objects.
	 */
	public boolean equals(Object o) {
		boolean flag = false;
		if(o instanceof BookInfo) {
			BookInfo book = (BookInfo) o;
			
			if (book.getBookName().trim().toLowerCase().equals(
					this.bookName.trim().toLowerCase())) {
				flag = true;
			}
		}
		
		return flag;
	}
	
	/**
	 * Built from the same trimmed, lowercased name as equals, so equal books always hash alike.
	 */
	public int hashCode() {
		return this.bookName.trim().toLowerCase().hashCode();
	}
	
	public String toString() {
		return bookName;
	}

	public void setBookSourceWebsite(String bookSourceWebsite) {
		this.bookSourceWebsite = bookSourceWebsite;
	}
	
	public String getBookSourceWebsite() {
		return this.bookSourceWebsite;
	}
	
	public void setBookAuthorName(String author) {
		this.bookAuthorName = author;
	}
	
	public String getBookAuthorName() {
		return this.bookAuthorName;
	}
}
