/*
 * Shows an online ebook catalogue as a list, fetching each level on a background task and going
 * deeper as the user taps entries. The start URL comes from the launching intent, and
 * matcheServerURL picks the site root that NetCategoryManager is set up with. LoadNetDataAsyncTask
 * asks that manager to open mCurrentURL. Every UI change goes through mHandler messages: a load
 * shows a cancellable progress dialog and starts the task, and the task's result either rebuilds
 * the adapter or installs an empty one. Taps and searches work the same way, by replacing
 * mCurrentURL and posting a new load.
 */
package com.zalratec.laputa.client.ui.ebookonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.adapter.net.NetCategoryAdapter;
import com.zalratec.laputa.client.business.impl.NetCategoryManager;
import com.zalratec.laputa.client.exception.UncaughtExceptionHandler;
import com.zalratec.laputa.client.ui.MainScrollableTabActivity;
import com.zalratec.laputa.client.ui.SearchBoxPopupActivity;
import com.zalratec.laputa.client.view.AutoLoadListView;
import com.zalratec.laputa.manager.ImageCacheManager;
import com.zalratec.laputa.manager.SupportedWebsiteManager;
import com.zalratec.laputa.model.netdata.NetCategoryInfo;
import com.zalratec.laputa.util.network.NetworkStatusWatcher;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Serves as its own button listener, row listener and data-load callback for NetCategoryManager.
 */
public class NetCategoryActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, NetCategoryManager.OnDataLoadListener{
	public static final String KEY_SELECED_NET_BOOK = "keySelectedNetBook";
	private final String TAG = NetCategoryActivity.class.getSimpleName();
	
	private FrameLayout mEmptyFrameLayout;
	private View mFootView;
	private AutoLoadListView mListView;
	private NetCategoryAdapter mAdapter;
	private ProgressDialog mProgressDialog;
	private Button mSearchButton;
	private Button mHomeButton;
	private NetCategoryManager mNetCategoryManager;
	private LoadNetDataAsyncTask mLoadNetDataAsyncTask;
	private NetworkStatusWatcher mNetworkStatusWatcher;
	private ImageCacheManager mImageCacheManager;
	/**
	 * URL of the level to load next; the task reads it when it runs, so it must be set before
	 * MSG_START_LOADING_DATA is posted.
	 */
	private String mCurrentURL = null;
	/**
	 * Site root chosen by matcheServerURL; it stays null for an unrecognised URL and is handed to
	 * the manager once, in initContentView.
	 */
	private String mServerURL = null;
	
