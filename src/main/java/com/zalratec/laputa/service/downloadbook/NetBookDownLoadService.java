/*
 * Runs e-book downloads as a started Android service: each start command adds tasks to a shared
 * queue, either from pending update rows in the database or from one book passed in the intent,
 * and a worker thread drains that queue. For each task the worker fetches the cover and the EPUB
 * file to the sd card, then inserts or updates the book record in the database. The worker reports
 * progress, completion and failure by posting messages to mHandler, which updates the
 * notification, shows toasts and calls the registered progress listeners on the main thread. A
 * failed task goes back on the queue until its retry count passes the limit, and the service stops
 * itself once the worker finds the queue empty.
 */
package com.zalratec.laputa.service.downloadbook;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.ui.MainScrollableTabActivity;
import com.zalratec.laputa.database.DatabaseManager;
import com.zalratec.laputa.manager.image.RemoteImageLoaderService;
import com.zalratec.laputa.model.BookInfo;
import com.zalratec.laputa.model.DownloadTask;
import com.zalratec.laputa.model.netdata.NetCategoryInfo;
import com.zalratec.laputa.service.ProgressListener;
import com.zalratec.laputa.util.HttpClient;
import com.zalratec.laputa.util.StringUtil;
import com.zalratec.laputa.util.ebook.EBookFileUtil;
import com.zalratec.laputa.util.network.NetworkStatusWatcher;
import com.zalratec.laputa.util.sdcard.SDCardIO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This service is a background service, which is responsible for download e-book
 * files from network.
 */
public class NetBookDownLoadService extends Service {

    /**
     * Intent extra holding one of the TYPE_ values; initDownloadTask reads it with a default of 0,
     * which queues nothing.
     */
    public static final String KEY_DOWNLOAD_TYPE = "keyDownloadType";

    private final String TAG = NetBookDownLoadService.class.getSimpleName();

    /**
     * Per-book listeners for user downloads, keyed by the book's EPUB download link. It is static,
     * so listeners registered through addProgressListener are shared by any instance of the
     * service and kept until removeProgressListener drops them.
     */
    private static HashMap<String, ProgressListener> mListenerMap = new HashMap<String, ProgressListener>();
    /**
     * Pending tasks, filled on the main thread and polled by the worker thread; the concurrent
     * queue covers single calls, and the synchronized blocks around contains-then-add keep a
     * duplicate check and its insert together.
     */
    private final Queue<DownloadTask> mDownloadQueue = new ConcurrentLinkedQueue<DownloadTask>();
    /**
     * Whether a book queued from the intent goes straight onto the shelf, keyed by its cleaned
     * title; written on the main thread and removed by the worker when the book record is
     * inserted.
     */
    private final Map<String, Boolean> mIsToShelfFlagMap = new ConcurrentHashMap<String, Boolean>();
    /**
     * Bundle key under which formatMessage stores the task and each handler case reads it back.
     */
    private final String KEY_TASK_INFO = "bookInfo";
    /**
     * Message codes sent from the worker to mHandler; each one selects a case in handleMessage.
     */
    private final int MSG_REFRESH_PROGRESS_BAR = 0;
    private final int MSG_BOOK_EXIST = 1;
    private final int MSG_START_DOWNLOAD_NOTIFICATION = 2;
    private final int MSG_STOP_SERVICE = 3;
    private final int MSG_NETEORK_NOT_AVAILABLE = 4;
    private final int MSG_DOWNLOAD_COMPLETE = 5;
    private final int MSG_DOWNLOAD_FAIL = 6;

    private final int MSG_REFRESH_TOTAL_TASK_PROGRESS = 8;
    private final int MSG_UPDATE_COMPLETE = 9;
    
    /**
     * This is set when a download thread is started and cleared on the main thread or in onDestroy.
     */
    private static boolean isDownloadRunning = false;

    /**
     * Reports network changes to mStatusListener; registered in onCreate and unregistered in
     * onDestroy.
     */
    private NetworkStatusWatcher networkStatusWatcher;
    private NotificationManager mNotificationManager;
    /**
     * The notification and its custom layout are rebuilt by showNotificationBar for each task and
     * then reused by every progress refresh, so they stay null until the first
     * MSG_START_DOWNLOAD_NOTIFICATION has been handled.
     */
    private Notification mNotification;
    private RemoteViews mProgressBar;
    private RemoteImageLoaderService mRemoteImageLoaderService;

    /**
     * Listener of the shelf download being run, looked up from mListenerMap when the worker takes
     * the task; null when none was registered for its link.
     */
    private ProgressListener mUserDownloadListener;

    /**
     * Number of update rows loaded from the database by the last type 1 start;
     * MSG_REFRESH_TOTAL_TASK_PROGRESS uses it as the batch total.
     */
    private int updateTaskCount;
    private DatabaseManager mDatabaseManager;
    /**
     * Task the worker is running; written on the worker thread and also read by mHandler and
     * showNotificationBar on the main thread.
     */
    private DownloadTask mCurrentTask;

    /**
     * Task origins carried in KEY_DOWNLOAD_TYPE; types 2, 4 and 8 are all queued as
     * TYPE_DOWNLOAD_BOOK_FROM_SHELF tasks, so tasks built here carry only type 1 or 2.
     */
    public static final int TYPE_DOWNLOAD_BOOK_FROM_FIRST_ACTIVITY = 1;
    public static final int TYPE_DOWNLOAD_BOOK_FROM_SHELF = 2;
    public static final int TYPE_DOWNLOAD_FROM_URL = 4;
    public static final int TYPE_DOWNLOAD_BOOK_FROM_NET_BOOK_SHOW_DETAIL = 8;

