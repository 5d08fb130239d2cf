/*
 * Defines eight preset book websites as four parallel arrays of keys, display names, URLs and
 * summaries. A static initializer turns each index into a WebsiteInfo and stores it in a shared
 * map under its key. A lazily created singleton holds a DatabaseManager and copies a chosen preset
 * into the database through addWebsiteByKey. Static helpers compare trimmed names with fixed
 * positions of the name array to pick out two presets, while isDuplicateSystemWebsites checks a
 * name against all eight. The remaining public constants are server, search and catalog address
 * strings.
 */
package com.zalratec.laputa.manager;

import android.content.Context;

import com.zalratec.laputa.database.DatabaseManager;
import com.zalratec.laputa.model.WebsiteInfo;

import java.util.HashMap;

public class SupportedWebsiteManager {
    private static SupportedWebsiteManager sInstance;

    /** Market search URI for Laputa */
    public static final String URI_LAPUTA_PRO_DOWNLOAD = "market://search?q=com.zalratec.laputa";

    private Context mContext;

    /**
     * Set in the constructor from DatabaseManager.getInstance, and looked up again in
     * addWebsiteByKey if the field is null.
     */
    private DatabaseManager mDatabaseManager;

    /**
     * Filled once by the static initializer and shared by every instance. addWebsiteByKey passes
     * the stored WebsiteInfo object itself to the database manager.
     */
    private static HashMap<String, WebsiteInfo> supportedWebsitesMap = new HashMap<String, WebsiteInfo>();

    /** Website Sign For Map */
    public static final String KEY_FEEDBOOK_1 = "keyFeedBook1";
    public static final String KEY_FEEDBOOK_2 = "keyFeedBook2";
    public static final String KEY_BLAZER = "keyBlazer";
    public static final String KEY_MANYBOOKS = "keyManyBooks";
    public static final String KEY_GUTENBERG = "keyGutenberg";
    public static final String KEY_AVAYEWN = "keyAvayewn";
    public static final String KEY_SMASHWORDS = "keySmashwords";
    public static final String KEY_SHUCANG = "keyShucang";
    /**
     * Index i here pairs with index i of sWebsiteName, sWebsiteURL and sWebsiteSummary. The static
     * initializer reads all four arrays using this array's length, so each of the others needs at
     * least as many entries.
     */
    private static final String[] sWebsiteKey = { KEY_FEEDBOOK_1, KEY_FEEDBOOK_2, KEY_BLAZER, KEY_MANYBOOKS,
            KEY_GUTENBERG, KEY_AVAYEWN, KEY_SMASHWORDS, KEY_SHUCANG };

    /** Website Name */
    public static final String NAME_FEEDBOOK_1 = "Public Domain Books";
    public static final String NAME_FEEDBOOK_2 = "Original Books";
    public static final String NAME_BLAZER = "Blazer";
    public static final String NAME_MANYBOOKS = "ManyBooks Mobile Site";
    public static final String NAME_GUTENBERG = "Gutenberg Mobile Site";
    public static final String NAME_AVAYEWN = "Avayewn";
    public static final String NAME_SMASHWORDS = "Smashwords";
    public static final String NAME_SHUCANG = "Shucang";
    /**
     * The name checks below rely on positions 3 and 4. Reordering this array changes what
     * isManybooksWebsite and isGutenbergWebsite match.
     */
    private static final String[] sWebsiteName = { NAME_FEEDBOOK_1, NAME_FEEDBOOK_2, NAME_BLAZER, NAME_MANYBOOKS,
            NAME_GUTENBERG, NAME_AVAYEWN, NAME_SMASHWORDS, NAME_SHUCANG };

