/*
 * Converts an Atom feed, fetched by URL through the inherited WebServiceClient or read from a
 * stream, into a NetPageInfo with title, icon, next-page link and one NetCategoryInfo per entry.
 * Three things differ from the sibling parsers. parse(InputStream) catches every parsing exception
 * and clears mSAXFeed. The entry summary is copied as is. The four-argument overload can fetch
 * with HTTP Basic credentials. Because a failed parse nulls the stored feed, a caller learns of
 * the failure only when getSortedNetPageInfo returns null.
 */
package com.zalratec.laputa.service.feed;

import android.text.TextUtils;

import com.ordinary.sax.atom.business.AtomHandler;
import com.ordinary.sax.atom.model.Feed;
import com.ordinary.sax.atom.model.entry.Entry;
import com.ordinary.sax.atom.model.entry.compoment.Category;
import com.ordinary.sax.atom.model.entry.compoment.Link;
import com.zalratec.laputa.model.netdata.NetCategoryExtend;
import com.zalratec.laputa.model.netdata.NetCategoryInfo;
import com.zalratec.laputa.model.netdata.NetPageInfo;
import com.zalratec.laputa.service.WebServiceClient;
import com.zalratec.laputa.util.security.Base64;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ParseDailyRecommendFeedBehavior extends WebServiceClient implements
		IParseFeedBehavior {
	private final String TAG = ParseDailyRecommendFeedBehavior.class.getSimpleName();

	/**
	 * Set by parse(InputStream). It becomes null after a failed parse but stays unchanged when the
	 * stream itself is null.
	 */
	private Feed mSAXFeed;

	private AtomHandler mAtomHandler;

	private NetPageInfo mNetPageInfo;

	/**
	 * 构造方法，以一个需要解析的服务地址为例参数。
	 * 
	 * @param serverUrl
	 *            - 从服务器获取URL的解析。
	 */
	public ParseDailyRecommendFeedBehavior(String serverUrl) {
		super(serverUrl);
	}

	/**
	 * 从给定的输入流中获取信息，从而进行解析数据工作。
	 * 
	 * @param inputStream
	 *            - 用来解析数据的输入流。
	 */
	public void parse(InputStream inputStream) {
		if (inputStream != null) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			try {
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				SAXParser sp = spf.newSAXParser();
				mAtomHandler = new AtomHandler();
				sp.parse(inputStream, mAtomHandler);
				mSAXFeed = mAtomHandler.getFeed();
			} catch (Exception e) {
				// Clearing the field makes getSortedNetPageInfo return null instead of data from
				// an earlier feed.
				mSAXFeed = null;
			}

		}

	}

	@Override
	/**
	 * 解析服务器获取的数据，根据设置给定的URL地址为服务地址，去获取远程数据，然后解析返回上。
	 */
	public void parse(String url) {
		// Parsing errors are absorbed by parse(InputStream), so this returns normally even when
		// the feed cannot be read.
		InputStream is = getUrlAsStream(url);
		this.parse(is);
	}

	@Override
	/**
	 * 从之前已经获取的对象中Feed对象中获取数据分类对象链表。
	 * 
	 * @return 网页资源信息类来表示，用来简化解析后的指针页信息，应有的指针页信息。经过分析精细化后的网页信息。
	 */
	public NetPageInfo getSortedNetPageInfo() {
		if (mSAXFeed != null) {
			mNetPageInfo = new NetPageInfo();
			ArrayList<Link> linkList = mSAXFeed.getLinks();

			// 记录当前页面标题到网页资源信息中去。
			mNetPageInfo.setTitle(mSAXFeed.getTitle());

			// Feed图标的地址记录。
			mNetPageInfo.setIconUrl(mSAXFeed.getIcon());

			// 下一页地址的记录。
			for (Link link : linkList) {
				// The last link with rel "next" wins.
				if ("next".equals(link.getRel())) {
					mNetPageInfo.setNexPageUrl(link.getHref());
				}

			}

			// 解析信息，从xxml结构，到java Bean结构数据的转化。
			ArrayList<NetCategoryInfo> categoryList = sortCategoryList(mSAXFeed
					.getEntries());
			mNetPageInfo.setCategoryList(categoryList);
			return mNetPageInfo;
		}

		return null;
	}

	/**
	 * 将一个从feed中获取的entry列表（atom:feed)，转化为书籍分类列表（NetCategoryInfo)。
	 * 
	 * @param entryList
	 *            - 一个entry列表，需要转化为书籍分类列表。
	 * @return 经过处理后的书籍分类列表对象（NetCategoryInfo)。
	 */
	private ArrayList<NetCategoryInfo> sortCategoryList(
			ArrayList<Entry> entryList) {
		NetCategoryInfo netCategoryInfo;
		NetCategoryExtend netCategoryExtend;
		ArrayList<NetCategoryInfo> categoryList = new ArrayList<NetCategoryInfo>();

		for (Entry entry : entryList) {
			netCategoryInfo = new NetCategoryInfo();
			// The summary is taken from the entry verbatim: it is not trimmed and does not fall
			// back to the content body.
			netCategoryExtend = new NetCategoryExtend();
			// 分类标题。
			netCategoryInfo.setTitle(entry.getTitle());
			// 分类的概要信息。
			netCategoryInfo.setSummary(entry.getSummary());
			// 书籍作者信息准备。
			String authorName = entry.getAuthor().getName();
			netCategoryExtend.setBookAuthorName(authorName);
			// 书籍子分类获取下载指针。
			ArrayList<Link> linkList = entry.getLinks();

			// Each link is matched by exact MIME type. Later links of the same type overwrite
			// earlier ones, and a JPEG link fills both the icon and the cover.
			for (Link link : linkList) {
				String linkType = link.getType();
				String linkHref = link.getHref();
				// 子分类指针地址（用于获取子分类列表页时候，需要的URL指针地址。）
				if ("application/atom+xml".equals(linkType)) {
					netCategoryInfo.setLink(linkHref);
				} else if ("application/epub+zip".equals(linkType)) {
					netCategoryExtend.setLinkDownloadEPUB(linkHref);
				} else if ("application/pdf".equals(linkType)) {
					netCategoryExtend.setLinkDownloadPDF(linkHref);
				} else if ("application/x-mobipocket-ebook".equals(linkType)) {
					netCategoryExtend.setLinkDownloadMOBI(linkHref);
				} else if ("image/jpeg".equals(linkType)) {
					netCategoryInfo.setIconURL(linkHref);
					netCategoryExtend.setBookCoverURL(linkHref);
				}
			}

			// 获取【分类列表】（或子分类列表）的子分类标识。
			StringBuilder bookCategorySB = new StringBuilder();
			ArrayList<Category> categories = entry.getCategories();

			for (Category category : categories) {
				// Labels are concatenated with no separator.
				bookCategorySB.append(category.getLabel());
			}

			netCategoryExtend.setCategory(bookCategorySB.toString());
			// 【分类列表】（或子分类列表）的书籍语言。
			netCategoryExtend.setLanguage(entry.getLauguage());

			netCategoryInfo.setCategoryExtend(netCategoryExtend);

			categoryList.add(netCategoryInfo);
		}
		return categoryList;
	}

	@Override
	public void parse(String url, String appUserAgent) throws Exception {
		// The client is configured with the URL and user agent before the stream is opened.
		setHttpClientConfig(url, appUserAgent);
		InputStream is = getUrlAsStream(url);
		this.parse(is);
	}

	@Override
	public void parse(String url, String appUserAgent, String userName, String password)
			throws Exception {
		setHttpClientConfig(url, appUserAgent);
		// An empty or null user name gives an unauthenticated fetch. Otherwise the header value is
		// "Basic " plus the Base64 of "user:password", with its bytes taken in the platform
		// default charset. Only the user name is tested, not the password.
		InputStream is = TextUtils.isEmpty(userName) ? getUrlAsStream(url)
				: getUrlAsStream(url, "Basic " + Base64.encode((userName + ":" + password).getBytes()));
		this.parse(is);
	}

}