    /**
     * Intent extra holding the NetCategoryInfo to download; the next key is the boolean extra
     * copied into mIsToShelfFlagMap.
     */
    public static final String SELECT_NET_BOOK_TAG = "bookForDownload";
    public static final String KEY_IS_DIRECT_DOWNLOAD_TO_SHELF = "isDirectDownloadToShlef";

    /**
     * Listener for the whole batch of update tasks: it gets done/total counts with the task being
     * run, and a result after each task.
     */
    private static ProgressListener mTotalProgressListener;

    /**
     * Listener for the update task being run; set and cleared only through the static methods
     * below.
     */
    private static ProgressListener mUpdateDownloadListener;

    /**
     * Handles the progress, notification and completion messages posted by
     * the download thread, on the main thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread; the progress, exist, notification, complete and fail cases
            // expect a DownloadTask in the Bundle under KEY_TASK_INFO, while the other cases carry
            // no data.
            switch (msg.what) {

                case MSG_REFRESH_PROGRESS_BAR:

                    DownloadTask taskForRefresh = (DownloadTask) msg
                            .getData().getSerializable(KEY_TASK_INFO);

                    // Reached when the whole length has arrived, or when the length was unknown:
                    // then the worker leaves the total at the -1 from getContentLength (or 0 if no
                    // bytes came) and the current at 0, so the test holds. The bar is pinned at
                    // 100 percent, queued refreshes are dropped and a completion toast is shown;
                    // this branch does not call notify.
                    if (taskForRefresh.getCurrentProgressValue() >= taskForRefresh
                            .getTotalProgressValue()) {
                        taskForRefresh
                                .setCurrentProgressValue(taskForRefresh
                                        .getTotalProgressValue());

                        // Todo hard code can be modified here.
                        mProgressBar.setTextViewText(R.id.progress, "100%");
                        mProgressBar.setProgressBar(R.id.customProgressBar,
                                taskForRefresh.getTotalProgressValue(),
                                taskForRefresh.getCurrentProgressValue(), false);

                        mHandler.removeMessages(MSG_REFRESH_PROGRESS_BAR);

                        String textTitle = taskForRefresh.getNetCategoryInfo()
                                .getTitle()
                                + getString(R.string.download_completed);
                        Toast.makeText(NetBookDownLoadService.this, textTitle,
                                Toast.LENGTH_LONG).show();
                        break;
                    }

                    mProgressBar.setProgressBar(R.id.customProgressBar,
                            taskForRefresh.getTotalProgressValue(),
                            taskForRefresh.getCurrentProgressValue(), false);

                    /**
                     * When progress increase or decrease , the show progress on
                     * the top progress bar.
                     */
                    int currentPos;
                    // Percent in whole numbers, e.g. 30720 of 102400 bytes gives 30720*100/102400
                    // = 30; a zero total maps to 0 so no division by zero happens.
                    if (taskForRefresh.getTotalProgressValue() == 0)
                        currentPos = 0;
                    else {
                        currentPos = taskForRefresh.getCurrentProgressValue()
                                * 100 / taskForRefresh.getTotalProgressValue();
                    }
                    String progress = currentPos + "%";
                    mProgressBar.setTextViewText(R.id.progress, progress);
                    // The id comes from the task in the message, while the view being posted is
                    // the one built for mCurrentTask in showNotificationBar.
                    mNotificationManager.notify(taskForRefresh.getNotifiId(),
                            mNotification);

                    /**
                     * Update tasks report to mUpdateDownloadListener, user
                     * downloads report to mUserDownloadListener.
                     */
                    if (taskForRefresh.getTaskType() == TYPE_DOWNLOAD_BOOK_FROM_FIRST_ACTIVITY) {
                        if (mUpdateDownloadListener != null) {
                            mUpdateDownloadListener.onProgressValueChange(
                                    taskForRefresh.getCurrentProgressValue(),
                                    taskForRefresh.getTotalProgressValue());

                        }
                    } else if (taskForRefresh.getTaskType() == TYPE_DOWNLOAD_BOOK_FROM_SHELF) {
                        if (mUserDownloadListener != null) {
                            mUserDownloadListener.onProgressValueChange(
                                    taskForRefresh.getCurrentProgressValue(),
                                    taskForRefresh.getTotalProgressValue());
                        }
                    }
                    break;

                // Sent when the EPUB file is already on the sd card: the task's notification is
                // cleared, a cancel toast shown, and the listener for its origin is told the
                // download did not complete.
                case MSG_BOOK_EXIST:

                    DownloadTask taskForExist = (DownloadTask) msg.getData()
                            .getSerializable(KEY_TASK_INFO);
                    if (mNotificationManager != null) {
                        mNotificationManager.cancel(taskForExist.getNotifiId());
                    }
                    String textTitle = taskForExist.getNetCategoryInfo()
                            .getTitle()
                            + getString(R.string.download_cancel);
                    Toast.makeText(NetBookDownLoadService.this, textTitle,
                            Toast.LENGTH_LONG).show();
                    if (taskForExist.getTaskType() == TYPE_DOWNLOAD_BOOK_FROM_SHELF) {
                        if (mUserDownloadListener != null) {
                            mUserDownloadListener.onDownloadComplete(false);
                            removeProgressListener(taskForExist
                                    .getNetCategoryInfo());
                        }
                    } else if (taskForExist.getTaskType() == TYPE_DOWNLOAD_BOOK_FROM_FIRST_ACTIVITY) {
                        if (mUpdateDownloadListener != null) {
                            mUpdateDownloadListener.onDownloadComplete(false);
                        }
                    }

