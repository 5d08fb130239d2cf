/*
 * Names the update-task table and its columns, plus the keys for each task item, with a projection
 * listing all fourteen task keys. The private fields follow the same fourteen keys in the same
 * order, from id to retry.
 */
package com.zalratec.laputa.model;

public class TaskInfo {
	public static final String TABLE_NAME = "Laputa_Update_Task";
	
	/**
	 * The four COLUMN_ names carry the same strings as NativeCategoryInfo's columns, while
	 * PROJECTION uses the TASK_ keys instead.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_CATEGORY_NAME = "category_name";
	public static final String COLUMN_CATEGORY_SUMMARY = "category_summary";
	public static final String COLUMN_CATEGORY_BOOK_LIST = "category_book_list";
	
	//每条任务项的常量
	public static final String TASK_ID = "id";
	public static final String TASK_BOOK_ID = "bookId";
	public static final String TASK_AUTHOR_NAME = "authorName";
	public static final String TASK_AUTHOR_URL = "authorUrl";
	public static final String TASK_EPUB_URL = "epubUrl";
	public static final String TASK_COVER_URL = "coverUrl";
	public static final String TASK_ISSUED = "issued";
	public static final String TASK_LANGUAGE = "laugnage";
	public static final String TASK_RIGHT = "right";
	public static final String TASK_SOURCE = "source";
	public static final String TASK_SUMMARY = "summary";
	public static final String TASK_TITLE = "title";
	public static final String TASK_UPDATE_TIME = "updateTime";
	public static final String TASK_RETRY = "retry";
	
	/*
	 * 投影列
	 */
	public static final String[] PROJECTION = {TASK_ID, TASK_BOOK_ID, TASK_AUTHOR_NAME,
		TASK_AUTHOR_URL, TASK_EPUB_URL, TASK_COVER_URL, TASK_ISSUED, TASK_LANGUAGE, TASK_RIGHT,
		TASK_SOURCE, TASK_SUMMARY, TASK_TITLE, TASK_UPDATE_TIME,TASK_RETRY};
	
	private int id;
	private int bookId;
	private String authorName;
	private String authorURL;
	private String epubURL;
	private String coverURL;
	private String issued;
	private String language;
	private String right;
	private String source;
	private String summary;
	private String title;
	private String updateTime;
	private boolean retry;
}
