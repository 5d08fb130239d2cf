/*
 * Shows the books flagged as on the shelf in a ShelvesView grid, using a managed cursor ordered by
 * book_order, and routes taps and long presses to the reader, a cover picker, removal or an info
 * screen. Covers load lazily: the touch and scroll listeners post MSG_UPDATE_BOOK_COVERS to
 * mScrollHandler, and updateBookCovers then cross-fades the cached cover into each visible cell
 * whose holder has queryCover set. Results from the picker and the info screen are written back
 * through DatabaseManager, and the adapter gets a fresh cursor from getCursor. mCurrentBook
 * carries the book chosen in a dialog to the dialog's listener and to onActivityResult.
 */
package com.zalratec.laputa.client.ui.shelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.zalratec.laputa.R;
import com.zalratec.laputa.client.adapter.shelf.ShelfBookCursorAdapter;
import com.zalratec.laputa.client.drawable.CrossFadeDrawable;
import com.zalratec.laputa.client.drawable.FastBitmapDrawable;
import com.zalratec.laputa.client.epub.FBReader;
import com.zalratec.laputa.client.exception.UncaughtExceptionHandler;
import com.zalratec.laputa.client.ui.AboutActivity;
import com.zalratec.laputa.client.ui.MainScrollableTabActivity;
import com.zalratec.laputa.client.viewholder.ShelfBookViewHolder;
import com.zalratec.laputa.database.DatabaseManager;
import com.zalratec.laputa.database.DatabaseProvider;
import com.zalratec.laputa.manager.ConfigManager;
import com.zalratec.laputa.manager.detector.FlurryAgentDetectManager;
import com.zalratec.laputa.model.BookInfo;
import com.zalratec.laputa.util.ebook.EBookImageUtil;
import com.zalratec.laputa.util.sdcard.SDCardIO;

import java.io.File;
import java.text.SimpleDateFormat;

import com.zalratec.laputa.client.view.ShelvesView;

public class BookShelfActivity extends Activity implements View.OnClickListener {
	/**
	 * Holds the most recently created instance, set in onCreate; it is static, so it outlives that
	 * instance.
	 */
	public static BookShelfActivity sInstance;
	public static final String TAG = BookShelfActivity.class.getSimpleName();

	/**
	 * Event names sent to the analytics detector: the first on each onStart, the second when the
	 * sort menu item is picked.
	 */
	private final String DETECTOR_EVENT = "bookOnShelf";
	private final String DETECTOR_EVENT_SORT = "Book Sort Click";

	private Button mBtnLeft;
	private Button mBtnRight;
	private ShelvesView mShelvesView;
	private FlurryAgentDetectManager mFlurryAgentDetectManager;
	private BookInfo mCurrentBook;

	/**
	 * The adapter's default cover; updateBookCovers compares cached covers to it by identity to
	 * decide whether to show the text title.
	 */
	private FastBitmapDrawable mDefaultCover;
	/**
	 * Rewritten on every touch event; it picks a delay of 0 or DELAY_SHOW_BOOK_COVERS when a fling
	 * ends.
	 */
	private boolean mIsFingerUp = true;
	/**
	 * The previous scroll state, kept so ShelfScrollManager can tell when the list leaves
	 * SCROLL_STATE_FLING.
	 */
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * True from the time an update message is queued until updateBookCovers runs or a new fling
	 * cancels it; other classes read it through isPendingCoversUpdate.
	 */
	private boolean mPendingCoversUpdate = false;

	private final int MSG_UPDATE_BOOK_COVERS = 1;
	/**
	 * Delay in milliseconds before covers load when a fling ends while the finger is still down.
	 */
	private final int DELAY_SHOW_BOOK_COVERS = 300;

	/**
	 * Cross-fade length in milliseconds for each newly loaded cover.
	 */
	private final static int COVER_TRANSITION_DURATION = 3000;

	public final static SimpleDateFormat TIME_FORMATER = new SimpleDateFormat(
			"HH:mm");

