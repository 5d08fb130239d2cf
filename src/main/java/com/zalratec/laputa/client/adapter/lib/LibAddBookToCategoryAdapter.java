/*
 * Backs a list of books in which each row has a check box showing whether the book belongs to a
 * category, given as an id list string. The constructor keeps two orderings of the same books: the
 * caller's order and a case-insensitive title order. It points mCurrentShowBooks at one of them
 * according to the sort mode stored in ConfigManager. sortBooks stores a new mode, switches that
 * alias and hands the chosen list to refreshAdapterWithNewData. refreshData swaps the id string
 * and redraws, so getView checks membership again for every row.
 */
package com.zalratec.laputa.client.adapter.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.adapter.AutoLoadAdapter;
import com.zalratec.laputa.database.DatabaseManager;
import com.zalratec.laputa.manager.ConfigManager;
import com.zalratec.laputa.manager.image.NativeImageLoaderService;
import com.zalratec.laputa.model.BookInfo;

import java.util.ArrayList;
import java.util.List;

public class LibAddBookToCategoryAdapter extends AutoLoadAdapter<BookInfo> {

    private final LayoutInflater mInflater;
    /**
     * After construction this always aliases either mBookSortByTime or mBooksSortByAlphabet, never
     * a third list, so any change made through it also shows in that list.
     */
    private List<BookInfo> mCurrentShowBooks = null;
    /**
     * Holds the books in the order the caller passed them; it is the list used for every sort mode
     * except the alphabetical one.
     */
    private ArrayList<BookInfo> mBookSortByTime = new ArrayList<BookInfo>();
    private List<BookInfo> mBooksSortByAlphabet = new ArrayList<BookInfo>();
    private final Drawable mDefaultIcon;
    private NativeImageLoaderService mNativeImageLoaderService;
    private boolean smoothMode = false;
    private DatabaseManager mDatabaseManager;
    /**
     * Passed with each book id to DatabaseManager.isBookBelongToCategory in getView; refreshData
     * replaces it.
     */
    private String mIDListString;
    private int currentSortBookMode;
    private Context mContext;

    public LibAddBookToCategoryAdapter(Context context, ArrayList<BookInfo> bookList,
            boolean isShowCheckBox, String bookIdList) {
        super(context, bookList);

        if (null == mDatabaseManager) {
            mDatabaseManager = DatabaseManager.getInstance(context);
        }
        mIDListString = bookIdList;

        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDefaultIcon = context.getResources().getDrawable(R.drawable.default_book_cover);
        mNativeImageLoaderService = new NativeImageLoaderService(context);

        // Both lists share the same BookInfo objects and differ only in order. listCopy must run
        // before sortBooksAlphabetically, because the sort works in place on the list that
        // listCopy fills.
        mBookSortByTime.addAll(bookList);
        listCopy(bookList);
        sortBooksAlphabetically();
        // listCopy has already selected the alphabetical list, and it stays selected unless the
        // stored mode equals SORT_BOOK_MODE_BY_TIME. Any other stored value therefore opens in
        // title order.
        currentSortBookMode = ConfigManager.getInstance(context).getLastSortBookMode();
        // mode 1: sorted by time
        if (ConfigManager.SORT_BOOK_MODE_BY_TIME == currentSortBookMode) {
            mCurrentShowBooks = mBookSortByTime;
        }

    }

    /**
     * Removes the book from both orderings. Because mCurrentShowBooks is one of them, its removal
     * and one of the next two calls act on the same list, and each List.remove call drops only the
     * first match.
     */
    public void removeFromShelf(BookInfo book) {
        mCurrentShowBooks.remove(book);
        mBooksSortByAlphabet.remove(book);
        mBookSortByTime.remove(book);
    }

    /**
     * Stores the mode first, so the next constructor reads it back through getLastSortBookMode,
     * then switches the alias. Any mode other than SORT_BOOK_MODE_BY_ALPHABET falls back to the
     * caller's order.
     */
    public void sortBooks(int sortMode) {
        ConfigManager.getInstance(mContext).commitLastSortBookMode(sortMode);

        // mode 2: sorted by title
        if (ConfigManager.SORT_BOOK_MODE_BY_ALPHABET == sortMode) {
            mCurrentShowBooks = mBooksSortByAlphabet;
        } else {
            mCurrentShowBooks = mBookSortByTime;
        }
        refreshAdapterWithNewData(mCurrentShowBooks);
    }

    private void listCopy(List<BookInfo> books) {
        for (BookInfo book : books) {
            mBooksSortByAlphabet.add(book);
        }
        mCurrentShowBooks = mBooksSortByAlphabet;
    }

