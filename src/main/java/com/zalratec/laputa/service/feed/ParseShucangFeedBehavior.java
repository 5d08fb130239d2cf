/*
 * Fetches an Atom feed through the inherited WebServiceClient, optionally with HTTP Basic
 * credentials, and parses it with a SAX AtomHandler into mSAXFeed. getSortedNetPageInfo then maps
 * the stored feed to a NetPageInfo with title, icon, next-page link and category list. The
 * conversion skips the shelf entry by its id, uses a default summary when none is given, also
 * records text/html links, and builds the category string from terms. The credential path has its
 * own rule: the credentials are uppercased unless the URL is the shelf URL. A parse must succeed
 * before getSortedNetPageInfo returns anything but null.
 */
package com.zalratec.laputa.service.feed;

import android.text.TextUtils;

import com.ordinary.sax.atom.business.AtomHandler;
import com.ordinary.sax.atom.model.Feed;
import com.ordinary.sax.atom.model.entry.Entry;
import com.ordinary.sax.atom.model.entry.compoment.Category;
import com.ordinary.sax.atom.model.entry.compoment.Content;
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

/**
 * 对于Feed(源页面）获取的有关于网络书籍指针信息的分析解释类。
 * 可配置化为给定的输入流或给定服务页面，去发掘真正的一个书籍网络路径，或书籍缩略信息列表。
 * 
 */
