/*
 * Declares the contract the feed parsers share. A parse overload fetches or reads a feed and keeps
 * the parsed result inside the implementation. getSortedNetPageInfo later turns that kept result
 * into page data, so it must be called after a parse.
 */
package com.zalratec.laputa.service.feed;

import com.zalratec.laputa.model.netdata.NetPageInfo;

import java.io.InputStream;

public interface IParseFeedBehavior {
	/**
	 * 解析网页Feed数据的接口函数。
	 * 
	 * @param url
	 *            - 需要解析的Feed地址。
	 */
	public abstract void parse(String url) throws Exception;

	/**
	 * 解析网页Feed数据的接口函数。
	 * 
	 * @param inputStream
	 *            -
	 *            用于解析的FeedInputStream。
	 */
	public abstract void parse(InputStream inputStream) throws Exception;

	public void parse(String url, String appUserAgent) throws Exception;

	public void parse(String url, String appUserAgent,
			String userName,String password) throws Exception;

	/**
	 * 获取经过分析转换后的网页资源信息。
	 * 
	 * @return 一个网页资源信息对象。
	 */
	public abstract NetPageInfo getSortedNetPageInfo();

}
