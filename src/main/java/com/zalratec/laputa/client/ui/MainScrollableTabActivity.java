/*
 * Hosts the library, shelf and online pages in a scrollable tab host and publishes itself in
 * sInstance, so other screens can tell whether it is running. An intent with extras selects the
 * page to show, and the next onPostResume applies it. An intent with a data URI either opens a
 * local file in the reader or starts a download through
 * EbookTriggerDownLoaderActivity.downloadBook. The back key is swallowed, and onDestroy clears the
 * tabs and the static reference.
 */
package com.zalratec.laputa.client.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.epub.FBReader;
import com.zalratec.laputa.client.exception.UncaughtExceptionHandler;
import com.zalratec.laputa.client.ui.ebookonline.EBookOnlineActivity;
import com.zalratec.laputa.client.ui.library.LibCategoryActivity;
import com.zalratec.laputa.client.ui.shelf.BookShelfActivity;
import com.zalratec.laputa.client.view.ScrollListener;
import com.zalratec.laputa.client.view.ScrollableTabActivity;
import com.zalratec.laputa.client.view.ScrollableTabHost;
import com.zalratec.laputa.model.BookInfo;

public class MainScrollableTabActivity extends ScrollableTabActivity
        implements ScrollableTabHost.OnTabChangeListener {
    private ScrollableTabHost mScrollableTabHost;
    /**
     * The page that onPostResume shows. It starts on the shelf and is replaced by a requested page
     * or by the tab the user last changed to.
     */
    private int mCurrentTab = PAGE_BOOK_SHELF;
    /**
     * False means extras asked for a page that has not been shown yet; onPostResume sets it back
     * to true once it shows that page.
     */
    private boolean mIsBack = true;
    public static MainScrollableTabActivity sInstance;

    public static final String KEY_TAB_ACTIVITY_SHOW = "tabActivityShow";
    public static final int PAGE_BOOK_LIBRARY = 0;
    public static final int PAGE_BOOK_SHELF = 1;
    public static final int PAGE_ONLINE = 2;

    private final int UNSCROLLABLE_AREA_Y = 200;

    private boolean mIsfirstTime = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set default Exception Handler
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

        setContentView(R.layout.tabs);
        sInstance = this;
        mScrollableTabHost = getTabHost();
        initContentView();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Any extras bundle counts as a page request. If the bundle lacks
            // KEY_TAB_ACTIVITY_SHOW, getInt returns 0 and the library page is shown.
            mCurrentTab = bundle.getInt(KEY_TAB_ACTIVITY_SHOW);
            mIsBack = false;
        }
        Uri uri = getIntent().getData();
        // Book is opened by other software
        if(uri != null){
            doWithTriggerURI(uri);
        }

    }

    private void doWithTriggerURI(Uri uri){
        if (null != uri) {
            String url = uri.toString();
             
            if (url.startsWith("file")) {
                BookInfo book = new BookInfo();
                String path = uri.getPath();
                book.setBookDirPath(path);
                // The name keeps the slash before the last segment and drops the extension:
                // /sdcard/Book.epub gives /Book.epub and then /Book. A segment with no dot is used
                // whole.
                String fileFullName = path.substring(path.lastIndexOf("/"));
                int dotIndex = fileFullName.lastIndexOf(".");
                String bookName = dotIndex < 0 ? fileFullName : fileFullName.substring(0, dotIndex);
                book.setBookName(bookName);
                startReadActivity(book);
            } else if (url.startsWith("http")) {
                downloadBookService(uri);
            }
        }
    }
    
    private void downloadBookService(Uri uri) {
        EbookTriggerDownLoaderActivity.downloadBook(this, uri);
    }
    private void startReadActivity(BookInfo book) {
        Intent intent = new Intent(MainScrollableTabActivity.this, FBReader.class);
        // If a reader is already in the task, CLEAR_TOP closes the activities above it rather than
        // stacking another copy on top. The reader receives the raw file path as its data URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(book.getBookDirPath()));
        startActivityForResult(intent, 0);
    }
    private void initContentView() {
        setupTabLibrary();
        setupTabShelf();
        setupTabEbookOnline();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // The same page selection as in onCreate, for an intent delivered to the running
            // instance; the following onPostResume shows the page.
            mCurrentTab = intent.getExtras().getInt(
                    MainScrollableTabActivity.KEY_TAB_ACTIVITY_SHOW);
            mIsBack = false;
        }
        super.onNewIntent(intent);
    }

    private void setupTabLibrary() {
        Intent intent = new Intent(this, LibCategoryActivity.class);
        mScrollableTabHost.addTab(mScrollableTabHost.newTabSpec("tab1")
                .setIndicator("Tab1").setContent(intent));
    }

    private void setupTabShelf() {
        Intent intent = new Intent(this, BookShelfActivity.class);
        mScrollableTabHost.addTab(mScrollableTabHost.newTabSpec("tab2")
                .setIndicator("Tab2").setContent(intent));
    }

    private void setupTabEbookOnline() {
        Intent intent = new Intent(this, EBookOnlineActivity.class);
        mScrollableTabHost
                .addTab(mScrollableTabHost
                        .newTabSpec("tab3")
                        .setIndicator("Tab3")
                        .setContent(intent)
                        .setScrollListener(new ScrollListener() {
                            @Override
                            public boolean canScroll(int x, int y, int velocityX, int velocityY) {
                                // Swipes on the online page may move between pages only below half
                                // the screen height or in the top 200 px. On a 1280 px tall
                                // screen, a touch with y from 200 to 640 is refused.
                                if (y > getResources().getDisplayMetrics().heightPixels / 2
                                        || y < UNSCROLLABLE_AREA_Y) {
                                    return true;
                                }
                                return false;

                            }
                        }));
    }

    @Override
    public void onTabChanged(String tabId) {
        View currentView = mScrollableTabHost.getCurrentView();
        // Keeps mCurrentTab in step with the user's choice, so a later forced showPage uses the
        // page last chosen.
        mCurrentTab = mScrollableTabHost.getCurrentTab();

        if (currentView != null) {
            currentView.requestLayout();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on every page, so it never closes this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs on the first resume and after each page request; other resumes leave the host on
        // the page it was showing.
        if (mIsfirstTime || !mIsBack) {
            mScrollableTabHost.getTabContentView().showPage(mCurrentTab);
            mIsBack = true;
            mIsfirstTime = false;
        }
    }

    public void flingToPage(int whichPage) {
        getTabHost().getTabContentView().flingToPage(whichPage);
    }

    @Override
    protected void onDestroy() {
        mScrollableTabHost.clearAllTabs();
        // The static reference is cleared only if it still points here, so a newer instance that
        // already replaced it keeps its reference.
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
