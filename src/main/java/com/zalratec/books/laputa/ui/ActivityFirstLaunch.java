/*
 * Runs a first-launch wizard with three pages in a ViewFlipper: a license page, a newsletter
 * subscription page, and a page that either scans existing books into the database or downloads a
 * preset EPUB over HTTP. onCreate checks a config flag and either builds the pages or goes
 * straight to the main tab activity. The third page's work runs on a background thread that never
 * touches views. That thread writes the shared progress fields and posts messages to mScanHandler,
 * which redraws the progress bar and finally leaves for the main activity. The cancel button and a
 * network-loss listener interrupt those threads, and each runnable polls its interrupted flag so
 * it can stop without posting anything more.
 */
package com.zalratec.books.laputa.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.zalratec.laputa.R;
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

public class ActivityFirstLaunch extends Activity implements View.OnClickListener {
    private String TAG = ActivityFirstLaunch.class.getSimpleName();
    /**
     * Target of the URLSpan that initContentView puts over the privacy-policy phrase on the
     * subscription page.
     */
    public static final String LAPUTA_PRIVACY_POLICY_URL = "http://www.bookapp.example/service/privatepolicy.htm";

    private EditText mSubscriptionEmailEditText;
    private TextView mPrivacyPolicyView;

    private View mPage1LicenseView;
    private View mPage2SubscriptionView;
    private View mPage3ScanLaputaBooksView;

    private Button mSubscriptionSkipButton;
    private Button mSubscriptionConfirmButton;
    private Button mLicenseCancelButton;
    private Button mLicenseNextStepButton;

    private ViewFlipper mMainViewFlipper;
    private LayoutInflater mInflater;
    private ImageView mIconImageView;
    private TextView mTitleTextView;

    /**
     * Message codes for mSubscribHandler. They only need to be distinct from each other, because
     * that handler's switch never sees mScanHandler's codes, which reuse the same numbers.
     */
    private static final int MSG_FINISH_SUBSCRIBING = 1;
    private static final int MSG_START_SUBSCRIBING = 0;
    private static final int MSG_ADD_SUBCRIPTION_FAILED = 2;
    private static final int MSG_ADD_SUBCRIPTION_SUCCESS = 3;
    private static final int MSG_EMAIL_NOT_FORMAT = 4;
    private static final int MSG_NETWORK_NOT_AVAIBLE = 5;

    private ProgressDialog mSubscriptionLoadingDialog;

    private String mSubscriptionUserEmail;

