/*
 * Shows one online book passed in the launching intent and lets the user download it or a sample,
 * open its purchase page, search, or jump to the bookshelf. onCreate reads the book and registers
 * a network watcher, then initContentView fills the views, picks which buttons appear and starts a
 * background cover load that reports back through mHandler. A download tap checks the network, and
 * downloadBook registers mProgressListener with the download service, shows a progress dialog and
 * starts the service. The listener then drives the dialog and the download button state. A search
 * entered in the popup is handed back to the caller, and this activity finishes.
 */
package com.zalratec.laputa.client.ui.ebookonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.exception.UncaughtExceptionHandler;
import com.zalratec.laputa.client.ui.MainScrollableTabActivity;
import com.zalratec.laputa.client.ui.SearchBoxPopupActivity;
import com.zalratec.laputa.manager.image.RemoteImageLoaderService;
import com.zalratec.laputa.model.DownloadTask;
import com.zalratec.laputa.model.netdata.NetCategoryInfo;
import com.zalratec.laputa.service.ProgressListener;
import com.zalratec.laputa.service.downloadbook.NetBookDownLoadService;
import com.zalratec.laputa.util.StringUtil;
import com.zalratec.laputa.util.network.NetworkStatusWatcher;
import com.zalratec.laputa.util.sdcard.SDCardIO;

import java.io.File;

/**
 * Description: 显示所选书籍信息界面。包括：书封面，书名、版本语言等信息，及是否下载和购买
 */
public class NetBookDetailActivity extends Activity {
	@SuppressWarnings("unused")
    private final String TAG = NetBookDetailActivity.class.getSimpleName();

    private ImageView mCoverImageView;//书封面

    private TextView mBookNameTextView;//书名
    private TextView mAuthorTextView;//作者
    private TextView mLanguageTextView;//语言
    private TextView mCategoryTextView;//种类
    private TextView mPriceTextView;//价格
    private TextView mSummaryTextView;//摘要
    private ImageView mBuyDownloadImageView;//购买和下载图标
    
    
    /**
     * Set in initContentView from the book's extended data; while null, LoadImageTask fetches
     * nothing and the default cover is shown.
     */
    private String mBookCoverImageURL;//书封面url
	/**
	 * Written by LoadImageTask on a worker thread, read in handleMessage and recycled in
	 * onDestroy.
	 */
	private Bitmap mCoverBitmap;//书封面

    private Button mBtnSearch;//搜索按钮
    private Button mBtnHome;//快速返回主界面按钮
    /**
     * Its label moves between downloaded, download, sample and downloading, depending on local
     * file, price and download progress.
     */
    private Button mDownLoadButton;
    private Button mBuyButton;
    /** 监控网络状态变化 */
    private NetworkStatusWatcher mNetworkStatusWatcher;
    /**
     * Created only in downloadBook, together with mProgressTextView and mProgressDialog, so these
     * stay null until the first download starts.
     */
    private ProgressBar mDownloadProgressBar;
    private TextView mProgressTextView;//下载进度百分比
    private AlertDialog mProgressDialog;
    private Intent mIntent;
    /**
     * Non-null after onCreate returns normally, with its title already stripped by
     * StringUtil.clearIllegalChars.
     */
    private NetCategoryInfo mNetCategoryInfo;//书基本数据类
    private LinearLayout mContainerShowOnShelf;
    /**
     * Its checked state is sent to the download service as the "isDirectDownloadToShlef" extra.
     */
    private CheckBox mCBoxShowOnShelf;//是否书架上显示，不显示的话只是下载到本地！
    private RemoteImageLoaderService mRemoteImageLoaderService;
    public final static String KEY_IS_FROM_DAILY_RECOMMEND = "key_is_from daily_recommend";
    /**
     * Extra key under which the search words are returned to the caller in onActivityResult.
     */
    public final static String KEY_SEARCH_NAME="searchForBooks";
    public static final int RESULT_SEARCH=0xf0f0;
    /**
     * Request code for the search popup, matched in onActivityResult.
     */
    private static final int REQUEST_SEARCH=3;

    /**
     * 监控网络状态变化。<br />
     * 当手机没网络时，在界面显示告警信息，提示用户是否启用网络。
     *  
     */
    private NetworkStatusWatcher.StatusListener statusListener = new NetworkStatusWatcher.StatusListener() {

        @Override
        public void onNetworkStatusChange(boolean isNetworkAvailable) {

            // Only a loss of network is reported; regaining it does nothing. The dialog is built
            // in handleMessage rather than here.
            if (!isNetworkAvailable) {
                mHandler.sendEmptyMessage(MSG_NETWORK_NOT_AVAILABLE);
            }
        }

    };

