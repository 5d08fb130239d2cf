/*
 * Holds a daily recommended list of NetCategoryInfo entries in a lazily created singleton. Callers
 * store the list with setDailyRecommendBookList and read it through size and index accessors,
 * which treat a null or empty list as nothing prepared.
 */
package com.zalratec.laputa.manager;

import android.content.Context;

import com.zalratec.laputa.model.netdata.NetCategoryInfo;

import java.util.ArrayList;

public class DailyRecommendBookManager {
    private static DailyRecommendBookManager sInstance;

    /** Daily Recommend BookList */
    private ArrayList<NetCategoryInfo> dailyRecommendBookList;

    /**
     * The Context argument is not stored.
     */
    DailyRecommendBookManager(Context context) {
    }

    public static DailyRecommendBookManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DailyRecommendBookManager(context);
        }
        return sInstance;
    }

    /**
     * Keeps the caller's list reference itself, so later changes the caller makes to that list
     * show through the getters.
     */
    public void setDailyRecommendBookList(ArrayList<NetCategoryInfo> list) {
        dailyRecommendBookList = list;
    }

    public ArrayList<NetCategoryInfo> getDailyRecommendBookList() {
        return this.dailyRecommendBookList;
    }

    public boolean loadDailyRecommendBooksFromServer() {
        return true;
    }

    /**
     * Guards getBookListSize and getIndexBook, since a null list and an empty list both count as
     * not prepared.
     */
    public boolean hasRecommendBookPrepared() {
        if (dailyRecommendBookList == null || dailyRecommendBookList.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    public int getBookListSize() {
        return hasRecommendBookPrepared() ? dailyRecommendBookList.size() : 0;
    }

    /**
     * Returns null when nothing is prepared; otherwise an index outside 0..size-1 throws
     * IndexOutOfBoundsException from ArrayList.get, for example index 3 on a three-entry list.
     */
    public NetCategoryInfo getIndexBook(int index) {
        return hasRecommendBookPrepared() ? dailyRecommendBookList.get(index) : null;
    }
}
