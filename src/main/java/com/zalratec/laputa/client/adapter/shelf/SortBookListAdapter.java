/*
 * Lists BookInfo objects from a caller-supplied list, each row showing a cover, the book name and
 * the author. getView reuses a BookViewHolder stored in the row tag, clamps the position into the
 * list, then asks NativeImageLoaderService for a bitmap keyed by book name and falls back to the
 * default shelf cover when none is returned. The list is held by reference, so changes the caller
 * makes to it appear after refreshData.
 */
package com.zalratec.laputa.client.adapter.shelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.drawable.FastBitmapDrawable;
import com.zalratec.laputa.client.ui.shelf.BookShelfActivity;
import com.zalratec.laputa.client.viewholder.BookViewHolder;
import com.zalratec.laputa.manager.image.NativeImageLoaderService;
import com.zalratec.laputa.model.BookInfo;

import java.util.ArrayList;

public class SortBookListAdapter extends SmallImageBaseAdapter {

	
	private ArrayList<BookInfo> mBooks = new ArrayList<BookInfo>();
	
	 private final LayoutInflater mLayoutInflater;
	 
	 
     private FastBitmapDrawable mDefaultCover;
     private NativeImageLoaderService mNativeImageLoaderService;
     
	/**
	 * Requires BookShelfActivity.sInstance to be set, since the default cover is borrowed from it
	 * rather than decoded here.
	 */
	public SortBookListAdapter(Context context,ArrayList<BookInfo> books) {
		super(context);
		this.mBooks = books;
		mLayoutInflater = LayoutInflater.from(context);
		mDefaultCover = BookShelfActivity.sInstance.getDefaultCover();
		this.mNativeImageLoaderService = new NativeImageLoaderService(context);
	}

	@Override
	public int getCount() {
		return mBooks==null ?0:mBooks.size();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * Returns the position itself, not the BookInfo at that position.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookViewHolder viewHolder = null;
		TextView title = null;
		TextView author= null;
		 // A new row gets its views looked up once and cached in the tag; a recycled row reads
		 // them back from the tag.
		 if (convertView == null) {
	        	convertView =  mLayoutInflater.inflate(R.layout.sort_book_list_item, null);
	        	viewHolder=new BookViewHolder();
	        	viewHolder.cover = (ImageView) convertView.findViewById(R.id.sort_bookcover);
	        	title = (TextView) convertView.findViewById(R.id.line1);
	 	        viewHolder.title=title;
	        	author = (TextView) convertView.findViewById(R.id.line2);	            
	            viewHolder.author=author;
	            convertView.setTag(viewHolder);
	        } else {
	        	viewHolder = (BookViewHolder) convertView.getTag();
	            title = viewHolder.title;	            
	            author = viewHolder.author;
			}
		 // Out-of-range positions are pulled to the nearest end: with three books, -1 becomes 0
		 // and 5 becomes 2.
		 if(position<0)
			 position=0;
		 if(position>=mBooks.size())
			 position=mBooks.size()-1;
		BookInfo book = mBooks.get(position);
	        Bitmap bitmap = mNativeImageLoaderService.loadImage(book.getBookName()); 
	        if(bitmap != null)
	        	viewHolder.cover.setImageDrawable(new BitmapDrawable(bitmap));  
	        else
	        {
	        	viewHolder.cover.setImageDrawable(mDefaultCover);
	        }
	        title.setText(book.getBookName());
	        author.setText(book.getBookAuthorName());
		// The base class also sees the bound row; its return value is ignored and the row built
		// here is returned.
		super.getView(position, convertView, parent);

		return convertView;
	}
	
	/**
	 * Re-renders from the same list reference after the caller has changed its contents.
	 */
	public void refreshData(){
		notifyDataSetChanged();
	}
	
}
