/*
 * Lets the user reorder the books on the shelf by dragging, then writes the new order to the
 * database when Back is pressed. onCreate loads the shelf's books into mBookList. The adapter
 * shows that list, and dropItem reorders it in place, renumbering each book's order. Back posts a
 * message that shows a progress dialog on the main thread. A worker thread then updates every book
 * through the database manager and posts a second message, which dismisses the dialog and finishes
 * the activity.
 */
package com.zalratec.laputa.client.ui.shelf;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.adapter.shelf.SortBookListAdapter;
import com.zalratec.laputa.client.exception.UncaughtExceptionHandler;
import com.zalratec.laputa.client.view.DraggableListView;
import com.zalratec.laputa.database.DatabaseManager;
import com.zalratec.laputa.model.BookInfo;

import java.util.ArrayList;

public class BookSortActivity extends ListActivity {
    private final String TAG = BookSortActivity.class.getSimpleName();

    private DatabaseManager mDatabaseManager;

    private FrameLayout mEmptyBookView;

    private DraggableListView mBookListView;
    private SortBookListAdapter mSortBookListAdapter;

    private ArrayList<BookInfo> mBookList;

    /**
     * Runs on the thread started by doSaveAction. It writes every book with the order numbers
     * dropItem set, then hands control back to the main thread through MSG_FINISH_SAVING.
     */
    private Runnable mSaveRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDatabaseManager == null) {
                mDatabaseManager = DatabaseManager.getInstance(BookSortActivity.this);
            }

            for (BookInfo bookInfo : mBookList) {
                mDatabaseManager.updateBook(bookInfo);
            }

            mHandler.sendEmptyMessage(MSG_FINISH_SAVING);
        }
    };

    private ProgressDialog mProgressDialog = null;

    private final int MSG_START_SAVING = 1;
    private final int MSG_FINISH_SAVING = 2;

    /**
     * Created with the activity on the main thread, so both messages are handled there. The dialog
     * is shown indeterminate and not cancelable, so the user cannot leave it until the save posts
     * MSG_FINISH_SAVING.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_START_SAVING:
                mProgressDialog = ProgressDialog.show(BookSortActivity.this, null,
                        getString(R.string.saving), true, false);
                break;
            case MSG_FINISH_SAVING:
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                finish();
                break;
            default:
                break;
            }

            super.handleMessage(msg);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before anything else, and for every thread, so it also covers the save thread.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sort_book);

        if (mDatabaseManager == null) {
            mDatabaseManager = DatabaseManager.getInstance(this);
        }

        mBookList = mDatabaseManager.queryAllBookOnShlef();
        initContentView();
    }

    private void initContentView() {
        mEmptyBookView = (FrameLayout) findViewById(R.id.sortBookEmptyImageView);
        mEmptyBookView.setVisibility(View.GONE);

        mBookListView = (DraggableListView) getListView();

        mBookListView.setDragViewId(R.id.icon);

        mBookListView.setDropListener(new DraggableListView.DropListener() {
            public void drop(int from, int to) {
                dropItem(from, to);
            }
        });

        mBookListView.setRemoveListener(new DraggableListView.RemoveListener() {
            public void remove(int which) {
            }
        });

        mBookListView.setRemoveMode(DraggableListView.RemoveMode.NONE);

        // An empty shelf shows the empty image in place of the list.
        if (mBookList.size() == 0) {
            mEmptyBookView.setVisibility(View.VISIBLE);
            mBookListView.setVisibility(View.GONE);
        } else {
            mEmptyBookView.setVisibility(View.GONE);
            mBookListView.setVisibility(View.VISIBLE);
        }

        mSortBookListAdapter = new SortBookListAdapter(this, mBookList);
        mBookListView.setAdapter(mSortBookListAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Search is swallowed doing nothing. Back is also consumed and only starts a save; the
        // activity closes later, from MSG_FINISH_SAVING.
        boolean handled = true;

        switch (keyCode) {
        case KeyEvent.KEYCODE_SEARCH:
            break;

        case KeyEvent.KEYCODE_BACK:
            synchronized (msg) {
                doSaveAction();
            }
            break;

        default:
            handled = super.onKeyDown(keyCode, msg);
            break;
        }

        return handled;
    }

    private void doSaveAction() {
        // A save already asked for or running is not started again.
        if (mProgressDialog != null || mHandler.hasMessages(MSG_START_SAVING)) {
            return;
        }
        // The message is queued before the thread starts. A second Back press then finds either
        // the pending message or the dialog, and returns early.
        mHandler.sendEmptyMessage(MSG_START_SAVING);
        new Thread(mSaveRunnable).start();
    }

    /**
     * Both positions are clamped into 0..size-1 before the move. Example with [A,B,C,D], from 0 to
     * 2: removing A gives [B,C,D], inserting at 2 gives [B,C,A,D].
     */
    void dropItem(int from, int to) {
        if (from < 0) {
            from = 0;
        }

        if (from >= mBookList.size()) {
            from = mBookList.size() - 1;
        }

        if (to < 0) {
            to = 0;
        }

        if (to >= mBookList.size()) {
            to = mBookList.size() - 1;
        }

        BookInfo item = mBookList.remove(from);
        mBookList.add(to, item);
        mSortBookListAdapter.notifyDataSetChanged();

        // Order numbers are 1-based list positions. All books are renumbered, not only the moved
        // one, and the save writes them all.
        for (int i = 0; i < mBookList.size(); ++i) {
            mBookList.get(i).setBookOrder(i + 1);
        }
    }

    /**
     * Clamps the index the same way dropItem does, drops that book from the shared list, and asks
     * the adapter to refresh.
     */
    void removeItem(int which) {
        if (which < 0) {
            which = 0;
        }
        if (which >= mBookList.size()) {
            which = mBookList.size() - 1;
        }

        mBookList.remove(which);

        mSortBookListAdapter.refreshData();
    }
}
