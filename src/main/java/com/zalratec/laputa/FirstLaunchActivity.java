/*
 * Runs the one-time setup flow and otherwise goes straight to the main tab activity. The flow has
 * three pages in a ViewFlipper: license, newsletter subscription, then a page that either scans
 * existing books into the database or downloads a preset EPUB. The scan and download each run on a
 * background thread and report through mScanHandler messages, sharing the progress fields and
 * mScanResult with the UI thread. The cancel button on the last page acts on mScanResult: it
 * interrupts running work, or opens the main activity once work has ended. A NetworkStatusWatcher
 * registered in initContentView interrupts the download when connectivity drops, and onDestroy
 * unregisters it.
 */
package com.zalratec.laputa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.telnotra.ads.util.ServicesHelper;
import com.mobosquare.sdk.subscription.SubscriptionManager;
import com.zalratec.laputa.client.exception.UncaughtExceptionHandler;
import com.zalratec.laputa.client.ui.MainScrollableTabActivity;
import com.zalratec.laputa.database.DatabaseManager;
import com.zalratec.laputa.manager.AssertFileManager;
import com.zalratec.laputa.manager.ConfigManager;
import com.zalratec.laputa.model.BookInfo;
import com.zalratec.laputa.model.subscription.SubscriptionConfiguration;
import com.zalratec.laputa.service.subscription.SubscriptionServiceClient;
import com.zalratec.laputa.util.StringUtil;
import com.zalratec.laputa.util.TrackerHelper;
import com.zalratec.laputa.util.ebook.EBookFileUtil;
import com.zalratec.laputa.util.network.NetworkStatusWatcher;
import com.zalratec.laputa.util.sdcard.SDCardIO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

public class FirstLaunchActivity extends Activity implements View.OnClickListener {

	private String TAG = FirstLaunchActivity.class.getSimpleName();

	/**
	 * Target of the link span that initContentView builds over the privacy policy wording.
	 */
	public final static String LAPUTA_PRIVACY_POLICY_URL = "http://www.ebookapp.example/service/privatepolicy.htm";

	/**
	 * Holds the three pages in the order they are added, so index 0 is the license, 1 the
	 * subscription and 2 the scan page; onKeyDown and showScanBooksView rely on these indices.
	 */
	private ViewFlipper mMainViewFlipper;

	private TextView mTitleTextView;
	private ImageView mIconImageView;
	private TextView mPrivacyPolicyView;

	private LayoutInflater mInflater;

	private View mPage1LicenseView;
	private View mPage2SubscriptionView;
	private View mPage3ScanLaputaBooksView;

	private EditText mSubscriptionEmailEditText;
	private Button mSubscriptionSkipButton;
	private Button mSubscriptionConfirmButton;

	private NetworkStatusWatcher mNetworkStatusWatcher;

	/** progress bar displays the scanning books or downloading preset books */
	private ProgressBar mScanBooksProgressBar;
	/** cancel button, click it to cancel the scanning or downloading */
	private Button mScanCancelButton;
	/** text describing the scanning or downloading */
	private TextView mScanDescTextView;
	/** display the current progress value */
	private TextView mScanBooksProgreeValueTestView;
	/** display scan or download progress title */
	private TextView mScanProgressTitleTextView;

	// end user licese agreement page
	private Button mLicenseCancelButton;
	private Button mLicenseNextStepButton;

	/**
	 * Only written elsewhere in this class's reach; mAddSubscriptionRunnable reads it as the
	 * address to send.
	 */
	private String mSubscriptionUserEmail;

	// subscription loading dialog
	private ProgressDialog mSubscriptionLoadingDialog;

	/**
	 * What values for mSubscribHandler; they share numbers with the MSG_SCAN_* values, which is
	 * harmless because each set goes to its own handler.
	 */
	private static final int MSG_START_SUBSCRIBING = 0;
	private static final int MSG_FINISH_SUBSCRIBING = 1;
	private static final int MSG_ADD_SUBCRIPTION_FAILED = 2;
	private static final int MSG_ADD_SUBCRIPTION_SUCCESS = 3;
	private static final int MSG_EMAIL_NOT_FORMAT = 4;
	private static final int MSG_NETWORK_NOT_AVAIBLE = 5;

