/*
 * Exposes a SQLite database of books, websites and categories through content URIs. The static
 * block registers four paths with the UriMatcher and fills the book projection map; insert,
 * delete, query and update turn the matched code into a table name and run against the helper's
 * writable database. DatabaseHelper builds three tables and seeds categories on first open, and on
 * upgrade rebuilds each table through a temporary copy, books first. Successful writes notify
 * observers of both the root URI and the specific URI, and query cursors register for those
 * notifications. A URI matching the update-task path is rejected by insert, delete and update and
 * yields null from query.
 */
package com.zalratec.laputa.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.zalratec.laputa.model.NativeCategoryInfo;
import com.zalratec.laputa.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The content provider for reader database
 * 
 * @function provide queries, inserts, deletes and updates on the book, website and category tables
 *
 */
public class DatabaseProvider extends ContentProvider {

    private static final String TAG = DatabaseProvider.class.getSimpleName();

	/**
	 * Every content URI below and every UriMatcher entry is built from this authority, so changing
	 * it changes all of them together.
	 */
	private static final String AUTHORITY = "com.zalratec.laputa3";

	private static final String DATABASE_NAME = "LAPUTA.db";
    /**
     * Besides driving onCreate versus onUpgrade in SQLiteOpenHelper, this value is the row count
     * onCreate reads from BATCH_UPDATE_SQL, so it cannot exceed that array's four rows without an
     * index error.
     */
    private static final int DATABASE_VERSION = 2;

	/**
	 * Created in onCreate; every CRUD method asks it for a writable database, which opens the file
	 * on first use.
	 */
	private DatabaseHelper mDatabaseHelper;
    
    /**
     * Codes returned by sUriMatcher.match; each CRUD switch maps them to the table of the same
     * name.
     */
    private static final int CODE_BOOK = 1;
    private static final int CODE_WEBSITE = 2;
    private static final int CODE_CATEGORY = 3;

    /**
     * Registered in the matcher, but no CRUD switch has a case for it.
     */
    private static final int CODE_UPDATE_TASK = 4;
        
    /**
     * notifyChange always notifies this root, so an observer registered on it hears writes to any
     * table.
     */
    public static final Uri CONTENT_HEAD_URI = Uri.parse("content://"+AUTHORITY);

    public static final Uri CONTENT_URI_BOOK = Uri.parse("content://"+AUTHORITY+"/Laputa_Book");
    public static final Uri CONTENT_URI_WEBSITE = Uri.parse("content://"+AUTHORITY+"/Laputa_Website");
    public static final Uri CONTENT_URI_CATEGORY = Uri.parse("content://"+AUTHORITY+"/Laputa_Category");
    public static final Uri CONTENT_URI_UPDATE_TASK = Uri.parse("content://"+AUTHORITY+"/Laputa_Update_Task");
    
    /**
     * URIs not registered in the static block match NO_MATCH (-1) and fall to each switch's
     * default branch.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);    

    /**
     * Maps client column names to SQL expressions for book queries through SQLiteQueryBuilder; a
     * requested column missing from the map is rejected by the builder, and a null projection
     * selects every mapped column.
     */
    private static final HashMap<String, String> BOOK_PROJECTION_MAP;
    
    /**
     * Row i holds the statements that take data from version i to i+1, and upgradeDatabase runs
     * rows oldVersion through newVersion-1. On a fresh database at version 2, rows 0 and 1 run, so
     * the four category rows are inserted once and get _id 1 to 4 in the empty table.
     */
    private static final String[][] BATCH_UPDATE_SQL = 
    	{ { "insert into Laputa_Category(category_name) values ('All')" ,
    		"insert into Laputa_Category(category_name) values ('Author')" ,
    		"insert into Laputa_Category(category_name) values ('Recent Read')" ,
    		"insert into Laputa_Category(category_name) values ('My Favorites')" },
          		new String[] { },
          		new String[] { },
          		new String[] { }
    	};
    
    // build the database and the table for the first time 
    private static class DatabaseHelper extends SQLiteOpenHelper {
    	/**
    	 * upgradeDatabase takes no database argument and uses this field, so onCreate and
    	 * onUpgrade must assign it before calling it.
    	 */
    	private SQLiteDatabase db;
    	
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	this.db = db;
            // This column layout must stay identical to the one UpdateTableBook recreates, since
            // both paths must produce the same schema.
            db.execSQL("CREATE TABLE Laputa_Book ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "book_name TEXT,"
                    + "book_type INTEGER,"
                    + "book_dir_path TEXT,"
                    + "book_cover_path TEXT,"
                    + "is_book_on_shelf INTEGER,"
                    + "book_order INTEGER, "
                    + "last_read_time TEXT, "
                    + "book_author TEXT DEFAULT Unknown, "
                    + "book_source TEXT DEFAULT NULL, "
                    + "book_download_url TEXT DEFAULT NULL, "
                    + "book_cover_download_url TEXT DEFAULT NULL"
                    + ");");
            
