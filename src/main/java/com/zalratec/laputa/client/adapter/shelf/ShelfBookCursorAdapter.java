/*
 * Binds rows of the activity's book cursor to shelf grid cells, each showing a cover and, when
 * only the default cover is available, the book name as a caption. newView inflates a cell and
 * stores a ShelfBookViewHolder as its tag; bindView reads that holder back, fills a fresh BookInfo
 * from the current row and picks the cover. While the activity reports a fling or a pending cover
 * update, binding skips the cover cache and sets queryCover on the holder. One scaled default
 * cover bitmap, built at construction, is shared by every cell and by every cross-fade drawable.
 */
package com.zalratec.laputa.client.adapter.shelf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.drawable.CrossFadeDrawable;
import com.zalratec.laputa.client.drawable.FastBitmapDrawable;
import com.zalratec.laputa.client.ui.shelf.BookShelfActivity;
import com.zalratec.laputa.client.viewholder.ShelfBookViewHolder;
import com.zalratec.laputa.model.BookInfo;
import com.zalratec.laputa.util.ebook.EBookImageUtil;

/*
 * This adapter is used for displaying bitmap
 * (book shelf covers).
 */
public class ShelfBookCursorAdapter extends CursorAdapter {

	private final LayoutInflater mInflater;

	/**
	 * Drawable wrapping mDefaultCoverBitmap; bindView compares the cached-cover result to it by
	 * identity, so it must stay the same instance that is passed to EBookImageUtil.getCachedCover.
	 */
	private FastBitmapDrawable mDefaultCover;

	/**
	 * Default cover scaled to EBookImageUtil.COVER_WIDTH by COVER_HEIGHT; newView uses it as the
	 * starting image of each CrossFadeDrawable.
	 */
	private Bitmap mDefaultCoverBitmap;

	/**
	 * Source of the cursor, the scroll state and the pending-covers flag that bindView consults.
	 */
	BookShelfActivity mShelfActivity;

	
	/**
	 * The cursor is taken from the activity once here; the unscaled resource bitmap is recycled
	 * after scaling because only the scaled copy is kept.
	 */
	public ShelfBookCursorAdapter(BookShelfActivity context) {
		super(context, context.getCursor());
		mShelfActivity = context;
		mInflater = LayoutInflater.from(context);
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_book_cover);
		mDefaultCoverBitmap = Bitmap.createScaledBitmap(bitmap,
				EBookImageUtil.COVER_WIDTH, EBookImageUtil.COVER_HEIGHT, false);
		mDefaultCover = new FastBitmapDrawable(mDefaultCoverBitmap);
		bitmap.recycle();
	}

	/**
	 * Rebuilds the drawable when it has been cleared, and the scaled bitmap too if that is also
	 * null; otherwise returns the instance made in the constructor.
	 */
	public FastBitmapDrawable getDefaultCover() {
		if (mDefaultCover == null) {
			if (mDefaultCoverBitmap == null) {
				Bitmap bitmap = BitmapFactory.decodeResource(
						mShelfActivity.getResources(), R.drawable.default_book_cover);
				mDefaultCoverBitmap = Bitmap.createScaledBitmap(bitmap,
						EBookImageUtil.COVER_WIDTH,
						EBookImageUtil.COVER_HEIGHT, false);
				bitmap.recycle();
			}
			mDefaultCover = new FastBitmapDrawable(mDefaultCoverBitmap);
		}
		return mDefaultCover;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// Columns are looked up by name on every bind, so the cursor must contain every column
		// read below.
		final int id = cursor.getInt(cursor.getColumnIndex("_id"));

		final String bookName = cursor.getString(cursor
				.getColumnIndex("book_name"));

		final String coverPath = cursor.getString(cursor
				.getColumnIndex("book_cover_path"));

		final String bookPath = cursor.getString(cursor
				.getColumnIndex("book_dir_path"));

		final String source = cursor.getString(cursor
				.getColumnIndex("book_source"));

		final String bookDownloadUrl = cursor.getString(cursor
				.getColumnIndex("book_download_url"));

		final String bookAuthorName = cursor.getString(cursor
				.getColumnIndex("book_author"));

		int onShelfValue = cursor.getInt(cursor
				.getColumnIndex("is_book_on_shelf"));
		// Any positive stored value counts as on shelf: 1 gives true, while 0 or a negative value
		// gives false.
		final boolean isOnShelf = (onShelfValue > 0) ? true : false;

		final int bookOrder = cursor.getInt(cursor.getColumnIndex("book_order"));

		final ShelfBookViewHolder holder = (ShelfBookViewHolder) view.getTag();

		// A new BookInfo per bind replaces the one left by whatever row this recycled view showed
		// before.
		holder.bookInfo = new BookInfo();
		holder.bookInfo.setId(id);
		holder.bookInfo.setBookCoverPath(coverPath);
		holder.bookInfo.setBookName(bookName);
		holder.bookInfo.setBookDirPath(bookPath);
		holder.bookInfo.setBookSourceWebsite(source);
		holder.bookInfo.setBookDownloadURL(bookDownloadUrl);
		holder.bookInfo.setBookAuthorName(bookAuthorName);
		holder.bookInfo.setIsBookOnShelf(isOnShelf);
		holder.bookInfo.setBookOrder(bookOrder);
		holder.bookInfo.setBookType(cursor.getInt(cursor.getColumnIndex("book_type")));
		holder.bookInfo.setLatestReadTime(cursor.getString(cursor.getColumnIndex("last_read_time")));
		holder.bookInfo.setBookCoverDownloadURL(cursor.getString(cursor
				.getColumnIndex("book_cover_download_url")));

		// While flinging or waiting for a cover refresh, show the default cover and query later.
		if (mShelfActivity.getScrollState() == OnScrollListener.SCROLL_STATE_FLING
				|| mShelfActivity.isPendingCoversUpdate()) {
			holder.title.setVisibility(View.VISIBLE);
			holder.cover.setImageDrawable(mDefaultCover);
			holder.title.setText(bookName);

			holder.queryCover = true;
		} else {
			Drawable drawable = EBookImageUtil.getCachedCover(coverPath, mDefaultCover, source);

			// A null result leaves whatever image the recycled view already had.
			if (drawable != null) {
				holder.cover.setImageDrawable(drawable);
			}

			// Identity check: the caption is shown only when the cache fell back to the default
			// cover, and hidden when a real cover was found.
			if (drawable == mDefaultCover) {
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(bookName);
			} else {
				holder.title.setVisibility(View.GONE);
			}

			// Cleared because this cell's cover was resolved from the cache during this bind.
			holder.queryCover = false;
		}

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent){
		// Inflated against the parent for layout params but not attached here; the adapter view
		// adds it itself.
		final View view = mInflater.inflate(R.layout.night_item, parent, false);

		final ShelfBookViewHolder holder = new ShelfBookViewHolder();
		holder.title = (TextView) view.findViewById(R.id.ItemText);
		holder.cover = (ImageView) view.findViewById(R.id.ItemImage);

		// Each cell gets its own cross-fade starting from the shared default bitmap; registering
		// the cell view as callback lets the drawable's invalidations redraw that view.
		final CrossFadeDrawable transition = new CrossFadeDrawable(mDefaultCoverBitmap,
				null);
		transition.setCallback(view);
		transition.setCrossFadeEnabled(true);
		holder.transition = transition;

		// bindView casts this tag back, so every view it receives must come from newView.
		view.setTag(holder);
		return view;
	}
}