    /** Website URL */
    public static final String URL_FEEDBOOK_1 = "http://www.feedbooks.com/publicdomain/catalog.atom";
    public static final String URL_FEEDBOOK_2 = "http://www.feedbooks.com/original/catalog.atom";
    public static final String URL_BLAZER = "http://www.blazerbook.com/BlazerBook/catalog/catalog.atom";
    public static final String URL_MANYBOOKS = "http://manybooks.net/m/";
    public static final String URL_GUTENBERG = "http://m.gutenberg.org/";
    public static final String URL_AVAYEWN = "http://www.avayewn.com/precatalog/catalog.atom";
    public static final String URL_SMASHWORDS = "http://www.smashwords.com/atom";
    public static final String URL_SHUCANG = "http://www.shucang.com/s/index.php";
    /**
     * Follows the same order as sWebsiteKey; for example, index 3 pairs KEY_MANYBOOKS,
     * NAME_MANYBOOKS and URL_MANYBOOKS.
     */
    private static final String[] sWebsiteURL = { URL_FEEDBOOK_1, URL_FEEDBOOK_2, URL_BLAZER, URL_MANYBOOKS,
            URL_GUTENBERG, URL_AVAYEWN, URL_SMASHWORDS, URL_SHUCANG };

    /** Website Summary */
    public static final String SUMMARY_FEEDBOOK_1 = "Free classics CC-licensed books on feedbooks";
    public static final String SUMMARY_FEEDBOOK_2 = "Self-Published on Feedbooks";
    public static final String SUMMARY_BLAZER = "A constantly updated library of thousands of public domain books for readers to discover and download.";
    public static final String SUMMARY_MANYBOOKS = "A constantly updated library of thousands of public domain books for readers to discover and download.";
    public static final String SUMMARY_GUTENBERG = "Categories on Gutenberg";
    public static final String SUMMARY_AVAYEWN = "Find whare you are looking for, enjoy what you are reading. Follow us, indulge your reading habit!";
    public static final String SUMMARY_SMASHWORDS = "Your eBook, Your way!";
    public static final String SUMMARY_SHUCANG = "Bring you comfortable and freedom reading experience!";
    /**
     * SUMMARY_BLAZER and SUMMARY_MANYBOOKS hold identical text, so the summary alone cannot tell
     * those two presets apart.
     */
    private static final String[] sWebsiteSummary = { SUMMARY_FEEDBOOK_1, SUMMARY_FEEDBOOK_2, SUMMARY_BLAZER,
            SUMMARY_MANYBOOKS, SUMMARY_GUTENBERG, SUMMARY_AVAYEWN, SUMMARY_SMASHWORDS, SUMMARY_SHUCANG };

    public static final String SERVER_URL_FEED_BOOK = "http://www.feedbooks.com";
    /**
     * Each search prefix ends with an open query parameter, so a term appended directly becomes
     * its value.
     */
    public static final String SEARCH_URL_FEED_BOOK = SERVER_URL_FEED_BOOK + "/books/search.atom?query=";
    public static final String SERVER_URL_BLAZER = "http://www.blazerbook.com";
    public static final String SEARCH_URL_BLAZER = SERVER_URL_BLAZER + "/books/search.atom?query=";
    public static final String SERVER_URL_AVAYEWN = "http://www.avayewn.com";
    public static final String SEARCH_URL_AVAYEWN = SERVER_URL_AVAYEWN + "/books/search.atom?query=";
    public static final String SERVER_URL_SHUCANG = "http://www.shucang.com/s/";
    /**
     * SEARCH_URL_SHUCANG is written out in full rather than built from SERVER_URL_SHUCANG, so
     * changing the server constant does not change it.
     */
    public static final String SEARCH_URL_SHUCANG = "http://www.shucang.com/s/doclist.php?skey=";

    /**
     * SEARCH_URL_SMASHWORDS and SEARCH_URL_SMASHWORD differ by one letter: the first uses the epub
     * search path, and the second searches over all books.
     */
    public static final String SERVER_URL_SMASHWORD = "http://www.smashwords.com";
    // Use shmashwords search rule
    public static final String SEARCH_URL_SMASHWORDS = SERVER_URL_SMASHWORD + "/atom/search/books/epub/any?query=";