    /**
     * Insertion sort on book names that ignores case; the strict less-than test keeps equal names
     * in their original order. Example: for [b, A, c], at i=1 temp is A, and A<b, so b shifts to
     * index 1 and A lands at 0; at i=2, c is not less than b and stays, giving [A, b, c]. Every
     * name must be non-null, since compareToIgnoreCase is called on it.
     */
    private void sortBooksAlphabetically() {
        List<BookInfo> books = mBooksSortByAlphabet;
        //use inserting sort to sort books by name
        int n = books.size();
        for (int i = 1; i < n; i++) {
            BookInfo temp = books.get(i);
            int j = i;
            while (j > 0 && temp.getBookName().compareToIgnoreCase(books.get(j - 1).getBookName())
                    < 0) {
                BookInfo tempinfo = books.get(j - 1);
                books.set(j, tempinfo);
                j--;
            }
            books.set(j, temp);
        }
    }

    @Override
    public void enableSmoothMode(boolean enable) {
    }

    /**
     * Reports that there is no more data and loads nothing, because the whole list is supplied at
     * construction.
     */
    @Override
    public boolean hasMoreData(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        return false;
    }

    @Override
    public List<BookInfo> loadMoreItems(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        return null;
    }

    /**
     * Always true here, so showUnsmoothModeImage always asks the loader and never takes its
     * default-cover branch for an uncached item.
     */
    @Override
    public boolean isItemCached(BookInfo item) {
        return true;
    }

    @Override
    public boolean doLoadImageAction(BookInfo currentItem) {
        return false;
    }

    /**
     * Takes a new book id list so the check boxes show the current membership.
     *
     * @param idListString the ids of the books marked as checked.
     */
    public void refreshData(String idListString) {
        mIDListString = idListString;
        // Redraws so each visible row calls getView again and rereads its membership from the new
        // string.
        notifyDataSetChanged();
    }

    /**
     * Only this setter changes smoothMode; the enableSmoothMode override does nothing.
     */
    public void setSmoothModeEnable(boolean smoothEnable) {
        smoothMode = smoothEnable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookInfo item = getItem(position);

        // Rows are recycled: a non-null convertView already holds the inflated layout and usually
        // the ViewHolder set as its tag at the end of this method.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lib_add_book_to_category_list_item, null);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.mIconView = (ImageView) convertView.findViewById(R.id.CoverImageView);
            viewHolder.mTitleTextView = (TextView) convertView.findViewById(R.id.TitleTextView);
            viewHolder.mContentTextView = (TextView) convertView.findViewById(R.id.ContentTextView);
            viewHolder.mAddToCategoryCheckBox = (CheckBox) convertView.findViewById(R.id.AddToCategoryCheckBox);
        }

        // Both branches set the box explicitly, because a recycled row keeps the checked state of
        // the book it showed before.
        if (mDatabaseManager.isBookBelongToCategory(mIDListString, item.getId())) {
            viewHolder.mAddToCategoryCheckBox.setChecked(true);
        } else {
            viewHolder.mAddToCategoryCheckBox.setChecked(false);
        }

        // In smooth mode the image loader is skipped and every row shows the default cover.
        if (smoothMode) {
            viewHolder.mIconView.setImageDrawable(mDefaultIcon);
        } else {
            showUnsmoothModeImage(viewHolder.mIconView, item);
        }
        viewHolder.mTitleTextView.setText(item.getBookName());
        String authorName = item.getBookAuthorName();
        // Matches after lower-casing and trimming, so " UNKNOWN " becomes the localized
        // unknown-author string. Null or empty names pass through unchanged.
        if (!TextUtils.isEmpty(authorName) && authorName.toLowerCase().trim().equals("unknown")) {
            authorName = mContext.getString(R.string.unknown_author);
        }

        viewHolder.mContentTextView.setText(authorName);
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Looks the cover up by book name and falls back to the default cover when the loader returns
     * null. It returns false only for a null view or book, and getView ignores the result.
     */
    private boolean showUnsmoothModeImage(ImageView imageView, BookInfo bookInfo) {
        if ((imageView == null) || (bookInfo == null)) {
            return false;
        }

        if (isItemCached(bookInfo)) {
            Bitmap bitmap = mNativeImageLoaderService.loadImage(bookInfo.getBookName());
            if (null != bitmap) {
                BitmapDrawable d = new BitmapDrawable(bitmap);
                imageView.setImageDrawable(d);
            } else {
                imageView.setImageDrawable(mDefaultIcon);
            }
        } else {
            imageView.setImageDrawable(mDefaultIcon);
        }
        return true;
    }

    private class ViewHolder {

        public ImageView mIconView;
        public TextView mTitleTextView;
        public TextView mContentTextView;
        public CheckBox mAddToCategoryCheckBox;
    }

}
