/*
 * Browses remote book-catalog categories and keeps the navigation state for them. openCategory
 * normalizes a URL, then returns a cached page or picks a parse service by a host substring and
 * caches the parsed page in a static map keyed by the URL string's hashCode. A static URL stack
 * records depth: refreshCurrentCategoryStatus pushes the last opened URL and makes its page
 * current, and closeCategory pops a level and reports the parent to the listener. Paging is also
 * two steps: openNextPage fetches into eachLoadMorePageInfo, then rfreshCurrentNextPageStatus
 * merges that into the current page and re-caches it.
 */
package com.zalratec.laputa.client.business.impl;

import android.content.Context;
import android.text.TextUtils;

import com.zalratec.laputa.model.netdata.NetCategoryInfo;
import com.zalratec.laputa.model.netdata.NetPageInfo;
import com.zalratec.laputa.service.feed.impl.BlazerParseService;
import com.zalratec.laputa.service.feed.impl.FeedbookParseService;
import com.zalratec.laputa.service.feed.impl.ShucangParseService;
import com.zalratec.laputa.service.feed.impl.SmashWordsParseService;
import com.zalratec.laputa.util.StringUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * Lazy singleton; the stack and cache are static, so all callers share one navigation state until
 * cleanCategoryMemoryCache.
 */
public class NetCategoryManager {
	private static NetCategoryManager sInstance = null;
	private final String TAG = NetCategoryManager.class.getSimpleName();

	/**
	 * Prefix added by checkWebCategoryURL to URLs not starting with http; while null, URLs pass
	 * through unchanged.
	 */
	private String mLocalServerURL = null;

	/**
	 * In the shown code only closeCategory fires this callback, with isAtom always true.
	 */
	public interface OnDataLoadListener {
		public void onInitLoadComplete(boolean isRootCategory,
				boolean isAtom, String category,
				ArrayList<NetCategoryInfo> newList);
	}

	/**
	 * current web list-page info.
	 */
	private NetPageInfo mCurrentNetPageInfo = null;

	/**
	 * local web list-page info, it not to be replaced by LoadedMorePageInfo.
	 */
	private NetPageInfo localNetPageInfo = new NetPageInfo();
	/**
	 * Normalized URL from the latest openCategory; openNextPage also picks its parser from it, not
	 * from the stack top.
	 */
	private String localCategoryURL = null;

	/**
	 * Each LoadedMore is different.
	 */
	private NetPageInfo eachLoadMorePageInfo = new NetPageInfo();

	/**
	 * Stack to store the information of web-list.
	 */
	private static Stack<String> websiteURLStack = new Stack<String>();
	/**
	 * Key is String.hashCode of the normalized URL, so a lookup must use the exact same string to
	 * hit.
	 */
	private static HashMap<Integer /* hashcode */, NetPageInfo> websiteCategoryHashMap = new HashMap<Integer, NetPageInfo>();

	/**
	 * Used by isAtomURL to decide whether a content type is a feed rather than a web page.
	 */
	private final String TYPE_XML = "xml";
	private final String TYPE_HTML = "html";

	private OnDataLoadListener mListener;

	private String mUserName;
	private String mPassword;

	private FeedbookParseService mFeedbookFeedService;
	private BlazerParseService mBlazerFeedService;
	private SmashWordsParseService mSmashWordFeedService;
	private ShucangParseService mShucangFeedService;

	/**
	 * The context is not used; one Blazer service instance serves both the blazerbook and avayewn
	 * hosts.
	 */
	private NetCategoryManager(Context context) {
		mFeedbookFeedService = new FeedbookParseService(null);
		mBlazerFeedService = new BlazerParseService();
		mSmashWordFeedService = new SmashWordsParseService(null);
		mShucangFeedService = new ShucangParseService(null);
	}

	/**
	 * Used only by the shucang parse calls, for both the first page and later pages.
	 */
	public void setAuthorization(String userName,
			String password) {
		this.mUserName = userName;
		this.mPassword = password;
	}

