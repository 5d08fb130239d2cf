package com.zalratec.laputa.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

/**
 * The config manager.
 * 
 */
public class ConfigManager extends ContextWrapper {
    /**
     * 12 h = 12 × 60 × 60 × 1000 = 43,200,000 ms.
     */
    public static final long APP_LIST_UPDATE_INTERVAL = (12L * 60 * 60 * 1000);
    private static final long LAST_REPORT_INTERVAL = (12L * 60 * 60 * 1000);

    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_COLLECT_INTERVAL = "collect_interval";
    private static final String KEY_COLLECT_TIME = "collect_time";
    private static final String KEY_AGREE_LICENCE = "agree_licence";
    private static final String KEY_GENIUS_APP_LAST_UPDATE = "geniusAppLastUpdate";
    private static final String KEY_FEATURED_APP_LAST_UPDATE = "featuredAppLastUpdate";
    private static final String KEY_LAST_REPORT_DATE = "lastReportDate";
    private static final String KEY_EVER_SCAN_APP = "everScanApp";
    private static final String KEY_EVER_REPORT_DEVICE = "everReportDevice";
    private static final String KEY_EVER_DOWNLOAD_BADGES = "everDownloadBadges";

    /**
     * 5 min = 300,000 ms, the value returned until setCollectInterval stores another.
     */
    private static final long DEFAULT_COLLECT_INTERVAL = 5L * 60 * 1000;
    /**
     * 2 min = 120,000 ms, the value returned until setCollectTime stores another.
     */
    private static final long DEFAULT_COLLECT_TIME = 2L * 60 * 1000;

    private final SharedPreferences mPreferences;

    /**
     * Construct a config manager.
     * 
     * @param base
     *            the context
     */
    public ConfigManager(Context base) {
        super(base);
        // All keys live in the app's default shared preferences, so they share one namespace with
        // any other code using that file.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    }

    /**
     * Get whether is first launch
     * 
     * @return {@code true} if is the first launch, {@code false} otherwise.
     */
    public boolean isFirstLaunch() {
        // Defaults to true, so a fresh install reports a first launch until setFirstLaunch(false)
        // is stored.
        return mPreferences.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    /**
     * Set whether is first launch
     * 
     * @param isFirstLaunch
     *            whether is first launch
     */
    public void setFirstLaunch(boolean isFirstLaunch) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(KEY_FIRST_LAUNCH, isFirstLaunch);
        // commit() writes synchronously and blocks the calling thread until the value is on disk;
        // every setter here does the same.
        editor.commit();
    }

    /**
     * Get collect interval
     * 
     * @return the interval time
     */
    public long getCollectInterval() {
        return mPreferences.getLong(KEY_COLLECT_INTERVAL, DEFAULT_COLLECT_INTERVAL);
    }

    /**
     * Set collect interval
     * 
     * @param interval
     *            the interval
     */
    public void setCollectInterval(long interval) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(KEY_COLLECT_INTERVAL, interval);
        editor.commit();
    }

    /**
     * Get collect time of one time.
     * 
     * @return the collect time
     */
    public long getCollectTime() {
        return mPreferences.getLong(KEY_COLLECT_TIME, DEFAULT_COLLECT_TIME);
    }

