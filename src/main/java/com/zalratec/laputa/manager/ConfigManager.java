package com.zalratec.laputa.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * ConfigManager is for managing some important configuration of Reader
 * 
 */
public class ConfigManager {
    private static ConfigManager sInstance;

    private Context mContext;

    public static final int SORT_BOOK_MODE_BY_TIME = 1;
    public static final int SORT_BOOK_MODE_BY_ALPHABET = 2;

    private final String PREFERENCE_XML_NAME = "SHARE_PREF_NAME";

    private final String KEY_HAS_DOWNLOAD_PRO_VERSION = "IsDownLoadProVersion";

    /** Share Preferences Key */
    private final String KEY_HAS_SHOW_SETTING_VIEW = "IsShowSetingView";

    /** Sort BookShelf Mode */
    private final String KEY_SORT_BOOK_MODE = "sortBookMode";

    /** Version **/
    private final String KEY_LAST_VERSION_CODE = "lastVersionCode";

    /** Is First Launch Laputa */
    private final String KEY_IS_FIRST_LAUNCH_LAPUTA = "isFirstLaunchLaputa";

    ConfigManager(Context context) {
        this.mContext = context;
    }

    /**
     * Only the Context from the first call is kept for the life of the process.
     */
    public static ConfigManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ConfigManager(context);
        }
        return sInstance;
    }

    private SharedPreferences getConfigSharedPreferences() {
        // Every setting in this class lives in this one
        // preferences file, so renaming PREFERENCE_XML_NAME or a key loses values already saved.
        return mContext.getSharedPreferences(PREFERENCE_XML_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Value Will Be true After User Has Sleclt One WebSite
     */
    public boolean hasSetEBookWebsite() {
        // Stored under KEY_HAS_SHOW_SETTING_VIEW, the same key commitHasSetEBookWebsite writes.
        // False until committed.
        return getConfigSharedPreferences().getBoolean(KEY_HAS_SHOW_SETTING_VIEW, false);
    }

    public void commitHasSetEBookWebsite(boolean hasSetEBookWebsite) {
        SharedPreferences sp = getConfigSharedPreferences();
        // commit() writes to disk synchronously and blocks the calling thread until the write
        // finishes.
        sp.edit().putBoolean(KEY_HAS_SHOW_SETTING_VIEW, hasSetEBookWebsite).commit();
    }

    /**
     * Defaults to true if never set before
     */
    public boolean hasDownloadProVersion() {
        boolean hasDownloadProVersion = getConfigSharedPreferences().getBoolean(KEY_HAS_DOWNLOAD_PRO_VERSION, true);
        return hasDownloadProVersion;
    }

    public void commitHasDownloadProVersion(boolean hasDownloadProVersion) {
        SharedPreferences sp = getConfigSharedPreferences();
        sp.edit().putBoolean(KEY_HAS_DOWNLOAD_PRO_VERSION, hasDownloadProVersion).commit();
    }

    public int getLastSortBookMode() {
        // Returns SORT_BOOK_MODE_BY_TIME until a mode is committed. Stored values are not checked
        // against the two mode constants.
        return getConfigSharedPreferences().getInt(KEY_SORT_BOOK_MODE, SORT_BOOK_MODE_BY_TIME);
    }

    public void commitLastSortBookMode(int sortBookMode) {
        getConfigSharedPreferences().edit().putInt(KEY_SORT_BOOK_MODE, sortBookMode).commit();
    }

    /**
     * return -1 if never set value before
     */
    public int getLastVersionCode() {
        return getConfigSharedPreferences().getInt(KEY_LAST_VERSION_CODE, -1);
    }

    public void commitLastVersionCode(int versionCode) {
        getConfigSharedPreferences().edit().putInt(KEY_LAST_VERSION_CODE, versionCode).commit();
    }

    public boolean isFirstLaunchLaputa() {
        // True until commitIsFirstLaunchLaputa(false) is called.
        return getConfigSharedPreferences().getBoolean(KEY_IS_FIRST_LAUNCH_LAPUTA, true);
    }

    public void commitIsFirstLaunchLaputa(boolean isFirstLaunch) {
        getConfigSharedPreferences().edit().putBoolean(KEY_IS_FIRST_LAUNCH_LAPUTA, isFirstLaunch).commit();
    }
}
