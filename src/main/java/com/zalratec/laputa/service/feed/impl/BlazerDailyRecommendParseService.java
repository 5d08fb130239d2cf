/*
 * Posts to the given URL through LaputaHttpClient, parses the returned stream as a
 * daily-recommendation feed, and keeps the resulting NetPageInfo for getNetPageInfo.
 */
package com.zalratec.laputa.service.feed.impl;

import com.zalratec.laputa.model.netdata.NetPageInfo;
import com.zalratec.laputa.service.feed.IParseFeedBehavior;
import com.zalratec.laputa.service.feed.ParseDailyRecommendFeedBehavior;
import com.zalratec.laputa.util.security.LaputaHttpClient;

import java.io.InputStream;

public class BlazerDailyRecommendParseService {
	
	private NetPageInfo mNetPageInfo;
	private IParseFeedBehavior mParseFeedBehavior;
	
	public static final String DAILY_RECOMMEND_BOOKS_URL="http://www.bookstore.example/books/recommended.atom";
	/**
	 * Returns true once parsing and mapping finish without an exception, and false after any
	 * exception, which is printed and swallowed.
	 */
	public boolean parseUrlAsFeed(String baseUrl){
		boolean needContinue;
		InputStream istream = LaputaHttpClient.postBlazerURLAsInputStream(baseUrl);
		mParseFeedBehavior=new ParseDailyRecommendFeedBehavior(null);
		try {
			mParseFeedBehavior.parse(istream);
			// mNetPageInfo is only overwritten on success, so after a failure getNetPageInfo still
			// returns the previous result, or null if there was none.
			mNetPageInfo=mParseFeedBehavior.getSortedNetPageInfo();
			needContinue=true;
		} catch (Exception e) {
			e.printStackTrace();
			needContinue=false;
		}
		return needContinue;
	}
	
	public NetPageInfo getNetPageInfo(){
		return mNetPageInfo;
	}
}
