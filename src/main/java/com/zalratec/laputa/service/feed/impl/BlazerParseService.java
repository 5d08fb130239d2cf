/*
 * Downloads a feed as text with SecurityUtil.HttpRequest, turns it back into a byte stream, and
 * parses it as a Blazer feed, keeping the resulting NetPageInfo for getNetPageInfo.
 */
package com.zalratec.laputa.service.feed.impl;

import android.text.TextUtils;

import com.zalratec.laputa.model.netdata.NetPageInfo;
import com.zalratec.laputa.service.feed.IParseFeedBehavior;
import com.zalratec.laputa.service.feed.ParseBlazerFeedBehavior;
import com.zalratec.laputa.util.security.SecurityUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class BlazerParseService {
	
	private NetPageInfo mNetPageInfo;
	private IParseFeedBehavior mParseFeedBehavior;
	
	/**
	 * Returns false for a null or blank URL, for any exception during the request or parsing, and
	 * true otherwise.
	 */
	public boolean parseUrlAsFeed(String baseUrl){
		boolean needContinue;
		if(baseUrl==null||TextUtils.isEmpty(baseUrl.trim())) 
			return false;
		InputStream istream;
		try{	
			// A null response makes getBytes throw, which the catch turns into a false result; the
			// text is re-encoded in the platform default charset.
			String istringContent = SecurityUtil.HttpRequest(baseUrl);
			 istream = new ByteArrayInputStream(istringContent.getBytes()); 
			if(istream==null) return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		mParseFeedBehavior=new ParseBlazerFeedBehavior(null);
		try {
			mParseFeedBehavior.parse(istream);
			// On failure the previously stored page info is kept.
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
