/*
 * Shows the library's categories from the database in a list and lets the user add one inline,
 * search the shelf, open a category or long-press it for a sub-menu. onCreate sets the layout,
 * gets the DatabaseManager, queues the SD-card dialog if needed and wires the views. onResume
 * calls refreshDataList, which queries and builds the adapter on the first pass or when forced,
 * and otherwise only notifies it. Adding goes onClick, then checkInputCategoryName, then
 * doWithInputResult. The shared fields mNativeCategoryList and mIsFirstInitView must be filled by
 * refreshDataList before the item-click handlers index the list.
 */
package com.zalratec.laputa.client.ui.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.adapter.lib.LibCategoryAdapter;
import com.zalratec.laputa.client.exception.UncaughtExceptionHandler;
import com.zalratec.laputa.client.ui.MainScrollableTabActivity;
import com.zalratec.laputa.client.ui.OKCancelDialogActivity;
import com.zalratec.laputa.client.ui.SearchBoxPopupActivity;
import com.zalratec.laputa.client.ui.ShowSearchResult;
import com.zalratec.laputa.database.DatabaseManager;
import com.zalratec.laputa.manager.detector.FlurryAgentDetectManager;
import com.zalratec.laputa.model.NativeCategoryInfo;
import com.zalratec.laputa.util.sdcard.SDCardIO;

import java.util.ArrayList;