public class ParseShucangFeedBehavior 
extends WebServiceClient 
implements IParseFeedBehavior
{
	private final String TAG = ParseShucangFeedBehavior.class.getSimpleName();
	
	/**
	 * Keeps the last feed parsed. A throwing parse or a null stream leaves the previous value in
	 * place.
	 */
	private Feed mSAXFeed;
	
	private AtomHandler mAtomHandler;

	private NetPageInfo mNetPageInfo;
	
	/**
	 * 构造方法，以一个需要解析的服务地址为例参数。
	 *  
	 * @param serverUrl - 从服务器获取URL的解析。
	 */
	public ParseShucangFeedBehavior(String serverUrl)
	{
		super(serverUrl);
	}
	
	/**
	 * 解析服务器获取的数据，根据设置给定的URL地址为服务地址，去获取远程数据，然后解析返回上。
	 */
	public void parse(String url) throws Exception
	{	

		InputStream is = getUrlAsStream(url);
		parse(is);
	}


	/**
	 * 从给定的输入流中获取信息，从而进行解析数据工作。
	 *  
	 * @param inputStream - 用来解析数据的输入流。
	 */
	public void parse(InputStream inputStream) throws Exception
	{
		// A null stream is ignored, and the earlier feed, or null, stays for getSortedNetPageInfo.
		if (inputStream != null) {
			SAXParserFactory  spf= SAXParserFactory.newInstance();
			// feeds come from the network: resolve no external entity or DTD
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser sp = spf.newSAXParser();
			mAtomHandler = new AtomHandler();
			sp.parse(inputStream, mAtomHandler);
			mSAXFeed = mAtomHandler.getFeed();
		}
		
	}

	/**
	 * 从之前已经获取的对象中Feed对象中获取数据分类对象链表。
	 * 
	 * @return 网页资源信息类来表示，用来简化解析后的指针页信息，应有的指针页信息。经过分析精细化后的网页信息。
	 */
	public NetPageInfo getSortedNetPageInfo()
	{
		if (mSAXFeed != null) {
			mNetPageInfo = new NetPageInfo();
			
			ArrayList<Link> linkList = mSAXFeed.getLinks();
			
			// 记录当前页面标题到网页资源信息中去。
			mNetPageInfo.setTitle(mSAXFeed.getTitle());
			
			// Feed图标的地址记录。
			mNetPageInfo.setIconUrl(mSAXFeed.getIcon());
			
			// 下一页地址的记录。
			for (Link link : linkList) {
				// The last link with rel "next" is the one kept.
				if ("next".equals(link.getRel())) 
				{
					mNetPageInfo.setNexPageUrl(link.getHref());
				}
				
			}
			
			
			// 解析信息，从xxml结构，到java Bean结构数据的转化。
			ArrayList<NetCategoryInfo> categoryList = sortCategoryList(mSAXFeed.getEntries());
			mNetPageInfo.setCategoryList(categoryList);
			
			return mNetPageInfo;
		}
		return null;
	}
	
	
	/**
	 * 将一个从feed中获取的entry列表（atom:feed)，转化为书籍分类列表（NetCategoryInfo)。
	 *  
	 * @param entryList - 一个entry列表，需要转化为书籍分类列表。
	 * @return 经过处理后的书籍分类列表对象（NetCategoryInfo)。
	 */
	private ArrayList<NetCategoryInfo> sortCategoryList(ArrayList<Entry> entryList)
	{
		NetCategoryInfo netCategoryInfo;
		NetCategoryExtend netCategoryExtend;
		ArrayList<NetCategoryInfo> categoryList = new ArrayList<NetCategoryInfo>();
		
		// Entries whose trimmed id equals the shelf id are dropped before any object is built, so
		// they never reach the list. Every entry must have an id, since it is trimmed without a
		// null check.
		for (Entry entry : entryList) {
			
			// 跳过“我的书架”条目。
			if(entry.getId().trim().equals("urn:uuid:com.shucang.s.myshucang"))
				continue;
			
			netCategoryInfo = new NetCategoryInfo();
			netCategoryExtend = new NetCategoryExtend();
			
			// 分类标题。
			netCategoryInfo.setTitle(entry.getTitle());
			
			// 分类的概要信息。
			Content content = entry.getContent();
			if(content!=null)
			{
				netCategoryInfo.setSummary(content.getBody().trim());
			}
			else if(!TextUtils.isEmpty(entry.getSummary()))
			{
				netCategoryInfo.setSummary(entry.getSummary().trim());
			}else
			{
				// When there is no content and no summary text, the summary is
				// NetCategoryInfo.DEFAULT_SUMMARY, not null as in the sibling parsers.
				netCategoryInfo.setSummary(NetCategoryInfo.DEFAULT_SUMMARY);
			}
			

			// 书籍作者信息准备。
			netCategoryExtend.setBookAuthorName(entry.getAuthor().getName());
			// 书籍子分类获取下载指针。
			ArrayList<Link> linkList = entry.getLinks();
			// Links are matched by exact MIME type, and a later link of a type overwrites an
			// earlier one. A JPEG link fills both the icon and the cover. A text/html link is kept
			// as the browser link. Other types are ignored.
			for (Link link : linkList) {
				
				String linkType = link.getType();
				String linkHref = link.getHref();
				
				// 子分类指针地址（用于获取子分类列表页时候，需要的URL指针地址。）
				if ("application/atom+xml".equals(linkType))
				{
					netCategoryInfo.setLink(linkHref);
				}
				else if("application/epub+zip".equals(linkType))
				{
					netCategoryExtend.setLinkDownloadEPUB(linkHref);
				}
				else if("application/pdf".equals(linkType))
				{
					netCategoryExtend.setLinkDownloadPDF(linkHref);
				}
				else if("application/x-mobipocket-ebook".equals(linkType))
				{
					netCategoryExtend.setLinkDownloadMOBI(linkHref);
				}
				else if("image/jpeg".equals(linkType))
				{
					netCategoryInfo.setIconURL(linkHref);
					netCategoryExtend.setBookCoverURL(linkHref);
				}else if("text/html".equals(linkType))
				{
					netCategoryExtend.setBrowserLink(linkHref);
				}
			}
			
			//获取【分类列表】（或子分类列表）的子分类标识。
			StringBuilder bookCategorySB = new StringBuilder();
			ArrayList<Category> categories = entry.getCategories();
			for (Category category : categories) {
				// Terms are used, not labels, and each is followed by a space. So terms "a" and
				// "b" give "a b ", with a trailing space.
				bookCategorySB.append(category.getTerm());
				bookCategorySB.append(' ');
			}
			netCategoryExtend.setCategory(bookCategorySB.toString());
			
			//【分类列表】（或子分类列表）的书籍语言。
			netCategoryExtend.setLanguage(entry.getLauguage());
			netCategoryInfo.setCategoryExtend(netCategoryExtend);

			categoryList.add(netCategoryInfo);
		}
		
		
		return categoryList;
		
	}


	@Override
	public void parse(String url, String appUserAgent) throws Exception {
		// The URL and user agent are set on the client before the fetch, so the request carries
		// them.
		this.setHttpClientConfig(url, appUserAgent);
		InputStream is = this.getUrlAsStream(url);
		this.parse(is);
	}


	@Override
	public void parse(String url, String appUserAgent,
			String userName,String password) throws Exception {
		setHttpClientConfig(url, appUserAgent);
		
		InputStream is;
		
		// Credentials are used only when both the user name and the password are non-empty.
		// Otherwise the plain unauthenticated fetch runs.
		if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)){
			String shucangAuthorization = getShucangAuthorization(userName, password, isShucangMyShelfLink(url));
			// The authorization string is placed in the client configuration and is also passed
			// directly to the fetch.
			setHttpClientConfig(url, appUserAgent,shucangAuthorization);
			is = getUrlAsStream(url,shucangAuthorization);
		}else{
			setHttpClientConfig(url, appUserAgent);
			is = getUrlAsStream(url);
		}
		parse(is);
	}
	
	private boolean isShucangMyShelfLink(String link)
	{
		if(TextUtils.isEmpty(link))
			return false;
		link = link.trim();
		// The match is exact after trimming, so an added query string or a different scheme makes
		// this false.
		return link.contentEquals("http://www.shucang.com/s/myshucang.php");
	}
	
	/**
	 * 生成HTTP Basic认证头；非“我的书架”地址时用户名和密码转为大写。
	 */
	private String getShucangAuthorization(String shucangUserName,
			String shucangPassword,boolean shucangMyShelfLink)
	{
		// For any URL other than the shelf URL, both values are uppercased with the default
		// locale. For example, user "abc" and password "x1" are encoded as "ABC:X1", while the
		// shelf URL keeps "abc:x1".
		if(!shucangMyShelfLink)
		{
			shucangUserName = shucangUserName.toUpperCase();
			shucangPassword = shucangPassword.toUpperCase();
		}
		String athSource = shucangUserName + ":" + shucangPassword;
		athSource = Base64.encode(athSource.getBytes());
		// The result is "Basic " followed by the Base64 of "user:password", with bytes taken in
		// the platform default charset.
		return "Basic " + athSource;
	}
}