	public static NetCategoryManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new NetCategoryManager(context);
		}

		return sInstance;
	}

	public String getServerURL() {
		return mLocalServerURL;
	}

	public void setServerURL(String serverURL) {
		mLocalServerURL = serverURL;
	}

	public void setOnDataLoadListener(OnDataLoadListener listener) {
		this.mListener = listener;
	}

	/**
	 * After this, every openCategory refetches, and closeCategory reports root.
	 */
	public void cleanCategoryMemoryCache() {
		if (!websiteURLStack.isEmpty()) {
			websiteURLStack.clear();
		}

		if (!websiteCategoryHashMap.isEmpty()) {
			websiteCategoryHashMap.clear();
		}
	}

	/**
	 * Does not push onto the stack; the caller must follow with refreshCurrentCategoryStatus to
	 * make the page current. Returns null for a null URL or a failed parse.
	 */
	public ArrayList<NetCategoryInfo> openCategory(String webCategoryURL) {
		ArrayList<NetCategoryInfo> categoryList = null;

		if (webCategoryURL == null) {
			return categoryList;
		}

		localCategoryURL = formatUrl(webCategoryURL);
		localCategoryURL = checkWebCategoryURL(localCategoryURL, mLocalServerURL);
		// On a cache miss this sets localNetPageInfo to null, so it stays null unless a parser
		// succeeds.
		localNetPageInfo = getDataFromCachedMemory(localCategoryURL);
		if (localNetPageInfo != null) {
			categoryList = localNetPageInfo.getCategoryList();
		} else if (localCategoryURL != null) {
			// Branches test substrings in order, and any unmatched host falls to the Feedbooks
			// parser, which also requires an XML content type.
			if (localCategoryURL.contains("http://www.feedbooks.com")) {
				categoryList = parseFeedBookWebsite();
			} else if (localCategoryURL.contains("http://www.blazerbook.com")) {
				categoryList = parseBlazerWebsite();
			} else if (localCategoryURL.contains("http://www.avayewn.com")) {
				categoryList = parseAvayewnWebsite();
			} else if (localCategoryURL.contains("http://www.smashwords.com")) {
				categoryList = parseSmashWordsWebsite();
			} else if (localCategoryURL.contains("http://www.shucang.com/s/")) {
				categoryList = parseShucangWebsite(mUserName, mPassword);
			} else {
				categoryList = parseFeedBookWebsite();
			}
		}

		return categoryList;
	}

	/**
	 * Probes the content type with a request first and parses only when isAtomURL accepts it; a
	 * successful parse is cached under the URL hash.
	 */
	private ArrayList<NetCategoryInfo> parseFeedBookWebsite() {
		if (localCategoryURL == null) {
			return null;
		}

		ArrayList<NetCategoryInfo> categoryList = null;

		boolean result = false;
		String type = null;
		// Any failure leaves type null, so isAtomURL returns false and this method returns null.
		try {
			type = getURLContentType(localCategoryURL);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (isAtomURL(type)) {
			result = mFeedbookFeedService.parseUrlAsFeed(localCategoryURL);

			if (result) {
				localNetPageInfo = mFeedbookFeedService.getNetPageInfo();
				if (localNetPageInfo == null) {
					return null;
				}

				websiteCategoryHashMap.put(localCategoryURL.hashCode(),
						localNetPageInfo);

				categoryList = localNetPageInfo.getCategoryList();
			}
		}

		return categoryList;
	}

	/**
	 * Unlike the Feedbooks path, no content-type probe is made before parsing.
	 */
	private ArrayList<NetCategoryInfo> parseBlazerWebsite() {
		if (localCategoryURL == null) {
			return null;
		}

		ArrayList<NetCategoryInfo> categoryList = null;

		boolean result = mBlazerFeedService.parseUrlAsFeed(localCategoryURL);
		if (result) {
			localNetPageInfo = mBlazerFeedService.getNetPageInfo();
			if (localNetPageInfo == null) {
				return null;
			}

			websiteCategoryHashMap.put(localCategoryURL.hashCode(),
					localNetPageInfo);

			categoryList = localNetPageInfo.getCategoryList();
		}

		return categoryList;
	}

	/**
	 * Reuses the Blazer parse service for this host.
	 */
	private ArrayList<NetCategoryInfo> parseAvayewnWebsite() {
		if (localCategoryURL == null) {
			return null;
		}

		ArrayList<NetCategoryInfo> categoryList = null;

		boolean result = mBlazerFeedService.parseUrlAsFeed(localCategoryURL);
		if (result) {
			localNetPageInfo = mBlazerFeedService.getNetPageInfo();
			if (localNetPageInfo == null) {
				return null;
			}

			websiteCategoryHashMap.put(localCategoryURL.hashCode(),
					localNetPageInfo);

			categoryList = localNetPageInfo.getCategoryList();
		}

		return categoryList;
	}

	private ArrayList<NetCategoryInfo> parseSmashWordsWebsite() {
		if (localCategoryURL == null) {
			return null;
		}

		ArrayList<NetCategoryInfo> categoryList = null;

		boolean result = false;
		String type = null;
		try {
			type = getURLContentType(localCategoryURL);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (isAtomURL(type)) {
			result = mSmashWordFeedService.parseUrlAsFeed(localCategoryURL);

			if (result) {
				localNetPageInfo = mSmashWordFeedService.getNetPageInfo();
				if (localNetPageInfo == null) {
					return null;
				}

				websiteCategoryHashMap.put(localCategoryURL.hashCode(),
						localNetPageInfo);

				categoryList = localNetPageInfo.getCategoryList();
			}
		}

		return categoryList;
	}

	/**
	 * The credentials are passed to every shucang request.
	 */
	private ArrayList<NetCategoryInfo> parseShucangWebsite(String username,
			String password) {
		if (localCategoryURL == null) {
			return null;
		}

		ArrayList<NetCategoryInfo> categoryList = null;
		boolean result = mShucangFeedService.parseUrlAsFeed(localCategoryURL,
				username, password);
		if (result) {
			localNetPageInfo = mShucangFeedService.getNetPageInfo();
			if (localNetPageInfo == null) {
				return null;
			}

			websiteCategoryHashMap.put(localCategoryURL.hashCode(),
					localNetPageInfo);

			categoryList = localNetPageInfo.getCategoryList();
		}

		return categoryList;
	}

	/**
	 * prepend the server URL to a category URL that does not start with http.
	 *
	 * @param webCategoryURL
	 *            argument of category URL
	 * @param strServerURL
	 *            local server URL.
	 * @return String Lucky :resource URL returned./unlucky :null*/
	private String checkWebCategoryURL(String webCategoryURL,
			String strServerURL) {
		// With no server URL, even an empty category URL is returned as is.
		if (strServerURL == null) {
			return webCategoryURL;
		}

		if (webCategoryURL == null) {
			return null;
		}

		if (TextUtils.isEmpty(webCategoryURL)) {
			return null;
		}

		if (TextUtils.isEmpty(strServerURL)) {
		}

		String tmpUrl = webCategoryURL;

		// The test ignores case and leading spaces, so https URLs also pass; e.g. "list?p=2"
		// becomes the trimmed server URL followed by "list?p=2".
		if (!webCategoryURL.trim().toLowerCase().startsWith("http")) {
			String tmpServerUrl = strServerURL.trim();

			tmpUrl = tmpServerUrl + webCategoryURL;
		}

		return tmpUrl;
	}

	/**
	 * delete extra space in front and behind the string, replace the spaces
	 * between words with plus(+) and html-decode the result
	 *
	 * @param src  argument of category URL(usually has blank)
	 * @return String Lucky:return URL without blank
	 * @return unlucky :null*/
	private String formatUrl(String src) {
		if (src == null) {
			return null;
		}

		// The order matters: "  a b  " becomes "a b", then "a+b", and only then is HTML-decoded,
		// so spaces produced by decoding are not replaced.
		String dst = src.trim();

		src = dst.replace(" ", "+");

		String ret = StringUtil.htmldecode(src);

		return ret;
	}

	/**
	 * Pops the current level, then reloads the new top from the cache; after the cache is cleared,
	 * the list sent to the listener is null.
	 */
	public void closeCategory() {
		mCurrentNetPageInfo = null;

		boolean isRoot = false;
		boolean isAtom = true;
		ArrayList<NetCategoryInfo> newList = null;
		String currentWebsite = null;

		// The guard is needed because Stack.pop throws EmptyStackException on an empty stack.
		if (!websiteURLStack.isEmpty()) {
			websiteURLStack.pop();
		}

		isRoot = isRootCategory();
		if (!isRoot) {
			// peek is reached only when isRootCategory found the stack non-empty.
			currentWebsite = websiteURLStack.peek();
			mCurrentNetPageInfo = getDataFromCachedMemory(currentWebsite);
			if (mCurrentNetPageInfo != null) {
				newList = mCurrentNetPageInfo.getCategoryList();
			}
		}

		if (mListener != null) {
			mListener.onInitLoadComplete(isRoot, isAtom, currentWebsite,
					newList);
		}
	}

	/**
	 * Needs mCurrentNetPageInfo from refreshCurrentCategoryStatus; returns only the new page's
	 * items, and they are not merged until rfreshCurrentNextPageStatus.
	 */
	public ArrayList<NetCategoryInfo> openNextPage() {
		ArrayList<NetCategoryInfo> newList = null;

		if (mCurrentNetPageInfo != null) {
			String nextPageURL = null;

			// Cleared first so that a failed fetch leaves null rather than the previous page.
			if (eachLoadMorePageInfo != null) {
				eachLoadMorePageInfo = null;
			}

			nextPageURL = mCurrentNetPageInfo.getNexPageUrl();

			nextPageURL = formatUrl(nextPageURL);
			nextPageURL = checkWebCategoryURL(nextPageURL, mLocalServerURL);

			if (localCategoryURL
					.contains("http://www.blazerbook.com")) {
				eachLoadMorePageInfo = parseBlazerNextPage(nextPageURL);
			} else if (localCategoryURL.contains("http://www.smashwords.com")) {
				eachLoadMorePageInfo = parseSmashwordsNextPage(nextPageURL);
			} else if (localCategoryURL
					.contains("http://www.shucang.com/s/")) {
				eachLoadMorePageInfo = parseShucangNextPage(nextPageURL,
						mUserName, mPassword);
			} else {
				eachLoadMorePageInfo = parseFeedBookNextPage(nextPageURL);
			}

			if (eachLoadMorePageInfo != null) {
				newList = eachLoadMorePageInfo.getCategoryList();
			}
		}

		return newList;
	}

	/**
	 * The next-page parsers skip the content-type probe and do not touch the cache.
	 */
	private NetPageInfo parseFeedBookNextPage(String nextPageURL) {
		NetPageInfo netPageInfo = null;

		if (nextPageURL == null) {
			return netPageInfo;
		}

		boolean result = mFeedbookFeedService.parseUrlAsFeed(nextPageURL);

		if (result) {
			netPageInfo = mFeedbookFeedService.getNetPageInfo();
		}

		return netPageInfo;
	}

	private NetPageInfo parseBlazerNextPage(String nextPageURL) {
		NetPageInfo netPageInfo = null;

		if (nextPageURL == null) {
			return netPageInfo;
		}

		boolean result = mBlazerFeedService.parseUrlAsFeed(nextPageURL);

		if (result) {
			netPageInfo = mBlazerFeedService.getNetPageInfo();
		}

		return netPageInfo;
	}

	private NetPageInfo parseAvayewnNextPage(String nextPageURL) {
		return parseBlazerNextPage(nextPageURL);
	}

	private NetPageInfo parseSmashwordsNextPage(String nextPageURL) {
		NetPageInfo netPageInfo = null;

		if (nextPageURL == null) {
			return netPageInfo;
		}

		boolean result = mSmashWordFeedService.parseUrlAsFeed(nextPageURL);

		if (result) {
			netPageInfo = mSmashWordFeedService.getNetPageInfo();
		}

		return netPageInfo;
	}

	private NetPageInfo parseShucangNextPage(String nextPageURL,
			String username, String password) {
		NetPageInfo netPageInfo = null;

		if (nextPageURL == null) {
			return netPageInfo;
		}

		boolean result = mShucangFeedService.parseUrlAsFeed(nextPageURL,
				username, password);

		if (result) {
			netPageInfo = mShucangFeedService.getNetPageInfo();
		}

		return netPageInfo;
	}

	/**
	 * True while the current page holds a next-page URL; rfreshCurrentNextPageStatus replaces that
	 * URL after each merge.
	 */
	public boolean hasNextPageData() {
		return (mCurrentNetPageInfo != null && mCurrentNetPageInfo
				.getNexPageUrl() != null);
	}

	/**
	 * Returns the URL of the innermost open category, or null at root.
	 */
	public String getCurWebsiteURL() {
		String url = null;

		if (websiteURLStack == null) {
			return null;
		}

		if (websiteURLStack.isEmpty()) {
			url = null;
		} else {
			url = websiteURLStack.peek();
		}

		return url;
	}

	/**
	 * Pushes even when the parse failed, making mCurrentNetPageInfo null; calling it twice pushes
	 * the same URL twice.
	 */
	public void refreshCurrentCategoryStatus() {
		if (localCategoryURL != null) {
			websiteURLStack.push(localCategoryURL);
		}

		mCurrentNetPageInfo = localNetPageInfo;
	}

	/**
	 * Call only after openNextPage returned a list; the guard does not test eachLoadMorePageInfo
	 * or mCurrentNetPageInfo. E.g. a current page of 20 items plus a next page of 20 becomes 40,
	 * and the 20 new items are returned.
	 */
	public ArrayList<NetCategoryInfo> rfreshCurrentNextPageStatus() {
		ArrayList<NetCategoryInfo> newList = null;
		if (localNetPageInfo != null && !websiteURLStack.isEmpty()) {
			mCurrentNetPageInfo.setNexPageUrl(eachLoadMorePageInfo
					.getNexPageUrl());
			mCurrentNetPageInfo.getCategoryList().addAll(
					eachLoadMorePageInfo.getCategoryList());

			// The key comes from the stack top, so the merged page replaces the entry stored when
			// that URL was opened.
			int currentAtomKey = websiteURLStack.peek().hashCode();
			websiteCategoryHashMap.remove(currentAtomKey);
			websiteCategoryHashMap.put(currentAtomKey, mCurrentNetPageInfo);

			newList = eachLoadMorePageInfo.getCategoryList();
		}

		return newList;
	}

	/**
	 * get information from memory.*/
	private NetPageInfo getDataFromCachedMemory(String urlString) {
		int urlHashCode;
		NetPageInfo info;

		if (urlString == null) {
			return null;
		} else {
			// The lookup uses the exact string, so URLs that differ in case or by a trailing slash
			// miss the cache.
			urlHashCode = urlString.hashCode();
		}

		if (websiteCategoryHashMap.containsKey(urlHashCode)) {
			info = websiteCategoryHashMap.get(urlHashCode);
		} else {
			info = null;
		}

		return info;
	}

	/**
	 * get the content type of the URL.
	 *
	 * @return String :XML /HTML  ex)text/html; charset=UTF-8*/
	private String getURLContentType(String urlString) {
		if (urlString == null) {
			return null;
		}

		HttpURLConnection conn = null;
		String type = null;

		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			// Only the connect phase has a timeout; the request itself is sent when getContentType
			// first reads the headers.
			conn.setConnectTimeout(30000);
			conn.setRequestProperty("characterSet", "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The type is null when the URL could not be opened.
		if (conn != null) {
			type = conn.getContentType();
		}

		return type;
	}

	/**
	 * E.g. "application/atom+xml;profile=opds-catalog" is accepted, while "text/html;
	 * charset=UTF-8" and "application/xhtml+xml" are rejected because they contain "html".
	 */
	private boolean isAtomURL(String type) {
		if (TextUtils.isEmpty(type)) {
			return false;
		}

		if (type.contains(TYPE_XML) && !type.contains(TYPE_HTML)) {
			return true;
		}

		return false;
	}

	/**
	 * An empty stack means no category is open, which closeCategory reports as root.
	 */
	private boolean isRootCategory() {
		if (websiteURLStack.isEmpty()) {
			return true;
		}

		return false;
	}
}
