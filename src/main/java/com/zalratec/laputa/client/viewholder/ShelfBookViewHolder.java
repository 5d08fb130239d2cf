package com.zalratec.laputa.client.viewholder;

import com.zalratec.laputa.client.drawable.CrossFadeDrawable;
import com.zalratec.laputa.model.BookInfo;

/**
 * This adds the cover fade and the item's book. queryCover starts false for every new holder.
 */
public class ShelfBookViewHolder extends BookViewHolder {
    // use for the cross fade the cover
    public CrossFadeDrawable transition ;
    // indicate that whether has query the book cover
    public boolean queryCover = false;
	public BookInfo bookInfo;
}