                    break;
                // Built on the main thread because it touches the notification manager and the
                // view fields that refresh messages update; the worker sends this before opening
                // the input stream, so it is handled before any refresh for the same task.
                case MSG_START_DOWNLOAD_NOTIFICATION:

                    DownloadTask taskForShow = (DownloadTask) msg.getData()
                            .getSerializable(KEY_TASK_INFO);
                    showNotificationBar(taskForShow.getNetCategoryInfo());
                    break;
                // Sent when the worker loop ends. When onDestroy has already cleared the flag,
                // queued tasks are left in the queue and stopSelf runs anyway.
                case MSG_STOP_SERVICE:
                    if (isDownloadRunning && !mDownloadQueue.isEmpty()) {
                        new Thread(mEBookDownLoadRunnable).start();
                        break;
                    }
                    isDownloadRunning = false;
                    NetBookDownLoadService.this.stopSelf();
                    break;

                // Only loss of network is reported, as a toast; a download in progress is not
                // stopped here.
                case MSG_NETEORK_NOT_AVAILABLE:
                    Toast.makeText(NetBookDownLoadService.this,
                            R.string.dlg_msg_network, Toast.LENGTH_LONG).show();
                    break;
                // Sent right after a download succeeds and before the book is written to the
                // database; it clears the notification and tells the listener for the task's
                // origin that it completed.
                case MSG_DOWNLOAD_COMPLETE:

                    DownloadTask taskForComlete = (DownloadTask) msg.getData()
                            .getSerializable(KEY_TASK_INFO);
                    if (mNotificationManager != null) {
                        mNotificationManager.cancel(taskForComlete
                                .getNotifiId());
                    }
                    if (taskForComlete.getTaskType() == TYPE_DOWNLOAD_BOOK_FROM_FIRST_ACTIVITY) {
                        if (mUpdateDownloadListener != null) {
                            mUpdateDownloadListener.onDownloadComplete(true);
                        }
                    } else if (taskForComlete.getTaskType() == TYPE_DOWNLOAD_BOOK_FROM_SHELF) {
                        if (mUserDownloadListener != null) {
                            mUserDownloadListener.onDownloadComplete(true);
                            removeProgressListener(taskForComlete
                                    .getNetCategoryInfo());
                        }
                    }
                    break;
                // The toast says the book will be tried again while the retry count is within
                // DownloadTask.DOWNLOAD_LIMITED_TIME; only past that limit are the listeners told
                // the download failed.
                case MSG_DOWNLOAD_FAIL:
                    DownloadTask taskForFail = (DownloadTask) msg.getData()
                            .getSerializable(KEY_TASK_INFO);
                    if (mNotificationManager != null) {
                        mNotificationManager.cancel(taskForFail.getNotifiId());
                    }
                    if (taskForFail.getRetryCount() <= DownloadTask.DOWNLOAD_LIMITED_TIME) {
                        String tips = taskForFail.getNetCategoryInfo()
                                .getTitle()
                                + getString(R.string.download_again);
                        Toast.makeText(NetBookDownLoadService.this, tips,
                                Toast.LENGTH_LONG).show();
                    } else {
                        String tips = taskForFail.getNetCategoryInfo()
                                .getTitle()
                                + getString(R.string.download_failed);
                        Toast.makeText(NetBookDownLoadService.this, tips,
                                Toast.LENGTH_LONG).show();
                        if (taskForFail.getTaskType() == TYPE_DOWNLOAD_BOOK_FROM_SHELF) {
                            if (mUserDownloadListener != null) {
                                mUserDownloadListener.onDownloadComplete(false);
                                removeProgressListener(taskForFail
                                        .getNetCategoryInfo());
                            }
                        } else if (taskForFail.getTaskType() == TYPE_DOWNLOAD_BOOK_FROM_FIRST_ACTIVITY) {
                            if (mUpdateDownloadListener != null) {
                                mUpdateDownloadListener.onDownloadComplete(false);
                            }
                        }
                    }
                    break;

                // Done count is the loaded total minus update rows still in the database, e.g. 5
                // loaded with 3 left reports 2 of 5; mCurrentTask is read here on the main thread,
                // so it is whichever task the worker holds at that moment.
                case MSG_REFRESH_TOTAL_TASK_PROGRESS:
                    if (mTotalProgressListener != null) {
                        if (mDatabaseManager == null) {
                            mDatabaseManager = DatabaseManager
                                    .getInstance(NetBookDownLoadService.this);
                        }
                        int currentDownloadBookCount = updateTaskCount
                                - mDatabaseManager.queryUpdateTaskCount();

                        mTotalProgressListener.onProgressValueChange(
                                currentDownloadBookCount, updateTaskCount);
                        mTotalProgressListener
                                .onPassCurrentTask(mCurrentTask);
                    }

                    break;