	/**
	 * Message codes for mHandler, which runs on the main thread; other code only posts these codes
	 * instead of touching views directly.
	 */
	private final int MSG_START_LOADING_DATA = 1;
	private final int MSG_FINISH_LOADING_DATA = 2;
	private final int MSG_REFRESH_LIST_DATA = 3;
	private final int MSG_DATA_ERROR = 4;
	private final int MSG_FINISH_ACTIVITY = 5;
	private final int MSG_NETWORK_NOT_AVAILABLE = 6;
	private final int MSG_UPDATE_BOOK_COVER = 7;
	private final int MSG_OPEN_BROWSER = 8;
	/**
	 * Last list the loader produced; onItemClick indexes it by row position, while the adapter
	 * gets its own copy.
	 */
	private ArrayList<NetCategoryInfo> mCategoryList=null;
	public final Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_START_LOADING_DATA:
				// The last argument makes the dialog cancelable; cancelling it cancels the task
				// through mDialogCancelListener, and a cancelled task posts nothing.
				mProgressDialog = ProgressDialog.show(NetCategoryActivity.this, null, NetCategoryActivity.this.getString(R.string.loading), true, true);
				mProgressDialog.setOnCancelListener(mDialogCancelListener);
				runLoadNewNetData();
				break;
			case MSG_FINISH_LOADING_DATA:
				// Checked because this message follows every load path, including ones where the
				// dialog was already cancelled or never shown.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();					
				}
				// The empty view is attached only after the first load ends, so the hidden empty
				// layout is not shown while the first page is still loading.
				if(mListView.getEmptyView() == null) {
					mListView.setEmptyView(mEmptyFrameLayout);
				}
				break;
			case MSG_REFRESH_LIST_DATA:
				// The adapter gets a copy, so its rows do not depend on the list object the
				// manager returned.
				ArrayList<NetCategoryInfo> tempCategoryList = new ArrayList<NetCategoryInfo>();
				tempCategoryList.addAll(mCategoryList);
				mAdapter = new NetCategoryAdapter(NetCategoryActivity.this, tempCategoryList);
				mListView.setAdapter(mAdapter);
				mListView.setOnItemClickListener(NetCategoryActivity.this);
				// Chains to the finish message, so the dismissal and empty-view code is shared
				// with the error path.
				mHandler.sendEmptyMessage(MSG_FINISH_LOADING_DATA);
				break;
			case MSG_DATA_ERROR:
				// On failure an empty adapter replaces the previous level, so the empty view
				// becomes visible once loading finishes.
				ArrayList<NetCategoryInfo> categoryInfos = new ArrayList<NetCategoryInfo>();
				mAdapter = new NetCategoryAdapter(NetCategoryActivity.this, categoryInfos);
				mListView.setAdapter(mAdapter);
				mListView.setOnItemClickListener(NetCategoryActivity.this);
				mHandler.sendEmptyMessage(MSG_FINISH_LOADING_DATA);
				break;
			case MSG_FINISH_ACTIVITY:
				finish();
				break;
			case MSG_NETWORK_NOT_AVAILABLE:
				// Confirm opens wireless settings and cancel closes the screen; both go through
				// mNoNetworkDialogClickListener.
				new AlertDialog.Builder(NetCategoryActivity.this).setIcon(R.drawable.alert_dialog_icon).setTitle(
			               R.string.dialog_title_warning).setMessage(R.string.dlg_msg_network).setNegativeButton(
			              R.string.cancel, mNoNetworkDialogClickListener).setPositiveButton(R.string.confirm,
			              mNoNetworkDialogClickListener).show();
				break;
			case MSG_UPDATE_BOOK_COVER:
				// Redraws the current rows; the message is ignored if no adapter has been set yet.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case MSG_OPEN_BROWSER:
				Uri uri = Uri.parse(mCurrentURL);
				Intent openCategoryURLIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(openCategoryURLIntent);
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**控制栏ActionButton响应返回结果*/
	private final int REQUEST_SEARCH_NET = 1;
	
	/**
	 * Runs one catalogue fetch off the main thread, using mCurrentURL and the stored credentials
	 * as they are when the fetch runs.
	 */
	private class LoadNetDataAsyncTask extends AsyncTask<Void, Void, ArrayList<NetCategoryInfo>>{

		@Override
		protected ArrayList<NetCategoryInfo> doInBackground(Void... params) {
			// The credentials are null unless the login dialog filled them; once set, they are
			// sent with every later fetch.
			mNetCategoryManager.setAuthorization(mShucangUserName, mShucangPassword);
			return mNetCategoryManager.openCategory(mCurrentURL);
		}

		@Override
		protected void onPostExecute(ArrayList<NetCategoryInfo> result) {
			// A task cancelled from the progress dialog drops its result and leaves the list as it
			// was.
			if(!isCancelled()){
				if(result != null){
					mCategoryList = result;
					NetCategoryActivity.this.mHandler.sendEmptyMessage(MSG_REFRESH_LIST_DATA);
				} else {
					NetCategoryActivity.this.mHandler.sendEmptyMessage(MSG_DATA_ERROR);
				}
				// Called after both success and failure, so the manager's current-category state
				// is updated either way.
				mNetCategoryManager.refreshCurrentCategoryStatus();
			}
			super.onPostExecute(result);
		}
		
	}
	
	private final DialogInterface.OnClickListener mNoNetworkDialogClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int button) {
            switch (button) {
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    finish();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    startWirelessSettings();
                    break;                    
            }                
        }  
    }; 
    
	/**
	 * Only loss of connectivity is acted on; getting the connection back does not start a load.
	 */
	private NetworkStatusWatcher.StatusListener statusListener = new NetworkStatusWatcher.StatusListener() {
		@Override
		public void onNetworkStatusChange(boolean isNetworkConnected) {
			if (!isNetworkConnected) {
				mHandler.sendEmptyMessage(MSG_NETWORK_NOT_AVAILABLE);
			}
		}
	};
	
	private DialogInterface.OnCancelListener mDialogCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			if (mLoadNetDataAsyncTask != null) {
				// Passing true lets the running fetch thread be interrupted, not just the result
				// discarded.
				mLoadNetDataAsyncTask.cancel(true);
			}
		}
	};
	
	private NetCategoryInfo selectedListItem = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Installed before super.onCreate, so crashes during creation also reach this handler.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.net_category);
		
		// The launching intent must carry this extra; matcheServerURL calls contains on the value.
		mCurrentURL = this.getIntent().getExtras().getString("keySelectedWebsite");
		matcheServerURL(mCurrentURL);
		initContentView();
		// The first load starts only with a live connection; otherwise the no-network dialog is
		// shown.
		if(NetworkStatusWatcher.isNetworkAvailable(this)){
			mHandler.sendEmptyMessage(MSG_START_LOADING_DATA);
		} else {
			mHandler.sendEmptyMessage(MSG_NETWORK_NOT_AVAILABLE);
		}
	}
	
	/**
	 * Matches the URL to a site root by substring, testing the sites in a fixed order so that the
	 * first match wins; one site takes its root from SupportedWebsiteManager instead of a literal.
	 */
	private void matcheServerURL(String currentURL){
		if (currentURL.contains("http://www.feedbooks.com")) {
			mServerURL = "http://www.feedbooks.com";
		} else if (currentURL.contains("http://www.blazerbook.com")) {
			mServerURL = SupportedWebsiteManager.SERVER_URL_BLAZER;
		} else if (currentURL.contains("http://www.avayewn.com")) {
			mServerURL = "http://www.avayewn.com";
		} else if (currentURL.contains("http://www.smashwords.com")) {
			mServerURL = "http://www.smashwords.com";
		} else if (currentURL.contains("http://www.shucang.com/s/")) {
			mServerURL = "http://www.shucang.com/s/";
		} else {
			mServerURL = null;
		}
	}
	
	@Override
	protected void onPause() {
		// The image cache singleton is fetched lazily here, then cleared on every pause.
		if (mImageCacheManager == null) {
			mImageCacheManager = ImageCacheManager.getInstance();
		}
		mImageCacheManager.clearCache();
		super.onPause();
	}

	private void initContentView() {
		mEmptyFrameLayout=(FrameLayout) findViewById(R.id.empty_view);
		mEmptyFrameLayout.setVisibility(View.GONE);
		mFootView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		mListView = (AutoLoadListView)findViewById(R.id.NetCategory_MainListView);
        // The footer is added before any adapter is set, which older ListView versions require.
        mListView.addFooterView(mFootView);
        mSearchButton = (Button) findViewById(R.id.NetSearchButton);
        mHomeButton = (Button) findViewById(R.id.NetToShelfButton);
        mSearchButton.setOnClickListener(this);
        mHomeButton.setOnClickListener(this);
        mNetworkStatusWatcher = new NetworkStatusWatcher();
		mNetworkStatusWatcher.register(this);
		mNetworkStatusWatcher.setStatusListener(statusListener);
		
		// The manager is set up only when the scan finds a network, so mNetCategoryManager can
		// stay null after this method.
		if(!mNetworkStatusWatcher.scanNetwork(this)){
			mHandler.sendEmptyMessage(MSG_NETWORK_NOT_AVAILABLE);
		} else {
			if (mNetCategoryManager == null) {
				mNetCategoryManager = NetCategoryManager.getInstance(this);
			}
			mNetCategoryManager.setServerURL(mServerURL);
			mNetCategoryManager.setOnDataLoadListener(this);
		}
	}
	
	/**
	 * Each load creates a new task; the earlier task reference is replaced, not cancelled.
	 */
	private void runLoadNewNetData(){
		mLoadNetDataAsyncTask = new LoadNetDataAsyncTask();
		mLoadNetDataAsyncTask.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is consumed instead of closing the screen; the screen closes through
		// MSG_FINISH_ACTIVITY, which onInitLoadComplete posts for a root URL.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mNetCategoryManager != null) {
				mNetCategoryManager.closeCategory();
			}
			if (mAdapter != null) {
				mAdapter.stopLoadMore();
			}
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			onClick(mSearchButton);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}	

	@Override
	protected void onDestroy() {
		if (mNetworkStatusWatcher != null) {
			// Undoes the register call made in initContentView.
			mNetworkStatusWatcher.unregister(this);
		}
		if (mNetCategoryManager != null) {
			mNetCategoryManager.cleanCategoryMemoryCache();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
			case REQUEST_SEARCH_NET:				
				// A cancelled search or an empty keyword leaves the current level as it is;
				// otherwise the search URL replaces mCurrentURL and a load starts.
				if (Activity.RESULT_OK == resultCode) {
					String searchKeyword = data.getExtras().getString("keySearchText");
					if (!TextUtils.isEmpty(searchKeyword)) {
						mCurrentURL = buildSearchURL(searchKeyword);
						mHandler.sendEmptyMessage(MSG_START_LOADING_DATA);
					}
				}				
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.NetToShelfButton:
				
				// CLEAR_TOP returns to an existing tab activity, opened at the shelf page, and
				// this screen then finishes.
				Intent tabActivityIntent = new Intent(this, MainScrollableTabActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				tabActivityIntent.putExtra(MainScrollableTabActivity.KEY_TAB_ACTIVITY_SHOW, MainScrollableTabActivity.PAGE_BOOK_SHELF);
				startActivity(tabActivityIntent);
				finish();
				break;
			case R.id.NetSearchButton:
				Intent searchIntent = new Intent(NetCategoryActivity.this, SearchBoxPopupActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(searchIntent, REQUEST_SEARCH_NET);
				break;
		}
	}
	
	/**
	 * Builds the query from the manager's current website URL, not mCurrentURL, so a search goes
	 * to the site the catalogue came from even after moving down several levels. For example, "war
	 * and peace" is encoded as "war+and+peace" and appended to that site's query prefix.
	 */
	private String buildSearchURL(String searchKeyword) {
		String searchURL = null;
		NetCategoryManager netCategoryManager = NetCategoryManager.getInstance(this);
		String currentURL = netCategoryManager.getCurWebsiteURL();

		if (currentURL.contains("http://www.feedbooks.com")) {
			searchURL = "http://www.feedbooks.com/books/search.atom?query=";
		} else if (currentURL.contains("http://www.blazerbook.com")) {
			searchURL = "http://www.blazerbook.com/books/search.atom?query=";
		} else if (currentURL.contains("http://www.avayewn.com")) {
			searchURL = "http://www.avayewn.com/books/search.atom?query=";
		} else if (currentURL.contains("http://www.smashwords.com")) {
			searchURL = "http://www.smashwords.com/atom/search/books/epub/any?query=";
		} else if (currentURL.contains("http://www.shucang.com/s/")) {
			searchURL = "http://www.shucang.com/s/doclist.php?skey=";
		}
		searchURL += URLEncoder.encode(searchKeyword);
		return searchURL;
	}
	
	private void startWirelessSettings() {
		Intent intent;
		try {
			intent = new Intent();
			intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
			// Targets the settings component explicitly; if the component is missing, the
			// exception is only logged and nothing opens.
			intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//进行加载更多的点击屏蔽
		if (mAdapter != null && mListView.getFooterViewsCount() > 0) {
			int index = mAdapter.getCount();
			if (position == index) {
				return;
			}
		}
		// Row positions come from the adapter's copy but index mCategoryList; a position outside
		// that list is ignored.
		try {
			selectedListItem = mCategoryList.get(position);
		} catch (IndexOutOfBoundsException e) {
			return;
		}
		// A book-level item opens the detail screen, which gets the item as a Serializable extra.
		if (hasReachBookLevel(selectedListItem)) {
			Intent viewDetailIntent = new Intent(this, NetBookDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bookForDownload", selectedListItem);
			viewDetailIntent.putExtras(bundle);
			startActivity(viewDetailIntent);
		} else {
			mCurrentURL = selectedListItem.getLink();
			// With no catalogue link, the item's browser link opens in an external viewer, if it
			// has one.
			if (mCurrentURL == null) {
				String browserLink = getBrowserLink(selectedListItem);
				if (browserLink != null) {
					openBrowser(browserLink);
					return;
				}
			} else if (mCurrentURL.trim().equals("http://www.shucang.com/s/myshucang.php")) {
				// Removing the dialog first makes onCreateDialog build it again, so the name and
				// password fields start empty each time.
				removeDialog(DIALOG_SHOW_SHUCANG_AUTHORIZATION);
				showDialog(DIALOG_SHOW_SHUCANG_AUTHORIZATION);
				return;
			}
			mHandler.sendEmptyMessage(MSG_START_LOADING_DATA);
		}
		
	}
	
	private String getBrowserLink(NetCategoryInfo item) {
		// Requires getCategoryExtend to be non-null for every item that has no link.
		return item.getCategoryExtend().getBrowserLink();
	}

	private void openBrowser(String browserString) {
		Uri uri = Uri.parse(browserString);
		Intent openCategoryURLIntent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(openCategoryURLIntent);
	}

	/**An item is at book level when it has an EPUB download link or a paid link other than the default*/
	private boolean hasReachBookLevel(NetCategoryInfo item){
		// getPaidLink must be non-null, since equals is called on its result.
		return item.getCategoryExtend().getLinkDownloadEPUB() != null || (!item.getPaidLink().equals(NetCategoryInfo.DEFAULT_DOWNLOAD_URL));
	}
	
	@Deprecated
	@Override
	public void onInitLoadComplete(boolean isRootURL, boolean isAtomURL, String URL,
			ArrayList<NetCategoryInfo> categoryList) {
		// A root URL closes the screen, an Atom URL fills the list or clears it, and any other URL
		// opens in a viewer.
		if(isRootURL){
			mHandler.sendEmptyMessage(MSG_FINISH_ACTIVITY);
		} else if(isAtomURL){
			if (categoryList != null) {
				mCategoryList = categoryList;
				NetCategoryActivity.this.mHandler.sendEmptyMessage(MSG_REFRESH_LIST_DATA);
			} else {
				mCategoryList = null;
				NetCategoryActivity.this.mHandler.sendEmptyMessage(MSG_DATA_ERROR);
			}
		} else{
			Uri uri = Uri.parse(URL);
			Intent openCategoryURLIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(openCategoryURLIntent);
		}
	}
	
	/**
	 * Kept in memory for the life of the screen and reused by every later fetch.
	 */
	private String mShucangUserName = null;
	private String mShucangPassword = null;

	private final int DIALOG_SHOW_SHUCANG_AUTHORIZATION = 0;
	

	@Override
	protected Dialog onCreateDialog(int id) {
		// Built by the activity's managed-dialog system, which calls this only when no instance
		// exists for the id.
		Dialog dialog = null;
		switch (id) {
			case DIALOG_SHOW_SHUCANG_AUTHORIZATION:
				LayoutInflater layoutInflater = LayoutInflater.from(this);
				final View textEntryView = layoutInflater.inflate(R.layout.dialog_shucang_authoration, null);
				final TextView registerTextView = (TextView)textEntryView.findViewById(R.id.ShucangRegisterTextView);
				final EditText usernameEditText = (EditText)textEntryView.findViewById(R.id.ShucangUsernameEditText);
				final EditText passwordEditText = (EditText)textEntryView.findViewById(R.id.ShucangPasswordEditText);
				registerTextView.setText(Html.fromHtml("<a href=\"" + "http://www.blazerbook.com/" + "\";>" + getString(R.string.dialog_shucang_register) + "</a>"));
				registerTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent registerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shucang.com/m/signup.php?next=aHR0cDovL3d3dy5zaHVjYW5nLmNvbS9z"));
						startActivity(registerIntent);
					}
				});
				usernameEditText.setText("");
				passwordEditText.setText("");
				dialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(R.string.dialog_shucang_title).setView(textEntryView)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// The trimmed values are stored even when empty; a load starts only
							// when both are present, otherwise a toast asks for them.
							mShucangUserName = usernameEditText.getText().toString().trim();
							mShucangPassword = passwordEditText.getText().toString().trim();
							if (!TextUtils.isEmpty(mShucangUserName) && !TextUtils.isEmpty(mShucangPassword)) {
								NetCategoryActivity.this.mHandler.sendEmptyMessage(MSG_START_LOADING_DATA);
							} else {
								Toast.makeText(NetCategoryActivity.this, R.string.shucang_authorization_not_null, Toast.LENGTH_SHORT).show();
							}
							
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						// Does nothing more than the default dismissal, so any stored credentials
						// are left unchanged.
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							
						}
					})
					.create();
				break;
			default:
				// Unknown ids fall back to the base class.
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}
}