    /**
     * Set collect time of one time.
     * 
     * @param collectTime
     *            the collect time
     */
    public void setCollectTime(long collectTime) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(KEY_COLLECT_TIME, collectTime);
        editor.commit();
    }

    /**
     * Get whether user agree our licence
     * 
     * @return {@code true} if user agreed our licence, {@code false} otherwise.
     */
    public boolean isUserAgreeLicence() {
        return mPreferences.getBoolean(KEY_AGREE_LICENCE, false);
    }

    /**
     * Set user agree our licence if value is {@code true}
     * 
     * @param agree
     *            {@code true} if user agreed our licence, {@code false}
     *            otherwise.
     */
    public void setUserAgreeLicence(boolean agree) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(KEY_AGREE_LICENCE, agree);
        editor.commit();
    }

    /**
     * Set the last featured application update time
     * 
     * @param lastUpdateTime
     *            the time
     */
    public void setFeaturedAppLastUpdate(long lastUpdateTime) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(KEY_FEATURED_APP_LAST_UPDATE, lastUpdateTime);
        editor.commit();
    }

    /**
     * Get the last feature application update time
     * 
     * @return the time
     */
    public long getFeaturedAppLastUpdate() {
        // 0 when never set, which makes isFeaturedAppsTimeOut report a timeout on the first check.
        return mPreferences.getLong(KEY_FEATURED_APP_LAST_UPDATE, 0L);
    }

    /**
     * Return the featured application is timeout or not
     * 
     * @return {@code true} if is timeout, {@code false} otherwise
     */
    public boolean isFeaturedAppsTimeOut() {
        long lastUpdateTime = getFeaturedAppLastUpdate();
        Date date = new Date();

        // true if over APP_LIST_UPDATE_INTERVAL
        if (date.getTime() - lastUpdateTime > APP_LIST_UPDATE_INTERVAL) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get the last genius recommended apps update time
     * 
     * @return the time
     */
    public long getGeniusAppLastUpdate() {
        return mPreferences.getLong(KEY_GENIUS_APP_LAST_UPDATE, 0L);
    }

    /**
     * Set the last genius recommended apps update time
     * 
     * @param updateTime
     *            the time
     */
    public void setGeniusAppLastUpdate(long updateTime) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(KEY_GENIUS_APP_LAST_UPDATE, updateTime);
        editor.commit();
    }

    /**
     * Return the genius recommended apps is timeout or not
     * 
     * @return {@code true} if is timeout, {@code false} otherwise
     */
    public boolean isGeniusAppOvertime() {
        long lastUpdateTime = getGeniusAppLastUpdate();
        Date date = new Date();

        // true if over APP_LIST_UPDATE_INTERVAL
        if (date.getTime() - lastUpdateTime > APP_LIST_UPDATE_INTERVAL) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get the last report data time
     * 
     * @return the time
     */
    public long getLastReportDate() {
        return mPreferences.getLong(KEY_LAST_REPORT_DATE, 0L);
    }

    /**
     * Set the last report data time
     * 
     * @param lastUpdateDate
     *            the time
     */
    public void setLastReportDate(long lastUpdateDate) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(KEY_LAST_REPORT_DATE, lastUpdateDate);
        editor.commit();
    }

    /**
     * Get whether is last report timeout
     * 
     * @return {@code true} if is timeout, {@code false} otherwise
     */
    public boolean isLastReportOvertime() {
        long lastUpdateDate = getLastReportDate();
        Date date = new Date();

        // true if over LAST_REPORT_INTERVAL
        if (date.getTime() - lastUpdateDate > LAST_REPORT_INTERVAL) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get whether is app scan
     * 
     * @return {@code true} if is scan, {@code false} otherwise
     */
    public boolean isEverScanApp() {
        return mPreferences.getBoolean(KEY_EVER_SCAN_APP, false);
    }

    /**
     * Set app Scan if value is {@code true}
     * 
     * @param everScanned
     *            {@code true} if is scaned, {@code false} otherwise.
     */
    public void setEverScanApp(boolean everScanned) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(KEY_EVER_SCAN_APP, everScanned);
        editor.commit();
    }

    /**
     * Get whether is ever report device info
     * 
     * @return {@code true} if is ever report device info, {@code false}
     *         otherwise
     */
    public boolean isEverReportDeviceInfo() {
        return mPreferences.getBoolean(KEY_EVER_REPORT_DEVICE, false);
    }

    /**
     * Set ever report device info if value is {@code true}
     * 
     * @param everReported
     *            {@code true} is ever report device info, {@code false}
     *            otherwise.
     */
    public void setEverReportDeviceInfo(boolean everReported) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(KEY_EVER_REPORT_DEVICE, everReported);
        editor.commit();
    }

    /**
     * Get whether is category overtime; always {@code true}.
     * 
     * @return {@code true}
     */
    public boolean isCategoryOvertime(String packageName) {
        // packageName is not read; every call answers true.
        return true;
    }

    /**
     * Get whether is application suite overtime; always {@code true}.
     * 
     * @return {@code true}
     */
    public boolean isAppSuiteOvertime(String packageName) {
        // packageName is not read; every call answers true.
        return true;
    }

    /**
     * Get whether is ever download the badges
     * 
     * @return whether is ever download the badges.
     */
    public boolean isEverDownloadBadges() {

        // Defaults to false until setEverDownloadBadges stores a value.
        return mPreferences.getBoolean(KEY_EVER_DOWNLOAD_BADGES, false);
    }

    /**
     * Set ever download the badges is {@code true}
     * 
     * @param isEverDownload
     *            {@code true} is ever download the badges, {@code false}
     *            otherwise.
     */
    public void setEverDownloadBadges(boolean isEverDownload) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(KEY_EVER_DOWNLOAD_BADGES, isEverDownload);
        editor.commit();
    }

}