	/**
	 * On the first launch shows the license, subscription and book scan
	 * pages, otherwise opens the main activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Installed before anything else so a crash anywhere in setup reaches the custom handler.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		super.onCreate(savedInstanceState);

		// The flag is cleared only when the user accepts the license, so declining or killing the
		// app on page 1 shows the flow again next time.
		if (ConfigManager.getInstance(this).isFirstLaunchLaputa()) {
			setContentView(R.layout.first_time_main);

			initContentView();
		} else {
			startMainScrollableTabActivity();
		}
		
		// Runs on both branches, including when this activity is about to finish in favour of the
		// main one.
		ServicesHelper.start(this);
		
	}

	@Override
	protected void onDestroy() {
		// The watcher exists only when initContentView ran, so on a non-first launch this is null.
		if (mNetworkStatusWatcher != null)
			mNetworkStatusWatcher.unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			// Back is swallowed only on the subscription page; on the license and scan pages the
			// case falls through to the default handling.
			if (1 == mMainViewFlipper.getDisplayedChild()) {
				// ignore the back key on the subscription page
				return true;
			}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Inflates the three pages, wires every button to onClick, builds the linked policy text,
	 * prepares the loading dialog and starts watching the network, then shows page 0.
	 */
	private void initContentView() {
		mIconImageView = (ImageView) findViewById(R.id.FirstLaunchTiltleIcon);
		mTitleTextView = (TextView) findViewById(R.id.FirstLaunchTitleTextView);

		mMainViewFlipper = (ViewFlipper) findViewById(R.id.ViewFlipperMain);
		mInflater = LayoutInflater.from(this);

		// Pages are inflated without a parent because the flipper adopts them on addView below.
		mPage1LicenseView = mInflater.inflate(R.layout.first_time_page_1_license, null);
		mPage2SubscriptionView = mInflater.inflate(R.layout.first_time_page_2_subscription, null);
		mPage3ScanLaputaBooksView = mInflater.inflate(R.layout.first_time_page_3_scan_book, null);

		// Adding order fixes the child indices used elsewhere; changing it would break
		// setDisplayedChild(2) and the back-key check on index 1.
		mMainViewFlipper.addView(mPage1LicenseView);
		mMainViewFlipper.addView(mPage2SubscriptionView);
		mMainViewFlipper.addView(mPage3ScanLaputaBooksView);

		// init license page view
		mLicenseCancelButton = (Button) mPage1LicenseView.findViewById(R.id.LicenseSkipButton);
		mLicenseNextStepButton = (Button) mPage1LicenseView.findViewById(R.id.LicenseNextStepButton);

		mLicenseCancelButton.setOnClickListener(this);
		mLicenseNextStepButton.setOnClickListener(this);

		// init subscription page view
		mSubscriptionEmailEditText = (EditText) mPage2SubscriptionView.findViewById(R.id.SubscriptionEmailEditText);
		mSubscriptionSkipButton = (Button) mPage2SubscriptionView.findViewById(R.id.SubscriptionSkipButton);
		mSubscriptionSkipButton.setOnClickListener(this);
		mSubscriptionConfirmButton = (Button) mPage2SubscriptionView.findViewById(R.id.SubscriptionConfirmButton);
		mSubscriptionConfirmButton.setOnClickListener(this);

		// show the privacy policy link in the text view
		mPrivacyPolicyView = (TextView) findViewById(R.id.newsletter_policy);
		// This view belongs to the activity layout, not to a page, so it is looked up on the
		// activity.
		findViewById(R.id.newletter_mobosquare_textview).setOnClickListener(this);

		// The span starts right after the content text and its trailing space, so only the policy
		// wording acts as a link.
		SpannableStringBuilder tmpBuilder = new SpannableStringBuilder();
		tmpBuilder.append(getString(R.string.newsletter_policy_content) + " ");
		final int tmpStartPosition = tmpBuilder.length();
		tmpBuilder.append(getString(R.string.newsletter_privacy_policy));
		final int tmpEndPosition = tmpBuilder.length();
		URLSpan urlSpan = new URLSpan(LAPUTA_PRIVACY_POLICY_URL);

		tmpBuilder.setSpan(urlSpan, tmpStartPosition, tmpEndPosition - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		mPrivacyPolicyView.setText(tmpBuilder);
		int color = getResources().getColor(R.color.color_newsletter_orange);
		mPrivacyPolicyView.setLinkTextColor(color);
		// LinkMovementMethod is what makes the URLSpan respond to taps; without it the text is
		// only coloured.
		mPrivacyPolicyView.setMovementMethod(LinkMovementMethod.getInstance());

		// init the loading dialog object
		mSubscriptionLoadingDialog = new ProgressDialog(this);
		// This dialog is replaced by a new one in onSubscribeBegin, and both the listener and
		// mSubscribHandler dismiss whichever is current.
		mSubscriptionLoadingDialog.setIndeterminate(true);
		mSubscriptionLoadingDialog.setMessage(getString(R.string.dialog_msg_subscribing));

		// init scan page view
		mScanDescTextView = (TextView) mPage3ScanLaputaBooksView.findViewById(R.id.ScanDescTextView);
		mScanProgressTitleTextView = (TextView) mPage3ScanLaputaBooksView.findViewById(R.id.ScanProgressTitle);
		mScanBooksProgressBar = (ProgressBar) mPage3ScanLaputaBooksView.findViewById(R.id.ScanWorkProgressBar);
		mScanBooksProgreeValueTestView = (TextView) mPage3ScanLaputaBooksView
				.findViewById(R.id.ScanBooksCurProgressValueTextView);
		mScanCancelButton = (Button) mPage3ScanLaputaBooksView.findViewById(R.id.ScanBooksServiceCancelButton);
		mScanCancelButton.setOnClickListener(this);

		// Registered here so the download can be interrupted on network loss; the listener is set
		// after register.
		mNetworkStatusWatcher = new NetworkStatusWatcher();
		mNetworkStatusWatcher.register(this);
		mNetworkStatusWatcher.setStatusListener(mStatusListener);

		// default set the view of main flipper to the license agreement page
		mMainViewFlipper.setDisplayedChild(0);
		// Page 0 is already showing, so only the title and icon need setting.
		mTitleTextView.setText(R.string.view_text_end_user_license_agreement_title);
		mIconImageView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {

		// All page buttons and the policy link view route here by view id.
		switch (v.getId()) {
		// Skipping records a tracker event, then goes straight to the scan page without contacting
		// the server.
		case R.id.SubscriptionSkipButton:
			TrackerHelper.trackEvent(TrackerHelper.Category.MoboSquare, TrackerHelper.Action.Cancel,
					TrackerHelper.Label.Newsletter, 1);
			showScanBooksView();
			break;
		// The address is validated inside subscribe; on success the listener advances to the scan
		// page.
		case R.id.SubscriptionConfirmButton:
			TrackerHelper.trackEvent(TrackerHelper.Category.MoboSquare, TrackerHelper.Action.Done,
					TrackerHelper.Label.Newsletter, 1);
			subscribe(mSubscriptionEmailEditText.getText().toString());
			break;
		// Declining closes the app without clearing the first-launch flag.
		case R.id.LicenseSkipButton:
			finish();
			break;
		case R.id.LicenseNextStepButton:
			// Clearing the flag before moving on means any later exit, even mid-scan, skips this
			// flow next launch.
			ConfigManager.getInstance(this).commitIsFirstLaunchLaputa(false);

			if (mMainViewFlipper != null) {
				mMainViewFlipper.showNext();

				mTitleTextView.setText(R.string.newsletter_title);
				mIconImageView.setVisibility(View.GONE);
			}
			break;
		// Opens an external page about the newsletter through the platform's ACTION_VIEW handling.
		case R.id.newletter_mobosquare_textview: {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.mobosquare.com/developer/features/newsletter"));
			startActivity(intent);
			break;
		}
		case R.id.ScanBooksServiceCancelButton:
			// Before the first progress message mScanResult is still 0, which matches no case, so
			// a click then does nothing.
			switch (mScanResult) {
			// Interrupts whichever worker is alive; both workers check the interrupt flag and then
			// send no success or failure of their own, leaving this cancel message to open the
			// main activity.
			case SCAN_DOING:
				if (mCopyBiblePicAndDownloadBookFromNetworkThread != null
						&& mCopyBiblePicAndDownloadBookFromNetworkThread.isAlive())
					mCopyBiblePicAndDownloadBookFromNetworkThread.interrupt();
				if (mScanBooksAndUpdateDatabaseThread != null && mScanBooksAndUpdateDatabaseThread.isAlive())
					mScanBooksAndUpdateDatabaseThread.interrupt();

				mScanHandler.sendEmptyMessage(MSG_SCAN_CANCEL);
				break;
			// After success or failure the same button acts as a "continue" and opens the main
			// activity at once.
			case SCAN_SUCCESS:
				FirstLaunchActivity.this.finish();
				startMainScrollableTabActivity();
				break;
			case SCAN_FAILED:
				FirstLaunchActivity.this.finish();
				startMainScrollableTabActivity();
				break;
			}
			break;
		}
	}

	/**
	 * some scan constans, which are indicating current scan status
	 */
	private int mScanResult = 0;
	/**
	 * Values for mScanResult; they are distinct bits, though the code only compares them for
	 * equality.
	 */
	private final int SCAN_START = 0x00000001;
	private final int SCAN_DOING = 0x00000002;
	private final int SCAN_FAILED = 0x00000004;
	private final int SCAN_SUCCESS = 0x00000008;

	/**
	 * What values for mScanHandler, posted by the worker threads and by onClick.
	 */
	private final int MSG_SCAN_REFRESH_PROGRESS = 0x00000001;
	private final int MSG_SCAN_CANCEL = 0x00000002;
	private final int MSG_SCAN_SUCCESS = 0x00000003;
	private final int MSG_SCAN_FAILED = 0x00000004;
	/**
	 * Bundle key for the number of skipped files carried by MSG_SCAN_SOME_ILLEGAL_ITEM.
	 */
	private final String KEY_ILLEGAL_ITEM_COUNT = "keyIllegalItemCount";
	private final int MSG_SCAN_SOME_ILLEGAL_ITEM = 0x00000008;
	private final int MSG_FINISH_ACTIVITY = 0x00000005;
	/**
	 * Delay in milliseconds before the main activity opens after cancel or failure, so the user
	 * can read the toast and button text.
	 */
	private final int DELAY_TIME = 2 * 1000;
	private final int MSG_DOWNLOAD_FAILED = 0x00000006;

	/**
	 * Created on the UI thread, so its messages run there and may touch views; workers only write
	 * fields and post messages.
	 */
	private Handler mScanHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SCAN_REFRESH_PROGRESS:
				// Any progress message marks the work as running, which is what lets the cancel
				// button interrupt it.
				mScanResult = SCAN_DOING;

				// Clamps progress to 100, for example when a server-reported length is smaller
				// than the bytes actually read.
				if (iCurProgress > MAX_PROGRESS_VALUE) {
					iCurProgress = MAX_PROGRESS_VALUE;
				}

				mScanBooksProgressBar.setProgress(iCurProgress);
				mScanBooksProgreeValueTestView.setText(iCurProgress + "%");
				break;
			// The workers were already interrupted in onClick; this only schedules the switch to
			// the main activity.
			case MSG_SCAN_CANCEL:
				// open the main activity after a delay
				mScanHandler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, DELAY_TIME);
				break;
			// Success opens the main activity immediately, without the delay used for cancel and
			// failure.
			case MSG_SCAN_SUCCESS:
				mScanResult = SCAN_SUCCESS;

				mScanCancelButton.setText(R.string.btn_completed);

				// launcher mainscrollabletab
				FirstLaunchActivity.this.finish();

				startMainScrollableTabActivity();
				break;
			// Sent by the download on failure, by the network listener on loss, or when the cover
			// copy fails.
			case MSG_SCAN_FAILED:
				mScanResult = SCAN_FAILED;
				// set cancel text button final text
				mScanCancelButton.setText(R.string.btn_reload_failed);
				// set toast showing the failed text ..
				Toast.makeText(FirstLaunchActivity.this, getString(R.string.toast_msg_scan_books_failed),
						Toast.LENGTH_SHORT).show();
				// The button now reads as a reload-failed label, but the activity still moves on
				// after DELAY_TIME.
				mScanHandler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, DELAY_TIME);
				break;
			case MSG_FINISH_ACTIVITY:
				// launcher mainscrollabletab
				FirstLaunchActivity.this.finish();

