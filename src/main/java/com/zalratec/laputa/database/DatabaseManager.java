package com.zalratec.laputa.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.text.TextUtils;

import com.zalratec.laputa.client.ui.library.LibCategoryActivity;
import com.zalratec.laputa.model.BookInfo;
import com.zalratec.laputa.model.NativeCategoryInfo;
import com.zalratec.laputa.model.TaskInfo;
import com.zalratec.laputa.model.WebsiteInfo;
import com.zalratec.laputa.model.netdata.NetCategoryExtend;
import com.zalratec.laputa.model.netdata.NetCategoryInfo;
import com.zalratec.laputa.util.StringUtil;
import com.zalratec.laputa.util.ebook.EBookFileUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Singleton wrapper around the content resolver for the book, category, website and update-task
 * tables; every query opens its own cursor and closes it before returning.
 */
public class DatabaseManager {
	private final String TAG = DatabaseManager.class.getSimpleName();
	private Context mContext;
	private static DatabaseManager sInstance;


	/**
	 * Leaves mContext null, so an instance built this way cannot run any query.
	 */
	private DatabaseManager() {
		
	}

	private DatabaseManager(Context context) {
		this.mContext = context;
	}

	/**
	 * The Context from the first call is kept for the life of the process; contexts passed on
	 * later calls are ignored.
	 */
	public synchronized static DatabaseManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DatabaseManager(context);
		}
		return sInstance;
	}

	/**
	 * Load book info from the current record of the specified cursor.
	 * 
	 * @param cursor
	 *            a cursor positioned on a book record. If you need to load
	 *            all records, then use while(cursor.moveToNext()) and call this
	 *            function to load info.
	 * @return
	 */
	private BookInfo formatBookInfo(Cursor cursor) {
		BookInfo book = new BookInfo();
		book.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		book.setBookName(cursor.getString(cursor
				.getColumnIndex("book_name")));
		book.setBookType(cursor.getInt(cursor
				.getColumnIndex("book_type")));
		book.setBookDirPath(cursor.getString(cursor
				.getColumnIndex("book_dir_path")));
		book.setBookCoverPath(cursor.getString(cursor
				.getColumnIndex("book_cover_path")));
		book.setIsBookOnShelf(cursor.getInt(cursor
				.getColumnIndex("is_book_on_shelf")) > 0);
		book.setBookOrder(cursor.getInt(cursor
				.getColumnIndex("book_order")));
		book.setLatestReadTime(cursor.getString(cursor
				.getColumnIndex("last_read_time")));
		String authorName = cursor.getString(cursor
				.getColumnIndex("book_author"));
		book.setBookAuthorName(authorName);
		book.setBookSourceWebsite(cursor.getString(cursor
				.getColumnIndex("book_source")));

		book.setBookDownloadURL(cursor.getString(cursor
				.getColumnIndex("book_download_url")));
		book.setBookCoverDownloadURL(cursor.getString(cursor
				.getColumnIndex("book_cover_download_url")));

		return book;

	}

	/**
	 * Load website info from the current record of the specified cursor. If
	 * you need to load all records, then use while(cursor.moveToNext()) and
	 * call this function to load info.
	 * 
	 * @param cursor
	 * @return
	 */
	private WebsiteInfo formatWebsiteInfo(Cursor cursor) {
		WebsiteInfo website = new WebsiteInfo();
		website.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		website.setWebsiteName(cursor.getString(cursor.getColumnIndex(StringUtil.FormatStringFromDB("website_name"))));
		website.setWebsiteSummary(cursor.getString(cursor.getColumnIndex(StringUtil.FormatStringFromDB("website_summary"))));
		website.setWebsiteURL(cursor.getString(cursor
				.getColumnIndex("website_url")));
		website.setWebsiteIsUserDefine(cursor.getInt(cursor
				.getColumnIndex("is_user_define")) > 0);
		return website;
	}

	/**
	 * Load book category info from the current record of the specified
	 * cursor. If you need to load all records, then use
	 * while(cursor.moveToNext()) and call this function to load info.
	 * 
	 * @param cursor
	 * @return
	 */
	private NativeCategoryInfo formatCategoryInfo(Cursor cursor) {
		NativeCategoryInfo category = new NativeCategoryInfo();
		category.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		category.setCategoryName(cursor.getString(cursor
				.getColumnIndex("category_name")));
		category.setCategorySummary(cursor.getString(cursor
				.getColumnIndex("category_summary")));
		category.setBookIdList(cursor.getString(cursor
				.getColumnIndex("category_book_list")));
		return category;
	}

	
	/**
	 * Reads only summary, title, epubUrl and coverUrl; every other task field stays at its
	 * default.
	 */
	private NetCategoryInfo formatNetBookInfo(Cursor cursor) {
		NetCategoryInfo book = new NetCategoryInfo();
		
		book.setSummary((cursor.getString(cursor.getColumnIndex("summary"))));
		book.setTitle((cursor.getString(cursor.getColumnIndex("title"))));
		String epubLinks = (cursor.getString(cursor.getColumnIndex("epubUrl")));
		String coverLinks = (cursor.getString(cursor.getColumnIndex("coverUrl")));
		
		NetCategoryExtend bookExtend = new NetCategoryExtend();
		bookExtend.setLinkDownloadEPUB(epubLinks);
		bookExtend.setBookCoverURL(coverLinks);
		
		book.setCategoryExtend(bookExtend);
		
		return book;
	}

	
	/**
	 * Same as formatCategoryInfo but leaves the id unset.
	 */
	private NativeCategoryInfo formatNativeCategoryInfo(Cursor cursor) {
		NativeCategoryInfo category = new NativeCategoryInfo();
		category.setCategoryName(cursor.getString(cursor
				.getColumnIndex("category_name")));
		category.setCategorySummary(cursor.getString(cursor
				.getColumnIndex("category_summary")));
		category.setBookIdList(cursor.getString(cursor
				.getColumnIndex("category_book_list")));
		return category;
	}

	/**
	 * Format as values for insert and update method, value stands for
	 * attributes(column values) of a record.
	 * 
	 * @param book
	 * @return
	 */
	private ContentValues formatVauesFromBookInfo(BookInfo book) {
		ContentValues values = new ContentValues();
		values.put("book_name", book.getBookName());
		values.put("book_type", book.getBookType());
		values.put("book_dir_path", book.getBookDirPath());
		values.put("book_cover_path", book.getBookCoverPath());
		values.put("is_book_on_shelf", book.getIsBookOnShelf() ? 1
				: 0);
		values.put("book_order", book.getBookOrder());
		values.put("last_read_time",
				book.getLatestReadTime());
		values.put("book_author",
				book.getBookAuthorName());
		values.put("book_source",
				book.getBookSourceWebsite());
		values.put("book_download_url",
				book.getBookDownloadURL());
		values.put("book_cover_download_url",
				book.getBookCoverDownloadURL());
		return values;
	}

	private ContentValues formatVauesFromWebSiteInfo(WebsiteInfo websiteInfo) {
		ContentValues values = new ContentValues();
		values.put("website_name",
				websiteInfo.getWebsiteName());
		values.put("website_url",
				websiteInfo.getWebsiteURL());
		values.put("website_summary",
				websiteInfo.getWebsiteSummary());
		values.put("is_user_define",
				websiteInfo.isUserDefineWebsite() ? 1 : 0);
		return values;
	}

	private ContentValues formatVauesFromNativeCategoryInfo(NativeCategoryInfo nativeCategoryInfo) {
		ContentValues values = new ContentValues();
		values.put("category_name",
				nativeCategoryInfo.getCategoryName());
		values.put("category_summary",
				nativeCategoryInfo.getCategorySummary());
		values.put("category_book_list",
				nativeCategoryInfo.getBookIdList());
		return values;
	}

	/**
	 * Keys must match the update-task columns exactly, "laugnage" spelling included.
	 * getCategoryExtend() must be non-null or this throws.
	 */
	private ContentValues formatValuesFromUpdateTask(NetCategoryInfo categoryInfo) {
		ContentValues values = new ContentValues();
		values.put("bookId",
				categoryInfo.getId());
		values.put("authorName",
				categoryInfo.getCategoryExtend().getBookAuthorName());
		values.put("authorUrl",
				categoryInfo.getCategoryExtend().getBookAuthorURL());
		values.put("coverUrl",
				categoryInfo.getCategoryExtend().getBookCoverURL());
		values.put("epubUrl",
				categoryInfo.getCategoryExtend().getLinkDownloadEPUB());
		values.put("issued",
				categoryInfo.getCategoryExtend().getIssuesd());
		values.put("laugnage",
				categoryInfo.getCategoryExtend().getLanguage());
		values.put("right",
				categoryInfo.getCategoryExtend().getRight());
		values.put("source",
				categoryInfo.getCategoryExtend().getSource());
		values.put("summary",
				categoryInfo.getSummary());
		values.put("title",
				categoryInfo.getTitle());
		values.put("updateTime",
				categoryInfo.getCategoryExtend().getUpdateTime());
		values.put("retry",
				categoryInfo.getCategoryExtend().getFailedTime());
		return values;
	}
	
	/**
	 * Query books which are on shelf. Database will return books order by ASC
	 * (ascending) sequence.
	 * 
	 * @return
	 */
	public ArrayList<BookInfo> queryAllBookOnShlef() {
		return queryAllBooksByIsOnShelf(true);
	}

	/**
	 * Query all the books in database
	 * 
	 * @return
	 */
	public ArrayList<BookInfo> queryAllBooks() {
		ArrayList<BookInfo> booklist = new ArrayList<BookInfo>();
		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.CONTENT_URI_BOOK, BookInfo.PROJECTION, null,
				null, "book_order asc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				BookInfo book = formatBookInfo(cursor);
				booklist.add(book);
			}
			cursor.close();
		}

		return booklist;
	}

	/**
	 * Query books which are not on shelf. Database will return books order by
	 * ASC (ascending) sequence.
	 * 
	 * @return
	 */
	public ArrayList<BookInfo> queryAllBooksNotOnShelf() {
		return queryAllBooksByIsOnShelf(false);
	}

	/**
	 * Get book info by book name.
	 * 
	 * @param bookName
	 * @return
	 */
	public BookInfo queryBookByBookName(String bookName) {
		BookInfo bookInfo = null;

		// A null name returns null without querying.
		if (bookName == null) {
			return bookInfo;
		}

		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.CONTENT_URI_BOOK,
				BookInfo.PROJECTION,
				"book_name=?", new String[] { bookName },
				"book_order asc");

		if (cursor != null) {
			// When several rows share the name, the last one in book_order wins.
			while (cursor.moveToNext()) {
				bookInfo = formatBookInfo(cursor);
			}
			cursor.close();
		}

		return bookInfo;
	}

	/**
	 * Stored flags are 1 or 0, so ">0" selects shelf books and "=0" the rest.
	 */
	private ArrayList<BookInfo> queryAllBooksByIsOnShelf(boolean isOnShelf) {
		ArrayList<BookInfo> booklist = new ArrayList<BookInfo>();
		String judge;
		if (isOnShelf) {
			judge = ">0";
		} else {
			judge = "=0";
		}

		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.CONTENT_URI_BOOK,
				BookInfo.PROJECTION,
				"is_book_on_shelf" + judge,
				null,
				"book_order ASC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				BookInfo book = formatBookInfo(cursor);
				booklist.add(book);
			}
			cursor.close();
		}

		return booklist;
	}
	
	/**
	 * Query books order by latest read time
	 * @return
	 */
    public ArrayList<BookInfo> queryBooksOrderByLatestTime() {
		ArrayList<BookInfo> books = new ArrayList<BookInfo>();

		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.CONTENT_URI_BOOK, BookInfo.PROJECTION,
				"last_read_time IS NOT NULL", null,
				"last_read_time DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				BookInfo book = formatBookInfo(cursor);
				books.add(book);
			}
			cursor.close();
		}
		
		//GUI logic for latest read
		ArrayList<BookInfo> books_new = new ArrayList<BookInfo>();
		if(books.size() >= LibCategoryActivity.MAX_SIZE_IN_LATEST_READ_CATEGORY){
		for(int i = 0; i<LibCategoryActivity.MAX_SIZE_IN_LATEST_READ_CATEGORY;i++){
			books_new.add(books.get(i));
		}
			return books_new;   //return only the latest read books
		}
		return books;

	}

    /**
     * Get all books in certain category.
     * @param categoryName
     * @return An list which stores all the books. Return a empty list if there are no book in certain category.
     */
    public ArrayList<BookInfo> queryBooksByCategoryName(String categoryName) {
		// Only the first category row with this name is read.
		ArrayList<BookInfo> resultBooks = new ArrayList<BookInfo>();

		String bookIdListString = null;
		// Achieve the list of bookId in certain category
		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.CONTENT_URI_CATEGORY,
				NativeCategoryInfo.PROJECTION,
				"category_name =?", new String[] { categoryName },
				null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				bookIdListString = cursor
						.getString(cursor
								.getColumnIndex("category_book_list"));
			}
			cursor.close();
		}

		// A list that is exactly "," holds no ids, so it is treated as empty.
		if (bookIdListString != null && !bookIdListString.equals(",")) {
			// Ids come back from a TreeSet, so books are returned in ascending id order with
			// duplicates removed; ids with no matching book are dropped.
			Set<Integer> cutIDSet = cutBookIdListString(bookIdListString);
			Iterator<Integer> iter = cutIDSet.iterator();

			while (iter.hasNext()) {
				BookInfo book = queryBookByBookID(iter.next());

				if (book != null) {
					resultBooks.add(book);
				}
			}

		}

		return resultBooks;

	}
    
    public ArrayList<BookInfo> queryBooksByCategoryNameWithIdAsc(
			String categoryName) {
    	ArrayList<BookInfo> resultBooks = new ArrayList<BookInfo>();
		String bookIdListString = null;
		// Achieve the list of bookId in certain category
		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.CONTENT_URI_CATEGORY,
				NativeCategoryInfo.PROJECTION,
				"category_name =?", new String[] { categoryName },
				null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				bookIdListString = cursor
						.getString(cursor
								.getColumnIndex("category_book_list"));
			}
			cursor.close();
		}
		if (bookIdListString != null && !bookIdListString.equals(",")) {
			Set<Integer> cutIDSet = cutBookIdListString(bookIdListString);
			Iterator<Integer> iter = cutIDSet.iterator();

			while (iter.hasNext()) {
				BookInfo book = queryBookByBookID(iter.next());

				if (book != null) {
					resultBooks.add(book);
				}
			}

		}

		return resultBooks;
	}

    /**
     * Get book info by author name.
     * 
     * @param authorName
     * @return
     */
    public ArrayList<BookInfo> queryBooksByAuthor(String authorName)
	{
		ArrayList<BookInfo> books = new ArrayList<BookInfo>();
		Cursor cursor = mContext.getContentResolver().query(
                DatabaseProvider.CONTENT_URI_BOOK,
				BookInfo.PROJECTION,
				"book_author=?", new String[] { authorName }, null);
        if (cursor != null) {
			while (cursor.moveToNext()) {
				BookInfo book = formatBookInfo(cursor);
				books.add(book);
			}
			cursor.close();
		}
		return books;
	}

	/**
	 * Get all authors.
	 * 
	 * @return
	 */
	public ArrayList<String> queryAllAuthor() {
		ArrayList<String> authorList = new ArrayList<String>();
		// The sort string is passed to the provider as it stands; de-duplication is done below,
		// keeping each author's first appearance.
		Cursor cursor = mContext.getContentResolver().query(
                DatabaseProvider.CONTENT_URI_BOOK,
				BookInfo.PROJECTION, null, null, "book_name ASC  distinct author");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String author = cursor.getString(cursor
						.getColumnIndex("book_author"));
				if (!authorList.contains(author)) {
					authorList.add(author);
				}
			}
			cursor.close();
		}
		return authorList;
	}

	/**
	 * Get all category info
	 * 
	 * @return
	 */
	public final ArrayList<NativeCategoryInfo> queryAllCategories() {
		ArrayList<NativeCategoryInfo> categoryList = new ArrayList<NativeCategoryInfo>();
        Cursor cursor = mContext.getContentResolver().query(
                DatabaseProvider.CONTENT_URI_CATEGORY,
                NativeCategoryInfo.PROJECTION, null, null,
                "_id asc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                NativeCategoryInfo cateogoryInfo = formatCategoryInfo(cursor);
                categoryList.add(cateogoryInfo);
            }
            cursor.close();
        }
        return categoryList;
    }

	/**
	 * Get a category information by category name
	 * 
	 * @param categoryName
	 * @return
	 */
	public final NativeCategoryInfo queryCategoryInfoByCategoryName(String categoryName) {
		NativeCategoryInfo category = null;
		Cursor cursor = mContext.getContentResolver().query(
                DatabaseProvider.CONTENT_URI_CATEGORY,
				NativeCategoryInfo.PROJECTION,
				"category_name=?",
				new String[] { categoryName }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				category = formatCategoryInfo(cursor);
			}
			cursor.close();
		}

		return category;
	}

	/**
	 * Get bookIdList in certain category
	 * 
	 * @param categoryName
	 * @return
	 */
	public String queryBookIdsInCategory(String categoryName) {
		String bookIdListString = null;

		if (categoryName != null) {
			NativeCategoryInfo category = queryCategoryInfoByCategoryName(categoryName);
			if (category != null) {
				bookIdListString = category.getBookIdList();
			}
		}

		return bookIdListString;
	}

	/**
	 * Get all categories of one book
	 * 
	 * @param bookName
	 * @return
	 */
	public ArrayList<NativeCategoryInfo> queryCategoryByBookName(String bookName)
	{
		ArrayList<NativeCategoryInfo> categoryArrayList = new ArrayList<NativeCategoryInfo>();

		// The stored lists hold book ids, so the book's id wrapped in commas is looked for; an
		// unknown name is in no category.
		BookInfo book = queryBookByBookName(bookName);
		if (book == null) {
			return categoryArrayList;
		}
		Cursor cursor = mContext.getContentResolver().query(
                DatabaseProvider.CONTENT_URI_CATEGORY,
				NativeCategoryInfo.PROJECTION,
				"category_book_list LIKE ?",
				new String[] { "%," + book.getId() + ",%" }, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				NativeCategoryInfo cateLogInfo = formatNativeCategoryInfo(cursor);
				categoryArrayList.add(cateLogInfo);
			}
			cursor.close();
		}

		return categoryArrayList;
	}

	/**
	 * Get all website info
	 * 
	 * @return
	 */
	public final ArrayList<WebsiteInfo> queryAllWebsites() {
		ArrayList<WebsiteInfo> websiteList = new ArrayList<WebsiteInfo>();
		Cursor cursor = mContext.getContentResolver().query(
                DatabaseProvider.CONTENT_URI_WEBSITE,
				WebsiteInfo.PROJECTION, null, null,
				"is_user_define ASC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				WebsiteInfo websiteInfo = formatWebsiteInfo(cursor);
				websiteList.add(websiteInfo);
			}
			cursor.close();
		}
		return websiteList;
	}

	public List<NetCategoryInfo> queryAllUpdateTask() {
		List<NetCategoryInfo> bookInfoList = new ArrayList<NetCategoryInfo>();
		Cursor cursor = mContext.getContentResolver().query(
                DatabaseProvider.CONTENT_URI_UPDATE_TASK,
				TaskInfo.PROJECTION, null, null,	null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				NetCategoryInfo bookInfo = formatNetBookInfo(cursor);
				bookInfoList.add(bookInfo);
			}
			cursor.close();
		}
		
		return bookInfoList;
	}
	
	
    /**
     * Counts by walking every row of the task table.
     */
    public int queryUpdateTaskCount() {
        int count = 0;
        
        Cursor cursor = mContext.getContentResolver().query(
                DatabaseProvider.CONTENT_URI_UPDATE_TASK, TaskInfo.PROJECTION,
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                count++;
            }
            cursor.close();
        }
        
        return count;
	}

	/**
	 * Get book info by book dir path
	 * 
	 * @return
	 */
	public final BookInfo queryBookByBookDirPath(String bookDirPath) {
		BookInfo bookInfo = null;

		if (bookDirPath == null) {
			return bookInfo;
		}

		Cursor cursor = mContext.getContentResolver().query(
                DatabaseProvider.CONTENT_URI_BOOK,
				BookInfo.PROJECTION,
				"book_dir_path=?", new String[] { bookDirPath }, null);

		if (cursor != null) {
			// Only the first matching row is used.
			if (cursor.moveToFirst()) {
				bookInfo = formatBookInfo(cursor);
			}

			cursor.close();
		}

		return bookInfo;
	}

	/**
	 * Get book info by book id ( the column _id in databse )
	 * 
	 * @return A BookInfo instance. Return null, if it doesn't exist
	 */
	public final BookInfo queryBookByBookID(int bookID) {
		BookInfo bookInfo = null;
        Cursor cursor = mContext.getContentResolver().query(
                DatabaseProvider.CONTENT_URI_BOOK, BookInfo.PROJECTION,
                "_id=" + bookID,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				bookInfo = formatBookInfo(cursor);
			}
			cursor.close();
		}
		return bookInfo;
	}

	/**
	 * Get the minimum bookOrder in Book table. Then it is easy to insert a book
	 * to the top of books shelf by this order.
	 * 
	 * @return
	 */
	public int getMinBookOrder() {
		int minOrder = 0;
        // The provider decides what this sort string returns; the value is read from column 0 of
        // the first row, and 0 is returned when there is no row.
        Cursor cursor = mContext.getContentResolver().query(
                DatabaseProvider.CONTENT_URI_BOOK, 
                BookInfo.PROJECTION, null, null,
                "get min book order");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				minOrder = cursor.getInt(0);
			}
			cursor.close();
		}

		return minOrder;
	}

	/**
	 * Judge whether book exists in database according to book name or not.
	 * 
	 * @param book
	 * @return
	 */
	public final boolean isBookExist(BookInfo book) {
		// Existence is decided by name alone, not by id or path.
		boolean isExist = false;
		if (book == null) {
			return isExist;
		}
		if (book != null) {
			Cursor cursor = mContext.getContentResolver().query(
                    DatabaseProvider.CONTENT_URI_BOOK,
					null,
					"book_name=?", new String[] { book.getBookName() }, null);
			if (cursor != null) {
				isExist = cursor.moveToFirst();
				cursor.close();
			}
		}

		return isExist;
	}

	/**
	 * Judge whether book exists in database
	 * 
	 * @param bookName
	 * @return
	 */
	public final boolean isBookExist(String bookName)
	{
		boolean isExist = false;
		if (bookName == null) {
			return isExist;
		}

		if (bookName != null) {
			Cursor cursor = mContext.getContentResolver().query(
                    DatabaseProvider.CONTENT_URI_BOOK,
					null,
					"book_name=?", new String[] { bookName }, null);
			if (cursor != null) {
				isExist = cursor.moveToFirst();
				cursor.close();
			}
		}

		return isExist;
	}

	/**
	 * Judge whether category is in database
	 * 
	 * @param categoryName
	 * @return
	 */
	public boolean isCategoryExist(String categoryName) {
		boolean isExist = false;
		if (categoryName == null || TextUtils.isEmpty(categoryName)) {
			return isExist;
		}

		Cursor cursor = mContext.getContentResolver().query(
                DatabaseProvider.CONTENT_URI_CATEGORY,
				null,
				"category_name=?", new String[] { categoryName },
				null);
		if (cursor != null) {
			isExist = cursor.moveToFirst();
			cursor.close();
		}

		return isExist;
	}

	/**
	 * Judge whether website is in database
	 * 
	 * @param websiteName
	 * @return
	 */
	public final boolean isWebsiteExist(String websiteName) {
		boolean isExist = false;
		if (websiteName == null) {
			return isExist;
		}

		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.CONTENT_URI_WEBSITE,
				null,
				"website_name=?", new String[] { websiteName }, null);
		if (cursor != null) {
			isExist = cursor.moveToFirst();
			cursor.close();
		}

		return isExist;
	}

	/**
	 * Judge whether the input website's name duplicates with the other websites
	 * Use the cursor to determine the logic. If it is empty, return false,
	 * because there is no same website name in the database; otherwise return
	 * true, because there is same website name
	 * 
	 * @param web
	 * @return
	 */
	public boolean isDuplicatedOtherWebsite(WebsiteInfo web) {
		boolean isExist = false;
		if (web == null) {
			return isExist;
		}

		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.CONTENT_URI_WEBSITE,
				null,
				"_id!=" + web.getId() + " AND "
						+ "website_name=?",
				new String[] { web.getWebsiteName() }, null);
		if (cursor != null) {
			isExist = cursor.moveToFirst();
			cursor.close();
		}

		return isExist;
	}

	/**
	 * Insert one book to database.
	 * 
	 * @param book
	 */
	public boolean insertBook(BookInfo book) {
		if (book == null)
			return false;
        // The BookInfo passed in carries no generated _id, so the new row is read back by name
        // before it is added to the "All" category.
        Uri result = mContext.getContentResolver().insert(
                DatabaseProvider.CONTENT_URI_BOOK, formatVauesFromBookInfo(book));
		if (result != null) {
			BookInfo newBook = queryBookByBookName(book.getBookName());
			// Throws IllegalArgumentException when no category named "All" exists or the read-back
			// finds no book.
			insertBookToAllCategory(newBook);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Add one book to the "All" category.
	 * 
	 * @param book
	 */
	public void insertBookToAllCategory(BookInfo book) {
		NativeCategoryInfo category = queryCategoryInfoByCategoryName("All");
		insertBookToNativeCateogry(book, category);
	}

	/**
	 * Insert website to database if no website with the same name exists.
	 * 
	 * @param websiteInfo
	 */
	public final Uri insertWebsiteInfo(WebsiteInfo websiteInfo) {
		Uri result = null;

		if (websiteInfo == null) {
			return result;
		}

		// An existing name makes this return null without inserting.
		if (!isWebsiteExist(websiteInfo.getWebsiteName())) {
			try {
				result = mContext.getContentResolver().insert(
						DatabaseProvider.CONTENT_URI_WEBSITE,
						formatVauesFromWebSiteInfo(websiteInfo));
			} catch (CursorIndexOutOfBoundsException e) {
				// insert failed, null is returned
			}
		}

		return result;
	}


	/**
	 * Insert a category to database. Generally, the category will be a newly
	 * category
	 * 
	 * @param nativeCategoryInfo
	 * @return False will be returned if failing to insert/map this category,
	 *         True is returned if the creation/mapping operaion is successful.
	 */
	public boolean insertCategory(NativeCategoryInfo nativeCategoryInfo) {
		if (nativeCategoryInfo == null) {
			return false;
		}

		Uri result = mContext.getContentResolver().insert(
				DatabaseProvider.CONTENT_URI_CATEGORY,
				formatVauesFromNativeCategoryInfo(nativeCategoryInfo));

		if (result != null) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Insert a batch of books to database.
	 * 
	 * @param scannedSDCardBooks
	 * @return -1 , if scannedSDCardBooks is null. If 0 , there's no other new
	 *         books beyond books in db. Otherwise, it will return the number of
	 *         new books inserted in db.
	 */
	public final int insertBatchBook(ArrayList<BookInfo> scannedSDCardBooks) {
		if (scannedSDCardBooks == null) {
			return -1;
		}

		// contains relies on BookInfo equality to tell which scanned books are already stored.
		ArrayList<BookInfo> dbBooks = queryAllBooks();
		int count = 0;
		for (BookInfo item : scannedSDCardBooks) {
			if (!dbBooks.contains(item)) {
				// New books enter off the shelf with the author taken from the EPUB file; only
				// successful inserts are counted.
				item.setIsBookOnShelf(false);
				String author = EBookFileUtil.parseEpubAthorFromEpubFile(item
						.getBookDirPath());
				item.setBookAuthorName(author);
				if (insertBook(item))
					count++;
			}
		}

		return count;
	}

	/**
	 * Insert book to category and update the category information to database
	 * 
	 * @param bookInfo
	 *            : the book to be inserted
	 * @param category
	 *            : target category
	 * @throws IllegalArgumentException
	 *             if bookInfo or category is null
	 */
	public void insertBookToNativeCateogry(BookInfo bookInfo,
			NativeCategoryInfo category) {
		if (bookInfo == null || category == null) {
			throw new IllegalArgumentException(
					"bookInfo is null, OR category is null");
		} else {
			long bookId = bookInfo.getId();
			String bookList = null;
			// Does nothing when the category name is not in the table.
			if (isCategoryExist(category.getCategoryName())) {
				// The id list is read fresh from the database rather than from the passed object,
				// so a stale in-memory list cannot drop ids added meanwhile.
				Cursor cursor = mContext
						.getContentResolver()
						.query(DatabaseProvider.CONTENT_URI_CATEGORY,
								NativeCategoryInfo.PROJECTION,
								"category_name=?",
								new String[] { category.getCategoryName() },
								null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						bookList = cursor
								.getString(cursor
										.getColumnIndex("category_book_list"));
					}
					cursor.close();
				}
				String newBookIdList = appendBookId(bookList, bookId);
				// The whole row is then rewritten from the passed object, so its name and summary
				// also overwrite what is stored.
				category.setBookIdList(newBookIdList);
				updateLibCategory(category);
			}
		}

	}

	/**
	 * Learn if the book belongs to the category by the list of book ids
	 * 
	 * @param bookIdList
	 * @param bookId
	 * @return
	 */
	public boolean isBookBelongToCategory(String bookIdList, long bookId) {
		if (bookIdList == null || TextUtils.isEmpty(bookIdList)) {
			return false;
		}
		if (bookIdList.contains("," + bookId + ",")) {
			return true;
		}
		return false;
	}

	/**
	 * Append a book id to the end of the book id list if it is not in it yet.
	 * 
	 * @param oldBookIdList
	 * @param bookId
	 * @return the new list, or null if the old list is null or empty
	 */
	public String appendBookId(String oldBookIdList, long bookId) {
		if (oldBookIdList != null && !TextUtils.isEmpty(oldBookIdList)) {
			if (!oldBookIdList.contains("," + bookId + ",")) {
				oldBookIdList = oldBookIdList + bookId + ",";
			}
		} else {
			oldBookIdList = null;
		}
		return oldBookIdList;

	}



	/**
	 * Update book and return how many rows be changed. The book is checked for
	 * existence by its name first.
	 * 
	 * @param book
	 * @return -1 , if book is invalid or not exists. Otherwise return the
	 *         number of book.
	 */
	public final synchronized int updateBook(BookInfo book) {
		int rowsCount = -1;

		if (book == null || !isBookExist(book)) {
			return rowsCount;
		}

		try {
			rowsCount = mContext.getContentResolver().update(
					DatabaseProvider.CONTENT_URI_BOOK,
					formatVauesFromBookInfo(book),
					"book_name=?", new String[] { book.getBookName() });
		} catch (CursorIndexOutOfBoundsException e) {
			// update failed, -1 is returned
		}

		return rowsCount;
	}

	/**
	 * Update book by its id and return how many rows be changed.
	 * 
	 * @param book
	 * @return -1 , if book is null. Otherwise return the number of book.
	 */
	public final synchronized int updateBookById(BookInfo book) {
		int rowsCount = -1;

		if (book == null) {
			return rowsCount;
		}

		try {
			rowsCount = mContext.getContentResolver().update(
					DatabaseProvider.CONTENT_URI_BOOK,
					formatVauesFromBookInfo(book),
					"_id=" + book.getId(), null);
		} catch (CursorIndexOutOfBoundsException e) {
			// update failed, -1 is returned
		}

		return rowsCount;
	}

	/**
	 * Update book category name in the database
	 * 
	 * @param oldName
	 * @param newName
	 * @return -1 , if a name is null or the category doesn't exist. Otherwise
	 *         return the number of updated rows.
	 */
	public final int updateLibCategoryName(String oldName, String newName) {
		int rowsCount = -1;
		if ((oldName == null) || newName == null) {
			return rowsCount;
		}

		// The stored row supplies the summary and id list, so only the name changes.
		NativeCategoryInfo categoryInfo = queryCategoryInfoByCategoryName(oldName);
		if (categoryInfo != null) {
			categoryInfo.setCategoryName(newName);
			rowsCount = mContext.getContentResolver()
					.update(DatabaseProvider.CONTENT_URI_CATEGORY,
							formatVauesFromNativeCategoryInfo(categoryInfo),
							"category_name=?", new String[] { oldName });
		}

		return rowsCount;
	}

	/**
	 * Update website information in the Website database.
	 * 
	 * @param info
	 * @return
	 */
	public final boolean updateWebsite(WebsiteInfo info) {
		
		int rowCount = mContext.getContentResolver().update(
				DatabaseProvider.CONTENT_URI_WEBSITE,
				formatVauesFromWebSiteInfo(info),
				"_id=" + info.getId(), null);
		return rowCount > 0;
	}

	/**
	 * Update Task information in the database.
	 * 
	 * @param categoryInfo
	 * @return
	 */
	public final int updateUpdateTask(NetCategoryInfo categoryInfo) {
        // categoryInfo must not be null; the row is matched by its id.
        return mContext.getContentResolver().update(
                DatabaseProvider.CONTENT_URI_UPDATE_TASK,
        		formatValuesFromUpdateTask(categoryInfo),
				"_id=" + categoryInfo.getId(), null);
	}

	/**
	 * Update a category, with bookList, category name, category summary, etc.
	 * 
	 * @param categoryInfo
	 * @return -1 , if categoryInfo is null. Otherwise return the number of
	 *         updated rows.
	 */
	public final synchronized int updateLibCategory(NativeCategoryInfo categoryInfo) {
		int rowsCount = -1;
		if (categoryInfo == null)
			return rowsCount;
		else {
			rowsCount = mContext.getContentResolver()
					.update(DatabaseProvider.CONTENT_URI_CATEGORY,
							formatVauesFromNativeCategoryInfo(categoryInfo),
							"category_name=?",
							new String[] { categoryInfo.getCategoryName() });
		}
		return rowsCount;
	}

	/**
	 * delete a category from LibCategory table
	 * 
	 * @param categoryName
	 *            name of the category to be deleted
	 * @return
	 */
	public final int deleteCategoryByCategoryName(String categoryName) {
		int count = mContext.getContentResolver().delete(
				DatabaseProvider.CONTENT_URI_CATEGORY,
				"category_name=?", new String[] { categoryName });
		return count;
	}

	/**
	 * Remove a book out of a category,update the category to the database
	 * 
	 * @param bookName
	 *            : the book to be removed
	 * @param category
	 *            : the category to remove from
	 */
	public void removeBookFromCategory(String bookName,
			NativeCategoryInfo category) {
		String bookIdListString = "";
		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.CONTENT_URI_CATEGORY, NativeCategoryInfo.PROJECTION,
				"category_name =?",
				new String[] { category.getCategoryName() }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				bookIdListString = cursor.getString(cursor
						.getColumnIndex("category_book_list"));
			}

			cursor.close();

		}
		// The stored list holds book ids, so the name is looked up first; an unknown name leaves it.
		BookInfo book = queryBookByBookName(bookName);
		if (book != null) {
			bookIdListString = deleteIDFromIDString(book.getId(), bookIdListString);
		}
		category.setBookIdList(bookIdListString);
		updateLibCategory(category);
	}

	public int deleteBookByBookName(String bookName) {

		int count = mContext.getContentResolver().delete(
				DatabaseProvider.CONTENT_URI_BOOK,
				"book_name=?", new String[] { bookName });
		return count;

	}

	/**
	 * Delete book id from the category's book ID list, not the whole category
	 * 
	 * @param bookId
	 * @param category
	 */
	public void deleteBookFromCategory(long bookId, NativeCategoryInfo category) {
		String bookIdListString = category.getBookIdList();
		if (bookIdListString != null) {
			category.setBookIdList(deleteIDFromIDString(bookId,
					bookIdListString));
		}
		updateLibCategory(category);

	}

	/**
	 * Delete book id from the category's book ID list, not the whole category
	 * 
	 * @param book
	 * @param category
	 */
	public void deleteBookFromCategory(BookInfo book, NativeCategoryInfo category) {
		String bookIdListString = category.getBookIdList();
		if (bookIdListString != null) {
			category.setBookIdList(deleteIDFromIDString(book.getId(),
					bookIdListString));
		}
		updateLibCategory(category);

	}

	/**
	 * Delete one bookID from the idListString
	 * 
	 * @param bookId
	 *            The book ID to be deleted
	 * @param idListString
	 *            The bookID list
	 * @return The new bookID list, return as same as the parameter idListString
	 *         if the bookID is not in the list
	 */
	public String deleteIDFromIDString(long bookId, String idListString) {
		if (idListString != null) {
			// Membership is tested with the id wrapped in commas; a list that does not hold the id
			// comes back unchanged.
			String targetString = String.valueOf(bookId) + ',';
			if (idListString.contains("," + targetString)) {
				idListString = idListString.replace("," + targetString, ",");
			}
		}
		return idListString;

	}

	public void removeBookFromCategory(BookInfo bookInfo,
			NativeCategoryInfo category) {
		String bookIdListString = "";
		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.CONTENT_URI_CATEGORY, NativeCategoryInfo.PROJECTION,
				"category_name =?",
				new String[] { category.getCategoryName() }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				bookIdListString = cursor.getString(cursor
						.getColumnIndex("category_book_list"));
			}
			cursor.close();

		}
		category.setBookIdList(deleteIDFromIDString(bookInfo.getId(), bookIdListString));
		updateLibCategory(category);
	}

	public int deleteWebsiteByWebsiteURL(String websiteURL) {

		int count = mContext.getContentResolver().delete(
                DatabaseProvider.CONTENT_URI_WEBSITE,
                "website_url=?", new String[] { websiteURL });
		return count;

	}

	public int deleteWebsiteById(int websiteID) {
        int count = mContext.getContentResolver().delete(
                DatabaseProvider.CONTENT_URI_WEBSITE,
  				"_id=" + websiteID, null);
		return count;
	}
	
	public int deleteUpdateTaskById(int id) {
		int count = mContext.getContentResolver().delete(
				DatabaseProvider.CONTENT_URI_UPDATE_TASK,
				"_id=" + id, null);
		return count;
	}

	/**
	 * If bookID is already in IDString, delete it, otherwise add this bookID to
	 * the end of the bookIDString
	 * 
	 * @param originalIDList
	 * @param bookId
	 * @return
	 */
	public String reverseBookIdListString(String originalIDList, long bookId) {
		String outputIDStringList;
		if (isBookBelongToCategory(originalIDList, bookId)) {
			outputIDStringList = deleteIDFromIDString(bookId, originalIDList);
		} else {
			outputIDStringList = appendBookId(originalIDList, bookId);
		}
		return outputIDStringList;
	}

	/**
	 * Cut a String of book id list, put the cutted string into a IdSet
	 * 
	 * @param idListString
	 * @return
	 */
	private Set<Integer> cutBookIdListString(String idListString) {
		// TreeSet keeps ids sorted and unique. Example: ",5,2,5," gives {2, 5}.
		Set<Integer> bookIdSet = new TreeSet<Integer>();
		int begin = 0;
		int end = 0;
		int length = idListString.length();
		// Starting at index 1 keeps the leading comma from being taken as an entry end; each entry
		// runs from just after one comma to the next.
		for (int i = 1; i < length; i++) {
			if (idListString.charAt(i) == ',') {
				begin = end + 1;
				end = i;
				String subString = idListString.substring(begin, end);
				try {
					// Empty entries, non-numbers and values outside int range throw
					// NumberFormatException and are skipped.
					bookIdSet.add(Integer.valueOf(subString));

				} catch (NumberFormatException e) {
					// skip entries that are not numbers
				}
			}

		}
		return bookIdSet;

	}

    /**
     * Get books by key word. Book name or book author includes the key word will be stored in the
     * results
     * 
     * @param key
     * @return An arrayList which is storing book of the specific keys
     */
    public final ArrayList<BookInfo> queryBookByKeyWord(String key) {
		ArrayList<BookInfo> books = new ArrayList<BookInfo>();
		Cursor cursor = mContext.getContentResolver().query(
				DatabaseProvider.CONTENT_URI_BOOK,
				BookInfo.PROJECTION,
				"book_name LIKE ? OR book_author LIKE ?",
				new String[] { "%" + key + "%", "%" + key + "%" }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				BookInfo book = formatBookInfo(cursor);
				books.add(book);
			}
			cursor.close();
		}
		return books;

	}

	/**
	 * Get books by key word after using the category filter. Only when book name or book author include
	 * the key words, and book is belonged to certain category, then, this book will be return. Return
	 * null, if no conditions match. Return empty list if there still are no matching books.
	 * @param key
	 * @param categoryName book category.
	 * @return An arrayList which is storing book of the specific keys
	 */
    public final ArrayList<BookInfo> queryBookByKeyWordInCertainCategory(
			String key, String categoryName) {
		// Null is returned for null or empty input and when the category is unknown; an empty list
		// means the category exists but nothing in it matched.
		if (key == null || categoryName == null) {
			return null;
		}
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(categoryName)) {
			return null;
		}

		NativeCategoryInfo categoryInfo = queryCategoryInfoByCategoryName(categoryName);
		if (categoryInfo != null) {
			String bookIdList = categoryInfo.getBookIdList();
			ArrayList<BookInfo> books = queryBookByKeyWord(key);
			// Matches are filtered in memory against the category's id list rather than in SQL.
			for (Iterator<BookInfo> iter = books.iterator(); iter.hasNext();) {
				BookInfo item = iter.next();
				if (item != null
						&& !isBookBelongToCategory(bookIdList, item.getId())) {
					iter.remove();
				}
			}

			return books;
		}
		return null;

	}
}