    // Laputa Reader alias name on shamshword
    public static final String SHMASHWORDS_LAPUTA_AUTHORITY = "?ref=LaputaReader";

    /** Smashwords search over all books */
    public static final String SEARCH_URL_SMASHWORD = SERVER_URL_SMASHWORD + "/atom/search/books?query=";

    /**
     * The prefix fixes start-index and max-results to 1, and the search term goes after q=.
     */
    public static final String SEARCH_URL_GOGOLE = "http://www.google.com/books/feeds/volumes?start-index=1&max-results=1&q=";
    /**
     * Shares the host of SERVER_URL_BLAZER but is written out in full instead of being built from
     * it.
     */
    public static final String DEFAULT_BOOK_BIBLE_DOWNLOAD_URL = "http://www.blazerbook.com/site/BookStorage/622.epub";

    /** Shucang Sever Address */
    public class SHCUANG_URL {
        /*** Shucang extra link */
        // Mobile Version of website, for lapuata
        public static final String SHUCANG_MOBILE_SERVER_URL = "http://www.shucang.com/s/";
        // New Publication
        public static final String SHUCANG_LATEST_PUB = SHUCANG_MOBILE_SERVER_URL + "search.php?new=y";
        // Recommended Books
        public static final String SHUCANG_RECOMMENDED_BOOK = SHUCANG_MOBILE_SERVER_URL + "search.php?cate=feature";
        // Tips
        public static final String SHUCANG_NEWS = "http://www.shucang.com/m/feature.html";
        // Authorized Books
        public static final String SHUCANG_AUTHORIZATED_BOOK = SHUCANG_MOBILE_SERVER_URL + "search.php?cate=copyright";
        // Help Doc
        public static final String SHUCANG_DOC = SHUCANG_MOBILE_SERVER_URL + "epubclass_docu.php";
        /**
         * Uses a different host from SHUCANG_MOBILE_SERVER_URL and is not built from it.
         */
        public static final String SHUCANG_DOC_BASE = "http://arxiv-opds.heroku.com/catalog.atom";
        // Help
        public static final String SHUCANG_HELP = SHUCANG_MOBILE_SERVER_URL + "shucang.php";
        // My Shelf
        public static final String SHUCANG_MYSHELF = SHUCANG_MOBILE_SERVER_URL + "myshucang.php";
        /**
         * Concatenates into one constant identifier in urn:uuid form rather than a web address.
         */
        public static final String SHUCANG_MYSHELF_ID = "urn:uuid:com.shucang." + "s" + "." + "myshucang";
        // Register
        public static final String SHUCANG_REGESTER = "http://www.shucang.com/m/signup.php?next=aHR0cDovL3d3dy5zaHVjYW5nLmNvbS9z";
        // Old Book
        public static final String SHUCANG_OLD_BOOK = SHUCANG_MOBILE_SERVER_URL + "epubclass_book.php";
        // Newspaper
        public static final String SHUCANG_NEWSPAPER = SHUCANG_MOBILE_SERVER_URL + "epubclass_journal.php";
        // Novel
        public static final String SHUCANG_NOVEL = SHUCANG_MOBILE_SERVER_URL + "epubclass_fbook.php";
        // Partner
        public static final String SHUCANG_PARTER = SHUCANG_MOBILE_SERVER_URL + "org_index.php";
        // Search
        public static final String SHUCANG_SEARCH = SHUCANG_MOBILE_SERVER_URL + "epubclass_all.php";
    }

