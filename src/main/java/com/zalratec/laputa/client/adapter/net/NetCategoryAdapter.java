/*
 * Shows a paged list of online catalogue entries on top of AutoLoadAdapter, each row with an icon,
 * a title and an optional summary. Paging goes to the NetCategoryManager singleton: hasMoreData
 * asks whether a next page exists and loadMoreItems opens it. Icons come from a
 * RemoteImageLoaderService writing to the other-files cache directory. doLoadImageAction fetches
 * one icon and then posts a refresh message so the list redraws. In smooth mode getView shows only
 * default drawables; otherwise it asks the loader for each row's bitmap.
 */
package com.zalratec.laputa.client.adapter.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.adapter.AutoLoadAdapter;
import com.zalratec.laputa.client.business.impl.NetCategoryManager;
import com.zalratec.laputa.manager.ImageCacheManager;
import com.zalratec.laputa.manager.image.RemoteImageLoaderService;
import com.zalratec.laputa.model.netdata.NetCategoryInfo;

import java.util.ArrayList;
import java.util.List;

public class NetCategoryAdapter extends AutoLoadAdapter<NetCategoryInfo> {
	private final String TAG = NetCategoryAdapter.class.getSimpleName();
	private final static int MSG_REFRESH = 0x01;
	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that builds
	 * the adapter, and refreshAdapter runs there whichever thread sent MSG_REFRESH.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:
				refreshAdapter();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	private ArrayList<NetCategoryInfo> mCategoryList;
	private Context mContext;
	private final LayoutInflater mInflater;
	private final Drawable mDefaultCategoryDrawable;
	private final Drawable mDefaultBookDrawable;
	private ImageCacheManager mImageCacheManager;
	private RemoteImageLoaderService mRemoteImageLoaderService;
	/**
	 * When true, getView skips image loading and shows the default book drawable. Both
	 * enableSmoothMode and setSmoothModeEnable set this flag.
	 */
	private boolean smoothMode = false;
	private NetCategoryManager mNetCategoryManager;

	public NetCategoryAdapter(Context context, ArrayList<NetCategoryInfo> data) {
		super(context, data);
		// getItem reads rows from this reference, the same list object that was passed to the base
		// class constructor.
		mCategoryList = data;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDefaultCategoryDrawable = context.getResources().getDrawable(R.drawable.ebook_category_list_icon);
		mDefaultBookDrawable = context.getResources().getDrawable(R.drawable.default_book_cover);
		mImageCacheManager = ImageCacheManager.getInstance();
		mNetCategoryManager = NetCategoryManager.getInstance(context);
		mRemoteImageLoaderService = new RemoteImageLoaderService(null);
		mRemoteImageLoaderService.setCachedDirType(RemoteImageLoaderService.TYPE_DIR_OTHER);
	}

	@Override
	public void refreshAdapter() {
		notifyDataSetChanged();
	}

	@Override
	public boolean doLoadImageAction(NetCategoryInfo item) {
		String imageURL = item.getIconURL();
		mRemoteImageLoaderService.loadImage(imageURL, true);

		// Sent after loadImage returns, so the rows are rebuilt and getView can show the bitmap
		// just fetched.
		mHandler.sendEmptyMessage(MSG_REFRESH);

		return true;
	}

	@Override
	public boolean hasMoreData(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		return mNetCategoryManager.hasNextPageData();
	}

	@Override
	public boolean isItemCached(NetCategoryInfo item) {
		// 1. book epub path
		String linkDownloadEpub = item.getCategoryExtend().getLinkDownloadEPUB();
		// An entry with no EPUB link or no icon URL counts as cached, since there is nothing to
		// fetch. Only entries that have both get their icon checked in ImageCacheManager.
		if (null == linkDownloadEpub) {
			return true;
		}
		String itemURL = item.getIconURL();
		if (itemURL == null) {
			return true;
		}
		// 2. image file
		return mImageCacheManager.isImageCacheValid(itemURL);
	}

	@Override
	public List loadMoreItems(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		return mNetCategoryManager.openNextPage();
	}

	@Override
	public NetCategoryInfo getItem(int position) {
		return mCategoryList.get(position);
	}

	@Override
	public void enableSmoothMode(boolean enable) {
		smoothMode = enable;
	}

	public void setSmoothModeEnable(boolean enable) {
		smoothMode = enable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NetCategoryInfo item = getItem(position);

		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.new_category_list_item, null);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (null == holder) {
			holder = new ViewHolder();

			final ImageView iconImageView = (ImageView) convertView.findViewById(R.id.NetCatefgory_ImageView);
			final TextView titleTextView = (TextView) convertView.findViewById(R.id.NetCatefgory_BookNameTextView);
			final TextView summaryTextView = (TextView) convertView.findViewById(R.id.NetCatefgory_BookContentTextView);

			holder.mIconImageView = iconImageView;
			holder.mTitleTextView = titleTextView;
			holder.mSummaryTextView = summaryTextView;
		}



		// Rows for which needShowSelfImage is false get the category icon. The others get their
		// own icon, or the default book cover while smooth mode is on.
		if (needShowSelfImage(item)) {
			if (smoothMode) {
				holder.mIconImageView.setImageDrawable(mDefaultBookDrawable);
			} else {
				showUnsmoothModeImage(holder.mIconImageView, item);
			}
		} else {
			holder.mIconImageView.setImageDrawable(mDefaultCategoryDrawable);
		}

		// fill titles and summary
		holder.mTitleTextView.setText(item.getTitle());
		String summary = item.getSummary();
		// A null summary hides the view with GONE so the title takes the space. A recycled row
		// shows the view again when its next item has a summary.
		if (null != summary) {
			holder.mSummaryTextView.setVisibility(View.VISIBLE);
			holder.mSummaryTextView.setText(summary);
		} else {
			holder.mSummaryTextView.setVisibility(View.GONE);
		}

		// Storing the holder as the tag lets the next reuse of this row view skip the findViewById
		// calls.
		convertView.setTag(holder);
		return convertView;
	}

	private boolean needShowSelfImage(NetCategoryInfo item) {
		// False only when the entry has no EPUB link and its paid link equals
		// NetCategoryInfo.DEFAULT_DOWNLOAD_URL; any other combination shows the entry's own image.
		return !(item.getCategoryExtend().getLinkDownloadEPUB() == null && item.getPaidLink().equals(NetCategoryInfo.DEFAULT_DOWNLOAD_URL));
	}

	private boolean showUnsmoothModeImage(ImageView icon, NetCategoryInfo item) {
		boolean toRet = false;
		if (null != icon && null != item) {
			// Passes false where doLoadImageAction passes true. A null result puts the default
			// book drawable in place of the cover.
			Bitmap bitmap = mRemoteImageLoaderService.loadImage(item.getIconURL(), false);

			if (bitmap != null) {
				icon.setImageDrawable(new BitmapDrawable(bitmap));
			} else {
				icon.setImageDrawable(mDefaultBookDrawable);
			}
			// Returns true whenever both arguments are non-null, whether or not a bitmap was
			// found.
			toRet = true;
		}
		return toRet;
	}

	private class ViewHolder {
		public ImageView mIconImageView;
		public TextView mTitleTextView;
		public TextView mSummaryTextView;
	}

}