				startMainScrollableTabActivity();
				break;
			// The toast prefixes the count to a string resource, e.g. 3 becomes "3" followed by
			// that message.
			case MSG_SCAN_SOME_ILLEGAL_ITEM:
				Bundle tmpBundle = msg.getData();
				if (tmpBundle != null) {
					int tmpIllegalCount = tmpBundle.getInt(KEY_ILLEGAL_ITEM_COUNT);
					Toast.makeText(
							FirstLaunchActivity.this,
							tmpIllegalCount
									+ getString(R.string.text_msg_scan_book_failed_for_illegal_file_name),
							Toast.LENGTH_LONG).show();
				}
				break;
			// Handled like MSG_SCAN_FAILED with its own button text and toast.
			case MSG_DOWNLOAD_FAILED:
				mScanResult = SCAN_FAILED;
				mScanCancelButton.setText(R.string.btn_download_failed);

				Toast.makeText(FirstLaunchActivity.this, getString(R.string.text_msg_download_failed),
						Toast.LENGTH_SHORT).show();

				mScanHandler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, DELAY_TIME);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Shows the scan page and starts scanning books or downloading the preset
	 * book.
	 */
	private void showScanBooksView() {
		// Index 2 is the scan page added last in initContentView.
		mMainViewFlipper.setDisplayedChild(2);
		mTitleTextView.setText(R.string.text_msg_scan_books);
		mIconImageView.setVisibility(View.GONE);

		// An existing root directory means books may already be on the card, so they are scanned;
		// otherwise the preset book is fetched.
		boolean tmpIsOldUser = SDCardIO.isLaputaRootDirExist();

		// update text content for scan book view
		showScanViewText(tmpIsOldUser);

		if (tmpIsOldUser) {
			scanBooksAndUpdateDatabase();
		} else {
			// copy bible image cover to sdcard and down load bible ebook file
			copyBiblePicAndDownloadBookFromNetwork();
		}
	}

	/**
	 * The flag picks scan wording when true and download wording when false.
	 */
	private void showScanViewText(boolean isScanningBooks) {
		if (isScanningBooks) {
			mScanDescTextView.setText(R.string.text_msg_scanning_book);
			mScanProgressTitleTextView.setText(R.string.text_msg_scan_progress);
		} else {
			mScanDescTextView.setText(R.string.text_msg_downloading_preset_book);
			mScanProgressTitleTextView.setText(R.string.text_msg_download_progress);
		}
	}

	/**
	 * Kept so onClick and the network listener can test isAlive and interrupt the running worker.
	 */
	private Thread mScanBooksAndUpdateDatabaseThread = null;
	private Thread mCopyBiblePicAndDownloadBookFromNetworkThread = null;

	/**
	 * Resets the bar and label to 0 on the UI thread before the worker starts.
	 */
	private void copyBiblePicAndDownloadBookFromNetwork() {
		mScanBooksProgressBar.setMax(MAX_PROGRESS_VALUE);
		mScanBooksProgressBar.setProgress(0);
		mScanBooksProgreeValueTestView.setText("0%");

		mCopyBiblePicAndDownloadBookFromNetworkThread = new Thread(CopyBiblePicAndDownloadBookFromNetworkRunnable);
		mCopyBiblePicAndDownloadBookFromNetworkThread.start();
	}

	/**
	 * Show default book Bible on shelf.
	 */
	private void showDefaultBookOnShelf() {
		// Inserts the preset book record pointing at the final EPUB path, which the download later
		// fills by renaming its temp file there.
		BookInfo tmpBookInfo = new BookInfo();
		String tmpBookName = "Holy Bible";
		tmpBookInfo.setBookName(tmpBookName);
		String tmpAuthorName = EBookFileUtil.parseEpubAthorFromEpubFile(SDCardIO
				.getNativeBookEpubFilePath(tmpBookName));
		tmpBookInfo.setBookAuthorName(tmpAuthorName);
		tmpBookInfo.setBookCoverPath(SDCardIO.getNativeBookCoverImagePath(tmpBookName));
		tmpBookInfo.setBookDirPath(SDCardIO.getNativeBookEpubFilePath(tmpBookName));
		tmpBookInfo.setBookDownloadURL("http://www.blazerbook.com/site/BookStorage/622.epub");
		tmpBookInfo.setBookType(BookInfo.BookType.TYPE_EPUB);
		tmpBookInfo.setIsBookOnShelf(true);
		tmpBookInfo.setBookSourceWebsite("http://www.blazerbook.com");

		// Created lazily here or in the scan runnable, whichever runs first.
		if (mDatabaseManager == null)
			mDatabaseManager = DatabaseManager.getInstance(this);
		mDatabaseManager.insertBook(tmpBookInfo);

	}

	/**
	 * Same reset as the download path, then scans on a background thread.
	 */
	private void scanBooksAndUpdateDatabase() {
		mScanBooksProgressBar.setMax(MAX_PROGRESS_VALUE);
		mScanBooksProgressBar.setProgress(0);
		mScanBooksProgreeValueTestView.setText("0%");

		mScanBooksAndUpdateDatabaseThread = new Thread(ScanBooksAndUpdateDatabaseRunnable);
		mScanBooksAndUpdateDatabaseThread.start();
	}

	/**
	 * Walks the books found under the root path, inserts those not yet in the database, reports
	 * progress per book and ends with a success message unless interrupted.
	 */
	private Runnable ScanBooksAndUpdateDatabaseRunnable = new Runnable() {

		@Override
		public void run() {
			// An empty result skips the loop, sets progress to 100 and reports success.
			ArrayList<BookInfo> tmpBookList = SDCardIO.searchFiles(SDCardIO.getLaputaRootPath());

			if (mDatabaseManager == null)
				mDatabaseManager = DatabaseManager.getInstance(FirstLaunchActivity.this);

			String bookname;
			// Denominator of the progress; i counts every item, including skipped ones, so the bar
			// still reaches 100.
			int totalLength = tmpBookList.size();
			int i = 0;

			int tmpIllegalCount = 0;

			for (BookInfo item : tmpBookList) {
				// cancelled: the cancel button has already told the user
				if (Thread.currentThread().isInterrupted())
					return;

				// Counted before any skip so progress reflects position in the list.
				i++;

				bookname = item.getBookName();
				// Items with no name are skipped silently and are not counted as illegal.
				if (bookname != null) {

					// skip books with illegal char
					if (StringUtil.isContainIllegalChars(bookname)) {
						// Illegal names are only counted here; the total is reported once after
						// the loop.
						tmpIllegalCount++;
						continue;
					}

					// refresh progress here
					iCurProgress = (i * 100) / totalLength;
					// The value just computed is i*100/totalLength, e.g. item 3 of 8 gives 300/8 =
					// 37.
					mScanHandler.sendEmptyMessage(MSG_SCAN_REFRESH_PROGRESS);

					// Existing books are left untouched, so a rescan adds only new files.
					if (mDatabaseManager.isBookExist(item) == false) {
						// Each new book takes one below the current minimum order, so later
						// inserts get ever lower values.
						item.setBookOrder(mDatabaseManager.getMinBookOrder() - 1);
						item.setIsBookOnShelf(false);
						// Author comes from the EPUB itself, and the cover path is derived from
						// the book name.
						item.setBookAuthorName(EBookFileUtil.parseEpubAthorFromEpubFile(item.getBookDirPath()));

						// update here is the book cover path
						item.setBookCoverPath(SDCardIO.getNativeBookCoverImagePath(bookname));
						mDatabaseManager.insertBook(item);

					}

				}
			}

			// Forces the bar to 100 even when the last items were skipped and sent no refresh.
			iCurProgress = MAX_PROGRESS_VALUE;
			mScanHandler.sendEmptyMessage(MSG_SCAN_REFRESH_PROGRESS);

			// The illegal-count toast is posted before success, so it appears before this activity
			// finishes.
			if (tmpIllegalCount > 0) {
				// A Bundle is used because the count is sent as data rather than as the message
				// code.
				Message message = new Message();
				Bundle tmpBundle = new Bundle();
				tmpBundle.putInt(KEY_ILLEGAL_ITEM_COUNT, tmpIllegalCount);
				message.setData(tmpBundle);

				message.what = MSG_SCAN_SOME_ILLEGAL_ITEM;
				mScanHandler.sendMessage(message);
			}

			// send a message to handler to change the display text of cancel
			// button
			if (!Thread.currentThread().isInterrupted())
				mScanHandler.sendEmptyMessage(MSG_SCAN_SUCCESS);
		}

	};

	/**
	 * Copies the default cover, records the preset book, then downloads its EPUB to a temp file
	 * and renames it into place, reporting progress and one success or failure message.
	 */
	private Runnable CopyBiblePicAndDownloadBookFromNetworkRunnable = new Runnable() {

		@Override
		public void run() {
			// If the cover cannot be copied, nothing is recorded or downloaded and the scan is
			// reported failed.
			boolean tmpResult = AssertFileManager.getInstance(FirstLaunchActivity.this)
					.copyDefaultBookCoverToLaputaBookDir();

			if (tmpResult) {
				showDefaultBookOnShelf();
				// With a fixed seed the first nextInt(10) is the same on every run; the result in
				// 0..9 is a threshold below which progress messages are not sent.
				Random random = new Random(10);
				iStep1Progress = random.nextInt(10);

				String bookname = "Holy Bible";
				// Bytes go to a temp path first so a partial download never sits at the final EPUB
				// path.
				File tmpEpubTempFile = new File(SDCardIO.getNativeBookTempEpubFilePath(bookname));
				String siteurl = "http://www.blazerbook.com/site/BookStorage/622.epub";

				try {
					URL url = new URL(siteurl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// Thirty-second limit on establishing the connection; read time is not limited
					// here.
					conn.setConnectTimeout(30 * 1000);// set the time out
					conn.setRequestProperty("characterSet", "UTF-8");
					// A length of -1 means the server gave no usable length, which also makes the
					// percentage below impossible, so the download is reported failed.
					int length = conn.getContentLength();
					// get the file length , if the server conn error or the
					// file
					// url error, the length is -1
					if (-1 == length) {
						// in the conn mode, download file error , it is
						// failed
						mScanHandler.sendEmptyMessage(MSG_SCAN_FAILED);
						return;
					}

					// Reaching getInputStream is what starts reading the body; errors here land in
					// the catch below.
					InputStream is = conn.getInputStream();

					if (null == is) {
						mScanHandler.sendEmptyMessage(MSG_SCAN_FAILED);
						return;
					}

					// Opening the stream creates or truncates the temp file.
					FileOutputStream fos = new FileOutputStream(tmpEpubTempFile);
					byte[] buffer = new byte[8192];
					int count = 0;
					int refreshCount = 0;

					// Each read returns up to 8192 bytes; -1 marks the end of the body.
					while ((count = is.read(buffer)) != -1) {
						// cancelled, or the network is lost: the caller has told the user
						if (Thread.currentThread().isInterrupted())
							throw new InterruptedIOException();
						// Throwing sends an interrupted download through the catch, which deletes
						// the temp file.
						fos.write(buffer, 0, count);
						refreshCount++;
						// Running byte total, kept as a float so 100 * total does not overflow int
						// on large files.
						fCurProgress += count;
						// only update the progress every 100 reads or when
						// the progress bar is full
						if (refreshCount >= REFRESH_TIME_SPACE || iCurProgress == mScanBooksProgressBar.getMax()) {
							// Refreshes every 100 reads; e.g. 100 full reads are 819,200 bytes,
							// and with length 2,000,000 that gives 81,920,000 / 2,000,000 = 40.96,
							// stored as 40.
							refreshCount = 0;
							float tmpValue = 100 * fCurProgress;
							iCurProgress = (int) (tmpValue / length);
							// Progress at or below iStep1Progress is computed but not posted.
							if (iCurProgress > iStep1Progress) {
								mScanHandler.sendEmptyMessage(MSG_SCAN_REFRESH_PROGRESS);
							}
						}
					}

					// Sets the bar to 100 once the body is fully read, whatever the last computed
					// value was.
					iCurProgress = MAX_PROGRESS_VALUE;
					mScanHandler.sendEmptyMessage(MSG_SCAN_REFRESH_PROGRESS);
					fos.close();
					is.close();

					// The rename moves the finished temp file to the path stored by
					// showDefaultBookOnShelf.
					File tmpEpubFlie = new File(SDCardIO.getNativeBookEpubFilePath(bookname));
					tmpEpubTempFile.renameTo(tmpEpubFlie);

				} catch (Exception e) {
					e.printStackTrace();
					if (tmpEpubTempFile.exists()) {
						tmpEpubTempFile.delete();
					}
					// When interrupted, onClick or the network listener has already posted its own
					// message, so no second failure is sent.
					if (!Thread.currentThread().isInterrupted())
						mScanHandler.sendEmptyMessage(MSG_SCAN_FAILED);
					return;
				}

				// Success is posted only after the rename and only if the work was not
				// interrupted.
				if (!Thread.currentThread().isInterrupted())
					mScanHandler.sendEmptyMessage(MSG_SCAN_SUCCESS);
			} else {
				mScanHandler.sendEmptyMessage(MSG_SCAN_FAILED);
			}

		}
	};

	/**
	 * Upper bound of the progress bar and of iCurProgress after the clamp in mScanHandler.
	 */
	private final int MAX_PROGRESS_VALUE = 100;
	/**
	 * These progress fields are written by the worker threads and read by mScanHandler on the UI
	 * thread.
	 */
	private float fCurProgress = 0;
	private int iCurProgress = 0;
	private int iStep1Progress = 0;
	/**
	 * Number of reads between download progress updates.
	 */
	private final int REFRESH_TIME_SPACE = 100;

	private DatabaseManager mDatabaseManager;

	/**
	 * Reacts only to loss of connectivity and only while the download thread is alive; a running
	 * scan is not affected.
	 */
	private final NetworkStatusWatcher.StatusListener mStatusListener = new NetworkStatusWatcher.StatusListener() {

		public void onNetworkStatusChange(boolean isOn) {
			if (!isOn) {
				// stop the download when the network is lost
				if (mCopyBiblePicAndDownloadBookFromNetworkThread != null
						&& mCopyBiblePicAndDownloadBookFromNetworkThread.isAlive()) {
					// The interrupt is seen by the read loop at its next iteration, which then
					// cleans up without posting a second failure.
					mCopyBiblePicAndDownloadBookFromNetworkThread.interrupt();
					mScanHandler.sendEmptyMessage(MSG_SCAN_FAILED);
				}
			}
		}
	};

	/**
	 * Checks connectivity, then posts start, success or failure messages around the server call to
	 * mSubscribHandler.
	 */
	private Runnable mAddSubscriptionRunnable = new Runnable() {
		@Override
		public void run() {
			if (isNetWorkAvaible()) {
				// Shows the waiting dialog before the blocking subscribe call.
				mSubscribHandler.sendEmptyMessage(MSG_START_SUBSCRIBING);

				if (addSubscriptionEmailToServer(mSubscriptionUserEmail)) {
					mSubscribHandler.sendEmptyMessage(MSG_ADD_SUBCRIPTION_SUCCESS);
				} else {
					mSubscribHandler.sendEmptyMessage(MSG_ADD_SUBCRIPTION_FAILED);
				}
			} else {
				// Without a network only a toast is shown and the user stays on the subscription
				// page.
				mSubscribHandler.sendEmptyMessage(MSG_NETWORK_NOT_AVAIBLE);
			}
		}
	};

	/**
	 * Turns mAddSubscriptionRunnable's results into UI changes on the thread that created it.
	 */
	Handler mSubscribHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Show and dismiss both check isShowing, so a repeated message has no effect.
			case MSG_START_SUBSCRIBING:
				// display the wait dialog
				if (mSubscriptionLoadingDialog != null && !mSubscriptionLoadingDialog.isShowing())
					mSubscriptionLoadingDialog.show();
				break;
			case MSG_FINISH_SUBSCRIBING:
				// cancel the wait dialog
				if (mSubscriptionLoadingDialog != null && mSubscriptionLoadingDialog.isShowing())
					mSubscriptionLoadingDialog.dismiss();
				break;
			// Failure still moves on to the scan page after dismissing the dialog and showing a
			// toast.
			case MSG_ADD_SUBCRIPTION_FAILED:
				// notify the user of the failure and go on to the scan page
				sendEmptyMessage(MSG_FINISH_SUBSCRIBING);

				// The dismiss is queued as a message, so it runs after this toast and page change.
				Toast.makeText(FirstLaunchActivity.this, getString(R.string.toast_msg_subscrib_unsuccessfully),
						Toast.LENGTH_LONG).show();
				showScanBooksView();
				break;
			// Success takes the same path as failure but with the success toast.
			case MSG_ADD_SUBCRIPTION_SUCCESS:
				// notify the user of the success and go on to the scan page
				sendEmptyMessage(MSG_FINISH_SUBSCRIBING);

				Toast.makeText(FirstLaunchActivity.this, getString(R.string.toast_msg_subscrib_successfully),
						Toast.LENGTH_LONG).show();
				showScanBooksView();
				break;
			// Only a toast; the user stays on the subscription page to correct the address.
			case MSG_EMAIL_NOT_FORMAT:
				// showing wrong email address incorrect format
				Toast.makeText(FirstLaunchActivity.this, getString(R.string.toast_msg_email_not_formated),
						Toast.LENGTH_LONG).show();
				break;
			case MSG_NETWORK_NOT_AVAIBLE:
				// showing no available network
				Toast.makeText(FirstLaunchActivity.this, getString(R.string.toast_network), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Check if the network is available
	 *
	 * @return if the network is available return true, else return false.
	 */
	boolean isNetWorkAvaible() {
		// Asks the watcher for current connectivity rather than relying on the last change it
		// reported.
		return mNetworkStatusWatcher.scanNetwork(this);
	}

	/**
	 * 
	 * @param mail
	 *            email address
	 * @return true if add successfully
	 */
	private boolean addSubscriptionEmailToServer(String mail) {
		// Sends this app's package name with the address; the boolean result decides success or
		// failure in mAddSubscriptionRunnable.
		return SubscriptionServiceClient.getInstance().subscribe(getPackageName(), mail, null);
	}

	/**
	 * Launches the main tab activity and finishes this one.
	 */
	private void startMainScrollableTabActivity() {
		Intent intent = new Intent(FirstLaunchActivity.this, MainScrollableTabActivity.class);
		startActivity(intent);
		// Finishing here means callers do not need to finish first, and this activity is not kept
		// on the back stack.
		finish();
	}

	/**
	 * Validates the address, then starts the subscription through SubscriptionManager, whose
	 * callbacks arrive in mLoadSubscriptionListener.
	 */
	private void subscribe(String email) {
		if (StringUtil.isEmailValid(email)) {
			SubscriptionManager sbmanager = SubscriptionManager.getInstance(this);
			// The listener is set before starting so the begin and complete callbacks reach this
			// activity.
			sbmanager.setSubscribeListener(mLoadSubscriptionListener);
			sbmanager.startSubscribe(email, SubscriptionConfiguration.LAPUTA_PRODUCT_KEY, null);

		} else {
			Toast.makeText(getBaseContext(), // context
					R.string.toast_msg_email_not_formated, // message
					Toast.LENGTH_SHORT).show(); // duration
		}
	}

	/**
	 * Drives the loading dialog and, on success only, the move to the scan page.
	 */
	private final SubscriptionManager.SubscriptionListener mLoadSubscriptionListener = new SubscriptionManager.SubscriptionListener() {

		@Override
		public void onSubscribeComplete(boolean success) {
			// Dismisses whichever dialog onSubscribeBegin created, if still showing.
			if (mSubscriptionLoadingDialog != null && mSubscriptionLoadingDialog.isShowing()) {
				mSubscriptionLoadingDialog.dismiss();
			}
			// Success moves on to the scan page; failure leaves the user on the subscription page
			// to retry or skip.
			if (success) {
				Toast.makeText(FirstLaunchActivity.this.getBaseContext(), // context
						R.string.toast_msg_subscrib_successfully, // message
						Toast.LENGTH_SHORT).show(); // duration
				showScanBooksView();
			} else {
				Toast.makeText(FirstLaunchActivity.this.getBaseContext(), // context
						R.string.toast_msg_subscrib_unsuccessfully, // message
						Toast.LENGTH_SHORT).show(); // duration
			}
		}

		// Cancellation changes nothing, so the user stays on the subscription page.
		@Override
		public void onSubscribeCancel() {
		}

		@Override
		public void onSubscribeBegin() {
			// Replaces the dialog built in initContentView with a newly shown one, which
			// onSubscribeComplete later dismisses.
			mSubscriptionLoadingDialog = ProgressDialog.show(FirstLaunchActivity.this, null,
					FirstLaunchActivity.this.getString(R.string.newsletter_loading));
			mSubscriptionLoadingDialog.show();
		}
	};

}
