/*
 * Shows the online ebook screen. On first use it shows a settings panel of checkboxes that choose
 * which built-in catalog sites get registered. After that it shows the main panel, with a gallery
 * of daily recommended books and a list of catalog websites read from the database. Worker threads
 * parse the recommendation feed and query the website list, then post message codes to
 * mEBookOnlineHandler, which rebuilds adapters and switches the loading, failed and has-data views
 * on the UI thread. The shared fields mNetPageInfo and mWebsiteList are written by those threads
 * and read by the handler and by listeners that index them by position. Adding, editing or
 * deleting a user-defined website writes to the database, and each successful change posts
 * MSG_REFRESH_WEBSITES_LIST to requery and rebind the list.
 */
package com.zalratec.laputa.client.ui.ebookonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.adapter.net.EBookWebsiteListAdapter;
import com.zalratec.laputa.client.adapter.net.TodayImageAdapter;
import com.zalratec.laputa.client.exception.UncaughtExceptionHandler;
import com.zalratec.laputa.client.ui.MainScrollableTabActivity;
import com.zalratec.laputa.client.ui.NewsletterMainActivity;
import com.zalratec.laputa.client.view.AutoLoadGallery;
import com.zalratec.laputa.database.DatabaseManager;
import com.zalratec.laputa.manager.ConfigManager;
import com.zalratec.laputa.manager.SupportedWebsiteManager;
import com.zalratec.laputa.model.WebsiteInfo;
import com.zalratec.laputa.model.netdata.NetCategoryInfo;
import com.zalratec.laputa.model.netdata.NetPageInfo;
import com.zalratec.laputa.service.feed.impl.BlazerDailyRecommendParseService;
import com.zalratec.laputa.util.network.NetworkStatusWatcher;

import java.util.ArrayList;