            // Book lists are stored as comma-bracketed id strings such as ",3,7,", so the default
            // "," means an empty list.
            db.execSQL("CREATE TABLE Laputa_Category ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "category_name TEXT,"
                    + "category_summary TEXT,"
                    + "category_book_list TEXT DEFAULT ','"
                    + ");");
            db.execSQL("CREATE TABLE Laputa_Website ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "website_name TEXT,"
                    + "website_summary TEXT,"
                    + "website_url TEXT,"
                    + "is_user_define INTEGER"
                    + ");");
            // Runs the seed rows from version 0 up to the current version, which inserts the
            // default categories.
            upgradeDatabase(0, DATABASE_VERSION);
        }

        // migrate the tables from the old schema
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The version numbers are ignored: every upgrade assumes the old column names. Books
            // are rebuilt first because the category conversion looks up book ids in the rebuilt
            // Laputa_Book by name.
            this.db = db;
            UpdateTableBook(db);
            UpdateTableWebsite(db);
            UpdateTableNativeCategory(db);
        }
        
        /**
    	 * Update the table LaputaBook
    	 * @param db
    	 */
        private void UpdateTableBook( SQLiteDatabase db)
        {
        	 	// The table is rebuilt through a temporary copy: copy old columns under new names,
        	 	// drop, recreate, copy back.
        	 	db.execSQL("CREATE TABLE BookTemp (" 
                         + "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
                         + "book_name TEXT," 
                         + "book_type INTEGER," 
                         + "book_dir_path TEXT," 
                         + "book_cover_path TEXT," 
                         + "is_book_on_shelf INTEGER," 
                         + "book_order INTEGER, " 
                         + "last_read_time TEXT, " 
                         + "book_author TEXT DEFAULT Unknown, " 
                         + "book_source TEXT DEFAULT NULL, " 
                         + "book_download_url TEXT DEFAULT NULL, " 
                         + "book_cover_download_url TEXT DEFAULT NULL" 
                         + ");" 
                );                
                // Old column id becomes _id and book_directory_sdcard_path becomes book_dir_path;
                // book_cover_download_url is not copied, so it takes its NULL default.
                db.execSQL("insert into BookTemp (_id,book_name,book_type,book_dir_path,book_cover_path," 
                        + "is_book_on_shelf,book_order, last_read_time, book_author,book_source, book_download_url) " 
                        + "select id,book_name,book_type,book_directory_sdcard_path,book_cover_path," 
                        + "is_book_on_shelf,book_order,last_read_time,book_author,book_source,book_download_url " 
                        + "from Laputa_Book" 
                        + ""
                        );  
                
            	db.execSQL("drop table Laputa_Book");
                
            	db.execSQL("CREATE TABLE Laputa_Book (" 
			                 + "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
			                 + "book_name TEXT," 
			                 + "book_type INTEGER," 
			                 + "book_dir_path TEXT," 
			                 + "book_cover_path TEXT," 
			                 + "is_book_on_shelf INTEGER," 
			                 + "book_order INTEGER, " 
			                 + "last_read_time TEXT, " 
			                 + "book_author TEXT DEFAULT Unknown, " 
			                 + "book_source TEXT DEFAULT NULL, " 
			                 + "book_download_url TEXT DEFAULT NULL, " 
			                 + "book_cover_download_url TEXT DEFAULT NULL" 
			                 + ");" 
			         );  

			         // _id values are copied explicitly so that ids stored in category book lists
			         // still point at the same books.
			         db.execSQL("insert into Laputa_Book (_id,book_name,book_type,book_dir_path,book_cover_path," 
			                 + "is_book_on_shelf,book_order, last_read_time, book_author,book_source, book_download_url, book_cover_download_url) " 
			                 + "select _id,book_name,book_type,book_dir_path,book_cover_path," 
			                 + "is_book_on_shelf,book_order, last_read_time, book_author,book_source, book_download_url, book_cover_download_url " 
			                 + "from  BookTemp" 
			                 + ""
			                 );
			        	
			        db.execSQL("drop table BookTemp");  
                              
        }
        
        /**
    	 * Update the table LaputaWebSite
    	 * @param db
    	 */
        private void UpdateTableWebsite(SQLiteDatabase db)
        {
            db.execSQL("CREATE TABLE  WebsiteTemp  ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "website_name TEXT,"
                    + "website_summary TEXT,"
                    + "website_url TEXT,"
                    + "is_user_define INTEGER"
                    + ");"
                   );

            // Renames web_summary to website_summary and web_uri to website_url; _ID matches _id
            // because SQLite column names ignore case.
            db.execSQL("insert into WebsiteTemp (_id,website_name,website_summary," 
                        + "website_url,is_user_define) " 
                        + "select _ID ,website_name,web_summary," 
                        + "web_uri,is_user_define " 
                        + "from Laputa_Website;"
                        ); 
            
            db.execSQL("drop table Laputa_Website ;"); 
                      
            db.execSQL("CREATE TABLE Laputa_Website (" 
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
                        + "website_name TEXT," 
                        + "website_summary TEXT," 
                        + "website_url TEXT," 
                        + "is_user_define INTEGER" 
                        + ");" 
                        );

            db.execSQL("insert into Laputa_Website (_id,website_name ,website_summary ," 
                    + "website_url ,is_user_define) " 
                    + "select _id,website_name ,website_summary ," 
                    + "website_url ,is_user_define " 
                    + "from WebsiteTemp;"
                    );   
        
            db.execSQL("drop table WebsiteTemp"); 
         
        }
        
        /**
    	 * Update the table LaputaNativeCategory
    	 * @param db
    	 */
        @SuppressWarnings("null")
        private void UpdateTableNativeCategory(SQLiteDatabase db)
        {
        	  // Every old category row is read into memory before the table is dropped, because
        	  // the new rows are built from these values.
        	  Cursor UpateCursor = db.rawQuery("select * from Laputa_Category", null);
        	  ArrayList<NativeCategoryInfo> preCaArrayList = new ArrayList<NativeCategoryInfo>();
        	  if(UpateCursor!=null)
        	  {
        		  while(UpateCursor.moveToNext())
	        	  {
        			  NativeCategoryInfo preCategoryInfo = new NativeCategoryInfo();
	        		  
	        		  preCategoryInfo.setId(UpateCursor.getInt(UpateCursor.getColumnIndex("_id")));
				  
					  String CategoryName = UpateCursor.getString(UpateCursor.getColumnIndex("category_name"));
					  // A name of "Latest Read" becomes "Recent Read", matching the seeded
					  // category name; a null or empty name becomes "" so the later replace call
					  // has a string to work on.
					  if(!TextUtils.isEmpty(CategoryName))
					  {
						  if(CategoryName.trim().equals("Latest Read"))
						  {
							  CategoryName = "Recent Read";
						  }
					   }
					  else
					  {
						  CategoryName ="";
					  }
					  preCategoryInfo.setCategoryName(CategoryName);
					  
					  preCategoryInfo.setCategorySummary(UpateCursor.getString(UpateCursor.getColumnIndex("catregory_summary")));
					  
					  preCategoryInfo.setBookIdList(",");
					  
					  // Starts at "," and each found book appends "id,": old list "A^B" where A
					  // has _id 3 and B has no book gives ",3,".
					  String BookIdString = ",";   	
					  String bookNameString = UpateCursor.getString(UpateCursor.getColumnIndex("category_book_list"));
					  if(bookNameString!=null)
					  {
						  // the old list holds book names separated by '^'; map them to book ids
						  String[] booksName = bookNameString.split("\\^",1000);
						  // split with limit 1000 yields at most 1000 pieces, the last keeping any
						  // remaining separators.
						  for (int j = 0; j < booksName.length; j++) 
						  {
							  // Looks the name up in the already rebuilt Laputa_Book; only the
							  // first matching row's _id is used, and names with no book are
							  // skipped.
							  Cursor pCursor = db.rawQuery("select * from Laputa_Book where book_name = '"+ StringUtil.FormatStringToDB(booksName[j])+ "'", null);
							  
								if (pCursor.moveToFirst()) 
								{
									int bookId = pCursor.getInt(pCursor
											.getColumnIndex("_id"));
									BookIdString += (bookId + ",");
								}
								pCursor.close();
						 }
					  }
					  preCategoryInfo.setBookIdList(BookIdString);
					  
					  preCaArrayList.add(preCategoryInfo);
	        	  }
              }
        	   UpateCursor.close();
        	   
        	   // Dropped and recreated with the new schema, then refilled from the in-memory list.
        	   db.execSQL("drop table Laputa_Category"); 
             
               db.execSQL("CREATE TABLE Laputa_Category (" 
                           + "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
                           + "category_name TEXT," 
                           + "category_summary TEXT," 
                           + "category_book_list TEXT DEFAULT ','"
                           + ");" 
                           );        
               
              for(int k=0;k<preCaArrayList.size();k++)
               {
            	   NativeCategoryInfo categoryinfo = preCaArrayList.get(k);
            	   int Id = categoryinfo.getId();
            	   // Single quotes are doubled so the values fit inside SQL string literals:
            	   // O'Neil becomes O''Neil.
            	   String CaName = categoryinfo.getCategoryName().replace("'", "''");  ;
            	   String CaSummary = "";
            	   if(!TextUtils.isEmpty(categoryinfo.getCategorySummary())) 
            	   {
            		   CaSummary = categoryinfo.getCategorySummary().replace("'", "''");  ;
            	   }
            	   String CaBookListString = ",";
            	   if(!TextUtils.isEmpty(categoryinfo.getBookIdList())) 
            	   {
            		   CaBookListString = categoryinfo.getBookIdList().replace("'", "''");  ;
            	   }
   
     	           // Values are positional in the order _id, name, summary, book list, matching
     	           // the CREATE statement above, and the old _id is kept.
     	           String insertSql = String.format("insert into Laputa_Category values (%d,'%s','%s','%s')", Id,CaName,CaSummary,CaBookListString);
        	       db.execSQL(insertSql);  
               }
 
        }
        
        /**
         * Runs every statement of rows oldVersion up to newVersion-1 of BATCH_UPDATE_SQL, in
         * order, on the db field.
         */
        private void upgradeDatabase(int oldVersion, int newVersion) {
            for (int i = oldVersion; i < newVersion; i++) {
                String[] statements = BATCH_UPDATE_SQL[i];
                for (String sqlStatement : statements) {
                    db.execSQL(sqlStatement);
                }
                
            }
        }
    }

    protected void throwUnknownUriException(Uri uri) {
        // Throws an IllegalArgumentException naming the URI.
        throw new IllegalArgumentException("Unknown URI : " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, so no MIME type is reported.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentvalues) {

        Uri returnUri = null;
        int uriCode = sUriMatcher.match(uri);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        String tableName = null;
        switch (uriCode) {
        case (CODE_BOOK):
            tableName = "Laputa_Book";
            break;
        case (CODE_WEBSITE):
            tableName = "Laputa_Website";
            break;
        case (CODE_CATEGORY):
            tableName = "Laputa_Category";
            break;
        default:
            throw new IllegalArgumentException("Unknown URI :" + uri);
        }

        // db.insert returns -1 on failure, in which case no notification is sent and the method
        // returns null.
        long rowId = db.insert(tableName, null, contentvalues);

        if (rowId > 0) {
            returnUri = ContentUris.withAppendedId(uri, rowId);
            notifyChange(returnUri);
        }

        return returnUri;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        String tableName = "";
        int deleteResult = 0;

        int uriCode = sUriMatcher.match(uri);

        switch (uriCode) {
        case (CODE_BOOK):
            tableName = "Laputa_Book";
            break;
        case (CODE_WEBSITE):
            tableName = "Laputa_Website";
            break;
        case (CODE_CATEGORY):
            tableName = "Laputa_Category";
            break;
        default:
            throw new IllegalArgumentException("Unknown URI :" + uri);
        }

        // A null where clause deletes every row of the table; the count of deleted rows is
        // returned and observers are notified only when it is above zero.
        deleteResult = db.delete(tableName, where, whereArgs);
        if (deleteResult > 0)
            notifyChange(uri);
        return deleteResult;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
    	SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        String defOrder = null;
        String tableName = null;
        Cursor c = null;
        int uriCode = sUriMatcher.match(uri);

        switch (uriCode) {
        case (CODE_BOOK): {
            /*
             * add manual queries to Laputa_Book table
             */
            if (!TextUtils.isEmpty(sortOrder)) {

                // For books, sortOrder doubles as a command: text containing "distinct author",
                // "get max book order" or "get min book order" runs a fixed one-column query and
                // ignores projection, selection and arguments. The first phrase found wins; a
                // caller passing "get max book order" gets one row holding Max(book_order), which
                // is null on an empty table.
                if (sortOrder.trim().contains("distinct author")) {
                    String querySQL = "select distinct book_author from Laputa_Book";
                    c = db.rawQuery(querySQL, null);
                } else

                if (sortOrder.trim().contains("get max book order")) {
                    String querySQL = "select Max(book_order)  from Laputa_Book";
                    c = db.rawQuery(querySQL, null);
                } else

                if (sortOrder.trim().contains("get min book order")) {
                    String querySQL = "select Min(book_order)  from Laputa_Book";
                    c = db.rawQuery(querySQL, null);
                } else {
                	// Any other non-empty sortOrder is used as the ORDER BY clause.
                	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                    qb.setTables("Laputa_Book");
                    qb.setProjectionMap(BOOK_PROJECTION_MAP);
                    c = qb.query(db, projection, selection, selectionArgs, null, null,
                            sortOrder);
                }
            }
            else {

                // With no sortOrder, rows come back in SQLite's default order.
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("Laputa_Book");
                qb.setProjectionMap(BOOK_PROJECTION_MAP);
                c = qb.query(db, projection, selection, selectionArgs, null, null,
                        sortOrder);
            }
            break;
        }
        case (CODE_WEBSITE): {
            tableName = "Laputa_Website";
            // Websites default to newest first, by descending _id.
            defOrder = "_id DESC";
            String orderBy = defOrder;
            if (!TextUtils.isEmpty(sortOrder)) {
                orderBy = sortOrder;
            }
            c = db.query(tableName, projection, selection, selectionArgs, null,
                    null, orderBy);
            break;
        }
        case (CODE_CATEGORY): {
            tableName = "Laputa_Category";
            // Categories default to ascending _id, which puts the four seeded categories first.
            defOrder = "_id  ASC";
            String orderBy = defOrder;
            if (!TextUtils.isEmpty(sortOrder)) {
                orderBy = sortOrder;
            }
            c = db.query(tableName, projection, selection, selectionArgs, null,
                    null, orderBy);
            break;
        }
        // Unmatched URIs and the update-task path return null here instead of throwing as the
        // write methods do.
        default:
            break;
        }
        if (null != c)
            c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues contentvalues, String whereClause,
            String[] whereArgs) {
        int count = 0;
        int uriCode = sUriMatcher.match(uri);
        String tableName = null;
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        switch (uriCode) {
        case (CODE_BOOK):
            tableName = "Laputa_Book";
            break;
        case (CODE_WEBSITE):
            tableName = "Laputa_Website";
            break;
        case (CODE_CATEGORY):
            tableName = "Laputa_Category";
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Returns the number of rows changed; observers are notified only when it is above zero.
        count = db.update(tableName, contentvalues, whereClause, whereArgs);
        if (count > 0)
            notifyChange(uri);
        return count;
    }

    protected void notifyChange(Uri uri) {
        ContentResolver cr = getContext().getContentResolver();
        // The root is always notified, and the specific URI as well unless it is the root itself,
        // so a write to Laputa_Book notifies both the root and the book URI.
        cr.notifyChange(CONTENT_HEAD_URI, null);
        if (!uri.equals(CONTENT_HEAD_URI))
            cr.notifyChange(uri, null);
    }

    @Override
    public boolean onCreate() {
        // Only the helper is created here; the database file is opened lazily on the first CRUD
        // call.
        mDatabaseHelper = new DatabaseHelper(getContext());
        return false;
    }

    static {
        // The static block runs when the class loads, so the matcher and projection map are filled
        // before any provider method runs.
        BOOK_PROJECTION_MAP = new HashMap<String, String>();
        // Keeps the column named _id in every book cursor, the name Android's CursorAdapter
        // requires.
        BOOK_PROJECTION_MAP.put("_id", "_id AS _id");
        BOOK_PROJECTION_MAP.put("book_name", "book_name");
        BOOK_PROJECTION_MAP.put("book_type", "book_type");
        BOOK_PROJECTION_MAP.put("book_dir_path", "book_dir_path");
        BOOK_PROJECTION_MAP.put("book_cover_path", "book_cover_path");
        BOOK_PROJECTION_MAP.put("is_book_on_shelf", "is_book_on_shelf");
        BOOK_PROJECTION_MAP.put("book_order", "book_order");
        BOOK_PROJECTION_MAP.put("last_read_time", "last_read_time");
        BOOK_PROJECTION_MAP.put("book_author", "book_author");
        BOOK_PROJECTION_MAP.put("book_source", "book_source");
        BOOK_PROJECTION_MAP.put("book_download_url", "book_download_url");
        BOOK_PROJECTION_MAP.put("book_cover_download_url", "book_cover_download_url");

        sUriMatcher.addURI(AUTHORITY, "Laputa_Book", CODE_BOOK);
        sUriMatcher.addURI(AUTHORITY, "Laputa_Website", CODE_WEBSITE);
        sUriMatcher.addURI(AUTHORITY, "Laputa_Category", CODE_CATEGORY);

        sUriMatcher.addURI(AUTHORITY, "Laputa_Update_Task", CODE_UPDATE_TASK);
    }

}
