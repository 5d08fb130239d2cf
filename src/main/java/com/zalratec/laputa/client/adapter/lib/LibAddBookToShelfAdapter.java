/*
 * Backs a list of books whose rows show a cover, title and author and, when enabled, an on-shelf
 * check box with a divider. It keeps the caller's order and a case-insensitive title order of the
 * same books, with mCurrentShowBooks aliasing one of them. The constructor always starts on the
 * title order and does not read the stored sort mode. sortBooks saves the chosen mode and passes
 * the selected list to refreshAdapterWithNewData. removeFromShelf drops a book from the superclass
 * data and from both orderings.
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
import com.zalratec.laputa.manager.ConfigManager;
import com.zalratec.laputa.manager.image.NativeImageLoaderService;
import com.zalratec.laputa.model.BookInfo;

import java.util.ArrayList;
import java.util.List;

public class LibAddBookToShelfAdapter extends AutoLoadAdapter<BookInfo> {
    private final String TAG = LibAddBookToShelfAdapter.class.getSimpleName();

    private final LayoutInflater mInflater;

    /**
     * Controls the visibility of both the check box and the divider in every row, and is fixed at
     * construction.
     */
    private boolean mIsShowCheckBox = false;
    /**
     * listCopy sets this to the alphabetical list, and only sortBooks switches it afterwards.
     */
    private List<BookInfo> mCurrentShowBooks = null;
    private ArrayList<BookInfo> mBookSortByTime = new ArrayList<BookInfo>();
    private List<BookInfo> mBooksSortByAlphabet = new ArrayList<BookInfo>();
    private final Drawable mDefaultIcon;
    private NativeImageLoaderService mNativeImageLoaderService;
    private boolean smoothMode = false;
    private Context mContext;

    public LibAddBookToShelfAdapter(Context context, ArrayList<BookInfo> bookList,
            boolean isShowCheckBox) {
        super(context, bookList);

        mContext = context;
        mIsShowCheckBox = isShowCheckBox;
        // The time list is filled first, in the caller's order. listCopy then copies the books
        // into the alphabetical list, which sortBooksAlphabetically sorts in place, so both lists
        // hold the same objects in different orders.
        mBookSortByTime.addAll(bookList);
        listCopy(bookList);
        sortBooksAlphabetically();
        mNativeImageLoaderService = new NativeImageLoaderService(context);

        mInflater = LayoutInflater.from(context);
        mDefaultIcon = context.getResources().getDrawable(R.drawable.default_book_cover);
        mIsShowCheckBox = isShowCheckBox;
    }

    @Override
    public void enableSmoothMode(boolean enable) {
    }

    @Override
    public boolean hasMoreData(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        return false;
    }

    @Override
    public List<BookInfo> loadMoreItems(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        return null;
    }

    /**
     * Always true, so showUnsmoothModeImage always asks the loader for a cover.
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
     * A null book is ignored. The superclass remove runs first, then the book is dropped from the
     * alias and from both orderings. The alias is one of those two lists, so, if the book appears
     * once, one of the later removals finds nothing left.
     */
    public void removeFromShelf(BookInfo book) {
        if (book != null) {
            remove(book);
            if (mCurrentShowBooks != null) {
                mCurrentShowBooks.remove(book);
            }
            if (mBookSortByTime != null) {
                mBookSortByTime.remove(book);
            }
            if (mBooksSortByAlphabet != null) {
                mBooksSortByAlphabet.remove(book);
            }
        }
    }

    private void listCopy(List<BookInfo> books) {
        for (BookInfo book : books) {
            mBooksSortByAlphabet.add(book);
        }
        mCurrentShowBooks = mBooksSortByAlphabet;
    }

    /**
     * Insertion sort by name, ignoring case. For example, [Cat, apple] moves apple to the front
     * because compareToIgnoreCase finds it smaller. Names that compare equal keep their order, and
     * every name must be non-null.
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

    /**
     * Saves the mode through ConfigManager before switching the alias; any mode other than
     * SORT_BOOK_MODE_BY_ALPHABET selects the caller's order.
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

    public void setSmoothModeEnable(boolean smoothEnable) {
        smoothMode = smoothEnable;
    }

    /**
     * Holds the row's views in the view tag, so findViewById runs only the first time a row view
     * is bound.
     */
    private class ViewHolder {

        public ImageView mIconView;
        public TextView mTitleTextView;
        public TextView mContentTextView;
        public CheckBox mOnShelfCheckBox;
        public View mDividerImageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookInfo item = getItem(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lib_add_category_book_to_shelf_list_item, null);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.mIconView = (ImageView) convertView.findViewById(R.id.CoverImageView);
            viewHolder.mTitleTextView = (TextView) convertView.findViewById(R.id.TitleTextView);
            viewHolder.mContentTextView = (TextView) convertView.findViewById(R.id.ContentTextView);
            viewHolder.mOnShelfCheckBox = (CheckBox) convertView.findViewById(R.id.OnShelfCheckBox);
            viewHolder.mDividerImageView = convertView.findViewById(R.id.ViewDivider);
        }

        // Both views follow the same flag, so the divider never shows without the box.
        viewHolder.mOnShelfCheckBox.setVisibility(mIsShowCheckBox ? View.VISIBLE : View.GONE);
        viewHolder.mDividerImageView.setVisibility(mIsShowCheckBox ? View.VISIBLE : View.GONE);

        if (smoothMode) {
            viewHolder.mIconView.setImageDrawable(mDefaultIcon);
        } else {
            showUnsmoothModeImage(viewHolder.mIconView, item);
        }
        viewHolder.mTitleTextView.setText(item.getBookName());
        // The checked state comes straight from the book's on-shelf flag and is set on every bind,
        // so a recycled row never keeps the previous book's state.
        viewHolder.mOnShelfCheckBox.setChecked(item.getIsBookOnShelf());
        String authorName = item.getBookAuthorName();
        // Matches after lower-casing and trimming, so " Unknown " becomes the localized string;
        // null or empty names are shown as they are.
        if (!TextUtils.isEmpty(authorName) && authorName.toLowerCase().trim().equals("unknown")) {
            authorName = mContext.getString(R.string.unknown_author);
        }

        viewHolder.mContentTextView.setText(authorName);
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Loads the cover by book name, with the default cover when the loader returns null. It
     * returns false only for a null view or book, and getView ignores the result.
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
}
