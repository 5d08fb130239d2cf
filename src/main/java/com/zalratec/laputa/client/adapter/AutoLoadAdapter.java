/*
 * Base ArrayAdapter for an endlessly scrolling list that loads extra pages and item images in the
 * background. Subclasses decide when more data is needed, fetch pages and load images;
 * startLoadMore runs one LoadMoreItemsTask at a time and appends its result on the main thread.
 * initLoadQueue queues uncached visible items and BatchImageLoadTask drains that queue, posting a
 * refresh after each image. The footer listener is shown while a page loads and hidden when it
 * ends.
 */
package com.zalratec.laputa.client.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;

import com.zalratec.laputa.client.business.impl.NetCategoryManager;
import com.zalratec.laputa.client.view.ListViewStatusChangeListener;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class AutoLoadAdapter<T> extends ArrayAdapter<T> {

    private final String TAG = AutoLoadAdapter.class.getSimpleName();

    /**
     * Filled from the calling thread and polled by the image task; the concurrent queue allows
     * polling outside the lock.
     */
    private final Queue<T> mTaskQueue = new ConcurrentLinkedQueue<T>();

    private Context mContext;

    private int mItemCountPrePage = 20;
    private BatchImageLoadTask mBatchImageLoadTask;

    /**
     * True from onPreExecute until the page task ends or is cancelled; together with
     * mLoadMoreItemsTask it prevents overlapping page loads.
     */
    private boolean isLoadingMore;
    private NetCategoryManager mNetCategoryManager;
    private LoadMoreItemsTask mLoadMoreItemsTask;
    private ListViewStatusChangeListener mListViewStatusChangeListener;

    public void setListViewStatusChangeListener(
            ListViewStatusChangeListener listViewStatusChangeListener) {
        this.mListViewStatusChangeListener = listViewStatusChangeListener;
    }

    final private int MSG_REFRESH = 100;

    /**
     * Bound to the thread that builds the adapter, normally the UI thread, so refreshes posted
     * from the image task run there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (MSG_REFRESH == msg.what) {
                refreshAdapter();
            }

            super.handleMessage(msg);
        }
    };

    public AutoLoadAdapter(Context context, List<T> objects) {
        super(context, 0, objects);
        mContext = context;
    }

    /**
     * Checks whether the item is already cached.
     *
     * @return true if the item is already cached; otherwise false
     */
    public abstract boolean isItemCached(T item);

    /**
     * Image loading action for a specific item
     *
     * @return true when success; otherwise false
     */
    public abstract boolean doLoadImageAction(T item);

    /**
     * Toggles smooth mode.
     */
    public abstract void enableSmoothMode(boolean enabled);

    /**
     * Check condition for more items.
     *
     * @return true if more items needs to be loaded; otherwise false
     */
    public abstract boolean hasMoreData(
            int firstVisibleItem, int visibleItemCount, int totalItemCount);

    /**
     * Load more items. Called on a background thread.
     *
     * @return a list of newly loaded items
     */
    public abstract List<T> loadMoreItems(
            int firstVisibleItem, int visibleItemCount, int totalItemCount);

    public int getItemCountPrePage() {
        return mItemCountPrePage;
    }

    public void setItemCountPrePage(int itemCountPrePage) {
        mItemCountPrePage = itemCountPrePage;
    }

    /**
     * Adds each item through ArrayAdapter.add; a null or empty list changes nothing.
     */
    private void mergeListData(List<T> more) {
        if (more != null) {
            int len = more.size();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    T item = more.get(i);
                    add(item);
                }
            }
        }
    }

    public void refreshAdapter() {
        notifyDataSetChanged();
    }

    /**
     * Replaces all items; mylist must not be null, since the loop iterates over it.
     */
    public void refreshAdapterWithNewData(List<T> mylist) {
        clear();
        for (T t : mylist) {
            add(t);
        }
        notifyDataSetChanged();
    }

    /**
     * Queues uncached items in the visible range; indices past getCount() are skipped, e.g. first
     * 18 and count 5 with 20 items checks only 18 and 19.
     */
    public void initLoadQueue(int firstVisibleItem, int visibleItemCount) {
        int totalItemCount = getCount();

        synchronized (mTaskQueue) {
            for (int i = firstVisibleItem; i < firstVisibleItem +
                    visibleItemCount; i++) {
                if (i < totalItemCount) {
                    T item = getItem(i);
                    if (!isItemCached(item)) {
                        offerTask(item);
                    }
                }
            }
        }
    }

    /**
     * Because of the order of the checks, the subclass's hasMoreData is only asked when no page is
     * already loading.
     */
    public void startLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // start only when there are more items and no load items task is running
        if (!isLoadingMore && hasMoreData(firstVisibleItem, visibleItemCount, totalItemCount) &&
                mLoadMoreItemsTask == null) {
            mLoadMoreItemsTask = new LoadMoreItemsTask(
                    firstVisibleItem, visibleItemCount, totalItemCount);
            mLoadMoreItemsTask.execute();
        }
    }

    public void stopLoadMore() {
        if (mLoadMoreItemsTask != null) {
            // Cancelling with interrupt skips onPostExecute; onCancelled then resets the loading
            // state so a new page load may start.
            mLoadMoreItemsTask.cancel(true);
        }
    }

    private void offerTask(T t) {
        mTaskQueue.add(t);
    }

    public void clearTaskQueue() {
        synchronized (mTaskQueue) {
            mTaskQueue.clear();
        }
    }

    public boolean isLoadingMore() {
        return isLoadingMore;
    }

    /**
     * A previous task still running is not cancelled, so two tasks can poll the same queue; each
     * poll removes its item, so no item is handed out twice.
     */
    public void startBatchImageLoadTask() {
        synchronized (mTaskQueue) {
            if (mBatchImageLoadTask != null) {
                mBatchImageLoadTask = null;
            }
            mBatchImageLoadTask = new BatchImageLoadTask();
            mBatchImageLoadTask.execute(mTaskQueue);
        }
    }

    public void stopBatchImageLoadTask() {
        synchronized (mTaskQueue) {
            if (mBatchImageLoadTask != null) {
                // cancel(false) lets the current image load finish; the loop then sees isCancelled
                // and stops, leaving the rest queued.
                mBatchImageLoadTask.cancel(false);
            }
        }
    }

    private class LoadMoreItemsTask extends AsyncTask<Void, Void, List<T>> {

        private final int mFirstVisibleItem;
        private final int mVisibleItemCount;
        private final int mTotalItemCount;

        public LoadMoreItemsTask(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.mFirstVisibleItem = firstVisibleItem;
            this.mVisibleItemCount = visibleItemCount;
            this.mTotalItemCount = totalItemCount;
        }

        @Override
        protected void onPreExecute() {
            isLoadingMore = true;
            if (mListViewStatusChangeListener != null) {
                mListViewStatusChangeListener.showFooterView();
            }
        }

        @Override
        protected List<T> doInBackground(Void... arg0) {


            // Runs on a worker thread, so the subclass's loadMoreItems must not touch views.
            return loadMoreItems(mFirstVisibleItem, mVisibleItemCount, mTotalItemCount);
        }

        @Override
        protected void onPostExecute(List<T> result) {
            // A null result or a cancelled task merges nothing, but the footer and loading state
            // are still reset below.
            if (!isCancelled() && result != null && mContext != null) {
                NetCategoryManager.getInstance(mContext).rfreshCurrentNextPageStatus();
                mergeListData(result);
                refreshAdapter();
            }
            if (mListViewStatusChangeListener != null) {
                mListViewStatusChangeListener.hideFooterView();
            }
            isLoadingMore = false;

            // Clearing the task lets the next startLoadMore call create a new one.
            mLoadMoreItemsTask = null;
        }

        @Override
        protected void onCancelled() {
            isLoadingMore = false;
            mLoadMoreItemsTask = null;
            super.onCancelled();
        }

    }

    private class BatchImageLoadTask extends AsyncTask<Queue<T>, Void, Void> {

        @Override
        protected Void doInBackground(Queue<T>... params) {
            Queue<T> taskQueue = params[0];
            if (taskQueue != null) {
                // A RuntimeException from a subclass's image load ends the whole batch; items
                // still queued stay for the next task.
                while (!taskQueue.isEmpty() && !isCancelled()) {
                    try {
                        T t = taskQueue.poll();
                        AutoLoadAdapter.this.doLoadImageAction(t);
                        // One refresh per item, so each loaded image appears without waiting for
                        // the whole batch.
                        mHandler.sendEmptyMessage(MSG_REFRESH);
                    } catch (RuntimeException e) {
                        return null;
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mBatchImageLoadTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            mBatchImageLoadTask = null;
            super.onCancelled();
        }

    }
}
