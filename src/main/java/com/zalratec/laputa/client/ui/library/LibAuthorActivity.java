/*
 * Shows the author names returned by the database manager's queryAllAuthor and lets the user open
 * one author's books, go to the home screen or start a search. onCreate builds the views and posts
 * MSG_INIT_LOAD_DATA to mHandler, which shows a progress dialog and starts a background thread.
 * That thread fills mAuthorList and posts MSG_FINISH_LOAD_DATA, on which the handler installs the
 * adapter and the item listener. mAuthorList is shared between the loader thread and the handler,
 * and row clicks read it only once loading has ended.
 */
package com.zalratec.laputa.client.ui.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.adapter.lib.LibAuthorListAdapter;
import com.zalratec.laputa.client.exception.UncaughtExceptionHandler;
import com.zalratec.laputa.client.ui.MainScrollableTabActivity;
import com.zalratec.laputa.client.ui.SearchBoxPopupActivity;
import com.zalratec.laputa.client.ui.ShowSearchResult;
import com.zalratec.laputa.database.DatabaseManager;
import com.zalratec.laputa.manager.ImageCacheManager;

import java.util.ArrayList;

public class LibAuthorActivity extends Activity {

	private static final String TAG = "LibAuthorActivity";

	private Button mLiCategorySearchButton;
	private Button mLibAuthorToHomeButton;
	private FrameLayout mEmptyFrameLayout;
	private ArrayList<String> mAuthorList;
	private ProgressDialog mLoadDialog;
	private ListView mListView;
	private DatabaseManager mDatabaseManager;
	private ImageCacheManager mImageCacheManager;
	private static final int REQUEST_SEARCH = 4;
	private static final int REQUEST_SHOW = 5;
	public static final String SELECT_AUTHOR_NAME = "select_author_name";
	private ImageButton mDoneImageButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 记录错误日志   
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));  
        super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_author);
		initContentView();
		// Loading is started through the handler rather than called directly, so the dialog is
		// shown and the thread started from the message queue after onCreate returns.
		mHandler.sendEmptyMessage(MSG_INIT_LOAD_DATA);
	}
	@Override
	protected void onPause() {
		if(mImageCacheManager == null) {
			mImageCacheManager = ImageCacheManager.getInstance();
		}
		// The shared image cache is cleared each time the activity leaves the foreground; the
		// singleton is fetched lazily because nothing else sets this field.
		mImageCacheManager.clearCache();
		super.onPause();
	}
	
	private void initContentView() {
		if(mDatabaseManager==null) {
			mDatabaseManager = DatabaseManager.getInstance(this);
		}
		
		// The dialog is created here but is only shown when MSG_INIT_LOAD_DATA is handled.
		mLoadDialog = new ProgressDialog(LibAuthorActivity.this);
		mLoadDialog.setIndeterminate(true);
		mLoadDialog.setMessage(getString(R.string.loading));

		mListView = (ListView)findViewById(R.id.LibAuthorListView);
		mLiCategorySearchButton = (Button) findViewById(R.id.LiCategorySearchButton);
		mLibAuthorToHomeButton = (Button) findViewById(R.id.ButtonHome);
        mLiCategorySearchButton.setOnClickListener(mOnClickListener);
        mLibAuthorToHomeButton.setOnClickListener(mOnClickListener);
        mEmptyFrameLayout = (FrameLayout)findViewById(R.id.libAuthorEmptyView);     
        mDoneImageButton = (ImageButton)findViewById(R.id.LibAuthor_done_Button);
        mDoneImageButton.setOnClickListener(mOnClickListener);
       
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_SEARCH) {
			// The hardware search key goes through the same listener as the search button, so both
			// open the search popup; the event still goes on to super.
			mOnClickListener.onClick(mLiCategorySearchButton);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void loadData() {
		new Thread(mLoadAuthorRunnable).start();
	}
	
    /**
     * Runs off the main thread; it only writes mAuthorList and hands the result back through a
     * message, leaving all view work to mHandler.
     */
    private Runnable mLoadAuthorRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(mDatabaseManager==null) {
				mDatabaseManager = DatabaseManager.getInstance(LibAuthorActivity.this);
			}
			mAuthorList = mDatabaseManager.queryAllAuthor();
			mHandler.sendEmptyMessage(MSG_FINISH_LOAD_DATA);
		}
	};
	
	private final int MSG_INIT_LOAD_DATA = 1;
	
	private final int MSG_FINISH_LOAD_DATA = 2;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_INIT_LOAD_DATA:
				if(!mLoadDialog.isShowing()) {
					mLoadDialog.show();
				}
				loadData();
				break;
			case MSG_FINISH_LOAD_DATA:
				// The empty view is set before the adapter, so an empty author list shows
				// libAuthorEmptyView instead of a blank list.
				mListView.setEmptyView(mEmptyFrameLayout);
				if(mLoadDialog.isShowing()) {
					mLoadDialog.dismiss();
				}
				
				LibAuthorListAdapter adapter = new LibAuthorListAdapter(LibAuthorActivity.this, mAuthorList);
				mLoadDialog.dismiss();
	    		mListView.setAdapter(adapter);
	    		// The item listener is attached only after mAuthorList has been assigned, so
	    		// onItemClick does not read a list that is still loading.
	    		mListView.setOnItemClickListener(mOnItemClickListener);
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent =new Intent(LibAuthorActivity.this,LibAddBookToShelfActivity.class);
			Bundle bundle = new Bundle();
			// position indexes mAuthorList, the same list passed to the adapter; for example,
			// tapping the third row sends mAuthorList.get(2) under SELECT_AUTHOR_NAME together
			// with the show-by-author action type.
			bundle.putInt(LibCategoryActivity.KEY_ACTION_TYPE, LibCategoryActivity.ACTION_SHOW_BOOKS_BY_AHTUOR);
			bundle.putString(SELECT_AUTHOR_NAME, mAuthorList.get(position));
			intent.putExtras(bundle);
			startActivityForResult(intent,REQUEST_SHOW);
		}
	};

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.ButtonHome:
				//添加首页的activity                
				Intent intent = new Intent(LibAuthorActivity.this,MainScrollableTabActivity.class).
								setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    
				intent.putExtra(MainScrollableTabActivity.KEY_TAB_ACTIVITY_SHOW, MainScrollableTabActivity.PAGE_BOOK_SHELF);   
				startActivity(intent);   
				finish();
				break;
			case R.id.LiCategorySearchButton:
				Intent intentsearch = new Intent(LibAuthorActivity.this,SearchBoxPopupActivity.class).
				setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intentsearch,REQUEST_SEARCH);
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving its window if the activity ends while
		// loading is still running.
		mLoadDialog.dismiss();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case REQUEST_SEARCH:
			if(resultCode == Activity.RESULT_OK) {
				// Only a RESULT_OK from the search popup is handled; its "keySearchText" extra is
				// shown as the results of a search over the shelf's book list.
				String searchString = data.getExtras().getString("keySearchText");
				ShowSearchResult.showSearchResultOnShelfBookList(this, searchString);
			}
			break;
		}
	}

}
