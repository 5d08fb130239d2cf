/*
 * Implements the feed-parser contract with methods that do nothing. Every parse overload returns
 * at once and getSortedNetPageInfo always returns null, so callers receive no page data for any
 * URL or stream.
 */
package com.zalratec.laputa.service.feed;

import com.zalratec.laputa.model.netdata.NetPageInfo;
import com.zalratec.laputa.service.WebServiceClient;

import java.io.InputStream;

public class ParseRomeFeedBehavior
extends WebServiceClient
implements IParseFeedBehavior 
{
	/**
	 * 构造方法，以一个需要解析的服务地址为例参数。
	 *  
	 * @param serverUrl - 从服务器获取URL的解析。
	 */
	public ParseRomeFeedBehavior(String serverUrl)
	{
		super(serverUrl);
	}
	
	public void parse(String url)
	{	
	}
	
	public void parse(InputStream inputStream)
	{
	}

	public NetPageInfo getSortedNetPageInfo()
	{
		return null;
	}

	@Override
	public void parse(String url, String appUserAgent) throws Exception 
	{
		
	}

	@Override
	public void parse(String url, String appUserAgent,String userName,String password) throws Exception 
	{
		
	}
}