    static {
        // Runs once when the class is initialized, so supportedWebsitesMap is full before any
        // instance can read it. SIZE comes from sWebsiteKey, so adding a key without a matching
        // name, URL and summary makes class initialization fail with an index-out-of-bounds error.
        int i = 0;
        final int SIZE = sWebsiteKey.length;
        for (i = 0; i < SIZE; i++) {
            WebsiteInfo info = new WebsiteInfo();
            // The array index becomes the id; for example, KEY_GUTENBERG at index 4 gets id 4, so
            // reordering the arrays renumbers the presets.
            info.setId(i);
            info.setWebsiteName(sWebsiteName[i]);
            info.setWebsiteSummary(sWebsiteSummary[i]);
            info.setWebsiteURL(sWebsiteURL[i]);
            // Every preset is marked as not user-defined.
            info.setWebsiteIsUserDefine(false);
            // A repeated key would overwrite the earlier entry and leave fewer than eight map
            // entries.
            supportedWebsitesMap.put(sWebsiteKey[i], info);
        }
    }

    /** Package-private constructor, use getInstance */
    SupportedWebsiteManager(Context context) {
        mContext = context;
        if (mDatabaseManager == null) {
            mDatabaseManager = DatabaseManager.getInstance(mContext);
        }
    }

    /**
     * Lazily creates one shared instance, and only the Context of the first call is used for the
     * database lookup.
     */
    public static SupportedWebsiteManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SupportedWebsiteManager(context);
        }
        return sInstance;
    }

    public void loadWebsite() {
    }

    /**
     * Insert The Preset Website Matching The Key Into The Database;
     * Returns false If The Key Is Unknown
     */
    public boolean addWebsiteByKey(String keyWebsite) {
        boolean isAddSuccess = true;
        if (mDatabaseManager == null) {
            mDatabaseManager = DatabaseManager.getInstance(mContext);
        }

        // An unknown key, including null, which HashMap simply reports as absent, leaves the
        // database untouched and returns false.
        if (supportedWebsitesMap.containsKey(keyWebsite)) {
            WebsiteInfo website = supportedWebsitesMap.get(keyWebsite);
            // A known key returns true once insertWebsiteInfo has been called, and the outcome of
            // the insert does not change that value.
            mDatabaseManager.insertWebsiteInfo(website);
        } else {
            isAddSuccess = false;
        }

        return isAddSuccess;
    }

    /** Whether The Name Is The Preset Gutenberg Website */
    public static boolean isGutenbergWebsite(String websiteName) {
        // Trims the argument but compares case-sensitively with index 4, NAME_GUTENBERG, so a name
        // with a trailing space still matches while a lowercased one does not. A null argument
        // throws NullPointerException.
        return websiteName.trim().equals(sWebsiteName[4]);
    }

    /** Whether The Name Is The Preset Manybooks Website */
    public static boolean isManybooksWebsite(String websiteName) {
        // Follows the same trim-then-exact-match rule against index 3, NAME_MANYBOOKS.
        return websiteName.trim().equals(sWebsiteName[3]);
    }

    /** Whether The Name Is The Preset Gutenberg Or Manybooks Website */
    public static boolean isSystemGutenbergOrManybooksWebsite(String websiteName) {
        final String website = websiteName.trim();
        // Trims once and tests positions 3 and 4, so it is true exactly when isManybooksWebsite or
        // isGutenbergWebsite would be.
        return website.equals(sWebsiteName[3]) || website.equals(sWebsiteName[4]) ? true : false;

    }

    /** Whether The Name Matches One Of The Preset Websites */
    public boolean isDuplicateSystemWebsites(String other) {
        // Unlike the static name checks, this loop does not trim, so a preset name with
        // surrounding spaces is not reported as a duplicate. The match is exact and
        // case-sensitive.
        boolean isDulicate = false;
        final int websiteNameSize = sWebsiteName.length;
        for (int i = 0; i < websiteNameSize; i++) {
            // Calling equals on the array entry means a null argument never matches and never
            // throws.
            if (sWebsiteName[i].equals(other)) {
                isDulicate = true;
                break;
            }
        }
        return isDulicate;
    }
}
