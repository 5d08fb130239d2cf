/*
 * ListView for an AutoLoadAdapter that loads item images only while the list is at rest. Scrolling
 * clears the adapter's queue and stops loading, and coming to rest queues the range last reported
 * by onScroll. Reaching the bottom, by scrolling or by selecting the last row, asks the adapter to
 * load more. A footer is stored by addFooterView and attached or removed by showFooterView and
 * hideFooterView.
 */
package com.zalratec.laputa.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalratec.laputa.client.adapter.AutoLoadAdapter;

public class AutoLoadListView extends ListView implements AbsListView.OnScrollListener,
		ListViewStatusChangeListener, AdapterView.OnItemSelectedListener {

	private final String TAG = AutoLoadListView.class.getSimpleName();

	private AutoLoadAdapter mAdapter;
	/**
	 * Last values from onScroll, read when the scroll state turns idle or an item is selected.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private int mTotalItemCount;
	private View mFooterView;

	public AutoLoadListView(Context context) {
		super(context);
		init(context);
	}

	public AutoLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AutoLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOnScrollListener(this);
		setOnItemSelectedListener(this);
		setVerticalFadingEdgeEnabled(false);

		// Normal transcript mode scrolls to the end on a data change only when the last item is
		// already visible.
		setTranscriptMode(TRANSCRIPT_MODE_NORMAL);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		mTotalItemCount = totalItemCount;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

		final AutoLoadAdapter adapter = mAdapter;
		if (null == adapter) {
			return;
		}

		// 快速滚动时状态为FLING，停止滚动后状态为IDEL
		if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState
				|| AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
			// A fling turns the adapter's smooth mode on and a finger drag turns it off; both
			// cancel queued and running image loads.
			if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
				adapter.enableSmoothMode(true);
			} else if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
				adapter.enableSmoothMode(false);
			}

			// 停止队列中的下载
			adapter.clearTaskQueue();
			adapter.stopBatchImageLoadTask();

		} else if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
			// 停止滚动时恢复正常模式
			adapter.enableSmoothMode(false);

			// 查找需加载图片的item并加入队列
			adapter.initLoadQueue(mFirstVisibleItem, mVisibleItemCount);

			// 启动图片下载任务
			adapter.startBatchImageLoadTask();

			if (isScrollToBottom()) {
				// 载入更多
				adapter.startLoadMore(mFirstVisibleItem, mVisibleItemCount,
						mTotalItemCount);
			}
		}
	}

	private boolean isScrollToBottom() {
		// getCount includes header and footer rows; for example, first 10 plus 5 visible equals 15
		// items, so the last row is on screen.
		return mFirstVisibleItem + mVisibleItemCount == getCount();
	}

	/**
	 * Overrides the one-argument ListView method so that it only remembers the view;
	 * showFooterView attaches it through the three-argument overload.
	 */
	public void addFooterView(View v) {
		mFooterView = v;
	}

	public void hideFooterView() {
		if (mFooterView != null && getFooterViewsCount() > 0) {
			removeFooterView(mFooterView);
		}
	}

	public void showFooterView() {
		// The footer-count check stops the footer from being added twice, and selecting the last
		// position scrolls it into view.
		if (mFooterView != null && getFooterViewsCount() == 0) {
			addFooterView(mFooterView, null, true);
			setSelection(getCount() - 1);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		AutoLoadAdapter adapter = mAdapter;
		if (position == getCount() - 1) {
			adapter.startLoadMore(mFirstVisibleItem, mVisibleItemCount,
					mTotalItemCount);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * 必须设置adapter为AutoLoadAdapter或其子类
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (null == adapter) {
			throw new IllegalArgumentException("Adapter must not be null");
		}
		if (!(adapter instanceof AutoLoadAdapter)) {
			throw new IllegalArgumentException(
					"This adapter must be AutoLoadAdapter or the subClass of AutoLoadAdapter");
		}

		AutoLoadAdapter autoLoadAdapter = (AutoLoadAdapter) adapter;
		// Adding the footer before super.setAdapter and removing it right after makes ListView
		// wrap the adapter for footers, which some platform versions require before a footer can
		// be added later.
		showFooterView();
		super.setAdapter(autoLoadAdapter);
		hideFooterView();
		// Registers this view as the adapter's ListViewStatusChangeListener before the initial
		// image load is queued.
		autoLoadAdapter.setListViewStatusChangeListener(this);
		// 初始化加载图片队列
		autoLoadAdapter.initLoadQueue(0, adapter.getCount());
		// 启动后台加载图片
		autoLoadAdapter.startBatchImageLoadTask();

		mAdapter = autoLoadAdapter;
	}
}
