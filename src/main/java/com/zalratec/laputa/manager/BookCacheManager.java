/*
 * Keeps an in-memory list of BookInfo records behind a lazily created singleton. The list is
 * filled from DatabaseManager.queryAllBooks the first time getAllBooks finds it empty. Every query
 * method returns that same list object, so a caller that modifies a returned list changes the
 * cache itself.
 */
package com.zalratec.laputa.manager;

import android.content.Context;

import com.zalratec.laputa.database.DatabaseManager;
import com.zalratec.laputa.model.BookInfo;

import java.util.ArrayList;

public class BookCacheManager {
	static BookCacheManager mInstance;
	Context mContext;
	/**
	 * Starts empty rather than null so getAllBooks can test its size before any load has happened.
	 */
	ArrayList<BookInfo> myBooks = new ArrayList<BookInfo>();
	BooksChangeListener mListener;

	private BookCacheManager(Context context){
		this.mContext = context;
	}
	public static BookCacheManager getInstance(Context context){
		if(mInstance==null)
			mInstance = new BookCacheManager(context);
		return mInstance;
	}
	/**
	 * Replaces any earlier listener, because only one is held.
	 */
	public void setOnBooksChangeListener(BooksChangeListener listener){
		mListener = listener;
	}
	
	private void loadBooksFromDatabase(){	
		myBooks = DatabaseManager.getInstance(mContext).queryAllBooks();
	
	}
	/************************************ Search *****************************************************/
	public ArrayList<BookInfo> getAllBooks(){
		// An empty list triggers a reload, so with no books stored the database is queried again
		// on every call; the list returned by queryAllBooks replaces the field.
		if(myBooks.size()==0)
			loadBooksFromDatabase();
		return myBooks;
	}

	public ArrayList<BookInfo> queryBooksByCategoryName(String categoryName){
		return myBooks;
	}
	public ArrayList<BookInfo> queryBooksByAuthorName(String authorName){
		return myBooks;
	}
	public ArrayList<BookInfo> queryBookByRecentRead(){
		return myBooks;
	}
	public void queryBooksOnShelf(){

	}
	public void removeBookFromShelfByBookId(int id){

	}
	
	
	/************************************ Insert *****************************************************/
	public void insertBook(){
			
	}
	public void insertBooks(){
		
	}
	
	/************************************ Delete *****************************************************/
	public void deleteBook(){
			
	}
	
	public void deleteBooks(ArrayList<BookInfo> books){
		
	}

}
