package com.zalratec.laputa.client.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for the book shelf item
 */

public class BookViewHolder {
	/**
	 * These are the views of one shelf item, kept so they need not be looked up again.
	 */
	public TextView title;
	public TextView author;
	public ImageView cover;
}