                // Sent after each task the worker takes, so the listener gets a result per task:
                // true only once no update rows remain, false while any are left, even if the last
                // task succeeded.
                case MSG_UPDATE_COMPLETE:
                    if (mTotalProgressListener != null) {

                        if (mDatabaseManager == null) {
                            mDatabaseManager = DatabaseManager
                                    .getInstance(NetBookDownLoadService.this);
                        }

                        if (mDatabaseManager.queryUpdateTaskCount() == 0) {
                            mTotalProgressListener.onDownloadComplete(true);
                        } else {
                            mTotalProgressListener.onDownloadComplete(false);
                        }

                    }
                    break;

                default:
                    break;

            }
        }
    };

    /**
     * This thread is used to download book files from network.
     */
    private final Runnable mEBookDownLoadRunnable = new Runnable() {

        // Takes tasks one at a time until the queue is empty or isDownloadRunning is cleared; a
        // failed task appended by handlerDownloadFailed keeps the loop going.
        public void run() {
            while (!mDownloadQueue.isEmpty() && isDownloadRunning) {
                
                mCurrentTask = mDownloadQueue.poll();
                // The count is raised when the task is taken, so it includes the attempt that
                // follows; handlerDownloadFailed compares it with the limit.
                mCurrentTask.incRetryCount();
                int downloadType = mCurrentTask.getTaskType();
                // Posts the batch progress for update tasks or picks the per-book listener for
                // shelf tasks, before any other message about this task is sent.
                setEachDownloadTaskInfo(downloadType);

                String bookNameString = mCurrentTask.getNetCategoryInfo()
                        .getTitle().trim();

                String bookFullEpubFilePath = SDCardIO
                        .getNativeBookEpubFilePath(bookNameString);
                File bookEpubFile = new File(bookFullEpubFilePath);

                // A zero-length file counts as missing, so an empty leftover does not stop a new
                // download.
                if (!(bookEpubFile.exists() && bookEpubFile.length() != 0)) {
                    downloadBookCover();
                    downloadEpubFile();
                } else {
                    // This book has downloaded before, so we remove this
                    // download task.
                    removeCurrentDownloadTask();
                }

                // Sent after every task taken, whatever its type or outcome.
                mHandler.sendEmptyMessage(MSG_UPDATE_COMPLETE);

            }
            // isDownloadRunning stays true until the main thread handles this message, which starts
            // a new thread for a task queued meanwhile, or clears it.
            mHandler.sendEmptyMessage(MSG_STOP_SERVICE);
        }
    };

    @Override
    public void onCreate() {
        // The watcher is registered for the service's whole life and unregistered in onDestroy.
        networkStatusWatcher = new NetworkStatusWatcher();
        networkStatusWatcher.register(this);
        networkStatusWatcher.setStatusListener(mStatusListener);
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        if (mDatabaseManager == null) {
            mDatabaseManager = DatabaseManager.getInstance(this);
        }

        // A new image loader is made on every start command; the worker uses whichever instance is
        // current when it fetches a cover.
        mRemoteImageLoaderService = new RemoteImageLoaderService(this);

        // Without a ready sd card nothing is queued and the service stops at once; with one, the
        // intent is read and the worker started if idle.
        if (SDCardIO.isSDCardPrepared() == true) {
            initDownloadTask(intent);
        } else {
            Toast.makeText(this, R.string.toast_sdcard, Toast.LENGTH_LONG)
                    .show();
            stopSelf();
        }
    }

    /**
     * Queues each pending update row from the database as a type 1 task and records their number
     * as the batch total. Rows whose task equals one already queued are skipped, but they are
     * still counted in updateTaskCount and in the toast.
     */
    private void addHeapedDownloadTaskFromDatabase() {
        if (mDatabaseManager == null) {
            mDatabaseManager = DatabaseManager.getInstance(this);
        }
        List<NetCategoryInfo> itemList = mDatabaseManager.queryAllUpdateTask();

        updateTaskCount = itemList.size();

        String toastContent = itemList.size()
                + getString(R.string.toast_msg_excute_left_update_tasks);
        Toast.makeText(NetBookDownLoadService.this, toastContent,
                Toast.LENGTH_LONG).show();

        for (int index = 0; index < itemList.size(); index++) {
            NetCategoryInfo book = itemList.get(index);
            DownloadTask downloadTask = new DownloadTask(book,
                    TYPE_DOWNLOAD_BOOK_FROM_FIRST_ACTIVITY);
            synchronized (mDownloadQueue) {
                if (!mDownloadQueue.contains(downloadTask)) {
                    mDownloadQueue.add(downloadTask);
                }
            }
        }
    }

    /**
     * Queues one book from the intent as a shelf task; the intent must hold a NetCategoryInfo
     * under SELECT_NET_BOOK_TAG, since its title is read without a null check.
     */
    private void addNewDownloadTaskIntoTaskQueue(Intent intent) {

        boolean isDirectDownloadToShelf = intent
                .getBooleanExtra(KEY_IS_DIRECT_DOWNLOAD_TO_SHELF, false);
        NetCategoryInfo item = (NetCategoryInfo) intent
                .getSerializableExtra(SELECT_NET_BOOK_TAG);
        // Cleans the title before the task is built, so the sd card paths, the flag map key and
        // the stored book name all use the cleaned title.
        item.setTitle(StringUtil.clearIllegalChars(item.getTitle()));
        DownloadTask downloadTask = new DownloadTask(item,
                TYPE_DOWNLOAD_BOOK_FROM_SHELF);

        synchronized (mDownloadQueue) {
            // contains compares with DownloadTask.equals, so a task equal to one
            // already queued is dropped without a toast.
            if (!mDownloadQueue.contains(downloadTask)) {
                String toastContent = null;
                // The worker has already polled the running task out of the queue, so with 2 tasks
                // waiting the toast names position 3 for this one.
                if (mDownloadQueue.size() > 0 ) {

                    toastContent = item.getTitle()
                            + getString(R.string.toast_msg_download_task_part1)
                            + (mDownloadQueue.size() + 1)
                            + getString(R.string.toast_msg_download_task_part2);

                } else {

                    toastContent = item.getTitle()
                            + getString(R.string.toast_msg_download_task_part3);
                }

                Toast.makeText(NetBookDownLoadService.this, toastContent,
                        Toast.LENGTH_LONG).show();
                // The flag is kept by title, and downloadEpubFile reads it when it inserts a new
                // book record.
                mIsToShelfFlagMap.put(item.getTitle(), isDirectDownloadToShelf);
                mDownloadQueue.add(downloadTask);

            }
        }
    }

    private void initDownloadTask(Intent intent) {
        // A null intent gives type 0: nothing is queued, but the worker is still started if idle,
        // finds the queue empty and stops the service.
        int downloadType = intent == null ? 0 : intent.getIntExtra(KEY_DOWNLOAD_TYPE, 0);

        switch (downloadType) {

        // When the type of this download task is to download book that selected
        // from first screen of our application, we should download update book
        // information from database.
            case TYPE_DOWNLOAD_BOOK_FROM_FIRST_ACTIVITY:
                addHeapedDownloadTaskFromDatabase();
                break;

            // When the download book is downloaded directly from the
            // bookshelf, we should first get selected download book
            // information.
            case TYPE_DOWNLOAD_BOOK_FROM_SHELF:
            case TYPE_DOWNLOAD_FROM_URL:
            case TYPE_DOWNLOAD_BOOK_FROM_NET_BOOK_SHOW_DETAIL:
                addNewDownloadTaskIntoTaskQueue(intent);
                break;

            default:
                break;
        }

        // The static flag keeps a second worker from starting while one is running; it is set
        // before the thread starts, so the new thread sees it in its loop test.
        if (!isDownloadRunning) {
            isDownloadRunning = true;
            new Thread(mEBookDownLoadRunnable).start();
        }
    }

    /**
     * User can set a listener to get download progress. So here we get this
     * listener and put it into mListenerMap.
     * 
     * @param netBookInfo
     * @param listener: The value of this parameter could not be null.
     */
    public static void addProgressListener(NetCategoryInfo netBookInfo,
            ProgressListener listener) {
        // Keyed by the EPUB link, the same key setEachDownloadTaskInfo uses to find the listener,
        // so a listener added after the worker has taken the book is not picked up for that
        // attempt.
        mListenerMap.put(netBookInfo.getCategoryExtend().getLinkDownloadEPUB(), listener);
    }

    public static void setTotalProgressListenr(ProgressListener listener) {
        mTotalProgressListener = listener;
    }

    public static void removeTotalProgressListener() {
        mTotalProgressListener = null;
    }

    /**
     * The update-task listener receives per-book progress and completion for type 1 tasks, while
     * the total listener above receives batch counts.
     */
    public static void setCurrentTaskListener(ProgressListener listener) {
        mUpdateDownloadListener = listener;
    }

    public static void removeCurrentTaskListener() {
        mUpdateDownloadListener = null;
    }

    /**
     * When one book complete downloading, we should remove this listener.
     * 
     * @param itemInfo
     */
    public static void removeProgressListener(NetCategoryInfo itemInfo) {
        // A null info is ignored; otherwise the entry under its EPUB link is dropped, the
        // counterpart of addProgressListener.
        if (itemInfo != null) {
            mListenerMap.remove(itemInfo.getCategoryExtend().getLinkDownloadEPUB());
        }
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
        // Clearing the flag makes the worker leave its loop after the task it is on, and
        // MSG_STOP_SERVICE then does not restart it.
        isDownloadRunning = false;
        networkStatusWatcher.unregister(this);
        super.onDestroy();
    }

    /**
     * This method is used to show download progress bar in notification bar.
     */
    public void showNotificationBar(NetCategoryInfo itemInfo) {
        // Builds a new notification and view for each task and stores them in fields that
        // MSG_REFRESH_PROGRESS_BAR updates later. The bar starts from whatever progress
        // mCurrentTask holds when this runs.
        this.mNotificationManager = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);

        this.mNotification = new Notification(
                android.R.drawable.stat_sys_download,
                getString(R.string.toast_msg_download_book_please_wait),
                System.currentTimeMillis());

        this.mProgressBar = new RemoteViews(this.getPackageName(),
                R.layout.download_progressbar);

        // Todo hard code can be modified here.
        mProgressBar.setImageViewResource(R.id.notifyImage, R.drawable.icon);
        mProgressBar.setProgressBar(R.id.customProgressBar,
                mCurrentTask.getTotalProgressValue(),
                mCurrentTask.getCurrentProgressValue(),
                false);
        mProgressBar.setTextViewText(R.id.progress, "0%");

        if (itemInfo != null) {
            mProgressBar.setTextViewText(R.id.book_name, getString(R.string.downloading) + " " + itemInfo.getTitle());
        }

        this.mNotification.contentView = mProgressBar;
        Intent notificationIntent = new Intent(this,
                MainScrollableTabActivity.class);
        // Tapping the notification opens the main tab activity and clears any activities above it
        // in its task.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        this.mNotification.contentIntent = contentIntent;

        // The id comes from mCurrentTask; refreshes and cancels for the same task use the same
        // getNotifiId value.
        this.mNotificationManager.notify(mCurrentTask.getNotifiId(), mNotification);
    }

    /**
     * Runs on the worker before each task: type 1 posts a batch progress update, type 2 fetches
     * the book's listener from mListenerMap by its EPUB link, which may be null; other types do
     * nothing.
     */
    private void setEachDownloadTaskInfo(int downloadType) {

        switch (downloadType) {

            case TYPE_DOWNLOAD_BOOK_FROM_FIRST_ACTIVITY:
                mHandler.sendEmptyMessage(MSG_REFRESH_TOTAL_TASK_PROGRESS);
                break;
            case TYPE_DOWNLOAD_BOOK_FROM_SHELF:
                mUserDownloadListener = mListenerMap.get(mCurrentTask
                        .getNetCategoryInfo().getCategoryExtend().getLinkDownloadEPUB());
                break;
        }
    }

    /**
     * Downloads the cover image of the current book into the sd card, unless
     * it is already there.
     */
    private void downloadBookCover() {

        // The cover path is built from the title, and a cover file that already exists is not
        // fetched again.
        String bookName = mCurrentTask.getNetCategoryInfo().getTitle();

        File nativeImageFile = new File(
                SDCardIO.getNativeBookCoverImagePath(bookName));

        // Only when the book cover image doesn't exist, we should download
        // it.
        if (!nativeImageFile.exists()) {

            // Get image url.
            String bookImageUrl = mCurrentTask.getNetCategoryInfo().getIconURL();

            // A null or empty icon URL means no cover is fetched; the book record still stores the
            // cover path.
            if (bookImageUrl == null || TextUtils.isEmpty(bookImageUrl)) {
                return;
            }

            Bitmap bookImage = mRemoteImageLoaderService.loadImage(
                    bookImageUrl, true);

            // Save book cover into hard disk.
            try {
                FileOutputStream fos = new FileOutputStream(nativeImageFile);
                bookImage.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any error while writing removes the partial file, so the next attempt sees no
                // cover and fetches it again.
                if (nativeImageFile.exists()) {
                    nativeImageFile.delete();
                }
            }
        }
    }

    /**
     * Streams the current task's EPUB into a temporary file, then on success moves it to its final
     * path and writes the book to the database; on failure it hands the task to
     * handlerDownloadFailed, which may queue it again.
     */
    public void downloadEpubFile() {

        String bookName = mCurrentTask.getNetCategoryInfo().getTitle();

        // 1.get temporal book file path under sd card.
        File nativeEpubFile = new File(
                SDCardIO.getNativeBookTempEpubFilePath(bookName));

        boolean isDownLoadSuccess = false;

        try {

            // 2.get download url for this book.
            String bookDownLoadUrl = mCurrentTask.getNetCategoryInfo().getCategoryExtend()
                    .getLinkDownloadEPUB();

            // 3.get InputStream according to download file url.
            URL downLoadUrl = new URL(HttpClient
                    .encodeUrlString(bookDownLoadUrl));

            // Progress is reset on each attempt, so a retried task counts from zero.
            mCurrentTask.setCurrentProgressValue(0);
            mCurrentTask.setTotalProgressValue(0);

            HttpURLConnection conn = (HttpURLConnection) downLoadUrl
                    .openConnection();
            // Only the connect step has a 30 second limit; no read timeout is set here.
            conn.setConnectTimeout(30000);
            // Links containing a given host word get a custom User-Agent header.
            if (this.isShucangDownloadLink(bookDownLoadUrl)) {
                conn.setRequestProperty("User-Agent", "LaputaReader");
            }
            conn.setRequestProperty("characterSet", "UTF-8");

            // Check whether client can get content length before downloading
            int contentLength = conn.getContentLength();
            // getContentLength returns -1 when the length is unknown; then no per-chunk progress
            // is sent and success depends only on the stream ending without an error.
            boolean isLengthKnown = false;
            if (contentLength >= 0) {
                isLengthKnown = true;
                mCurrentTask.setTotalProgressValue(contentLength);
            }
            mHandler.sendMessage(formatMessage(mCurrentTask,
                    MSG_START_DOWNLOAD_NOTIFICATION));
            InputStream is = conn.getInputStream();

            // 4.write data to sd card.
            int total = conn.getContentLength();

            FileOutputStream fos = new FileOutputStream(nativeEpubFile);
            byte[] bytes = new byte[1024];
            int numRead = 0;
            int currentRefresh = 0;

            while ((numRead = is.read(bytes)) != -1) {

                // Fills a total that is still 0 or below from the header; for a positive known
                // length it is already set and this changes nothing.
                if (mCurrentTask.getTotalProgressValue() <= 0) {
                    mCurrentTask.setTotalProgressValue(total);
                }
                fos.write(bytes, 0, numRead);

                if (isLengthKnown) {
                    mCurrentTask.addCurrentProgress(numRead);

                    int pos;
                    if (mCurrentTask.getTotalProgressValue() == 0)
                        pos = 0;
                    else {
                        pos = mCurrentTask.getCurrentProgressValue() * 100 / mCurrentTask.getTotalProgressValue();
                    }

                    // Refresh the progress bar only every 5 percent, or at the end.
                    int refreshNum = pos / 5;
                    // With 102400 bytes, the first 1024 give pos 1 and bucket 0, equal to
                    // currentRefresh, so no message; at 5120 bytes pos is 5, bucket 1, and a
                    // refresh is sent. The last chunk always sends one, since current then equals
                    // total.
                    if (refreshNum == currentRefresh) {
                        if (mCurrentTask.getCurrentProgressValue() != mCurrentTask
                                .getTotalProgressValue()) {
                            continue;
                        }
                    }
                    currentRefresh = refreshNum;

                    mHandler.sendMessage(formatMessage(mCurrentTask,
                            MSG_REFRESH_PROGRESS_BAR));
                }
            }

            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }

            // Unknown length: reaching the end of the stream counts as success, and one refresh is
            // sent so the handler shows 100 percent.
            if (!isLengthKnown) {
                isDownLoadSuccess = true;
                mHandler.sendMessage(formatMessage(mCurrentTask,
                        MSG_REFRESH_PROGRESS_BAR));
            }

            // With a known length, success needs a total above 0 and all of it received. A response
            // declaring length 0, or one that ends short, goes to the retry path.
            if (isLengthKnown && mCurrentTask.getTotalProgressValue() > 0
                    && mCurrentTask.getCurrentProgressValue() == mCurrentTask.getTotalProgressValue()) {
                isDownLoadSuccess = true;
            }

            // A short or empty download is handled like an exception: the task may be queued again
            // and the temp file is deleted.
            if (!isDownLoadSuccess) {
                handlerDownloadFailed(mCurrentTask);
                return;
            }

            // Completion is reported before the rename and the database writes; since
            // isDownLoadSuccess is already true, an error in those steps is only printed by the
            // catch.
            mHandler.sendMessage(formatMessage(mCurrentTask,
                    MSG_DOWNLOAD_COMPLETE));

            String bookDirectoryPath = SDCardIO.getNativeBookEpubFilePath(bookName);
            String picpath = SDCardIO
                    .getNativeBookCoverImagePath(bookName);

            // The temporary file moves to the final EPUB path that the worker checks on later
            // runs.
            nativeEpubFile.renameTo(new File(bookDirectoryPath));

            BookInfo newBook = new BookInfo();
            newBook.setBookName(mCurrentTask.getNetCategoryInfo().getTitle()
                    .trim());

            if (mDatabaseManager == null) {
                mDatabaseManager = DatabaseManager.getInstance(this);
            }
            // An existing record is updated in place. Its on-shelf flag is left as it is.
            if (mDatabaseManager.isBookExist(newBook)) {
                // Loads the stored record so that fields not set below keep their stored values.
                newBook = mDatabaseManager.queryBookByBookName(mCurrentTask
                        .getNetCategoryInfo().getTitle().trim());
                newBook.setBookType(BookInfo.BookType.TYPE_EPUB);
                // One below the current minimum, e.g. 3 when the lowest order is 4, so the
                // downloaded book gets the lowest order of all books.
                newBook.setBookOrder(mDatabaseManager.getMinBookOrder() - 1);
                newBook.setBookDirPath(bookDirectoryPath);
                newBook.setBookCoverPath(picpath);

                String authorName = mCurrentTask.getNetCategoryInfo().getCategoryExtend()
                        .getBookAuthorName().trim();

                if (TextUtils.isEmpty(authorName)) {
                    authorName = EBookFileUtil.getDefaultAuthorName();
                }
                newBook.setBookAuthorName(authorName);
                newBook.setBookDownloadURL(mCurrentTask.getNetCategoryInfo().getCategoryExtend()
                        .getLinkDownloadEPUB().trim());

                // The source website is chosen by whether the trimmed link contains the first
                // site's address; any other link gets the second.
                if (mCurrentTask.getNetCategoryInfo().getCategoryExtend().getLinkDownloadEPUB().trim()
                        .contains("http://www.blazerbook.com")) {
                    newBook.setBookSourceWebsite("http://www.blazerbook.com");
                } else {
                    newBook.setBookSourceWebsite("http://www.feedbooks.com");
                }
                mDatabaseManager.updateBook(newBook);
            } else {
                newBook.setBookType(BookInfo.BookType.TYPE_EPUB);
                newBook.setBookOrder(mDatabaseManager.getMinBookOrder() - 1);
                newBook.setBookDirPath(bookDirectoryPath);
                newBook.setBookCoverPath(picpath);

                // The flag is taken out of the map here; a title with no entry, as for update
                // tasks loaded from the database, gives false.
                newBook.setIsBookOnShelf(Boolean.TRUE.equals(mIsToShelfFlagMap.remove(bookName)));

                // Unlike the update branch, the author name and link are stored without trimming.
                String authorName = mCurrentTask.getNetCategoryInfo().getCategoryExtend()
                        .getBookAuthorName();

                if (TextUtils.isEmpty(authorName)) {
                    authorName = EBookFileUtil.getDefaultAuthorName();
                }
                newBook.setBookAuthorName(authorName);
                newBook.setBookDownloadURL(mCurrentTask.getNetCategoryInfo().getCategoryExtend()
                        .getLinkDownloadEPUB());

                if (mCurrentTask.getNetCategoryInfo().getCategoryExtend().getLinkDownloadEPUB().trim()
                        .contains("http://www.blazerbook.com")) {
                    newBook.setBookSourceWebsite("http://www.blazerbook.com");
                } else {
                    newBook.setBookSourceWebsite("http://www.feedbooks.com");
                }
                mDatabaseManager.insertBook(newBook);
            }

            // Reloaded by name so the record passed to insertBookToAllCategory is the stored one.
            newBook = mDatabaseManager.queryBookByBookName(newBook.getBookName());

            mDatabaseManager.insertBookToAllCategory(newBook);

            // A finished update task (type 1) is removed from the database.
            if (mCurrentTask.getTaskType() == TYPE_DOWNLOAD_BOOK_FROM_FIRST_ACTIVITY) {
                
                mDatabaseManager.deleteUpdateTaskById(mCurrentTask
                        .getNetCategoryInfo().getId());
            }

        } catch (Exception e) {
            e.printStackTrace();
            // An exception after success was set is only printed, so a book already reported
            // complete is not retried.
            if (!isDownLoadSuccess) {
                handlerDownloadFailed(mCurrentTask);
            }
        }
    }

    private boolean isShucangDownloadLink(String bookDownLoadUrl) {
        // Case-insensitive substring test on the whole URL.
        String loweredUrl = bookDownLoadUrl.toLowerCase();
        return loweredUrl.contains("shucang");
    }

    /**
     * When the book file already exists, the update task is removed from the
     * database and the download is reported as cancelled.
     */
    private void removeCurrentDownloadTask() {

        if (mDatabaseManager == null) {
            mDatabaseManager = DatabaseManager.getInstance(this);
        }

         // An update task whose book is already present is deleted from the database, so a later
         // type 1 start does not load it again.
         if (mCurrentTask.getTaskType() == TYPE_DOWNLOAD_BOOK_FROM_FIRST_ACTIVITY) {
             mDatabaseManager.deleteUpdateTaskById(mCurrentTask.getNetCategoryInfo().getId());
         }

        mHandler.sendMessage(formatMessage(mCurrentTask, MSG_BOOK_EXIST));
    }

    /**
     * This method is used to format a message object.
     * 
     * @param downloadTask
     * @param msgType
     */
    private Message formatMessage(DownloadTask downloadTask, int msgType) {
        // A new Message per call; the task goes into the Bundle as a Serializable, which the
        // handler cases cast back to DownloadTask.
        Message msg = new Message();
        msg.what = msgType;
        Bundle bookData = new Bundle();
        bookData.putSerializable(KEY_TASK_INFO, downloadTask);
        msg.setData(bookData);
        return msg;
    }

    /**
     * Recursively deletes the given folder and its content.
     * 
     * @param file
     */
    public void deleteFolder(File file) {
        // listFiles returns null for a plain file or an unreadable directory, and then only the
        // given path itself is deleted; subdirectories are emptied depth first before their own
        // delete.
        File[] finaleFiles = file.listFiles();
        if (finaleFiles != null) {
            for (int i = 0; i < finaleFiles.length; i++) {
                File finaleFile = finaleFiles[i];
                if (finaleFile.isFile() && finaleFile.exists()) {
                    finaleFile.delete();
                } else if (finaleFile.isDirectory()) {
                    deleteFolder(finaleFile);
                }
            }
        }
        file.delete();
    }

    /**
     * Decides a failed attempt's fate by its retry count: within
     * DownloadTask.DOWNLOAD_LIMITED_TIME the task goes back on the queue with no message; past it,
     * the failure is posted and, for update tasks, the database row is updated or deleted. Either
     * way the temp EPUB file is deleted.
     */
    private void handlerDownloadFailed(DownloadTask downloadTask) {
        if (downloadTask.getRetryCount() <= DownloadTask.DOWNLOAD_LIMITED_TIME) {
            // Appended at the tail without a duplicate check, so other queued tasks run before the
            // retry.
            mDownloadQueue.add(downloadTask);
        } else {
            if (mDatabaseManager == null) {
                mDatabaseManager = DatabaseManager.getInstance(this);
            }
            if (downloadTask.getTaskType() == TYPE_DOWNLOAD_BOOK_FROM_FIRST_ACTIVITY) {
                int retryCount = downloadTask.getRetryCount();
                boolean isNeedRetried = false;
                // The count is raised once more and compared with the limit: below it the row is
                // saved with the new count, otherwise the row is deleted.
                if (++retryCount < DownloadTask.DOWNLOAD_LIMITED_TIME) {
                    isNeedRetried = true;
                    downloadTask.setRetryCount(retryCount);
                    mDatabaseManager.updateUpdateTask(downloadTask.getNetCategoryInfo());
                }
                if (!isNeedRetried) {
                    mDatabaseManager.deleteUpdateTaskById(downloadTask.getNetCategoryInfo().getId());
                }
            }
            mHandler.sendMessage(formatMessage(downloadTask, MSG_DOWNLOAD_FAIL));
        }

        // Delete the local temporal file.
        String bookNameString = downloadTask.getNetCategoryInfo().getTitle();
        File tempFile = new File(SDCardIO.getNativeBookTempEpubFilePath(bookNameString));
        if (tempFile.exists()) {
            tempFile.delete();
        }

    }

    /**
     * Network callbacks go through mHandler, which was created without a Looper argument on the
     * thread that built the service, so the toast is shown on the main thread.
     */
    NetworkStatusWatcher.StatusListener mStatusListener = new NetworkStatusWatcher.StatusListener() {

        public void onNetworkStatusChange(boolean isAvailable) {
            if (!isAvailable) {
                mHandler.sendEmptyMessage(MSG_NETEORK_NOT_AVAILABLE);
            }
        }
    };

}
