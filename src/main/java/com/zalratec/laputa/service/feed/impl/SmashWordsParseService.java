/*
 * Fetches a URL through the inherited getUrlAsStream, parses the stream with
 * ParseSmashWordsFeedBehavior, and keeps the resulting NetPageInfo for getNetPageInfo.
 */
package com.zalratec.laputa.service.feed.impl;

import com.zalratec.laputa.model.netdata.NetPageInfo;
import com.zalratec.laputa.service.WebServiceClient;
import com.zalratec.laputa.service.feed.IParseFeedBehavior;
import com.zalratec.laputa.service.feed.ParseSmashWordsFeedBehavior;

import java.io.InputStream;

public class SmashWordsParseService extends WebServiceClient {
	
	private NetPageInfo mNetPageInfo;
	private IParseFeedBehavior mParseFeedBehavior;
	
	public SmashWordsParseService(String baseUrl) {
		super(baseUrl);
	}
	
	public boolean parseUrlAsFeed(String baseUrl){
		
		InputStream istream = this.getUrlAsStream(baseUrl);
		boolean needContinue;
		// A null stream returns false without creating a parser or touching the stored page info.
		if(istream!=null){
			mParseFeedBehavior=new ParseSmashWordsFeedBehavior(null);
			try {
				mParseFeedBehavior.parse(istream);
				// If parsing left no feed behind, this stores null yet the method still returns
				// true, so callers should check getNetPageInfo for null.
				mNetPageInfo=mParseFeedBehavior.getSortedNetPageInfo();
				needContinue=true;
			} catch (Exception e) {
				e.printStackTrace();
				needContinue=false;
			}
		}else{
			needContinue=false;
		}
		
		return needContinue;
	}
	
	public NetPageInfo getNetPageInfo(){
		return mNetPageInfo;
	}
}
