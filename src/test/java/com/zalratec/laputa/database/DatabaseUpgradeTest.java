/*
 * Builds a version 1 LAPUTA.db by hand, with the old book, website and category tables and a
 * category listing book names joined by ^. It then opens the database through DatabaseProvider, so
 * the provider's upgrade runs on it. The upgraded category must be renamed and must list book ids
 * instead of names, including a name that holds a quote.
 */
package com.zalratec.laputa.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    /** A version 1 collection lists its books by name; names holding quotes must still be found. */
    @Test
    public void upgradeMapsQuotedBookNamesOfACollectionToIds() {
        Application app = RuntimeEnvironment.getApplication();
        // The file must sit at the app's database path under this exact name for the provider to
        // open it, and mkdirs covers a database folder that does not exist yet.
        File file = app.getDatabasePath("LAPUTA.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE Laputa_Book (id INTEGER PRIMARY KEY AUTOINCREMENT, book_name TEXT, "
                + "book_type INTEGER, book_directory_sdcard_path TEXT, book_cover_path TEXT, "
                + "is_book_on_shelf INTEGER, book_order INTEGER, last_read_time TEXT, book_author TEXT, "
                + "book_source TEXT, book_download_url TEXT)");
        old.execSQL("CREATE TABLE Laputa_Website (_ID INTEGER PRIMARY KEY AUTOINCREMENT, website_name TEXT, "
                + "web_summary TEXT, web_uri TEXT, is_user_define INTEGER)");
        old.execSQL("CREATE TABLE Laputa_Category (_id INTEGER PRIMARY KEY AUTOINCREMENT, category_name TEXT, "
                + "catregory_summary TEXT, category_book_list TEXT)");
        old.execSQL("insert into Laputa_Book (book_name) values ('Plain Book')");
        // A doubled quote is SQL's escape, so the stored name is Alice's Tale. AUTOINCREMENT gives
        // Plain Book id 1 and Alice's Tale id 2.
        old.execSQL("insert into Laputa_Book (book_name) values ('Alice''s Tale')");
        old.execSQL("insert into Laputa_Category (category_name, category_book_list) "
                + "values ('Latest Read', 'Alice''s Tale^Plain Book^Gone Book')");
        // Version 1 makes the provider's helper treat the file as old and upgrade it. Closing
        // first leaves the file free for the provider's own connection.
        old.setVersion(1);
        old.close();

        // The authority must match the one the provider registers under, or the query below finds
        // no provider.
        Robolectric.setupContentProvider(DatabaseProvider.class, "com.zalratec.laputa3");
        Cursor cursor = app.getContentResolver().query(DatabaseProvider.CONTENT_URI_CATEGORY,
                null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Recent Read", cursor.getString(cursor.getColumnIndex("category_name")));
        // Tracing the list: Alice's Tale maps to 2 and Plain Book to 1, and Gone Book has no row,
        // so it is dropped. The result has commas at both ends. "Latest Read" is renamed "Recent
        // Read".
        assertEquals(",2,1,", cursor.getString(cursor.getColumnIndex("category_book_list")));
        cursor.close();
    }
}
