/*
 * Provides static helpers that open library screens in search-results mode. Each helper puts
 * ACTION_SHOW_SEARCH_BOOKS under KEY_ACTION_TYPE and the search words under "searchKeyWords". The
 * category variant also forwards the category name under "selectCategoryName", the key
 * OKCancelDialogActivity uses. No state is kept between calls.
 */
package com.zalratec.laputa.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalratec.laputa.client.ui.library.LibAddBookToCategoryActivity;
import com.zalratec.laputa.client.ui.library.LibAddBookToShelfActivity;
import com.zalratec.laputa.client.ui.library.LibCategoryActivity;

public class ShowSearchResult {
    /**
     * The intent sets no FLAG_ACTIVITY_NEW_TASK, so the context should be an Activity; starting an
     * activity from other contexts without that flag fails on Android.
     */
    public static void showSearchResultOnShelfBookList(Context context, String searchKeyStr) {        
        Intent showResultOnShelfIntent = new Intent(context, LibAddBookToShelfActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(LibCategoryActivity.KEY_ACTION_TYPE, LibCategoryActivity.ACTION_SHOW_SEARCH_BOOKS);
        bundle.putString("searchKeyWords", searchKeyStr);
        showResultOnShelfIntent.putExtras(bundle);
        context.startActivity(showResultOnShelfIntent);
    }
    
    /**
     * The category name is stored as given, so a null name reaches LibAddBookToCategoryActivity as
     * a missing value.
     */
    public static void showSearchResultOnCategoryBookList(Context context, String searchKeyStr, String selectedCategoryName) {        
        Intent showResultInCategoryIntent = new Intent(context, LibAddBookToCategoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(LibCategoryActivity.KEY_ACTION_TYPE, LibCategoryActivity.ACTION_SHOW_SEARCH_BOOKS);
        bundle.putString("searchKeyWords", searchKeyStr);
        bundle.putString("selectCategoryName", selectedCategoryName);
        showResultInCategoryIntent.putExtras(bundle);
        context.startActivity(showResultInCategoryIntent);
    }
}
