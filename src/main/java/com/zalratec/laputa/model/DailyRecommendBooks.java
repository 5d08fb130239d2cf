/*
 * Plain holder that pairs a list of recommended BookInfo entries with a content-type string. The
 * list is stored and returned by reference, so edits by any holder show through.
 */
package com.zalratec.laputa.model;

import java.util.ArrayList;

public class DailyRecommendBooks {
	/*
	 * 编码顺序：
	 * 1. 成员变量 ；
	 * 2. 结构方法 ；
	 * 3. set方法组 get方法组 ；
	 * 4. 定制方法组。
	 */
	private ArrayList<BookInfo> dailyRecommentBookList;
	private String contentType;
	
	public void setDailyRecommentBookList(ArrayList<BookInfo> dailyRecommentBookList) {
		this.dailyRecommentBookList = dailyRecommentBookList;
	}

	public ArrayList<BookInfo> getDailyRecommentBookList() {
		return this.dailyRecommentBookList;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return this.contentType;
	}

}