public class LibCategoryActivity extends Activity implements
		View.OnClickListener, View.OnKeyListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private final String TAG = LibCategoryActivity.class.getSimpleName();
	
	private String FLURRY_AGENT_EVENT_CATEGORY = "LibCategory page";
	private String FLURRY_AGENT_EVENT_IMPORT = "OnImport";
	public final static String CATEGORY_ALL = "All";
	/**
	 * onItemClick routes a tapped row by comparing its name to these strings with equals, so the
	 * match is exact and case-sensitive.
	 */
	public final static String CATEGORY_AUTHOR = "Author";
	
	public final static String CATEGORY_RECENT_READ = "Recent Read";
	public final static String CATEGORY_MY_FAVOURITE = "My Favorites";
	
	private final static int REQUEST_MENU = 0;
	private final static int REQUEST_SEARCH = 1;
	
	/**
	 * Keys for the extras bundle given to launched activities; LibCategoryRenameActivity reads
	 * KEY_SELECT_CATEGORY_NAME with this same constant.
	 */
	public final static String KEY_ACTION_TYPE = "actionType";
	public final static String KEY_SELECT_CATEGORY_NAME = "selectCategoryName";
	public final static String KEY_SEARCH_KEY_WOKDS = "searchKeyWords";
	
	/**
	 * Values stored under KEY_ACTION_TYPE; in this class onItemClick sends
	 * ACTION_SHOW_BOOK_IN_CATEGORY or ACTION_SHOW_BOOKS_RECENT_READ.
	 */
	public final static int ACTION_SHOW_BOOK_IN_CATEGORY = 1;
	public final static int ACTION_SHOW_BOOKS_RECENT_READ = 2;
	public final static int ACTION_SHOW_SEARCH_BOOKS = 3;
	public final static int ACTION_SHOW_BOOKS_BY_AHTUOR = 4;
	public final static int ACTION_ADD_BOOK_TO_CATEGORY = 5;
	
	public static int MAX_SIZE_IN_LATEST_READ_CATEGORY = 10;
	/**
	 * True until refreshDataList first builds the adapter; doWithInputResult sets it back to true
	 * after a successful insert.
	 */
	private boolean mIsFirstInitView = true;

	private ProgressDialog mLoadingDialog;
	private LibCategoryAdapter mNativeCategoryAdapter;
	private FlurryAgentDetectManager mFlurryAgentDetectManager;
	private DatabaseManager mDatabaseManager;

	private ArrayList<NativeCategoryInfo> mNativeCategoryList;
	
	private ListView mListView;
	private EditText mCategoryNameEditText;
	private Button mAddCategoryButton, mLibCategorySearcButton;
	private LinearLayout mAddCategoryContainer;
	private LinearLayout mInputCategoryContainer;
	private Button mArrowRightButton;
	
	private final int MSG_SHOW_DIALOG_SDCARD_NOT_PREPARED = 0;
	/**
	 * Sending a message to this handler instead of showing the dialog directly defers it until
	 * onCreate has returned and the main looper handles the message.
	 */
	private final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_SHOW_DIALOG_SDCARD_NOT_PREPARED:
				{
					createDialogSDCardNotPrepared().show();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Result codes returned by checkInputCategoryName and switched on in doWithInputResult; they
	 * only need to be distinct.
	 */
	private final int CATEGORY_INPUT_OK = 0;
	private final int CATEGORY_INPUT_EMPTY = 1;
	private final int CATEGORY_INPUT_ERROR = 2;
	private final int CATEGORY_INPUT_REPEAT = 4;
	
	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		// The default handler is process-wide, so each onCreate replaces it with one bound to this
		// activity.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		super.onCreate(savedInstanceState);

		// 设置窗口布局
		setContentView(R.layout.lib_category);

		if (mDatabaseManager == null)
		{
			mDatabaseManager = DatabaseManager.getInstance(this);
		}

		// The dialog this queues finishes the activity from either button, so without a ready SD
		// card the page closes once the user answers.
		if (!SDCardIO.isSDCardPrepared())
		{
			mHandler.sendEmptyMessage(MSG_SHOW_DIALOG_SDCARD_NOT_PREPARED);
		}

		initContentView();
	}

	/**
	 * The add row starts visible and the input row hidden; onClick swaps the two when either
	 * container is tapped.
	 */
	private void initContentView()
	{
		mLoadingDialog = new ProgressDialog(this);
		mLoadingDialog.setIndeterminate(true);
		mLoadingDialog.setMessage(getString(R.string.loading));
		
		mLibCategorySearcButton = (Button) this.findViewById(R.id.LiCategorySearchButton);
		mLibCategorySearcButton.setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.LibCategoryListView);
		mAddCategoryContainer = (LinearLayout) findViewById(R.id.RelativeLayoutAddCatContainer);
		mInputCategoryContainer = (LinearLayout) findViewById(R.id.RelativeLayoutAddCatInputContainer);
		
		mAddCategoryButton = (Button) findViewById(R.id.LibCategory_addButton);	
		mCategoryNameEditText = (EditText) findViewById(R.id.LibCategoryAddName);
		mCategoryNameEditText.setOnKeyListener(this);
		
		mAddCategoryButton.setOnClickListener(this);
				
		mAddCategoryContainer.setOnClickListener(this);
		mInputCategoryContainer.setOnClickListener(this);
		
		mAddCategoryContainer.setVisibility(View.VISIBLE);
		mInputCategoryContainer.setVisibility(View.GONE);
		
		mArrowRightButton = (Button) findViewById(R.id.ButtonArrowRight);
		mArrowRightButton.setOnClickListener(this);
	}

	@Override
	protected final void onStart()
	{
		super.onStart();
		mFlurryAgentDetectManager = FlurryAgentDetectManager.getInstance();
		mFlurryAgentDetectManager.initAndStartDetect(this);
		mFlurryAgentDetectManager.onEvent(FLURRY_AGENT_EVENT_CATEGORY);
	}

	@Override
	protected final void onResume()
	{
		// With mIsFirstInitView false this only calls notifyDataSetChanged on the existing list
		// and does not query the database again.
		refreshDataList(false);
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// Ends the detection that onStart began with initAndStartDetect.
		FlurryAgentDetectManager.getInstance().terminateDetect(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		try
		{
			menuInflater.inflate(R.menu.menu_my_library, menu);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// If inflating fails, the stack trace is printed and the default result is still returned,
		// so the page works without the import item.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_id_import:
			{
				// mFlurryAgentDetectManager is assigned in onStart, which runs before the options
				// menu can be used.
				mFlurryAgentDetectManager.onEvent(FLURRY_AGENT_EVENT_IMPORT);
				Intent intent = new Intent(this, LibBookImportActivity.class);
				startActivity(intent);
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	// 方法名称: refreshDataList
	// --------------------------------------------------------------------------------------------
	// 功能描述: 获取目录的信息。
	// --------------------------------------------------------------------------------------------
	// 参数说明: forceRefresh 是否强制重新查询目录列表。
	// --------------------------------------------------------------------------------------------
	// 返回说明: 无
	private void refreshDataList(boolean forceRefresh)
	{
		// The manager is obtained lazily here, as in the other helpers, so this works even if the
		// field is still null.
		if (mDatabaseManager == null)
		{
			mDatabaseManager = DatabaseManager.getInstance(LibCategoryActivity.this);
		}

		// For example, the first onResume (flag true) queries and sets a new adapter, while a
		// later onResume with forceRefresh false only notifies the current adapter.
		if (mIsFirstInitView || forceRefresh)
		{
			// 首次进入或强制刷新时重新查询目录列表并重建适配器
			mNativeCategoryList = mDatabaseManager.queryAllCategories();
			mNativeCategoryAdapter = new LibCategoryAdapter(LibCategoryActivity.this, mNativeCategoryList);

			mListView.setAdapter(mNativeCategoryAdapter);
			mListView.setOnItemClickListener(LibCategoryActivity.this);
			mListView.setOnItemLongClickListener(LibCategoryActivity.this);

			// Cleared so later plain refreshes reuse the adapter and list built here.
			mIsFirstInitView = false;
		}
		else
		{
			if (mNativeCategoryAdapter != null)
			{
				mNativeCategoryAdapter.notifyDataSetChanged();
			}
		}
	}

	// 方法名称: checkInputCategoryName
	// --------------------------------------------------------------------------------------------
	// 功能描述: 对与目录名称输入的合理性进行判断。
	// --------------------------------------------------------------------------------------------
	// 参数说明: inputName输入的目录名。
	// --------------------------------------------------------------------------------------------
	// 返回说明: 输入检查结果标志
	private int checkInputCategoryName(String inputName)
	{
		// Checks run in order and the first match wins: "a^b" gives ERROR before any database
		// lookup, "   " trims to "" and gives EMPTY, and a name already stored gives REPEAT.
		int resultFlag = CATEGORY_INPUT_OK;
		if (mDatabaseManager == null)
		{
			mDatabaseManager = DatabaseManager.getInstance(LibCategoryActivity.this);
		}
		
		inputName = inputName.trim();
		if (inputName.contains("^"))
		{
			resultFlag =  CATEGORY_INPUT_ERROR;
		}
		else if (TextUtils.isEmpty(inputName))
		{
			resultFlag =  CATEGORY_INPUT_EMPTY;
		}
		else if (mDatabaseManager.isCategoryExist(inputName))
		{
			resultFlag =  CATEGORY_INPUT_REPEAT;
		}
		
		return resultFlag;
	}

	@Override
	// add,search
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.LiCategorySearchButton:
			{
				// The text the user enters comes back through onActivityResult under
				// REQUEST_SEARCH.
				Intent searchIntent = new Intent(this, SearchBoxPopupActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(searchIntent, REQUEST_SEARCH);
				break;
			}
			
			// Tapping the add row opens the name input; tapping the input row closes it again.
			case R.id.RelativeLayoutAddCatContainer:
			{
				mAddCategoryContainer.setVisibility(View.GONE);
				mInputCategoryContainer.setVisibility(View.VISIBLE);
				break;
			}
			case R.id.RelativeLayoutAddCatInputContainer:
			{
				mAddCategoryContainer.setVisibility(View.VISIBLE);
				mInputCategoryContainer.setVisibility(View.GONE);
				break;
			}
			case R.id.LibCategory_addButton:
			{
				// The name is trimmed here, so the same trimmed string is both checked and stored.
				String addCategoryName = mCategoryNameEditText.getText().toString().trim();
				int result = checkInputCategoryName(addCategoryName);
				doWithInputResult(result, addCategoryName);
				break;
			}
			case R.id.ButtonArrowRight:
			{
				// Uses the static sInstance of the tab host to slide to the bookshelf page rather
				// than starting a new activity.
				MainScrollableTabActivity.sInstance.flingToPage(MainScrollableTabActivity.PAGE_BOOK_SHELF);
				}
				break;
		}
	}

	/**
	 * Only CATEGORY_INPUT_OK writes to the database; every other code shows a toast and leaves the
	 * input row open for correction.
	 */
	private void doWithInputResult(int result, String addCategoryName) {
		boolean isSuccess;
		if (mDatabaseManager == null)
		{
			mDatabaseManager = DatabaseManager.getInstance(LibCategoryActivity.this);
		}
		switch(result){
			case CATEGORY_INPUT_OK:
				NativeCategoryInfo info = new NativeCategoryInfo();
				info.setCategoryName(addCategoryName);
				info.setCategorySummary(null);
				// The new category starts with a null summary and a book id list of a single
				// comma.
				info.setBookIdList(",");
				
				isSuccess = mDatabaseManager.insertCategory(info);
				
				if (isSuccess)
				{
					// After a successful insert the list is queried again and the adapter rebuilt
					// so the new category shows at once; if the insert fails nothing changes on
					// screen.
					mIsFirstInitView = true;
					refreshDataList(true);
					
					//show OK/Cancel dailog to choose books
					showAddBooksDialogActivity(addCategoryName);

					// Returns the page to its resting state: add row shown, input row hidden, soft
					// keyboard dismissed.
					mListView.setFocusable(true);
					mAddCategoryContainer.setVisibility(View.VISIBLE);
					mInputCategoryContainer.setVisibility(View.GONE);
					InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(mCategoryNameEditText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				break;
			case CATEGORY_INPUT_EMPTY:
				Toast.makeText(LibCategoryActivity.this, R.string.toast_empty_input, Toast.LENGTH_SHORT).show();
				break;
			case CATEGORY_INPUT_ERROR:
				Toast.makeText(LibCategoryActivity.this, R.string.toast_invalid_chars, Toast.LENGTH_SHORT).show();
				break;
			case CATEGORY_INPUT_REPEAT:
				Toast.makeText(LibCategoryActivity.this, R.string.toas_exist_item, Toast.LENGTH_SHORT).show();
				break;	
			
		}
	}

	// 方法名称: showAddBooksDialogActivity
	// --------------------------------------------------------------------------------------------
	// 功能描述: 显示一个动作确认框。
	// --------------------------------------------------------------------------------------------
	// 参数说明: categoryName 新添加的目录名。
	// --------------------------------------------------------------------------------------------
	// 返回说明: 无
	private void showAddBooksDialogActivity(String categoryName)
	{
		// The new category name travels under KEY_SELECT_CATEGORY_NAME; the dialog is started
		// without asking for a result.
		Intent intent = new Intent(this, OKCancelDialogActivity.class);
		Bundle bundle = new Bundle();

		bundle.putString(KEY_SELECT_CATEGORY_NAME, categoryName);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		boolean result = false;
		switch (keyCode)
		{
			// Enter runs the add-button path on key down only, but both down and up are consumed
			// so the EditText never receives the Enter itself; other keys return false and get
			// default handling.
			case KeyEvent.KEYCODE_ENTER:
				if (event.getAction() == KeyEvent.ACTION_DOWN)
					onClick(mAddCategoryButton); // then execute add category
				result = true;
				break;
		}
		return result;
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// Back does not finish this activity; it slides the tab host to the bookshelf page and
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			MainScrollableTabActivity.sInstance.flingToPage(MainScrollableTabActivity.PAGE_BOOK_SHELF);
			result = true;
		} 
		// "search" key
		else if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			// The hardware search key follows the same path as tapping the search button.
			onClick(mLibCategorySearcButton);
			result = true;
		} 
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// position indexes mNativeCategoryList, the list refreshDataList gave to the adapter, so
		// rows and list entries line up.
		String selectedName = mNativeCategoryList.get(position).getCategoryName();
		if (selectedName.equals(CATEGORY_AUTHOR)){
			startActivity(new Intent(LibCategoryActivity.this,LibAuthorActivity.class));
		}
		else if (selectedName.equals(CATEGORY_RECENT_READ)){
			// Recent Read opens the book list with ACTION_SHOW_BOOKS_RECENT_READ; any name other
			// than Author or Recent Read gets ACTION_SHOW_BOOK_IN_CATEGORY.
			Intent intent = new Intent(LibCategoryActivity.this, LibAddBookToShelfActivity.class);
			Bundle bundle = new Bundle();

			bundle.putInt(KEY_ACTION_TYPE, ACTION_SHOW_BOOKS_RECENT_READ);
			bundle.putString(KEY_SELECT_CATEGORY_NAME, selectedName);
			intent.putExtras(bundle);
			startActivity(intent);
			
		}
		else{
			Intent intent = new Intent(LibCategoryActivity.this, LibAddBookToShelfActivity.class);
			Bundle bundle = new Bundle();
	
			bundle.putInt(KEY_ACTION_TYPE, ACTION_SHOW_BOOK_IN_CATEGORY);
			bundle.putString(KEY_SELECT_CATEGORY_NAME, selectedName);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id)
	{
		NativeCategoryInfo info = mNativeCategoryList.get(position);
		Intent intent = new Intent(LibCategoryActivity.this, LibCategorySubMenuActivity.class);
		Bundle bundle = new Bundle();

		bundle.putString(KEY_SELECT_CATEGORY_NAME, info.getCategoryName());
		intent.putExtras(bundle);
		// Started for a result so onActivityResult can reload the list when the sub-menu closes;
		// returning true consumes the long press so no item click follows.
		startActivityForResult(intent, REQUEST_MENU);
		return true;
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
			switch (requestCode) {
			case REQUEST_MENU:
				// Reloads from the database whatever the result code, so the list reflects
				// whatever the sub-menu did.
				refreshDataList(true);
				break;
			case REQUEST_SEARCH:
				// Search text is used only when the popup returned RESULT_OK with data; it is read
				// under the key "keySearchText".
				if(resultCode == RESULT_OK && data != null){
					String searchString = data.getExtras().getString("keySearchText");
					searchForBook(searchString);
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
	}

	private void searchForBook(String searchString) {
		// A null or empty search string only shows a toast; anything else opens the shelf search
		// results.
		if (TextUtils.isEmpty(searchString)){
			Toast.makeText(this, R.string.toast_empty_input, Toast.LENGTH_SHORT).show();
		}
		else{
			ShowSearchResult.showSearchResultOnShelfBookList(this, searchString);
		}
	}
	
	// 方法名称: createDialogSDCardNotPrepared
	// --------------------------------------------------------------------------------------------
	// 功能描述: SD卡未就绪的提示框。
	// --------------------------------------------------------------------------------------------
	// 参数说明: 无
	// --------------------------------------------------------------------------------------------
	// 返回说明: 创建的提示框
	private AlertDialog createDialogSDCardNotPrepared()
	{
		// Both buttons call finish, so either answer closes the page.
		return new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon)
			.setTitle(R.string.dlg_title_sdcard)
			.setMessage(R.string.dlg_msg_sdcard)
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					finish();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					finish();
				}
			}).create();
	}

}
