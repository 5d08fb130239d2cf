/*
 * Feeds book covers to a Gallery, one ImageView per NetCategoryInfo. The constructor sets up a
 * RemoteImageLoaderService on the daily cache directory and starts the inherited batch load over
 * the whole list; isItemCached checks that same daily directory. getView takes each cover from the
 * loader or falls back to a default cover, reshapes it to EBookImageUtil's cover size and sizes
 * the view to match. The list is fixed: hasMoreData is false, loadMoreItems returns null and
 * smooth mode is ignored.
 */
package com.zalratec.laputa.client.adapter.net;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.adapter.AutoLoadAdapter;
import com.zalratec.laputa.manager.ImageCacheManager;
import com.zalratec.laputa.manager.image.RemoteImageLoaderService;
import com.zalratec.laputa.model.netdata.NetCategoryInfo;
import com.zalratec.laputa.util.ebook.EBookImageUtil;
import com.zalratec.laputa.util.sdcard.SDCardIO;

import java.util.ArrayList;
import java.util.List;

public class TodayImageAdapter extends AutoLoadAdapter<NetCategoryInfo> {

	int mGalleryItemBackground;
	private Context mContext;
	private ImageCacheManager mImageCacheManager;
	private ArrayList<NetCategoryInfo> mNetCategoryList;
	private RemoteImageLoaderService mRemoteImageLoaderService;
	private Bitmap mDefaultBookCover;
	private int mBitMapWidth;
	private final int BOOKS_PRE_PAGE = 3;
	/**
	 * Static, so it is read once when the class loads and shared by every instance; isItemCached
	 * tests cache validity against this directory.
	 */
	final static String dailyRecommendDirPath = SDCardIO.getDailyRecommendImageCacheDirPath();

	public TodayImageAdapter(Context c, ArrayList<NetCategoryInfo> netCategoryList, int screenWidth) {
		super(c, netCategoryList);
		mImageCacheManager = ImageCacheManager.getInstance();
		mContext = c;
		mRemoteImageLoaderService = new RemoteImageLoaderService(c);
		mRemoteImageLoaderService.setCachedDirType(RemoteImageLoaderService.TYPE_DIR_DAILY);

		mNetCategoryList = netCategoryList;
		// Integer division by BOOKS_PRE_PAGE, so a 720-pixel screen gives 240 and a 1080-pixel
		// screen gives 360.
		mBitMapWidth = screenWidth / BOOKS_PRE_PAGE;
		mDefaultBookCover = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_book_cover);

		// The styled attributes are released at once and none of them are read.
		TypedArray array = mContext.obtainStyledAttributes(R.styleable.Gallery);
		array.recycle();
		batchLoadImage();
	}

	private void batchLoadImage() {
		if (mNetCategoryList != null) {
			ArrayList<String> downloadURLs = new ArrayList<String>();
			for (NetCategoryInfo category : mNetCategoryList) {
				downloadURLs.add(category.getCategoryExtend().getBookCoverURL());
			}
			int total = mNetCategoryList.size();
			// Passes 0 and the list size to the inherited initLoadQueue before starting the batch
			// task. A null list skips both calls.
			initLoadQueue(0, total);
			startBatchImageLoadTask();
		}
	}

	public int getCount() {
		return mNetCategoryList.size();
	}

	public NetCategoryInfo getItem(int position) {
		return mNetCategoryList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean doLoadImageAction(NetCategoryInfo currentItem) {
		if (currentItem != null) {
			String imageURL = currentItem.getIconURL();
			mRemoteImageLoaderService.loadImage(imageURL, true);
		}
		// Returns false even after the load has been issued.
		return false;
	}
	
	public boolean hasMoreData(int aFirstVisibleItem, int aVisibleItemCount, int aTotalItemCount) {
		
		return false;
	}

	@Override
	public void enableSmoothMode(boolean enable) {
		
	}
	
	public boolean isItemCached(NetCategoryInfo item) {
		boolean result = false;
		// A null item counts as not cached.
		if (item == null)
			return result;

		String url = item.getIconURL();
		result = mImageCacheManager.isImageCacheValid(dailyRecommendDirPath, url);
		return result;
	}
	
	@Override
	public List<NetCategoryInfo> loadMoreItems(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		return null;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View itemView = convertView;
		if (itemView == null) {
			itemView = new ImageView(mContext);
		}
		// Layout params and full opacity are reset on every bind, because a recycled view may
		// still carry values from another position.
		itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		((ImageView) itemView).setAlpha(255);

		NetCategoryInfo item = mNetCategoryList.get(position);
		String bookCoverUrl = item.getIconURL();

		// A null bitmap from the loader is replaced by the decoded default cover, so the code
		// below always has a bitmap to measure.
		Bitmap coverBitmap = mRemoteImageLoaderService.loadImage(bookCoverUrl, false);
		if (null == coverBitmap) {
			coverBitmap = mDefaultBookCover;
		}

		int bitWidth = coverBitmap.getWidth();
		int bitHeight = coverBitmap.getHeight();

		// Known cover sizes are scaled directly or padded; others are framed as a book cover
		if ((bitHeight == 114 && bitWidth == 97) || (bitHeight == 171 && bitWidth == 146) || (bitHeight == 165 && bitWidth == 146) || (bitHeight == 170
				&& bitWidth == 146)) {
			coverBitmap = Bitmap.createScaledBitmap(coverBitmap, EBookImageUtil.COVER_WIDTH, EBookImageUtil.COVER_HEIGHT, true);
		} else if ((bitHeight == 101 && bitWidth == 82) || (bitHeight == 101 && bitWidth == 84) || (bitHeight == 101 && bitWidth == 81)) {
			// These sizes go to createBookCoverWithTopWhite, which is given no target size.
			coverBitmap = EBookImageUtil.createBookCoverWithTopWhite(coverBitmap);
		} else {
			// Every other size, including the default cover unless it matches a size above, is
			// drawn into a cover of COVER_WIDTH by COVER_HEIGHT.
			coverBitmap = EBookImageUtil.createBookCover(coverBitmap, EBookImageUtil.COVER_WIDTH, EBookImageUtil.COVER_HEIGHT);
		}

		((ImageView) itemView).setImageDrawable(new BitmapDrawable(coverBitmap));
		((ImageView) itemView).setScaleType(ImageView.ScaleType.FIT_XY);
		// Replaces the WRAP_CONTENT params set above with Gallery params of the fixed cover size,
		// which FIT_XY fills by stretching the bitmap.
		itemView.setLayoutParams(new Gallery.LayoutParams(EBookImageUtil.COVER_WIDTH, EBookImageUtil.COVER_HEIGHT));

		return itemView;

	}
}
