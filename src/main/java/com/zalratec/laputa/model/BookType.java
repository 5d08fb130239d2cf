/*
 * Integer codes for book formats, with the same values as BookInfo.BookType.
 */
package com.zalratec.laputa.model;

public class BookType {
	public static final int TXT = 0;
	public static final int EPUB = 1;
}