    /**
     * Created as a field initializer, so it binds to the UI thread's looper and can touch views.
     * Its messages come from mAddSubscriptionRunnable. Success and failure both close the dialog,
     * toast, and move on to the scan page, so a failed subscription never blocks the wizard.
     */
    Handler mSubscribHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_SUBSCRIBING:
                    if ((null != mSubscriptionLoadingDialog) && (!mSubscriptionLoadingDialog.isShowing())) {
                        mSubscriptionLoadingDialog.show();
                    }
                    break;
                case MSG_FINISH_SUBSCRIBING:
                    if ((null != mSubscriptionLoadingDialog) && (mSubscriptionLoadingDialog.isShowing())) {
                        mSubscriptionLoadingDialog.dismiss();
                    }
                    break;
                case MSG_ADD_SUBCRIPTION_FAILED:
                    // The dialog is dismissed through a posted message, so the dismissal runs only
                    // after this case has finished its toast and page switch.
                    sendEmptyMessage(MSG_FINISH_SUBSCRIBING);
                    Toast.makeText(ActivityFirstLaunch.this, getString(R.string.toast_msg_subscrib_unsuccessfully), Toast.LENGTH_LONG).show();
                    showScanBooksView();
                    break;
                case MSG_ADD_SUBCRIPTION_SUCCESS:
                    sendEmptyMessage(MSG_FINISH_SUBSCRIBING);
                    Toast.makeText(ActivityFirstLaunch.this, getString(R.string.toast_msg_subscrib_successfully), Toast.LENGTH_LONG).show();
                    showScanBooksView();
                    break;
                case MSG_EMAIL_NOT_FORMAT:
                    Toast.makeText(ActivityFirstLaunch.this, getString(R.string.toast_msg_email_not_formated),
                            Toast.LENGTH_LONG).show();
                    break;
                case MSG_NETWORK_NOT_AVAIBLE:
                    Toast.makeText(ActivityFirstLaunch.this,getString(R.string.toast_network), Toast.LENGTH_LONG).show();
                default:
                    break;
            }
        }
    };

    /**
     * Scan states are single bits, and mScanResult holds at most one of them. The cancel button's
     * onClick switches on this value.
     */
    private final int SCAN_START = 0x00000001;
    private final int SCAN_DOING = 0x00000002;
    private final int SCAN_FAILED = 0x00000004;
    private final int SCAN_SUCCESS = 0x00000008;

    private TextView mScanDescTextView;
    private TextView mScanProgressTitleTextView;
    private ProgressBar mScanBooksProgressBar;
    private TextView mScanBooksProgreeValueTestView;
    private Button mScanCancelButton;
    /**
     * Starts at 0, which matches no case in onClick, so the cancel button does nothing until the
     * first progress message arrives.
     */
    private int mScanResult = 0;

    /**
     * Codes for mScanHandler. They overlap SCAN_* and the subscription codes numerically, but each
     * switch only compares values from its own set.
     */
    private final int MSG_SCAN_REFRESH_PROGRESS = 0x00000001;
    private final int MSG_SCAN_CANCEL = 0x00000002;
    private final int MSG_SCAN_SUCCESS = 0x00000003;
    private final int MSG_SCAN_FAILED = 0x00000004;
    /**
     * Bundle key that carries the number of skipped book names from the scan thread to
     * mScanHandler.
     */
    private final String KEY_ILLEGAL_ITEM_COUNT = "keyIllegalItemCount";
    private final int MSG_SCAN_SOME_ILLEGAL_ITEM = 0x00000008;
    private final int MSG_FINISH_ACTIVITY = 0x00000005;
    /**
     * Milliseconds to wait after a cancel or failure before leaving, so the toast and the new
     * button text stay visible for a while.
     */
    private final int DELAY_TIME = 2000;
    private final int MSG_DOWNLOAD_FAILED = 0x00000006;
    /**
     * Runs on the UI thread and is the only place the progress views change. Every outcome ends in
     * finish plus startMainScrollableTabActivity: at once on success, and after DELAY_TIME on
     * cancel, failure or download failure.
     */
    private Handler mScanHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCAN_REFRESH_PROGRESS: {
                        // The first refresh switches the state to SCAN_DOING, so from then on the
                        // cancel button interrupts the workers instead of doing nothing.
                        mScanResult = SCAN_DOING;
                        // Clamps the shared value, so the bar and label never pass 100%. For
                        // example, a computed 104 is shown as 100.
                        if (iCurProgress > MAX_PROGRESS_VALUE) {
                            iCurProgress = MAX_PROGRESS_VALUE;
                        }
                        mScanBooksProgressBar.setProgress(iCurProgress);
                        mScanBooksProgreeValueTestView.setText(iCurProgress + "%");
                    }
                    break;
                case MSG_SCAN_CANCEL: {
                    // Cancel does not leave at once. It schedules MSG_FINISH_ACTIVITY, and the
                    // interrupted workers stop at their next check without posting success.
                    mScanHandler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, DELAY_TIME);
                    break;
                }
                case MSG_SCAN_SUCCESS:
                    mScanResult = SCAN_SUCCESS;
                    mScanCancelButton.setText(R.string.btn_completed);
                    // startMainScrollableTabActivity calls finish again, so the order of these two
                    // calls does not change the outcome.
                    finish();
                    startMainScrollableTabActivity();
                    break;
                case MSG_SCAN_FAILED: {
                    mScanResult = SCAN_FAILED;
                    mScanCancelButton.setText(R.string.btn_reload_failed);
                    Toast.makeText(ActivityFirstLaunch.this, getString(R.string.toast_msg_scan_books_failed), Toast.LENGTH_SHORT).show();
                    mScanHandler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, DELAY_TIME);
                    break;
                }
                case MSG_FINISH_ACTIVITY:
                    finish();
                    startMainScrollableTabActivity();
                    break;
                case MSG_DOWNLOAD_FAILED: {
                    mScanResult = SCAN_FAILED;
                    mScanCancelButton.setText(R.string.btn_download_failed);
                    Toast.makeText(ActivityFirstLaunch.this,
                            getString(R.string.text_msg_download_failed),
                            Toast.LENGTH_SHORT).show();
                    mScanHandler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, DELAY_TIME);
                    break;
                }
                // Only shows a toast, with the count placed in front of the localized text.
                // Success is posted separately by the scan thread.
                case MSG_SCAN_SOME_ILLEGAL_ITEM: {
                    Bundle bundle = msg.getData();
                    if (null != bundle) {
                        int count = bundle.getInt(KEY_ILLEGAL_ITEM_COUNT);
                        Toast.makeText(ActivityFirstLaunch.this,
                                count + getString(R.string.text_msg_scan_book_failed_for_illegal_file_name),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Kept in fields so onClick and mStatusListener can interrupt them. showScanBooksView starts
     * only one of the two.
     */
    private Thread mScanBooksAndUpdateDatabaseThread = null;
    private Thread mCopyBiblePicAndDownloadBookFromNetworkThread = null;

    /**
     * Used when the book root directory already exists. It lists the books under that root and
     * inserts each one the database does not already hold, reporting progress as it goes.
     */
    private Runnable ScanBooksAndUpdateDatabaseRunnable = new Runnable() {
        public void run() {
            ArrayList<BookInfo> overall = SDCardIO.searchFiles(SDCardIO.getLaputaRootPath());
            if (null == mDatabaseManager) {
                mDatabaseManager = DatabaseManager.getInstance(ActivityFirstLaunch.this);
            }
            int totalScanBooksNum = overall.size();
            int curCanBooksNum = 0;
            int illegalBooks = 0;
            for (BookInfo book : overall) {
                // cancelled: the cancel button has already told the user
                if (Thread.currentThread().isInterrupted()) {
                    // Returns without posting success, because the cancel path has already
                    // scheduled the delayed finish.
                    return;
                }
                // The counter also counts books that are skipped later, so progress reflects
                // position in the list. With 4 books where the second is illegal, the updates read
                // 25%, 75% and 100%.
                curCanBooksNum++;
                String bookName = book.getBookName();
                // A book with a null name is counted toward progress, but it is neither inserted
                // nor counted as illegal.
                if (bookName != null) {
                    if (StringUtil.isContainIllegalChars(bookName)) {
                        illegalBooks++;
                        continue;
                    }

                    // Multiplies before dividing so integer division does not truncate to 0. For
                    // example, 3 of 7 gives 300/7 = 42. The divisor is never zero here, because
                    // the loop only runs on a non-empty list.
                    iCurProgress = (curCanBooksNum * 100) / totalScanBooksNum;
                    mScanHandler.sendEmptyMessage(MSG_SCAN_REFRESH_PROGRESS);

                    boolean isExist = mDatabaseManager.isBookExist(book);
                    if (!isExist) {
                        // A new book gets an order one below the smallest stored order, which
                        // places it below every book already in the database.
                        book.setBookOrder(mDatabaseManager.getMinBookOrder() - 1);
                        book.setIsBookOnShelf(true);
                        // The author is parsed from the book's directory path. The cover path is
                        // derived from the book's name.
                        String author = EBookFileUtil.parseEpubAthorFromEpubFile(book.getBookDirPath());
                        book.setBookAuthorName(author);
                        String coverPath = SDCardIO.getNativeBookCoverImagePath(bookName);
                        book.setBookCoverPath(coverPath);
                        mDatabaseManager.insertBook(book);
                    }
                }
            }
            // Forced to 100 after the loop, so the bar completes even for an empty list or a list
            // that ends with skipped books.
            iCurProgress = MAX_PROGRESS_VALUE;
            mScanHandler.sendEmptyMessage(MSG_SCAN_REFRESH_PROGRESS);
            // Sent after the final progress update, so the skipped-name toast shows after the bar
            // reaches 100%.
            if (illegalBooks > 0) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_ILLEGAL_ITEM_COUNT, illegalBooks);
                msg.setData(bundle);
                msg.what = MSG_SCAN_SOME_ILLEGAL_ITEM;
                mScanHandler.sendMessage(msg);
            }
            // If an interrupt arrives after the last in-loop check, success is still suppressed,
            // and the cancel path's delayed finish applies instead.
            if (!Thread.currentThread().isInterrupted()) {
                mScanHandler.sendEmptyMessage(MSG_SCAN_SUCCESS);
            }
        }
    };

    /**
     * Used when there is no book root. It copies the default cover from assets, inserts the preset
     * book's shelf record, then downloads the EPUB to a temp file and renames it to the final
     * path.
     */
    private Runnable CopyBiblePicAndDownloadBookFromNetworkRunnable = new Runnable() {
        public void run() {

            // If the cover copy fails, the runnable stops before any database insert or network
            // access.
            boolean isSuccess = AssertFileManager.getInstance(ActivityFirstLaunch.this)
                    .copyDefaultBookCoverToLaputaBookDir();

            if (!isSuccess) {
                mScanHandler.sendEmptyMessage(MSG_SCAN_FAILED);
                return;
            }
            // The shelf record is inserted before the download begins, so it exists however the
            // download ends.
            showDefaultBookOnShelf();

            Random r = new Random(10);
            // nextInt(10) yields 0 to 9. Progress messages are posted only once the computed
            // percentage exceeds this threshold.
            iStep1Progress = r.nextInt(10);

            String bookName = "Holy Bible";
            // Downloading into a temp path means the final EPUB path receives a file only after
            // the whole body has been read.
            String tempFilePath = SDCardIO.getNativeBookTempEpubFilePath(bookName);
            File tempFile = new File(tempFilePath);
            try {
                URL epubUrl = new URL("http://www.blazerbook.com/site/BookStorage/622.epub");
                HttpURLConnection conn = (HttpURLConnection) epubUrl.openConnection();
                // 30-second connect timeout.
                conn.setConnectTimeout(1000*30);
                conn.setRequestProperty("characterSet", "UTF-8");
                int contentLen = conn.getContentLength();
                // -1 means the server sent no length. Without it no percentage can be computed, so
                // this is reported as a failure.
                if (-1 == contentLen) {
                    mScanHandler.sendEmptyMessage(MSG_SCAN_FAILED);
                    return;
                }
                InputStream is = conn.getInputStream();
                if (is == null) {
                    mScanHandler.sendEmptyMessage(MSG_SCAN_FAILED);
                    return;
                }
                FileOutputStream fos = new FileOutputStream(tempFile);
                byte[] buffer = new byte[8192];
                int count = 0;
                int readLen = 0;
                while ((readLen = is.read(buffer)) != -1) {
                    // cancelled, or the network is lost: the caller has told the user
                    if (Thread.currentThread().isInterrupted()) {
                        // Throwing sends control to the catch block, which deletes the partial
                        // temp file. The interrupt flag stays set, so the catch block does not
                        // post a second failure.
                        throw new InterruptedIOException();
                    }
                    fos.write(buffer, 0, readLen);
                    // Counts reads, not bytes, so the percentage is recomputed every
                    // REFRESH_TIME_SPACE reads. That is up to 100 × 8192 = 819200 bytes per
                    // update.
                    count++;
                    fCurProgress += readLen;
                    if ((REFRESH_TIME_SPACE == count) || (iCurProgress == mScanBooksProgressBar.getMax())) {
                        count = 0;
                        // For example, 409600 bytes of a 1024000-byte body gives 40960000 /
                        // 1024000 = 40%.
                        iCurProgress = (int) ((fCurProgress * 100) / contentLen);
                        if (iCurProgress > iStep1Progress) {
                            mScanHandler.sendEmptyMessage(MSG_SCAN_REFRESH_PROGRESS);
                        }
                    }
                }
                // Forced to 100 once the stream ends, whatever the last periodic update showed.
                iCurProgress = MAX_PROGRESS_VALUE;
                mScanHandler.sendEmptyMessage(MSG_SCAN_REFRESH_PROGRESS);
                fos.close();
                is.close();
                File newFile = new File(SDCardIO.getNativeBookEpubFilePath(bookName));

                // Moves the finished file to the same EPUB path that showDefaultBookOnShelf stored
                // in the shelf record.
                tempFile.renameTo(newFile);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including the interrupt above, removes the partial temp file.
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                // After a cancel or network loss, the code that interrupted this thread has
                // already posted its own message, so failure is posted only when no interrupt
                // occurred.
                if (!Thread.currentThread().isInterrupted()) {
                    mScanHandler.sendEmptyMessage(MSG_SCAN_FAILED);
                }
                return;
            }

            // Success is posted only if no interrupt arrived after the download finished.
            if (!Thread.currentThread().isInterrupted()) {
                mScanHandler.sendEmptyMessage(MSG_SCAN_SUCCESS);
            }
            return;
        }
    };

    /**
     * Upper end of the percentage scale, used both as the bar maximum and as the clamp value.
     */
    private final int MAX_PROGRESS_VALUE = 100;
    private int iStep1Progress = 0;

    /**
     * Bytes downloaded so far. Because it is a float, multiplying by 100 cannot overflow an int
     * for large files. It is never reset, which fits the single download per activity instance.
     */
    private float fCurProgress = 0;

    /**
     * Written by the worker threads and read and clamped by mScanHandler on the UI thread.
     */
    private int iCurProgress = 0;
    /**
     * Number of reads between progress recalculations in the download loop.
     */
    private final int REFRESH_TIME_SPACE = 100;

    private DatabaseManager mDatabaseManager;

    private NetworkStatusWatcher mNetworkStatusWatcher;

    /**
     * Reacts only to a loss of connectivity, and only while the download thread is alive. The scan
     * thread does not use the network and is left running.
     */
    private final NetworkStatusWatcher.StatusListener mStatusListener = new NetworkStatusWatcher.StatusListener() {

        @Override
        public void onNetworkStatusChange(boolean isAvaible) {
            if (!isAvaible) {
                if (null != mCopyBiblePicAndDownloadBookFromNetworkThread
                        && mCopyBiblePicAndDownloadBookFromNetworkThread.isAlive()) {
                    mCopyBiblePicAndDownloadBookFromNetworkThread.interrupt();
                    // The interrupt stops the download runnable from posting its own failure, so
                    // this is the only failure message for that case.
                    mScanHandler.sendEmptyMessage(MSG_SCAN_FAILED);
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Installed before super.onCreate, so uncaught exceptions from any thread, including the
        // worker threads, reach this handler.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

        super.onCreate(savedInstanceState);

        // The flag is cleared only by the license page's next button. A user who leaves on the
        // license page sees the wizard again. Once they accept, later launches go straight to the
        // main activity, even if the later pages were never finished.
        if (ConfigManager.getInstance(this).isFirstLaunchLaputa()) {
            setContentView(R.layout.first_time_main);
            initContentView();
        } else {
            // In this branch initContentView never runs, so the view fields and
            // mNetworkStatusWatcher stay null.
            startMainScrollableTabActivity();
        }
        // Called on both branches, before and independent of the wizard.
        ServicesHelper.start(this);
    }

    @Override
    protected void onDestroy() {

        // The watcher is null when the wizard was skipped, because only initContentView creates
        // and registers it.
        if (mNetworkStatusWatcher != null) {
            mNetworkStatusWatcher.unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Index 1 is the subscription page, following the addView order in
                // initContentView. Returning true there swallows Back, so the user must skip or
                // confirm.
                if (1 == mMainViewFlipper.getDisplayedChild()) {
                    // Back is consumed on the subscription page
                } else {
                    ret = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    /**
     * Inflates the three pages and adds them in a fixed order. The indices 0, 1 and 2 used by
     * setDisplayedChild, showNext and onKeyDown depend on that order. It also wires all click
     * listeners and registers the network watcher.
     */
    private void initContentView() {

        mIconImageView = (ImageView) findViewById(R.id.FirstLaunchTiltleIcon);
        mTitleTextView = (TextView) findViewById(R.id.FirstLaunchTitleTextView);

        mMainViewFlipper = (ViewFlipper) findViewById(R.id.ViewFlipperMain);

        mInflater = LayoutInflater.from(this);
        mPage1LicenseView = mInflater.inflate(R.layout.first_time_page_1_license, null);
        mPage2SubscriptionView = mInflater.inflate(R.layout.first_time_page_2_subscription, null);

        mPage3ScanLaputaBooksView = mInflater.inflate(R.layout.first_time_page_3_scan_book, null);

        mMainViewFlipper.addView(mPage1LicenseView);
        mMainViewFlipper.addView(mPage2SubscriptionView);
        mMainViewFlipper.addView(mPage3ScanLaputaBooksView);

        mLicenseCancelButton = (Button) mPage1LicenseView.findViewById(R.id.LicenseSkipButton);
        mLicenseNextStepButton = (Button) mPage1LicenseView.findViewById(R.id.LicenseNextStepButton);
        mLicenseCancelButton.setOnClickListener(this);
        mLicenseNextStepButton.setOnClickListener(this);

        mSubscriptionEmailEditText = (EditText) mPage2SubscriptionView
                .findViewById(R.id.SubscriptionEmailEditText);
        mSubscriptionSkipButton = (Button) mPage2SubscriptionView
                .findViewById(R.id.SubscriptionSkipButton);
        mSubscriptionSkipButton.setOnClickListener(this);
        mSubscriptionConfirmButton = (Button) mPage2SubscriptionView
                .findViewById(R.id.SubscriptionConfirmButton);
        mSubscriptionConfirmButton.setOnClickListener(this);

        // Looked up from the activity after the pages are added to the flipper, which is part of
        // the content view, so this finds a view inside the subscription page layout.
        mPrivacyPolicyView = (TextView) findViewById(R.id.newsletter_policy);
        findViewById(R.id.newletter_mobosquare_textview).setOnClickListener(this);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String privacyPolicyContent = getString(R.string.newsletter_policy_content) + " ";
        builder.append(privacyPolicyContent);
        // start and end mark where the link phrase sits in the builder. For example, a
        // 20-character lead-in followed by a 14-character phrase gives start 20 and end 34.
        int start = builder.length();
        builder.append(getString(R.string.newsletter_privacy_policy));
        int end = builder.length();
        URLSpan span = new URLSpan(LAPUTA_PRIVACY_POLICY_URL);
        builder.setSpan(span, start, end - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mPrivacyPolicyView.setText(builder);
        mPrivacyPolicyView.setLinkTextColor(getResources().getColor(R.color.color_newsletter_orange));
        // Without LinkMovementMethod the URLSpan would be drawn but would not respond to taps.
        mPrivacyPolicyView.setMovementMethod(LinkMovementMethod.getInstance());

        // Used by mSubscribHandler. onSubscribeBegin replaces it with a new dialog while a
        // subscription is in progress.
        mSubscriptionLoadingDialog = new ProgressDialog(this);
        mSubscriptionLoadingDialog.setIndeterminate(true);
        mSubscriptionLoadingDialog.setMessage(getString(R.string.dialog_msg_subscribing));

        mScanDescTextView = (TextView) mPage3ScanLaputaBooksView
                .findViewById(R.id.ScanDescTextView);
        mScanProgressTitleTextView = (TextView) mPage3ScanLaputaBooksView
                .findViewById(R.id.ScanProgressTitle);
        mScanBooksProgressBar = (ProgressBar) mPage3ScanLaputaBooksView
                .findViewById(R.id.ScanWorkProgressBar);
        mScanBooksProgreeValueTestView = (TextView) mPage3ScanLaputaBooksView
                .findViewById(R.id.ScanBooksCurProgressValueTextView);
        mScanCancelButton = (Button) mPage3ScanLaputaBooksView
                .findViewById(R.id.ScanBooksServiceCancelButton);
        mScanCancelButton.setOnClickListener(this);

        mNetworkStatusWatcher = new NetworkStatusWatcher();
        // Registered here and unregistered in onDestroy. mStatusListener is what turns a network
        // loss into a download failure.
        mNetworkStatusWatcher.register(this);
        mNetworkStatusWatcher.setStatusListener(mStatusListener);

        // The wizard always opens on the license page.
        mMainViewFlipper.setDisplayedChild(0);
        mTitleTextView.setText(R.string.view_text_end_user_license_agreement_title);
        mIconImageView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ScanBooksServiceCancelButton:
                // Behaviour depends on the worker's state. While work is in progress the button
                // interrupts both possible threads. After failure or success it leaves at once.
                // Before the first progress message it does nothing.
                switch (mScanResult) {
                    case SCAN_DOING:
                        if ((null != mCopyBiblePicAndDownloadBookFromNetworkThread)
                                && (mCopyBiblePicAndDownloadBookFromNetworkThread.isAlive())) {
                            mCopyBiblePicAndDownloadBookFromNetworkThread.interrupt();
                        }
                        if ((null != mScanBooksAndUpdateDatabaseThread)
                                && (mScanBooksAndUpdateDatabaseThread.isAlive())) {
                            mScanBooksAndUpdateDatabaseThread.interrupt();
                        }
                        // The threads stop at their next interrupt check. This message only
                        // schedules the delayed exit.
                        mScanHandler.sendEmptyMessage(MSG_SCAN_CANCEL);
                        break;
                    case SCAN_FAILED:
                        finish();
                        startMainScrollableTabActivity();
                        break;
                    case SCAN_SUCCESS:
                        finish();
                        startMainScrollableTabActivity();
                        break;
                }
                break;
            case R.id.SubscriptionSkipButton: {
                TrackerHelper.trackEvent(
                        TrackerHelper.Category.MoboSquare,
                        TrackerHelper.Action.Cancel,
                        TrackerHelper.Label.Newsletter, 1);
                showScanBooksView();
            }
            break;

            case R.id.SubscriptionConfirmButton:
                TrackerHelper.trackEvent(
                        TrackerHelper.Category.MoboSquare,
                        TrackerHelper.Action.Done,
                        TrackerHelper.Label.Newsletter, 1);
                // subscribe checks the address first. The page only changes when
                // mLoadSubscriptionListener reports success.
                subscribe(mSubscriptionEmailEditText.getText().toString());
                break;

            case R.id.LicenseSkipButton:
                // Leaves without clearing the first-launch flag, so the wizard runs again on the
                // next launch.
                finish();
                break;

            case R.id.LicenseNextStepButton:
                // The flag is committed before moving on, so later launches skip the wizard even
                // if the user leaves on page 2 or 3.
                ConfigManager.getInstance(this).commitIsFirstLaunchLaputa(false);

                if (null != mMainViewFlipper) {
                    // Moves from the license page (index 0) to the subscription page (index 1).
                    mMainViewFlipper.showNext();
                    mTitleTextView.setText(R.string.newsletter_title);
                    mIconImageView.setVisibility(View.GONE);
                }
                break;
            case R.id.newletter_mobosquare_textview:
                // Opens the newsletter info page in whichever app handles ACTION_VIEW.
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.mobosquare.com/developer/features/newsletter"));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Reached from the skip button and from a successful subscription. It shows page 2 and starts
     * exactly one worker thread.
     */
    private void showScanBooksView() {
        mMainViewFlipper.setDisplayedChild(2);
        mTitleTextView.setText(R.string.text_msg_scan_books);
        mIconImageView.setVisibility(View.GONE);

        // An existing book root means books may already be on the card, so those are scanned.
        // Otherwise the preset book is fetched.
        boolean isOldUser = SDCardIO.isLaputaRootDirExist();
        showScanViewText(isOldUser);
        if (isOldUser) {
            scanBooksAndUpdateDatabase();
        } else {
            copyBiblePicAndDownloadBookFromNetwork();
        }
    }

    /**
     * Switches the page text between the scanning wording and the downloading wording, so the same
     * progress views serve both workers.
     */
    private void showScanViewText(boolean isScanningBooks) {
        if (isScanningBooks) {
            mScanDescTextView.setText(R.string.text_msg_scanning_book);
            mScanProgressTitleTextView.setText(R.string.text_msg_scan_progress);
        } else {
            mScanDescTextView
                    .setText(R.string.text_msg_downloading_preset_book);
            mScanProgressTitleTextView.setText(R.string.text_msg_download_progress);
        }
    }

    /**
     * Resets the bar to 0 on the UI thread before the worker starts posting updates.
     */
    private void copyBiblePicAndDownloadBookFromNetwork() {
        mScanBooksProgressBar.setMax(MAX_PROGRESS_VALUE);
        mScanBooksProgressBar.setProgress(0);
        mScanBooksProgreeValueTestView.setText("0%");
        mCopyBiblePicAndDownloadBookFromNetworkThread = new Thread(
                CopyBiblePicAndDownloadBookFromNetworkRunnable);
        mCopyBiblePicAndDownloadBookFromNetworkThread.start();
    }

    /**
     * Runs on the download worker thread, so this database insert happens off the UI thread. The
     * stored file path is the same final EPUB path the download renames into.
     */
    private void showDefaultBookOnShelf() {
        BookInfo bible = new BookInfo();
        String bookName = "Holy Bible";
        bible.setBookName(bookName);
        String author = EBookFileUtil.parseEpubAthorFromEpubFile(SDCardIO.getNativeBookEpubFilePath(bookName));
        bible.setBookAuthorName(author);
        String coverPath = SDCardIO.getNativeBookCoverImagePath(bookName);
        bible.setBookCoverPath(coverPath);
        String filePath = SDCardIO.getNativeBookEpubFilePath(bookName);
        bible.setBookDirPath(filePath);
        String url = "http://www.blazerbook.com/site/BookStorage/622.epub";
        bible.setBookDownloadURL(url);
        bible.setBookType(BookInfo.BookType.TYPE_EPUB);
        bible.setIsBookOnShelf(true);
        bible.setBookSourceWebsite("http://www.blazerbook.com");
        // Obtained lazily. Both worker paths use the same null check, so whichever runs first
        // fetches the instance.
        if (null == mDatabaseManager) {
            mDatabaseManager = DatabaseManager.getInstance(this);
        }
        mDatabaseManager.insertBook(bible);
    }

    /**
     * Resets the bar to 0 on the UI thread before the scan thread starts posting updates.
     */
    private void scanBooksAndUpdateDatabase() {
        mScanBooksProgressBar.setMax(MAX_PROGRESS_VALUE);
        mScanBooksProgressBar.setProgress(0);
        mScanBooksProgreeValueTestView.setText("0%");
        mScanBooksAndUpdateDatabaseThread = new Thread(ScanBooksAndUpdateDatabaseRunnable);
        mScanBooksAndUpdateDatabaseThread.start();
    }

    /**
     * Checks connectivity first and posts a network toast if there is none. Otherwise it shows the
     * dialog through mSubscribHandler, sends the email, and posts success or failure, which both
     * lead to the scan page.
     */
    private Runnable mAddSubscriptionRunnable = new Runnable() {
        public void run() {

            if (isNetWorkAvaible()) {
                mSubscribHandler.sendEmptyMessage(MSG_START_SUBSCRIBING);
            } else {
                mSubscribHandler.sendEmptyMessage(MSG_NETWORK_NOT_AVAIBLE);
                return;
            }

            boolean isAddSuccess = addSubscriptionEmailToServer(mSubscriptionUserEmail);
            if (isAddSuccess) {
                mSubscribHandler.sendEmptyMessage(MSG_ADD_SUBCRIPTION_SUCCESS);
            } else {
                mSubscribHandler.sendEmptyMessage(MSG_ADD_SUBCRIPTION_FAILED);
            }
        }
    };

    private boolean addSubscriptionEmailToServer(String email) {
        // Sends the app's package name together with the email. The third argument is passed as
        // null.
        return SubscriptionServiceClient.getInstance().subscribe(getPackageName(), email, null);
    }

    boolean isNetWorkAvaible() {
        // Relies on mNetworkStatusWatcher, which exists only after initContentView has run.
        return mNetworkStatusWatcher.scanNetwork(this);
    }

    /**
     * Starts the main activity, then finishes this one so Back does not return to the wizard.
     */
    private void startMainScrollableTabActivity() {
        Intent scrollableTabActivityIntent = new Intent(this, MainScrollableTabActivity.class);
        startActivity(scrollableTabActivityIntent);
        finish();
    }

    private void subscribe(String strEmail) {
        // An invalid address only shows a toast, and the user stays on the subscription page to
        // correct it.
        boolean bEmailValid = StringUtil.isEmailValid(strEmail);
        if (bEmailValid) {
            SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(this);
            subscriptionManager.setSubscribeListener(mLoadSubscriptionListener);
            subscriptionManager.startSubscribe(
                    strEmail, SubscriptionConfiguration.LAPUTA_PRODUCT_KEY, null);
        } else {
            Toast.makeText(getBaseContext(), R.string.toast_msg_email_not_formated,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives callbacks from SubscriptionManager and updates the UI from them. Failure only
     * toasts and stays on the subscription page, so the user can retry or skip. Cancel does
     * nothing.
     */
    private final SubscriptionManager.SubscriptionListener mLoadSubscriptionListener = new SubscriptionManager.SubscriptionListener() {

        @Override
        public void onSubscribeCancel() {
        }

        @Override
        public void onSubscribeComplete(boolean result) {
            // Dismisses whichever dialog onSubscribeBegin stored in the field.
            if (mSubscriptionLoadingDialog != null && mSubscriptionLoadingDialog.isShowing()) {
                mSubscriptionLoadingDialog.dismiss();
            }

            // Toast Message
            if (result) {
                Toast.makeText(getBaseContext(),
                        R.string.toast_msg_subscrib_successfully, Toast.LENGTH_SHORT).show();
                showScanBooksView();
            } else {
                Toast.makeText(getBaseContext(),
                        R.string.toast_msg_subscrib_unsuccessfully, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSubscribeBegin() {
            // ProgressDialog.show already displays the dialog. Storing it in the field is what
            // lets onSubscribeComplete dismiss this same instance.
            mSubscriptionLoadingDialog = ProgressDialog.show(ActivityFirstLaunch.this, null, getString(R.string.newsletter_loading));
            mSubscriptionLoadingDialog.show();
        }
    };
}
