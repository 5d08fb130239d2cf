/*
 * Lets the Shucang feed behavior fetch and parse a URL with a fixed user agent and optional
 * credentials, keeping the resulting NetPageInfo for getNetPageInfo.
 */
package com.zalratec.laputa.service.feed.impl;

import com.zalratec.laputa.model.netdata.NetPageInfo;
import com.zalratec.laputa.service.WebServiceClient;
import com.zalratec.laputa.service.feed.IParseFeedBehavior;
import com.zalratec.laputa.service.feed.ParseShucangFeedBehavior;

public class ShucangParseService extends WebServiceClient {
	
	/**
	 * Sent as the user agent with every request made by this service.
	 */
	private final String USER_AGENT_FOR_SHUCANG="LaputaReader";
	
	private NetPageInfo mNetPageInfo;
	private IParseFeedBehavior mParseFeedBehavior;
	
	public ShucangParseService(String baseUrl) {
		super(baseUrl);
	}
	
	public boolean parseUrlAsFeed(String baseUrl, String userName, String passWord){
		boolean needContinue;
		mParseFeedBehavior=new ParseShucangFeedBehavior(null);
		try {
			// Fetching, authentication and parsing all happen inside the behavior, so a network
			// error and a malformed feed both land in the same catch and return false.
			mParseFeedBehavior.parse(baseUrl,USER_AGENT_FOR_SHUCANG,userName,passWord);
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