	private static final int DOWNLOAD_PRO_VERSION_DIALOG = 0;

	/**
	 * Built while the activity is constructed on the main thread, so this Handler uses the main
	 * looper and updateBookCovers runs on the UI thread; msg.obj is the activity passed to
	 * obtainMessage.
	 */
	private Handler mScrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_BOOK_COVERS:
				((BookShelfActivity) msg.obj).updateBookCovers();
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clears the pressed highlight before the click leaves the shelf for the reader or a
			// dialog.
			view.setPressed(false);
			// Each cell carries its ShelfBookViewHolder as its tag, which gives the BookInfo
			// behind the cell.
			ShelfBookViewHolder holder = (ShelfBookViewHolder) view.getTag();

			tryOpeningBook(holder.bookInfo);
		}
	};

	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			ShelfBookViewHolder holder = (ShelfBookViewHolder) view.getTag();
			// Marks this cell so the next updateBookCovers reloads its cover, which picks up a
			// cover changed through the menu that follows.
			holder.queryCover = true;
			performLongClick(holder.bookInfo);
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	};

	/**
	 * The which values follow the item order built in performLongClick: 0 reads, 1 changes the
	 * cover, 2 removes the book, 3 opens its information. Keep both in step.
	 */
	private final DialogInterface.OnClickListener mOnLongClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

			// performLongClick stored this book before showing the dialog.
			BookInfo book = mCurrentBook;
			switch (which) {
			case 0:
				if (book != null) {
					tryOpeningBook(book);
				}
				break;

			case 1:
				// Asks a picker to crop an image with the cover's aspect and output size;
				// return-data makes it return the bitmap in the "data" extra that onActivityResult
				// reads.
				Intent i = new Intent(Intent.ACTION_GET_CONTENT,
						      			      null);
				i.setType("image/*"); 
				i.putExtra("crop", "true"); 
				i.putExtra("aspectX", EBookImageUtil.COVER_WIDTH);
				i.putExtra("aspectY", EBookImageUtil.COVER_HEIGHT); 
				i.putExtra("outputX", EBookImageUtil.COVER_WIDTH); 
				i.putExtra("outputY", EBookImageUtil.COVER_HEIGHT); 
				i.putExtra("return-data", true); 
				startActivityForResult( Intent.createChooser(i, "Select Picture"), SELECT_PICTURE);
				break;

			case 2:
				if (mDatabaseManager == null) {
					mDatabaseManager = DatabaseManager.getInstance(BookShelfActivity.this);
				}
				// Removal keeps the row and only clears the on-shelf flag; the new cursor leaves
				// the book out because getCursor filters on is_book_on_shelf > 0.
				book.setIsBookOnShelf(false);
				mDatabaseManager.updateBook(book);

				ShelfBookCursorAdapter bookCursorAdapter = (ShelfBookCursorAdapter) mShelvesView
						.getAdapter();
				// The same cursor swap as in onActivityResult, so the closed old cursor is no
				// longer requeried.
				stopManagingCursor(bookCursorAdapter.getCursor());
				bookCursorAdapter.changeCursor(getCursor());
				break;

			case 3:
				// The book travels as an extra; an edited copy comes back under SHOW_BOOKINFO.
				Intent info = new Intent(BookShelfActivity.this, BookinfoActivity.class);
				info.putExtra(CURRENT_BOOK, book);
				startActivityForResult(info, SHOW_BOOKINFO);
				break;
			}
		}
	};

	private DialogInterface.OnClickListener mOnBookNotFoundClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// The not-found dialog has one item, so which is 0 for removal.
			case 0:
				if (mDatabaseManager == null) {
					mDatabaseManager = DatabaseManager.getInstance(BookShelfActivity.this);
				}
				// Unlike the long-press removal, this deletes the database row, matched by the
				// book's name.
				mDatabaseManager.deleteBookByBookName(mCurrentBook.getBookName());

				ShelfBookCursorAdapter bookCursorAdapter = (ShelfBookCursorAdapter) mShelvesView
						.getAdapter();
				stopManagingCursor(bookCursorAdapter.getCursor());
				bookCursorAdapter.changeCursor(getCursor());
				break;
			}
		}
	};
	private DatabaseManager mDatabaseManager;

	/**
	 * Request codes for startActivityForResult; they differ, so onActivityResult can tell results
	 * apart, and it takes no action for READ_BOOK.
	 */
	private final int READ_BOOK = 0;
	private final int SELECT_PICTURE = 2;
	private final int SHOW_BOOKINFO = 1;
	/**
	 * Intent extra keys for passing a BookInfo to and from BookinfoActivity.
	 */
	public static final String BOOK_AFTER_UPDATED = "book_after_updated";
	public static final String CURRENT_BOOK = "current_book";
	ShelfBookCursorAdapter mShelfBookCursorAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Installed before super.onCreate; it applies to every thread that has no handler of its
		// own.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_bookshelf);
		sInstance = this;

		// getView must run first, because initContentView uses the views and fields it sets.
		getView();
		initContentView();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Runs after each resume, so the shelf takes focus again when the user returns from
		// another screen.
		mShelvesView.setFocusable(true);
		mShelvesView.setClickable(true);
		mShelvesView.requestFocus();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		// Detection starts in onStart and ends in onStop, so each visible period is one session
		// and logs DETECTOR_EVENT once.
		mFlurryAgentDetectManager = FlurryAgentDetectManager.getInstance();
		mFlurryAgentDetectManager.initAndStartDetect(this);
		mFlurryAgentDetectManager.onEvent(DETECTOR_EVENT);
		super.onStart();
	}

	@Override
	protected void onStop() {
		mFlurryAgentDetectManager.terminateDetect(this);
		super.onStop();
	}

	private void initContentView() {
		mShelfBookCursorAdapter = new ShelfBookCursorAdapter(this);
		mShelvesView.setAdapter(mShelfBookCursorAdapter);
		mShelvesView.setOnScrollListener(new ShelfScrollManager());
		mShelvesView.setOnTouchListener(new FingerTracker());
		mShelvesView.setOnItemClickListener(mOnItemClickListener);
		mShelvesView.setOnItemLongClickListener(mOnItemLongClickListener);
		mShelvesView.setVerticalScrollBarEnabled(false);
		mBtnLeft.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);

		// Uses the adapter's instance, so the identity check in updateBookCovers matches the
		// drawable the adapter hands out.
		mDefaultCover = mShelfBookCursorAdapter.getDefaultCover();
	}

	private void getView() {
		// Lazy lookup; the dialog listeners repeat the same null check before using the manager.
		if (mDatabaseManager == null) {
			mDatabaseManager = DatabaseManager.getInstance(this);
		}
		mShelvesView = (ShelvesView) findViewById(R.id.gridview);
		mBtnLeft = (Button) findViewById(R.id.ButtonArrowLeft);
		mBtnRight = (Button) findViewById(R.id.ButtonArrowRight);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater menuInflater = getMenuInflater();
		// An inflation error is only logged, and the menu is still passed to super.
		try {

			menuInflater.inflate(R.menu.menu_my_shelf, menu);

		} catch (Exception e) {

			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_id_about:

			final Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);

			break;
		case R.id.menu_id_sort:
			FlurryAgent.onEvent(DETECTOR_EVENT_SORT);

			final Intent sortIntent = new Intent(this, BookSortActivity.class);
			startActivity(sortIntent);

			break;

		default:
			break;
		}
		// super is called whether or not an item was handled here.
		return super.onOptionsItemSelected(item);
	}

	public int getScrollState() {
		return mScrollState;
	}

	public boolean isPendingCoversUpdate() {
		return mPendingCoversUpdate;
	}

	private void updateBookCovers() {
		// Cleared first, since each pass handles every cell that is flagged at that moment.
		mPendingCoversUpdate = false;

		final ShelvesView shelf = mShelvesView;
		// Only attached children, the visible cells, are visited; other items get covers after a
		// later update once scrolled into view.
		final int count = shelf.getChildCount();
		for (int i = 0; i < count; i++) {
			final View view = shelf.getChildAt(i);
			final ShelfBookViewHolder holder = (ShelfBookViewHolder) view
					.getTag();
			// Cells whose flag is off already show their loaded cover and are skipped.
			if (holder.queryCover) {
				String coverPath = holder.bookInfo.getBookCoverPath();
				final FastBitmapDrawable cover = EBookImageUtil.getCachedCover(coverPath, mDefaultCover,
						holder.bookInfo.getBookSourceWebsite());

				final CrossFadeDrawable transition = holder.transition;
				// The fade target is set before the cover and the transition start below.
				transition.setEnd(cover.getBitmap());

				// When the default cover comes back, the book name is shown as text over it; a
				// real cover hides the title.
				if (cover == mDefaultCover) {
					holder.title.setVisibility(View.VISIBLE);
					holder.title.setText(holder.bookInfo.getBookName());
				} else {
					holder.title.setVisibility(View.GONE);
				}

				holder.cover.setImageDrawable(cover);
				transition.startTransition(COVER_TRANSITION_DURATION);

				holder.queryCover = false;
			}
		}
	}

	/**
	 * Decodes the default cover resource, scales it to COVER_WIDTH by COVER_HEIGHT, recycles the
	 * unscaled bitmap and keeps the result in mDefaultCover.
	 */
	public FastBitmapDrawable getDefaultCover() {
		final Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_book_cover);
		final Bitmap defaultBitmap = Bitmap.createScaledBitmap(bitmap,
				EBookImageUtil.COVER_WIDTH, EBookImageUtil.COVER_HEIGHT, false);
		bitmap.recycle();

		mDefaultCover = new FastBitmapDrawable(defaultBitmap);
		return mDefaultCover;
	}

	private void postUpdateBookCovers() {
		final Handler handler = mScrollHandler;
		// The message is obtained before removeMessages but is not queued yet, so only earlier
		// pending updates are dropped and this one is sent at once.
		final Message message = handler.obtainMessage(MSG_UPDATE_BOOK_COVERS,
				this);
		handler.removeMessages(MSG_UPDATE_BOOK_COVERS);
		mPendingCoversUpdate = true;
		handler.sendMessage(message);
	}

	/**
	 * managedQuery ties the cursor to the activity lifecycle; rows are on-shelf books in ascending
	 * book_order.
	 */
	public Cursor getCursor() {
		return managedQuery(
				DatabaseProvider.CONTENT_URI_BOOK,
				BookInfo.PROJECTION,
				"is_book_on_shelf > 0",
				null, "book_order asc");
	}

	@Override
	public void onClick(View v) {
		// The arrows move the parent tab activity through its static instance: left to the library
		// page, right to the online page.
		switch (v.getId()) {
		case R.id.ButtonArrowLeft:
			MainScrollableTabActivity.sInstance.flingToPage(MainScrollableTabActivity.PAGE_BOOK_LIBRARY);
			break;

		case R.id.ButtonArrowRight:
			MainScrollableTabActivity.sInstance.flingToPage(MainScrollableTabActivity.PAGE_ONLINE);
			break;
		}
	}

	private class FingerTracker implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();
			// True only for ACTION_UP or ACTION_CANCEL; DOWN and MOVE set it to false.
			mIsFingerUp = action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_CANCEL;
			// Lifting the finger loads covers at once unless a fling is running; in that case
			// ShelfScrollManager schedules the load when the fling ends.
			if (mIsFingerUp && mScrollState != OnScrollListener.SCROLL_STATE_FLING) {
				postUpdateBookCovers();
			}
			// Returning false leaves the touch to the view's normal handling, so scrolling and
			// clicks still work.
			return false;
		}
	}

	private class ShelfScrollManager implements OnScrollListener {
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Leaving a fling schedules a cover update: with the finger up it runs at once, and
			// with the finger still down it waits 300 ms.
			if (mScrollState == OnScrollListener.SCROLL_STATE_FLING
					&& scrollState != OnScrollListener.SCROLL_STATE_FLING) {

				final Handler handler = mScrollHandler;
				final Message message = handler.obtainMessage(
						MSG_UPDATE_BOOK_COVERS, BookShelfActivity.this);
				handler.removeMessages(MSG_UPDATE_BOOK_COVERS);

				handler.sendMessageDelayed(message,
						mIsFingerUp ? 0 : DELAY_SHOW_BOOK_COVERS);

				mPendingCoversUpdate = true;
			} else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
				mPendingCoversUpdate = false;
				mScrollHandler.removeMessages(MSG_UPDATE_BOOK_COVERS);
			}
			// Stored after the checks, so the next call compares against this state.
			mScrollState = scrollState;
		}
	}

	private void performLongClick(BookInfo bookInfo) {

		mCurrentBook = bookInfo;

		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		// The item order sets the which values that mOnLongClickListener switches on.
		ad.setItems(
				new String[] {
						this.getString(R.string.read_the_book),
						this.getString(R.string.change_book_cover),
						this.getString(R.string.remove_from_shelf),
						this.getString(R.string.book_information) },
				mOnLongClickListener);

		ad.setIcon(getResources().getDrawable(R.drawable.icon));
		ad.setTitle(getResources().getString(R.string.app_name));

		ad.show();
	}

	private void tryOpeningBook(BookInfo bookInfo) {
		// A book with no stored path goes straight to the not-found dialog.
		if (TextUtils.isEmpty(bookInfo.getBookDirPath())) {
			bookNotFound(bookInfo);
		} else {
			File file = new File(bookInfo.getBookDirPath());
			// The file must exist and its path must end with the suffix from
			// SDCardIO.getDefineEpubChar(); either failure offers removal instead.
			if (!file.exists()
					|| !file.getPath().endsWith(
							SDCardIO.getDefineEpubChar())) {
				bookNotFound(bookInfo);
			} else {
				openBook(bookInfo.getBookDirPath());
			}
		}
	}

	private void bookNotFound(BookInfo bookInfo) {
		mCurrentBook = bookInfo;

		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setItems(
				new String[] { this.getString(R.string.remove_from_shelf) },
				mOnBookNotFoundClickListener);

		ad.setIcon(getResources().getDrawable(R.drawable.icon));
		ad.setTitle(this.getString(R.string.dlg_title_book_not_found));

		ad.show();
	}

	private void openBook(String bookFilePath) {
		try {
			Intent intent = new Intent(this, FBReader.class);
			// CLEAR_TOP brings an existing reader activity to the top instead of stacking another.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction(Intent.ACTION_VIEW);
			// The stored path is parsed as a Uri exactly as it is, with no scheme added.
			intent.setData(Uri.parse(bookFilePath));
			startActivityForResult(intent, READ_BOOK);
		} catch (ActivityNotFoundException e) {
			// Shown when no activity handles the reader intent.
			Toast.makeText(this, R.string.toast_epub, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {

		boolean result = false;

		// Back asks for confirmation: Exit kills the whole process, Cancel only closes the dialog,
		// and returning true keeps the default back action from finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.app_name)
					.setMessage(R.string.dlg_msg_exit_app)
					.setPositiveButton(R.string.exit,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
								}
							}).setNegativeButton(R.string.cancel, null).show();
			result = true;

		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			result = true;
		} else {
			result = super.onKeyDown(keyCode, msg);
		}

		return result;
	}

	@Override
	@SuppressWarnings( { "ConstantConditions" })
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch (id) {
		// Download and Later both store IsDownLoadProVersion as true, and only Never ask stores
		// false, all under the same preferences name.
		case DOWNLOAD_PRO_VERSION_DIALOG:
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon)
					.setTitle("Laputa")
					.setMessage(R.string.dlg_msg_shelf_pro_version_tip)
					.setPositiveButton(R.string.download,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface,
										int i) {
									SharedPreferences mPrefs = getSharedPreferences(
											"SHARE_PREF_NAME", 0);
									SharedPreferences.Editor editor = mPrefs
											.edit();
									editor.putBoolean("IsDownLoadProVersion",
											true);
									editor.commit();

									try {

										// Any failure to start the store search shows a toast.
										startActivity(new Intent(
														Intent.ACTION_VIEW,
														Uri
																.parse("market://search?q=com.zalratec.laputa")));

									} catch (Exception e) {
										Toast
												.makeText(
														BookShelfActivity.this,
														getString(R.string.toast_msg_can_not_find_market),
														Toast.LENGTH_LONG)
												.show();
									}
								}
							})
					.setNeutralButton(R.string.never_ask,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface,
										int i) {
									SharedPreferences mPrefs_ = getSharedPreferences(
											"SHARE_PREF_NAME", 0);
									SharedPreferences.Editor editor = mPrefs_
											.edit();
									editor.putBoolean("IsDownLoadProVersion",
											false);
									editor.commit();
								}
							})
					.setNegativeButton(R.string.later,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									SharedPreferences mPrefs_ = getSharedPreferences(
											"SHARE_PREF_NAME", 0);
									SharedPreferences.Editor editor = mPrefs_
											.edit();
									editor.putBoolean("IsDownLoadProVersion",
											true);
									editor.commit();
								}
							});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private void checkProVersion() {
		ConfigManager configManager = ConfigManager.getInstance(this);
		boolean isToDownLoadProVersion = configManager
				.hasDownloadProVersion();

		if (isToDownLoadProVersion) {
			// Removing the dialog first makes showDialog call onCreateDialog again, so it is
			// rebuilt rather than reused.
			removeDialog(DOWNLOAD_PRO_VERSION_DIALOG);
			showDialog(DOWNLOAD_PRO_VERSION_DIALOG);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cropped cover arrives as a Bitmap in the "data" extra; a null intent or extras does
		// nothing.
		if (requestCode == SELECT_PICTURE) {
			Bundle extras = null; 
			if (data != null) {
				extras = data.getExtras();
			}
			if (extras != null) { 
				try {
					final Bitmap photoTemp = extras.getParcelable("data");
					// Overwrites the file at the current book's cover path, then drops its cache
					// entry so the next load reads the new image.
					SDCardIO.saveBitmapToFile(mCurrentBook.getBookCoverPath(), photoTemp);
					// Recycled once saved, since only the file is used afterwards.
					photoTemp.recycle();

					EBookImageUtil.deleteCachedCover(mCurrentBook.getBookCoverPath());

					// Any exception during saving or updating shows a failure toast; the cell was
					// flagged on long press, so a later update shows the new cover.
					mDatabaseManager.updateBook(mCurrentBook);

				} catch (Exception e) {
					Toast.makeText(this, R.string.change_book_cover_failed, Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode == SHOW_BOOKINFO && data != null
				&& data.hasExtra(BOOK_AFTER_UPDATED)) {
			// The edited book is saved by its id, because a new title no longer matches the row's
			// book_name.
			BookInfo updated = (BookInfo) data.getSerializableExtra(BOOK_AFTER_UPDATED);
			mDatabaseManager.updateBookById(updated);
			// Drops the cached cover so the shelf reloads it after the edit.
			EBookImageUtil.deleteCachedCover(updated.getBookCoverPath());
			// changeCursor closes the old cursor, so the activity must stop requerying it on restart.
			stopManagingCursor(mShelfBookCursorAdapter.getCursor());
			mShelfBookCursorAdapter.changeCursor(getCursor());
		}
		// super is called for every request code, including READ_BOOK.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
