/*
 * Receives a book link from outside the app and routes it. A file URL whose .epub name passes the
 * illegal-character check is recorded as a shelf book in the database and then opened through the
 * main tab activity. An http URL is either passed to the main activity or handed straight to the
 * download service, depending on whether that activity's static instance is set. The URL is
 * decoded first, and onCreate always ends with finish, so the placeholder text shows only briefly.
 */
package com.zalratec.laputa.client.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.exception.UncaughtExceptionHandler;
import com.zalratec.laputa.database.DatabaseManager;
import com.zalratec.laputa.model.BookInfo;
import com.zalratec.laputa.model.netdata.NetCategoryExtend;
import com.zalratec.laputa.model.netdata.NetCategoryInfo;
import com.zalratec.laputa.service.downloadbook.NetBookDownLoadService;
import com.zalratec.laputa.util.StringUtil;
import com.zalratec.laputa.util.ebook.EBookFileUtil;
import com.zalratec.laputa.util.sdcard.SDCardIO;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EbookTriggerDownLoaderActivity extends Activity implements View.OnClickListener {

    public static final String TAG = "EbookTriggerDownLoaderActivity";
    private Uri uri;
    private DatabaseManager mDatabaseManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
        super.onCreate(savedInstanceState);

        final TextView textView = new TextView(this);
        textView.setText("This should be a pop window to show download progress, Need to deal with it in comming days!");
        setContentView(textView);

        if (mDatabaseManager == null) {
            mDatabaseManager = DatabaseManager.getInstance(this);
        }
        // getData is used without a null check, so this activity expects a data URI. The decoded
        // string only picks the branch; the http path later works from the undecoded uri field.
        uri = getIntent().getData();
        String url = uri.toString();
        url = URLDecoder.decode(url);

        if (url.startsWith("file")) {
            doWithEpubFile(url);
        } else if (url.startsWith("http")) {
            doWithEpubLink();
        }

        finish();
    }

    private void doWithEpubFile(String url) {
        if (null != url) {

            final String bookName = getBookNameFromUrl(url);
            boolean isBookNameIllegal = StringUtil.isContainIllegalChars(bookName);
            if (isBookNameIllegal) {
                Toast.makeText(this,
                        getString(R.string.text_msg_import_external_failed_for_error_bookname), Toast.LENGTH_LONG).show();
                finish();
            } else {

                openBook(url, bookName);
            }
        }
    }

    private void doWithEpubLink() {
        // With no main instance alive, the main activity is started with this uri, and its
        // onCreate calls downloadBook itself. Otherwise the download starts here.
        if (MainScrollableTabActivity.sInstance == null) {
            launchMain();
        } else {
            downloadBook(this, uri);
        }
    }

    private void openBook(String url, String bookName) {
        if (null != url && null != bookName) {
            String temp = url.trim();
            final BookInfo book;
            if (mDatabaseManager == null) {
                mDatabaseManager = DatabaseManager.getInstance(this);
            }

            // A record is created only for a name not already in the database, so opening the same
            // file twice reuses the first entry. The new book's order is one below the current
            // minimum.
            if (!mDatabaseManager.isBookExist(bookName)) {
                book = new BookInfo();
                book.setBookName(bookName);
                // native (local file) book
                book.setBookType(BookInfo.BookType.TYPE_EPUB);
                book.setIsBookOnShelf(true);
                book.setBookOrder(mDatabaseManager.getMinBookOrder() - 1);

                String path = null;

                if (temp.startsWith("file:///")) {
                    path = temp.replace("file://", "");
                } else if (temp.startsWith("file://")) {
                    path = temp.replace("file:/", "");
                }

                book.setBookDirPath(path);
                String coverPath = SDCardIO.getNativeBookCoverImagePath(bookName);
                book.setBookCoverPath(coverPath);
                book.setBookAuthorName(EBookFileUtil.parseEpubAthorFromEpubFile(book.getBookDirPath()));
                mDatabaseManager.insertBook(book);
            }

            launchMain();
        }
    }

    private String getBookNameFromUrl(String url) {

        String bookName = null;
        // The group takes the characters before .epub that are not a dot, caret or slash. The loop
        // keeps the last match, so /dir/x.epub/My Book.epub yields My Book. With no match, null is
        // returned.
        Pattern p = Pattern.compile("([^\\.^/]*?)\\.epub");
        Matcher m = p.matcher(url);

        while (m.find()) {
            bookName = m.group(1).trim().replace("%20", " ");
        }
        return bookName;
    }

    private void launchMain() {
        Intent intent = new Intent(this, MainScrollableTabActivity.class);
        intent.setData(uri);
        startActivity(intent);
        finish();
    }

    /** Hands the .epub at the link to the download service, which puts the book on the shelf. */
    static void downloadBook(Context context, Uri uri) {
        NetCategoryInfo item = new NetCategoryInfo();
        String epubDownloadLink = uri.toString();
        String bookName;
        // The name is the last path segment with a trailing .epub removed in any letter case, so a
        // URL ending in /books/Alice.EPUB gives Alice. A link without a slash takes the value of
        // EBookFileUtil.getDefaultAuthorName instead.
        if (epubDownloadLink.toLowerCase().contains("/")) {
            bookName = epubDownloadLink.substring(epubDownloadLink.lastIndexOf('/') + 1).replaceFirst("(?i)\\.epub$", "");
        } else {
            bookName = EBookFileUtil.getDefaultAuthorName();
        }
        item.setTitle(bookName);
        NetCategoryExtend extend = new NetCategoryExtend();
        extend.setLinkDownloadEPUB(epubDownloadLink);
        item.setCategoryExtend(extend);
        Intent intent = new Intent(context, NetBookDownLoadService.class);
        // download type 4: epub only
        intent.putExtra("keyDownloadType", NetBookDownLoadService.TYPE_DOWNLOAD_FROM_URL);
        intent.putExtra("bookForDownload", item);
        intent.putExtra("isDirectDownloadToShlef", true);
        context.startService(intent);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, MainScrollableTabActivity.class);
        intent.setData(uri);
        startActivity(intent);
    }

}