    private final int MSG_REFRESH_COVER_IMAGE = 1;
    private final int MSG_NETWORK_NOT_AVAILABLE = 2;

    /**
     * Created without a Looper argument, so messages are handled on the thread that builds the
     * activity, where the views live.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REFRESH_COVER_IMAGE: {
                // Null when the book has no cover URL or the loader returned nothing, so the
                // default cover is used instead.
                if (mCoverBitmap == null) {
                    mCoverImageView.setBackgroundResource(R.drawable.default_book_cover);
                } else {
                    mCoverImageView.setBackgroundDrawable(new BitmapDrawable(mCoverBitmap));
                }
                break;
            }
            case MSG_NETWORK_NOT_AVAILABLE: {
                // Confirm opens the wireless settings; cancel closes this activity through
                // mNoNetworkDialogClickListener.
                new AlertDialog.Builder(NetBookDetailActivity.this)
                        .setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.warning)
                        .setMessage(R.string.dlg_msg_network)
                        .setNegativeButton(R.string.cancel, mNoNetworkDialogClickListener)
                        .setPositiveButton(R.string.confirm, mNoNetworkDialogClickListener).show();
                break;
            }
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Used only by the network-loss dialog. Its negative button also finishes the activity, unlike
     * the download-time dialogs, whose cancel just closes the dialog.
     */
    private final DialogInterface.OnClickListener mNoNetworkDialogClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                startWirelessSettings();
                break;
            }
            case DialogInterface.BUTTON_NEGATIVE: {
                dialog.dismiss();
                NetBookDetailActivity.this.finish();
                break;
            }
            default:
                break;
            }
        }
    };

    public NetBookDetailActivity() {
        mBookCoverImageURL = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Installed before anything else, so an uncaught exception on any thread of the process
        // goes to this handler.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_book_show_detail);

        mIntent = getIntent();
        Bundle bundle = mIntent.getExtras();
        if (bundle != null) {
            // Same key the download intent uses in downloadBook. The title is cleaned because
            // bookExists builds the local epub path from it.
            mNetCategoryInfo = (NetCategoryInfo) bundle.getSerializable("bookForDownload");
            if (mNetCategoryInfo != null) {
                mNetCategoryInfo.setTitle(StringUtil.clearIllegalChars(mNetCategoryInfo.getTitle()));
            }
        }
        // With no book there is nothing to show; returning here skips the watcher, which is why
        // onDestroy checks mNetworkStatusWatcher for null.
        if (mNetCategoryInfo == null) {
            this.finish();
            return;
        }

        mNetworkStatusWatcher = new NetworkStatusWatcher();
        // Registered with this activity and unregistered in onDestroy.
        mNetworkStatusWatcher.register(this);
        mNetworkStatusWatcher.setStatusListener(statusListener);


        initContentView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The hardware search key acts exactly like a tap on the search button.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            onClickListener.onClick(mBtnSearch);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Looks for the epub at the path built from the trimmed title. A file that exists but has
     * length zero counts as not downloaded.
     */
    private boolean bookExists() {
        boolean bookExists = false;
        if (mNetCategoryInfo != null) {
            String bookName = mNetCategoryInfo.getTitle().trim();
            if (bookName != null) {
                File file = new File(SDCardIO.getNativeBookEpubFilePath(bookName));
                if (file.exists() && file.length() > 0) {
                    bookExists = true;
                }
            }
        }
        return bookExists;
    }

    /**
     * Needs an exact match with PRICE_FREE after trimming, while the price label check further
     * down ignores case. A price like "FREE" is therefore shown as free but still treated as paid
     * here.
     */
    private boolean isBookFree() {
        return mNetCategoryInfo.getPrice().trim().equals(NetCategoryInfo.PRICE_FREE);
    }
    
    public void initContentView() {
        mBtnSearch = (Button) findViewById(R.id.ShelfSearchButton);
        mCoverImageView = (ImageView) findViewById(R.id.NetBookCoverImageView);
        mBookNameTextView = (TextView) findViewById(R.id.NetBookNameTextView);
        mAuthorTextView = (TextView) findViewById(R.id.NetBookAuthorTextView);
        mLanguageTextView = (TextView) findViewById(R.id.NetBookLanguageTextView);
        mCategoryTextView = (TextView) findViewById(R.id.NetBookCategoryTextView);
        mDownLoadButton = (Button) findViewById(R.id.NetBookDownLoadButton);
        mBuyDownloadImageView=(ImageView)findViewById(R.id.DownloadImageView02);
        mBuyButton = (Button) findViewById(R.id.NetBookBuyButton);
        mSummaryTextView = (TextView) findViewById(R.id.NetBookSummaryTextView);
        mPriceTextView = (TextView) findViewById(R.id.NetBookPriceTextView);
        mBtnHome = (Button) findViewById(R.id.ButtonHome);

        mContainerShowOnShelf = (LinearLayout) findViewById(R.id.RelativeLayoutShownOnShelf);
        mCBoxShowOnShelf = (CheckBox) findViewById(R.id.CheckBoxShowOnShelf);

        mContainerShowOnShelf.setOnClickListener(onClickListener);

        // Already on the card: download and the shelf option are locked and buying is hidden.
        // Otherwise a free book offers a plain download, and a paid book turns the download button
        // into a sample and shows the buy button.
        if (bookExists()) {
            mDownLoadButton.setEnabled(false);
            mContainerShowOnShelf.setEnabled(false);
            mCBoxShowOnShelf.setEnabled(false);
            mDownLoadButton.setText(this.getString(R.string.downloaded));
            mBuyDownloadImageView.setVisibility(View.GONE);
            mBuyButton.setVisibility(View.GONE);
        } else {
            mDownLoadButton.setEnabled(true);
            mBuyButton.setEnabled(true);
            mContainerShowOnShelf.setEnabled(true);
            mCBoxShowOnShelf.setEnabled(true);
            if (isBookFree()) {
                mDownLoadButton.setText(this.getString(R.string.download));
                mBuyDownloadImageView.setVisibility(View.GONE);
                mBuyButton.setVisibility(View.GONE);
            } else {
                mDownLoadButton.setText(this.getString(R.string.sample));
                mBuyButton.setText(this.getString(R.string.purchase));
            }
        }

        // Overrides the visibility chosen above. A book with no EPUB link hides the download
        // button whatever its price, so a paid book then offers only buying.
        if(hasSampleDownloadUrl()){
            mDownLoadButton.setVisibility(View.VISIBLE);
        }else{
            mDownLoadButton.setVisibility(View.GONE);
        }
        
        // The search button is shown only when the link contains one of these three site prefixes.
        // When the link is null, the layout's own visibility is kept.
        String bookDownLoadUrl = mNetCategoryInfo.getCategoryExtend().getLinkDownloadEPUB();
        if(bookDownLoadUrl!=null){
            // 只有这些书源提供搜索
            if (bookDownLoadUrl.contains("http://www.blazerbook.com")
						|| bookDownLoadUrl.contains("http://www.feedbooks.com")
						|| bookDownLoadUrl.contains("http://www.avayewn.com")) {
					mBtnSearch.setVisibility(View.VISIBLE);
			} else {
					mBtnSearch.setVisibility(View.GONE);
			}
        }
        
        
        mBookNameTextView.setText(mNetCategoryInfo.getTitle());
        mAuthorTextView.setText(mNetCategoryInfo.getCategoryExtend().getBookAuthorName());
        mLanguageTextView.setText(this.getString(R.string.text_language_title) + mNetCategoryInfo.getCategoryExtend().getLanguage());
        String categories = mNetCategoryInfo.getCategoryExtend().getCategory();
        mCategoryTextView.setText((this.getString(R.string.text_category_title) + categories));
        String price = mNetCategoryInfo.getPrice();
        // The text is trimmed and lowercased before the test, so "Free " becomes the localized
        // free string. Any other price is shown as it stands.
        if (!TextUtils.isEmpty(price) && price.toLowerCase().trim().equals("free")) {
            price = getString(R.string.free);
        }
        mPriceTextView.setText(price);
        if (!TextUtils.isEmpty(mNetCategoryInfo.getSummary())) {
            // Only the two line-break tag forms are removed; any other markup stays in the text.
            mSummaryTextView.setText(mNetCategoryInfo.getSummary().replace("<br>", "").replace("<br/>", ""));
        }
        mBookCoverImageURL = mNetCategoryInfo.getCategoryExtend().getBookCoverURL();
        mDownLoadButton.setOnClickListener(onClickListener);
        mBuyButton.setOnClickListener(onClickListener);
        mBtnSearch.setOnClickListener(onClickListener);
        mBtnHome.setOnClickListener(onClickListener);


        // The cache directory type is set before the task runs, so the cover is cached there.
        mRemoteImageLoaderService = new RemoteImageLoaderService(this);
        mRemoteImageLoaderService.setCachedDirType(RemoteImageLoaderService.TYPE_DIR_OTHER);
        new LoadImageTask().execute();
    }

    private boolean hasSampleDownloadUrl(){
    	return mNetCategoryInfo.getCategoryExtend().getLinkDownloadEPUB() != null;
    }
    
    /**
     * Loads the cover off the main thread and always posts MSG_REFRESH_COVER_IMAGE, even without a
     * URL, so the view gets either the bitmap or the default cover.
     */
    private class LoadImageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (mBookCoverImageURL != null) {
                // Rebuilds the loader with the same cache type if the field is null when the task
                // runs.
                if (mRemoteImageLoaderService == null) {
                    mRemoteImageLoaderService = new RemoteImageLoaderService(NetBookDetailActivity.this);
                    mRemoteImageLoaderService.setCachedDirType(RemoteImageLoaderService.TYPE_DIR_OTHER);
                }
                mCoverBitmap = mRemoteImageLoaderService.loadImage(mBookCoverImageURL, true);
            }
            mHandler.sendEmptyMessage(MSG_REFRESH_COVER_IMAGE);
            return null;
        }

    }

    private final int ANIMATION_TIME = 500;
    /**
     * One listener serves every clickable view and dispatches on the view id.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.ShelfSearchButton: {
                // The popup's answer comes back in onActivityResult under REQUEST_SEARCH.
                Intent intent = new Intent(NetBookDetailActivity.this, SearchBoxPopupActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, REQUEST_SEARCH);
                break;
            }
            case R.id.NetBookDownLoadButton: {
                // The network is checked here and again at the start of downloadBook.
                if (mNetworkStatusWatcher.scanNetwork(NetBookDetailActivity.this)) {
                    downloadBook();
                } else {
                    new AlertDialog.Builder(NetBookDetailActivity.this)
                            .setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.warning)
                            .setMessage(R.string.dlg_msg_network)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    startWirelessSettings();
                                }
                            }).show();
                }
                break;
            }
            case R.id.NetBookBuyButton: {
                // The paid link is trimmed before the fixed ref query is appended, so surrounding
                // spaces do not end up in the URL.
                String url=mNetCategoryInfo.getPaidLink().trim() + "?ref=LaputaReader";
                Uri uri = Uri.parse(url);
                startActivity(new Intent(Intent.ACTION_VIEW,uri));
                break;
            }
            case R.id.RelativeLayoutShownOnShelf: {
                // Tapping anywhere on the row flips the checkbox, so the whole row is the hit
                // target.
                boolean currentChecked = !mCBoxShowOnShelf.isChecked();
                mCBoxShowOnShelf.setChecked(currentChecked);
                break;
            }
            case R.id.ButtonHome: {
                // CLEAR_TOP plus the extra asks the main tab activity to show the bookshelf page.
                Intent intent = new Intent(NetBookDetailActivity.this,MainScrollableTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(MainScrollableTabActivity.KEY_TAB_ACTIVITY_SHOW, MainScrollableTabActivity.PAGE_BOOK_SHELF);
                startActivity(intent);
                break;
            }
            default:
                break;
            }
        }
    };//listener
    
    
    /**
     * 下载进度监听
     *
     */

    private final ProgressListener mProgressListener = new ProgressListener(){

    	// Both outcomes close the progress dialog if it is showing. Success marks the book
    	// downloaded and locks the shelf option. Failure re-enables everything with the download
    	// label, so the user can try again.
    	@Override
    	public void onDownloadComplete(boolean isSuccess) {
    		if (isSuccess) {
    			if (mProgressDialog != null && mProgressDialog.isShowing()) {
    				mProgressDialog.dismiss();
    			}
    	    	mDownLoadButton.setText(getString(R.string.downloaded));
    	    	mDownLoadButton.setEnabled(false);
    	    	mContainerShowOnShelf.setEnabled(false);
    	    	mCBoxShowOnShelf.setEnabled(false);
    		} else {
    			if (mProgressDialog != null && mProgressDialog.isShowing()) {
    				mProgressDialog.dismiss();
    			}
    	    	mDownLoadButton.setText(getString(R.string.download));
    	    	mDownLoadButton.setEnabled(true);
    	    	mContainerShowOnShelf.setEnabled(true);
    	    	mCBoxShowOnShelf.setEnabled(true);
    		}
    	}
    	
    	@Override
    	public void onPassCurrentTask(DownloadTask currentDownTask) {
    	}

    	// The bar counts files, not bytes. The label is an integer percent, for example 3 of 8
    	// files gives 300 / 8 = 37%. A total of zero shows 0% and avoids dividing by zero, and a
    	// negative result is clamped to 0.
    	@Override
    	public void onProgressValueChange(int updatedFileCounter, int requiredDownloadFileCounter) {
    		mDownloadProgressBar.setMax(requiredDownloadFileCounter);
    		mDownloadProgressBar.setProgress(updatedFileCounter);
    		if(requiredDownloadFileCounter > 0) {
    			int currentProgressValue = updatedFileCounter * 100 / requiredDownloadFileCounter;
    			if(currentProgressValue < 0)
    				currentProgressValue = 0;
    			mProgressTextView.setText(currentProgressValue + "%");
    		} else {
    			mProgressTextView.setText("0%");
    		}
    	}
    };//progressListener
    
    /**
     * The button and shelf option are locked before the network check, so a second tap cannot
     * start another download meanwhile.
     */
    private void downloadBook() {
    	mDownLoadButton.setText(getString(R.string.downloading));
    	mDownLoadButton.setEnabled(false);
    	mContainerShowOnShelf.setEnabled(false);
    	mCBoxShowOnShelf.setEnabled(false);
    	if (mNetworkStatusWatcher.scanNetwork(this)) {
    		//先注册进度监听，再显示进度对话框并启动下载服务
    		NetBookDownLoadService.addProgressListener(mNetCategoryInfo, mProgressListener);
    		LayoutInflater factory = LayoutInflater.from(this);
    		View dialogView = factory.inflate(R.layout.download_progressbar, null);
    		// The book name row is hidden because this screen already shows the title.
    		dialogView.findViewById(R.id.book_name).setVisibility(View.GONE);
    		mDownloadProgressBar = ((ProgressBar) dialogView.findViewById(R.id.customProgressBar));
    		mDownloadProgressBar.setProgress(0);
    		mProgressTextView = ((TextView)dialogView.findViewById(R.id.progress));
    		mProgressTextView.setTextColor(Color.WHITE);
    		mProgressDialog = new AlertDialog.Builder(NetBookDetailActivity.this)
    		.setView(dialogView)
    		.setTitle(R.string.download_progress)
    		.setPositiveButton(getString(R.string.dialog_btn_title_run_in_background), new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    			}
    		})
    		.show();
    		
    		Intent serviceIntent = new Intent(NetBookDetailActivity.this, NetBookDownLoadService.class);
    		// These three extras tell the service where the request came from, which book to fetch
    		// and whether to place it directly on the shelf.
    		serviceIntent.putExtra("keyDownloadType", NetBookDownLoadService.TYPE_DOWNLOAD_BOOK_FROM_NET_BOOK_SHOW_DETAIL);
    		serviceIntent.putExtra("bookForDownload", mNetCategoryInfo);
    		serviceIntent.putExtra("isDirectDownloadToShlef", mCBoxShowOnShelf.isChecked());
    		this.startService(serviceIntent);
    	} else {
    		new AlertDialog.Builder(NetBookDetailActivity.this)
    		.setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.warning)
    		.setMessage(R.string.dlg_msg_network)
    		.setNegativeButton(R.string.cancel, null)
    		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				startWirelessSettings();
    			}
    		}).show();
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode) {
    	case REQUEST_SEARCH:
    		if(resultCode==RESULT_OK){
    			Bundle bundle=data.getExtras();
    			String words=bundle.getString("keySearchText");
    			if(!TextUtils.isEmpty(words)){
    				Intent intent=new Intent();
    				intent.putExtra(KEY_SEARCH_NAME, words);
    				setResult(RESULT_OK,intent);
    				this.finish();
    			}
    		}
    		break;
    	default:
    		break;
    	}
    }
    
    @Override
    protected void onStop() {
    	// Only the dialog is closed on stop; the download service keeps going.
    	if (mProgressDialog != null && mProgressDialog.isShowing()) {
    		mProgressDialog.dismiss();
    	}
    	super.onStop();
    }
    
	@Override
    protected void onDestroy() {
    	// The cover bitmap is recycled once the activity is gone, and the watcher is unregistered
    	// only if onCreate got far enough to create it.
    	if (mCoverBitmap != null) {
    		mCoverBitmap.recycle();
    		mCoverBitmap = null;
    	}
    	if (mNetworkStatusWatcher != null) {
    		mNetworkStatusWatcher.unregister(this);
    	}
    	super.onDestroy();
    }
	
	/**
	 * Targets the system settings class by explicit name. If no such activity exists, the
	 * exception is printed and nothing else happens.
	 */
	private void startWirelessSettings(){
		try {
    		Intent intent = new Intent();
				intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
    		intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");  
    		startActivity(intent);
    	} catch (ActivityNotFoundException e) {
    		e.printStackTrace();
    	}
	}
	
}