public class EBookOnlineActivity extends Activity implements View.OnClickListener,
		View.OnCreateContextMenuListener {

	public static final String TAG = EBookOnlineActivity.class
			.getSimpleName();
	
	/**
	 * The main and settings panels; after onCreate one of them is visible and the other gone. They
	 * are switched by showSettingWebsiteView, showMainEpubOnlineView and initMainEBookOnlineView
	 * according to the stored has-set flag.
	 */
	private LinearLayout mMainLinearLayout;
	private LinearLayout mSettingsLinearLayout;
	/**
	 * The gallery section and its placeholder, which holds the progress bar, status text, failure
	 * image and refresh button; showDailyRecommendView shows exactly one of the two.
	 */
	private LinearLayout mHasDataView;
	private RelativeLayout mNotHasDataView;
	private Button mToShelfButton;
	private ImageButton mSubscribImageButton;
	private ListView mListView; 
	private TextView mBookNameTextView;
	private TextView mBookAuthorTextView; 
	private TextView mBookProfileTextView;

	private ProgressBar mTodayLoadProgressBar;
	private TextView mTodayNetStaTextView;
	private ImageView mTodayLoadFailedImageView;
	private Button mTodayRefreshButton;
	private AutoLoadGallery mTodayGallery;

	private CheckBox mFeedbooksCheckBox;
	private CheckBox mBlazerCheckBox;
	private CheckBox mManybooksCheckBox;
	private CheckBox mGutenbergCheckBox;
	private CheckBox mAvayewnCheckBox;
	private CheckBox mShucangCheckBox;
	private CheckBox mSmashwordsCheckBox;

	private Button mSettingConfirm;

	private DatabaseManager mDatabaseManager;
	/**
	 * Set by onContextItemSelected before a delete or before the edit dialog is shown; the edit
	 * dialog reads it when built, and updateWebsite reuses its id.
	 */
	private WebsiteInfo mSelectedWebsiteInfo;
	/**
	 * Replaced as a whole by queryAllWebsites on each load or refresh. Adapter positions index
	 * this same reference, so the list and the adapter must be swapped together.
	 */
	private ArrayList<WebsiteInfo> mWebsiteList = new ArrayList<WebsiteInfo>();
	private EBookWebsiteListAdapter mWebsiteAdapter;
	/**
	 * Lets showNetDataView load websites from the database only once; later reloads go through
	 * MSG_REFRESH_WEBSITES_LIST instead.
	 */
	private boolean isFirstInit = true;
	/**
	 * Becomes true once sites are configured, either at creation or when the confirm button is
	 * pressed. While it is false, onKeyDown swallows the MENU key so the options menu cannot open
	 * during setup.
	 */
	boolean hasShowSettingView = false;
	/**
	 * The last successfully parsed recommendation page. It is written on the feed thread and read
	 * by the handler and by both gallery listeners.
	 */
	private NetPageInfo mNetPageInfo;

	/**
	 * One parser is reused for every refresh; getNetPageInfo is read right after a successful
	 * parseUrlAsFeed on the same thread.
	 */
	private BlazerDailyRecommendParseService mBlazerDailyRecommendFeedService = new BlazerDailyRecommendParseService();
    /**
     * Registered in onCreate and unregistered in onDestroy; the availability checks elsewhere use
     * its static isNetworkAvailable.
     */
    private NetworkStatusWatcher mNetworkStatusWatcher=new NetworkStatusWatcher();
    
	/**
	 * Menu.FIRST is 1, so the edit id (1) and the delete id (0) differ and onContextItemSelected
	 * can switch on them.
	 */
	private static final int MENU_EDIT = Menu.FIRST;
	private static final int MENU_DELETE = 0;
	
	 public static final String KEY_SELECTED_WEBSITE="keySelectedWebsite";
	/**
	 * Request code passed to startActivityForResult when opening a recommended book's detail
	 * screen.
	 */
	private final int RESULT_SHOW_DETAIL = 0;
	/**
	 * Message codes for mEBookOnlineHandler; worker threads send them so that every view change
	 * runs on the UI thread.
	 */
	private static final int MSG_INIT_FINISH_WEBSITES = 0;
	private static final int MSG_REFRESH_WEBSITES_LIST = 1;
	private static final int MSG_LOAD_DAILY_RECOMMEND_BOOKS_SUCCESS = 2;
	private static final int MSG_SHOW_TODAY_LOADING_STATE = 4;
	private static final int MSG_SHOW_TODAY_LOAD_FAILED_STATE = 5;

	/**
	 * Arguments to showDailyRecommendView. SUCCESS shows the gallery; LOADING and FAILED show the
	 * placeholder with different contents.
	 */
	private final int STATUS_LOADING = 0;
	private final int STATUS_LOAD_FAILED = 1;
	private final int STATUS_LOAD_SUCCESS = 2;
	 
	/**
	 * Results of checkInputWebsiteName and checkEditWebsite. EMPTY, ERROR and REPEAT get a toast
	 * in the dialogs; OK goes on to the URL check.
	 */
	private final int WEBSITE_INPUT_OK = 0;
	private final int WEBSITE_INPUT_EMPTY = 1;
	private final int WEBSITE_INPUT_ERROR = 2;
	private final int WEBSITE_INPUT_REPEAT = 4;

	/**
	 * Ids for showDialog and onCreateDialog. The add and edit dialogs are removed before being
	 * shown, so they are rebuilt with fresh field contents.
	 */
	private final int DIALOG_ID_ADD_WEBSITE = 1;
	private final int DIALOG_ID_FAULT_WEBSITE = 2;
	private final int DIALOG_ID_EDIT_WEBSITE = 3;
	private final int DIALOG_ID_DOWN_PRO_VERSION = 4;

	/**
	 * Opens the detail screen for the tapped gallery book. The NetCategoryInfo at that position is
	 * passed as a serializable extra, together with a flag marking it as coming from the daily
	 * recommendations.
	 */
	private AdapterView.OnItemClickListener mRecommendBookItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent showDetailIntent = new Intent(EBookOnlineActivity.this,
					NetBookDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bookForDownload",
					(NetCategoryInfo) parent.getItemAtPosition(position));
			bundle.putBoolean("key_is_from daily_recommend", true);
			showDetailIntent.putExtras(bundle);
			EBookOnlineActivity.this.startActivityForResult(showDetailIntent,
					RESULT_SHOW_DETAIL);
		}

	};

	/**
	 * Fills the title, author and summary text under the gallery for the selected book. The work
	 * is posted to the handler, so it runs on the UI thread after the current event.
	 */
	private AdapterView.OnItemSelectedListener mRecommendBookItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(final AdapterView<?> parent, final View view,
				final int position, final long id) {
			mEBookOnlineHandler.post(new Runnable() {
				@Override
				public void run() {
					int size = mNetPageInfo.getCategoryList().size();
					// An empty list skips the update; without this check, the modulo below would
					// throw ArithmeticException on a zero size.
					if (size != 0) {
						// Maps any position into the list's range. For example, with 5 books,
						// position 12 gives index 2.
						int index = position % size;
						NetCategoryInfo book = mNetPageInfo.getCategoryList()
								.get(index);
						mBookNameTextView.setText(book.getTitle());
						String authorName = book.getCategoryExtend()
								.getBookAuthorName();
						if (!TextUtils.isEmpty(authorName)) {
							// An author of "unknown", in any case and with surrounding spaces, is
							// shown as the localized unknown-author string; other values are
							// appended as they are.
							if (authorName.toLowerCase().trim().equals("unknown")) {
								authorName = getString(R.string.unknown_author);
							}
						}
						mBookAuthorTextView.setText(getString(R.string.text_author_title)+authorName);
						mBookProfileTextView.setText(getString(R.string.view_book_profile)
								+ book.getSummary());
					}
				}
			});

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	/**
	 * Opens a tapped website. Sites that SupportedWebsiteManager flags by name open their URL in
	 * an external viewer through ACTION_VIEW. All others open NetCategoryActivity with the URL
	 * under KEY_SELECTED_WEBSITE.
	 */
	private final AdapterView.OnItemClickListener mEBookWebsiteItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes mWebsiteList, which is the list the current adapter was built
			// from.
			WebsiteInfo website = mWebsiteList.get(position);
			if (SupportedWebsiteManager.isSystemGutenbergOrManybooksWebsite(website
					.getWebsiteName())) {
			  Uri uri = Uri.parse(	website.getWebsiteURL());
			  Intent  intent =new Intent(Intent.ACTION_VIEW,uri);
			  startActivity(intent);
			} else {
				Intent showEBookWebsiteIntent = new Intent(EBookOnlineActivity.this,
						NetCategoryActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(KEY_SELECTED_WEBSITE, website.getWebsiteURL());
				showEBookWebsiteIntent.putExtras(bundle);
				startActivity(showEBookWebsiteIntent);
			}
		}

	};

	/**
	 * Builds the long-press menu for a website row. Delete and edit are added in every case, but
	 * are enabled only for user-defined websites, so built-in sites show them disabled.
	 */
	View.OnCreateContextMenuListener mOnWebsitesContextMenuListener = new View.OnCreateContextMenuListener() {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			menu.setHeaderIcon(R.drawable.icon);
			// The cast holds because this listener is set only on mListView, an AdapterView, whose
			// menu info carries the row position.
			int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
			WebsiteInfo website = mWebsiteList.get(position);
			menu.setHeaderTitle(getString(R.string.app_name));
			if (website.isUserDefineWebsite()) {
				menu.add(0, MENU_DELETE, 0, getString(R.string.delete))
						.setEnabled(true);
				menu.add(0, MENU_EDIT, 0, getString(R.string.edit))
						.setEnabled(true);
			} else {
				menu.add(0, MENU_DELETE, 0, getString(R.string.delete))
						.setEnabled(false);
				menu.add(0, MENU_EDIT, 0, getString(R.string.edit))
						.setEnabled(false);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The handler is installed process-wide before super.onCreate, so exceptions thrown during
		// setup also reach it.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(
				this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epub_website);
		// Must run before showSettingWebsiteView, which uses the panel fields that this call fills
		// in.
		initContentView();
		if (mNetworkStatusWatcher != null) {
			mNetworkStatusWatcher.register(this);
		}
		// If sites were already configured, the main panel is shown and loading starts. Otherwise
		// the settings panel waits for the confirm button, whose handler calls showNetDataView.
		hasShowSettingView = showSettingWebsiteView();
		if (hasShowSettingView) {
			showNetDataView();
		}
	}

	@Override
	protected void onDestroy() {
		if (mNetworkStatusWatcher != null) {
			mNetworkStatusWatcher.unregister(EBookOnlineActivity.this);
		}
		super.onDestroy();
	}

	/**
	 * Looks up every view and wires the click listeners. The recommendation section starts in its
	 * placeholder state and changes only when a load result arrives through the handler.
	 */
	private void initContentView() {
		mMainLinearLayout = (LinearLayout) findViewById(R.id.EpubWebsiteOnline);
		mSettingsLinearLayout = (LinearLayout) findViewById(R.id.EpubwebsiteSetting);

		mToShelfButton = (Button) findViewById(R.id.ButtonArrowLeft);
		mToShelfButton.setOnClickListener(this);
		mSubscribImageButton = (ImageButton) findViewById(R.id.WebsiteSubscribButton);
		mSubscribImageButton.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.EpubWebsitListView);

		mTodayGallery = (AutoLoadGallery) findViewById(R.id.TodayGallery);
		mBookNameTextView = (TextView) findViewById(R.id.BookNameTextView);
		mBookAuthorTextView = (TextView) findViewById(R.id.BookAuthorTextView);
		mBookProfileTextView = (TextView) findViewById(R.id.BookProfileTextView);

		// 今日推荐显示提示
		mHasDataView = (LinearLayout) findViewById(R.id.HasDataLinearLayout);
		mNotHasDataView = (RelativeLayout) findViewById(R.id.NotHasDataRelativeLayout);
		mHasDataView.setVisibility(View.GONE);
		mNotHasDataView.setVisibility(View.VISIBLE);
		mTodayLoadProgressBar = (ProgressBar) findViewById(R.id.TodayLoadProgressBar);
		mTodayNetStaTextView = (TextView) findViewById(R.id.TodayNetStateTextView);
		mTodayLoadFailedImageView = (ImageView) findViewById(R.id.TodayLoadFailedImageView);
		mTodayRefreshButton = (Button) findViewById(R.id.TodayButtonRefresh);
		mTodayRefreshButton.setOnClickListener(this);

		mFeedbooksCheckBox = (CheckBox) findViewById(R.id.feedbooksCheckbox);
		mBlazerCheckBox = (CheckBox) findViewById(R.id.blazerCheckbox);
		mManybooksCheckBox = (CheckBox) findViewById(R.id.ManybooksCheckbox);
		mGutenbergCheckBox = (CheckBox) findViewById(R.id.GutenbergCheckbox);
		mAvayewnCheckBox = (CheckBox) findViewById(R.id.AvayewnCheckbox);
		mShucangCheckBox = (CheckBox) findViewById(R.id.ShucangCheckbox);
		mSmashwordsCheckBox = (CheckBox) findViewById(R.id.SmashwordsCheckbox);

		mSettingConfirm = (Button) findViewById(R.id.EpubwebsiteConfirm);
		mSettingConfirm.setOnClickListener(this);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = this.getMenuInflater();
		try {
			menuInflater.inflate(R.menu.menu_ebook_online, menu);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The add-website item removes any cached dialog before showing it, so the entry fields come
	 * up empty each time.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_id_custom_catalog:
			this.removeDialog(DIALOG_ID_ADD_WEBSITE);
			this.showDialog(DIALOG_ID_ADD_WEBSITE);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Does nothing until sites are configured. With a network, it starts the feed thread; without
	 * one, it shows the failed state at once so the refresh button appears. The database load of
	 * websites runs only on the first call that gets past the flag check.
	 */
	private void showNetDataView() {
		if (ConfigManager.getInstance(EBookOnlineActivity.this)
				.hasSetEBookWebsite()) {
			if (NetworkStatusWatcher.isNetworkAvailable(EBookOnlineActivity.this)) {
				new Thread(mRefreshDailyRecommendRunnable).start();
			} else {
				showDailyRecommendView(STATUS_LOAD_FAILED);
			}
			if (isFirstInit) {
				new Thread(mLoadWebsitesFromDatabaseRunnable).start();
				isFirstInit = false;
			}
		}
	}

	/**
	 * Runs on a worker thread. It first posts the loading state so the progress bar shows during
	 * parsing, then either stores the parsed page and lets showNewDailyRecommendBooks judge it, or
	 * posts the failed state.
	 */
	private Runnable mRefreshDailyRecommendRunnable = new Runnable() {

		@Override
		public void run() {
			mEBookOnlineHandler.sendEmptyMessage(MSG_SHOW_TODAY_LOADING_STATE);
			boolean sucess = mBlazerDailyRecommendFeedService
					.parseUrlAsFeed("http://www.blazerbook.com/books/recommended.atom");
			if (sucess) {
				mNetPageInfo = mBlazerDailyRecommendFeedService.getNetPageInfo();
				showNewDailyRecommendBooks(mNetPageInfo);
			} else {
				mEBookOnlineHandler
						.sendEmptyMessage(MSG_SHOW_TODAY_LOAD_FAILED_STATE);
			}

		}
	};

	/**
	 * Runs on a worker thread. It gets the database manager lazily, replaces mWebsiteList with a
	 * fresh query, and then posts MSG_INIT_FINISH_WEBSITES so the adapter is bound on the UI
	 * thread.
	 */
	private Runnable mLoadWebsitesFromDatabaseRunnable = new Runnable() {

		@Override
		public void run() {
			if (mDatabaseManager == null) {
				mDatabaseManager = DatabaseManager
						.getInstance(EBookOnlineActivity.this);
			}
			if (mWebsiteList.size() != 0) {
				mWebsiteList.clear();
			}
			mWebsiteList = mDatabaseManager.queryAllWebsites();
			mEBookOnlineHandler.sendEmptyMessage(MSG_INIT_FINISH_WEBSITES);
		}
	};

	/**
	 * Counts a load as successful only when the page, its category list and at least one category
	 * are all present; every other case posts the failed state. It only sends messages, because it
	 * is called from the worker thread.
	 */
	private void showNewDailyRecommendBooks(NetPageInfo netPageInfo) {
		if (null != netPageInfo) {
			if (null != netPageInfo.getCategoryList()) {
				if (netPageInfo.getCategoryList().size() != 0) {
					mEBookOnlineHandler
							.sendEmptyMessage(MSG_LOAD_DAILY_RECOMMEND_BOOKS_SUCCESS);
				} else {
					// 通知界面显示加载失败
					mEBookOnlineHandler
							.sendEmptyMessage(MSG_SHOW_TODAY_LOAD_FAILED_STATE);
				}
			} else {
				mEBookOnlineHandler
						.sendEmptyMessage(MSG_SHOW_TODAY_LOAD_FAILED_STATE);
			}
		} else {
			mEBookOnlineHandler
					.sendEmptyMessage(MSG_SHOW_TODAY_LOAD_FAILED_STATE);
		}
	}

	/**
	 * BACK flings the tab host to the bookshelf page instead of finishing the activity. SEARCH is
	 * consumed with no action, and MENU is consumed while setup is unconfirmed; every other key
	 * goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainScrollableTabActivity.sInstance.flingToPage(MainScrollableTabActivity.PAGE_BOOK_SHELF);
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
		} else if (keyCode == KeyEvent.KEYCODE_MENU && !hasShowSettingView) {

		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Shows the panel that matches the stored flag and returns that flag, which onCreate uses to
	 * decide whether to start loading.
	 */
	private boolean showSettingWebsiteView() {
		boolean status = ConfigManager.getInstance(EBookOnlineActivity.this)
				.hasSetEBookWebsite();
		if (status) {
			mSettingsLinearLayout.setVisibility(View.GONE);
			mMainLinearLayout.setVisibility(View.VISIBLE);
		} else {
			mSettingsLinearLayout.setVisibility(View.VISIBLE);
			mMainLinearLayout.setVisibility(View.GONE);
		}
		return status;
	}

	/**
	 * Shows the main panel and then re-applies the stored flag. It runs after the flag is
	 * committed, so the main panel stays visible.
	 */
	private void showMainEpubOnlineView() {
		mSettingsLinearLayout.setVisibility(View.GONE);
		mMainLinearLayout.setVisibility(View.VISIBLE);
		initMainEBookOnlineView();
	}

	private void initMainEBookOnlineView() {
		if (!ConfigManager.getInstance(EBookOnlineActivity.this)
				.hasSetEBookWebsite()) {
			mSettingsLinearLayout.setVisibility(View.VISIBLE);
			mMainLinearLayout.setVisibility(View.GONE);
		} else {
			mSettingsLinearLayout.setVisibility(View.GONE);
			mMainLinearLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Refresh starts a feed thread only when a network is available; otherwise the failed state
	 * stays as it is.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ButtonArrowLeft:
			MainScrollableTabActivity.sInstance.flingToPage(MainScrollableTabActivity.PAGE_BOOK_SHELF);
			break;
		case R.id.WebsiteSubscribButton:
			jumpSubscriptionActivity();
			break;
		case R.id.TodayButtonRefresh:
			if (NetworkStatusWatcher.isNetworkAvailable(EBookOnlineActivity.this)) {
				new Thread(mRefreshDailyRecommendRunnable).start();
			}
			break;
		case R.id.EpubwebsiteConfirm:
			// The order matters here: the flag is set first, the sites are committed and
			// registered next, and showNetDataView comes last, so that it sees the stored flag as
			// true and starts loading.
			hasShowSettingView = true;
			submitCheckedEBookWebsites();
			showNetDataView();
			break;

		}
	}

	private void jumpSubscriptionActivity() {
		startActivity(new Intent(
				EBookOnlineActivity.this, NewsletterMainActivity.class));
	}

	/**
	 * The has-set flag is committed before the views are switched, because initMainEBookOnlineView
	 * and the later showNetDataView both read it.
	 */
	private void submitCheckedEBookWebsites() {
		ConfigManager.getInstance(EBookOnlineActivity.this)
				.commitHasSetEBookWebsite(true);
		initUserEBookWebsiteData();
		showMainEpubOnlineView();

	}

	/**
	 * Each checked box registers its key or keys with SupportedWebsiteManager, and the first box
	 * adds two keys. If no box is checked, nothing is added, but the screen is still marked as
	 * configured.
	 */
	private void initUserEBookWebsiteData() {
		SupportedWebsiteManager supportedWebsiteManager = SupportedWebsiteManager
				.getInstance(EBookOnlineActivity.this);
		if (mFeedbooksCheckBox.isChecked()) {
			supportedWebsiteManager
					.addWebsiteByKey("keyFeedBook1");
			supportedWebsiteManager
					.addWebsiteByKey("keyFeedBook2");
		}


		if (mBlazerCheckBox.isChecked()) {
			supportedWebsiteManager
					.addWebsiteByKey("keyBlazer");
		}

		if (mManybooksCheckBox.isChecked()) {
			supportedWebsiteManager
					.addWebsiteByKey("keyManyBooks");
		}

		if (mGutenbergCheckBox.isChecked()) {
			supportedWebsiteManager
					.addWebsiteByKey("keyGutenberg");
		}

		if (mAvayewnCheckBox.isChecked()) {
			supportedWebsiteManager
					.addWebsiteByKey("keyAvayewn");
		}

		if (mSmashwordsCheckBox.isChecked()) {
			supportedWebsiteManager
					.addWebsiteByKey("keySmashwords");
		}

		if (mShucangCheckBox.isChecked()) {
			supportedWebsiteManager
					.addWebsiteByKey("keyShucang");
		}
	}

	/**
	 * The row position comes from the menu info and indexes mWebsiteList. Delete removes the row
	 * by id and then posts a list refresh. Edit records the selection and rebuilds the edit dialog
	 * so it shows that row's values.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_DELETE: {
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			int position = menuInfo.position;
			mSelectedWebsiteInfo = mWebsiteList.get(position);
			if (mDatabaseManager == null) {
				mDatabaseManager = DatabaseManager
						.getInstance(EBookOnlineActivity.this);
			}
			mDatabaseManager.deleteWebsiteById(mSelectedWebsiteInfo.getId());
			mEBookOnlineHandler.sendEmptyMessage(MSG_REFRESH_WEBSITES_LIST);
			break;
		}
		case MENU_EDIT: {
			// Removing the cached edit dialog first forces onCreateDialog to run again and read
			// the new mSelectedWebsiteInfo.
			this.removeDialog(DIALOG_ID_EDIT_WEBSITE);
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			int position = menuInfo.position;
			mSelectedWebsiteInfo = mWebsiteList.get(position);
			showDialog(DIALOG_ID_EDIT_WEBSITE);
			break;
		}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper; all view updates from worker threads arrive here.
	 */
	Handler mEBookOnlineHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The first binding of the website list sets the adapter, the item click listener and
			// the context menu listener.
			case MSG_INIT_FINISH_WEBSITES: {
				mWebsiteAdapter = new EBookWebsiteListAdapter(
						EBookOnlineActivity.this, mWebsiteList);
				mListView.setAdapter(mWebsiteAdapter);
				mListView.setOnItemClickListener(mEBookWebsiteItemClickListener);
				mListView.setOnCreateContextMenuListener(mOnWebsitesContextMenuListener);
			}
				break;
			// Requeries and rebinds on the UI thread; the listeners set at first binding stay on
			// mListView.
			case MSG_REFRESH_WEBSITES_LIST: {
				if (mWebsiteList.size() != 0) {
					mWebsiteList.clear();
				}
				if (mDatabaseManager == null) {
					mDatabaseManager = DatabaseManager
							.getInstance(EBookOnlineActivity.this);
				}
				mWebsiteList = mDatabaseManager.queryAllWebsites();
				mWebsiteAdapter = new EBookWebsiteListAdapter(
						EBookOnlineActivity.this, mWebsiteList);
				mListView.setAdapter(mWebsiteAdapter);
			}
				break;
			// Builds the gallery from mNetPageInfo using the screen width. Spacing is one fortieth
			// of the width; for example, a width of 480 gives 12 pixels.
			case MSG_LOAD_DAILY_RECOMMEND_BOOKS_SUCCESS: {
				showDailyRecommendView(STATUS_LOAD_SUCCESS);
				int width = getWindowManager().getDefaultDisplay().getWidth();
				TodayImageAdapter imageAdapter = new TodayImageAdapter(
						EBookOnlineActivity.this, mNetPageInfo.getCategoryList(),
						width);
				mTodayGallery.setAdapter(imageAdapter);
				mTodayGallery.setUnselectedAlpha(0.9f);
				mTodayGallery.setHorizontalFadingEdgeEnabled(false);
				mTodayGallery.setHapticFeedbackEnabled(false);
				mTodayGallery.setSpacing(width / 40);
				mTodayGallery.setOnItemClickListener(mRecommendBookItemClickListener);
				mTodayGallery.setOnItemSelectedListener(mRecommendBookItemSelectedListener);
			}
				break;
			case MSG_SHOW_TODAY_LOADING_STATE: {
				showDailyRecommendView(STATUS_LOADING);
			}
				break;
			case MSG_SHOW_TODAY_LOAD_FAILED_STATE: {
				showDailyRecommendView(STATUS_LOAD_FAILED);
			}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * For LOADING, the progress bar shows and the failure image and refresh button are hidden;
	 * FAILED is the reverse. Both keep the placeholder visible, while SUCCESS swaps to the gallery
	 * section.
	 */
	private void showDailyRecommendView(int status) {

		if (STATUS_LOAD_SUCCESS == status) {
			mHasDataView.setVisibility(View.VISIBLE);
			mNotHasDataView.setVisibility(View.GONE);
		} else {
			if (status == STATUS_LOADING) {
				mTodayLoadProgressBar.setVisibility(View.VISIBLE);
				mTodayNetStaTextView.setText(R.string.loading);
				mTodayLoadFailedImageView.setVisibility(View.GONE);
				mTodayRefreshButton.setVisibility(View.GONE);
			} else if (STATUS_LOAD_FAILED == status) {
				mTodayLoadProgressBar.setVisibility(View.GONE);
				mTodayNetStaTextView.setText(R.string.loading_failed);
				mTodayLoadFailedImageView.setVisibility(View.VISIBLE);
				mTodayRefreshButton.setVisibility(View.VISIBLE);
			}
			mHasDataView.setVisibility(View.GONE);
			mNotHasDataView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Stores a new website marked as user-defined, which is what later enables edit and delete in
	 * its context menu.
	 */
	private void addWebsite(String webName, String webSummary, String webURL) {
		WebsiteInfo info = new WebsiteInfo();
		info.setWebsiteName(webName);
		info.setWebsiteSummary(webSummary);
		info.setWebsiteURL(webURL);
		info.setWebsiteIsUserDefine(true);
		if (mDatabaseManager == null) {
			mDatabaseManager = DatabaseManager
					.getInstance(EBookOnlineActivity.this);
		}
		mDatabaseManager.insertWebsiteInfo(info);
	}

	/**
	 * Builds a new record with the selected website's id, so the database updates that row rather
	 * than inserting a new one.
	 */
	private void updateWebsite(String webName, String webSummary, String webURL) {
		WebsiteInfo info = new WebsiteInfo();
		info.setId(mSelectedWebsiteInfo.getId());
		info.setWebsiteName(webName);
		info.setWebsiteSummary(webSummary);
		info.setWebsiteURL(webURL);
		info.setWebsiteIsUserDefine(true);
		if (mDatabaseManager == null) {
			mDatabaseManager = DatabaseManager
					.getInstance(EBookOnlineActivity.this);
		}
		mDatabaseManager.updateWebsite(info);
	}

	/**
	 * Checks are made in order on the trimmed name: a "^" anywhere gives ERROR, then an empty name
	 * gives EMPTY, then a name already in the database gives REPEAT. For example, "  ^a " gives
	 * ERROR and "   " gives EMPTY.
	 */
	private int checkInputWebsiteName(String inputName) {
		int result = WEBSITE_INPUT_OK;
		if (mDatabaseManager == null) {
			mDatabaseManager = DatabaseManager
					.getInstance(EBookOnlineActivity.this);
		}
		String trimmedName = inputName.trim();
		if (trimmedName.contains("^")) {
			result = WEBSITE_INPUT_ERROR;
		} else if (TextUtils.isEmpty(trimmedName)) {
			result = WEBSITE_INPUT_EMPTY;
		} else if (mDatabaseManager.isWebsiteExist(trimmedName)) {
			result = WEBSITE_INPUT_REPEAT;
		}
		return result;
	}

	/**
	 * Uses the same order of checks as checkInputWebsiteName, but the duplicate test gets the
	 * whole record, id included, through isDuplicatedOtherWebsite instead of a plain name lookup.
	 */
	private int checkEditWebsite(WebsiteInfo website) {
		int result = WEBSITE_INPUT_OK;
		if (mDatabaseManager == null) {
			mDatabaseManager = DatabaseManager
					.getInstance(EBookOnlineActivity.this);
		}
		String inputName = website.getWebsiteName().trim();
		if (inputName.contains("^")) {
			result = WEBSITE_INPUT_ERROR;
		} else if (TextUtils.isEmpty(inputName)) {
			result = WEBSITE_INPUT_EMPTY;
		} else if (mDatabaseManager.isDuplicatedOtherWebsite(website)) {
			result = WEBSITE_INPUT_REPEAT;
		}
		return result;

	}

	/**
	 * Builds each dialog the first time its id is shown; callers remove the add and edit dialogs
	 * beforehand so they are rebuilt.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog alertDialog;
		switch (id) {
		case DIALOG_ID_ADD_WEBSITE: {
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(
					R.layout.alert_dialog_text_entry_website, null);
			final EditText websiteNameText = (EditText) textEntryView
					.findViewById(R.id.WebsiteNameEditText);
			final EditText websiteUriText = (EditText) textEntryView
					.findViewById(R.id.WebsiteUriEditText);
			final EditText websiteSummaryText = (EditText) textEntryView
					.findViewById(R.id.WebsiteSummaryEditText);
			alertDialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.dlg_title_entry_add_website)
					.setView(textEntryView)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// All three inputs are trimmed, and the name is validated
									// before the URL is looked at; any name problem only shows a
									// toast.
									String urlString = websiteUriText.getText()
											.toString().trim();
									String websiteName = websiteNameText
											.getText().toString().trim();
									String websiteSummary = websiteSummaryText
											.getText().toString().trim();
									int result = checkInputWebsiteName(websiteName);
									if (WEBSITE_INPUT_REPEAT == result) {
										Toast.makeText(
												EBookOnlineActivity.this,
												getString(R.string.toas_exist_item),
												Toast.LENGTH_SHORT)
												.show();
									} else if (WEBSITE_INPUT_EMPTY == result) {
										Toast.makeText(
												EBookOnlineActivity.this,
												getString(R.string.toast_empty_input),
												Toast.LENGTH_SHORT)
												.show();
									} else if (WEBSITE_INPUT_ERROR == result) {
										Toast.makeText(EBookOnlineActivity.this,
												R.string.toast_invalid_chars, Toast.LENGTH_SHORT).show();
									} else if (urlString
											.startsWith("http://")
											&& URLUtil.isNetworkUrl(urlString)) {
										addWebsite(websiteName,
												websiteSummary, urlString);
										removeDialog(DIALOG_ID_EDIT_WEBSITE);
										mEBookOnlineHandler
												.sendEmptyMessage(MSG_REFRESH_WEBSITES_LIST);
									} else {
										if (!urlString.startsWith("http://")) {
											urlString = "http://"
													+ urlString;
											if (URLUtil
													.isNetworkUrl(urlString)) {
												addWebsite(websiteName,
														websiteSummary,
														urlString);
												removeDialog(DIALOG_ID_EDIT_WEBSITE);
												mEBookOnlineHandler
														.sendEmptyMessage(MSG_REFRESH_WEBSITES_LIST);
											} else {
												showDialog(DIALOG_ID_FAULT_WEBSITE);
												removeDialog(DIALOG_ID_EDIT_WEBSITE);
											}
										} else {
											showDialog(DIALOG_ID_FAULT_WEBSITE);
											removeDialog(DIALOG_ID_EDIT_WEBSITE);
										}
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		}
		case DIALOG_ID_FAULT_WEBSITE: {
			alertDialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.fault_website_string)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		}
		case DIALOG_ID_EDIT_WEBSITE: {
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(
					R.layout.alert_dialog_text_entry_website, null);
			final EditText websiteNameText = (EditText) textEntryView
					.findViewById(R.id.WebsiteNameEditText);
			final EditText websiteUriText = (EditText) textEntryView
					.findViewById(R.id.WebsiteUriEditText);
			final EditText websiteSummaryText = (EditText) textEntryView
					.findViewById(R.id.WebsiteSummaryEditText);
			// The fields are pre-filled from mSelectedWebsiteInfo when the dialog is built, which
			// is why onContextItemSelected removes the cached dialog first.
			websiteNameText.setText(mSelectedWebsiteInfo.getWebsiteName());
			websiteUriText.setText(mSelectedWebsiteInfo.getWebsiteURL());
			websiteSummaryText
					.setText(mSelectedWebsiteInfo.getWebsiteSummary());
			alertDialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.dlg_title_entry_edit_website)
					.setView(textEntryView)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String urlString = websiteUriText.getText()
											.toString().trim();
									String webName = websiteNameText.getText()
											.toString().trim();
									String websiteSummary = websiteSummaryText
											.getText().toString().trim();
									// A temporary record carrying the selected id and the new
									// values, so checkEditWebsite can test for clashes with other
									// rows.
									WebsiteInfo temp = new WebsiteInfo();
									temp.setId(mSelectedWebsiteInfo.getId());
									temp.setWebsiteIsUserDefine(true);
									temp.setWebsiteName(webName);
									temp.setWebsiteSummary(websiteSummary);
									temp.setWebsiteURL(urlString);
									int result = checkEditWebsite(temp);
									if (WEBSITE_INPUT_REPEAT == result) {
										Toast.makeText(
												EBookOnlineActivity.this,
												getString(R.string.toas_exist_item),
												Toast.LENGTH_SHORT)
												.show();
									} else if (WEBSITE_INPUT_EMPTY == result) {
										Toast.makeText(
												EBookOnlineActivity.this,
												getString(R.string.toast_empty_input),
												Toast.LENGTH_SHORT)
												.show();
									} else if (WEBSITE_INPUT_ERROR == result) {
										Toast.makeText(EBookOnlineActivity.this,
												R.string.toast_invalid_chars, Toast.LENGTH_SHORT).show();
									} else if (urlString
											.startsWith("http://")
											&& URLUtil.isNetworkUrl(urlString)) {
										// A valid prefixed URL updates the row, discards the
										// dialog and refreshes the list.
										updateWebsite(webName, websiteSummary,
												urlString);
										removeDialog(DIALOG_ID_EDIT_WEBSITE);
										mEBookOnlineHandler
												.sendEmptyMessage(MSG_REFRESH_WEBSITES_LIST);
									} else {
										if (!urlString
												.startsWith("http:://")) {
											urlString = "http://"
													+ urlString;
											// After the prefix is added and the URL is retested,
											// success updates the row and refreshes the list;
											// otherwise only the dialog is discarded, with no
											// fault dialog as the add path shows.
											if (URLUtil
													.isNetworkUrl(urlString)) {
												updateWebsite(webName,websiteSummary, urlString);
												removeDialog(DIALOG_ID_EDIT_WEBSITE);
												mEBookOnlineHandler
														.sendEmptyMessage(MSG_REFRESH_WEBSITES_LIST);

											} else {
												removeDialog(DIALOG_ID_EDIT_WEBSITE);
											}
										} else {
											removeDialog(DIALOG_ID_EDIT_WEBSITE);
										}
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Cancel discards the dialog so the next edit rebuilds it.
									removeDialog(DIALOG_ID_EDIT_WEBSITE);
								}
							}).create();
			break;

		}
		// Offers a store search through an ACTION_VIEW intent from its positive button; the
		// negative button only closes the dialog.
		case DIALOG_ID_DOWN_PRO_VERSION:
			alertDialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle(this.getString(R.string.app_name))
					.setMessage(R.string.dlg_msg_down_pro_tip)
					.setPositiveButton(R.string.donate,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://search?q=com.zalratec.laputa")));
								}
							})
					.setNegativeButton(R.string.later,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		default:
			// For any unknown id the framework default is used, which returns null.
			alertDialog = super.onCreateDialog(id);
			break;
		}
		return alertDialog;
	}
}
