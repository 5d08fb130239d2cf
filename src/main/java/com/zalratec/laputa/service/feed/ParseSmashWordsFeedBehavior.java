/*
 * Fetches an Atom feed over HTTP through the inherited WebServiceClient helpers, or takes a ready
 * stream, parses it with SAX into a Feed, then maps that Feed onto a NetPageInfo for the app. A
 * parse call stores the parsed Feed in mSAXFeed, and getSortedNetPageInfo later reads it, so parse
 * must come first; before any successful parse it returns null. The mapping keeps the feed title,
 * icon and "next" page link, and builds one NetCategoryInfo per entry with its summary, price,
 * links sorted by MIME type, and language and subject taken from the content text.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ParseSmashWordsFeedBehavior extends WebServiceClient implements
		IParseFeedBehavior {
	private final String TAG = ParseSmashWordsFeedBehavior.class
			.getSimpleName();

	private AtomHandler mAtomHandler;
	private NetPageInfo mNetPageInfo;
	private Feed mSAXFeed;

	public ParseSmashWordsFeedBehavior(String serverUrl) {
		super(serverUrl);

	}

	@Override
	public void parse(String url) throws Exception {
		InputStream inputStream = this.getUrlAsStream(url);

		if (inputStream != null) {
			this.parse(inputStream);
		}

	}

	@Override
	public void parse(String url, String userAgent) throws Exception {

		// The client is configured with the user agent before the stream is requested.
		this.setHttpClientConfig(url, userAgent);
		InputStream inputStream = this.getUrlAsStream(url);

		if (inputStream != null) {
			this.parse(inputStream);
		}

	}

	@Override
	public void parse(String url, String userAgent, String userName,
			String password) throws Exception {
		this.setHttpClientConfig(url, userAgent);
		// An empty or null user name fetches without credentials; otherwise a Basic authorization
		// value is built from the Base64 of "user:password" in the platform default charset.
		InputStream inputStream = TextUtils.isEmpty(userName) ? this.getUrlAsStream(url)
				: this.getUrlAsStream(url, "Basic " + Base64.encode((userName + ":" + password).getBytes()));

		if (inputStream != null) {
			this.parse(inputStream);
		}
	}

	@Override
	public void parse(InputStream inputStream) throws Exception {

		if (inputStream != null) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// feeds come from the network: never resolve external entities or DTDs
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			factory.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
			SAXParser parser = factory.newSAXParser();

			// A fresh handler is used for each stream, and mSAXFeed is only replaced when
			// parser.parse returns normally; if it throws, the earlier feed stays in place.
			mAtomHandler = new AtomHandler();
			parser.parse(inputStream, mAtomHandler);

			mSAXFeed = mAtomHandler.getFeed();

		}

	}

	@Override
	public NetPageInfo getSortedNetPageInfo() {
		if (mSAXFeed != null) {
			mNetPageInfo = new NetPageInfo();
			ArrayList<Link> linkList = mSAXFeed.getLinks();

			mNetPageInfo.setTitle(mSAXFeed.getTitle());
			mNetPageInfo.setIconUrl(mSAXFeed.getIcon());

			// Links whose rel is null are skipped safely by the constant-first equals; if several
			// links have rel "next", the last one wins.
			for (Link link : linkList) {
				String rel = link.getRel();
				if ("next".equals(rel)) {
					mNetPageInfo.setNexPageUrl(link.getHref());
				}
			}

			ArrayList<Entry> entryList = mSAXFeed.getEntries();

			// Entries keep their feed order; nothing is reordered here.
			ArrayList<NetCategoryInfo> categories = sortCategoryList(entryList);
			mNetPageInfo.setCategoryList(categories);

			return mNetPageInfo;
		} else {
			return null;
		}

	}

	/**
	 * Each entry gets its summary from the trimmed content body, else the trimmed non-empty
	 * summary, else DEFAULT_SUMMARY, so a content element with a blank body yields an empty
	 * summary rather than the default.
	 */
	private ArrayList<NetCategoryInfo> sortCategoryList(
			ArrayList<Entry> entryList) {

		ArrayList<NetCategoryInfo> categories = new ArrayList<NetCategoryInfo>();
		for (Entry entry : entryList) {

			NetCategoryInfo cate = new NetCategoryInfo();
			NetCategoryExtend categoryExtend = new NetCategoryExtend();

			cate.setTitle(entry.getTitle());
			Content content = entry.getContent();
			if (content != null) {
				cate.setSummary(content.getBody().trim());
			} else if (!TextUtils.isEmpty(entry.getSummary())) {
				cate.setSummary(entry.getSummary().trim());
			} else {
				cate.setSummary(NetCategoryInfo.DEFAULT_SUMMARY);
			}

			if (content != null) {
				String contentValue = content.getBody();
				// The group captures everything after the colon up to the line break, including
				// any leading space: a body of "Language: English\nSubject: Fiction" gives "
				// English" here and " Fiction" below. Without content, both fields stay unset.
				String languageStr = parseElementByRegular(
						"Language:([^\\r\\n]*)",
						contentValue);
				categoryExtend.setLanguage(languageStr);

				String categoryStr = parseElementByRegular(
						"Subject:([^\\r\\n]*)",
						contentValue);
				categoryExtend.setCategory(categoryStr);
			}

			categoryExtend.setBookAuthorName(entry.getAuthor().getName());

			cate.setPrice(entry.getPrice());

			cate.setPaidLink(entry.getPaiddownLoadUrl());

			ArrayList<Link> links = entry.getLinks();

			// Links are classified only by MIME type, and a later link of the same type overwrites
			// an earlier one; types not listed here are ignored.
			for (Link link : links) {
				String linkType = link.getType();
				String linkHref = link.getHref();
				String repValue = link.getRel();

				if ("application/atom+xml".equals(linkType)) {
					cate.setLink(linkHref);
				} else if ("application/epub+zip".equals(linkType)) {
					categoryExtend.setLinkDownloadEPUB(linkHref);
				} else if ("application/pdf".equals(linkType)) {
					categoryExtend.setLinkDownloadPDF(linkHref);
				} else if ("application/x-mobipocket-ebook".equals(linkType)) {
					categoryExtend.setLinkDownloadMOBI(linkHref);
				} else if ("image/jpeg".equals(linkType)) {

					// A JPEG counts only when its rel contains "thumbnail", and that same URL
					// serves as both list icon and book cover.
					if (link.getRel() != null
							&& link.getRel().contains("thumbnail")) {
						cate.setIconURL(linkHref);
						categoryExtend.setBookCoverURL(linkHref);
					}

				} else if ("text/html".equals(linkType)) {
					categoryExtend.setBrowserLink(linkHref);
				}

			}

			ArrayList<Category> listCategory = entry.getCategories();
			for (Category category : listCategory) {

			}

			cate.setCategoryExtend(categoryExtend);
			categories.add(cate);
		}

		return categories;
	}

	/**
	 * Returns capture group 1 of the last match, or null when the regex or content is empty or
	 * nothing matches; for "Subject: A\nSubject: B" the result is " B". The pattern is compiled
	 * again on every call.
	 */
	private String parseElementByRegular(String regex, String content) {

		String result = null;
		if (TextUtils.isEmpty(regex))
			return result;

		if (TextUtils.isEmpty(content))
			return result;

		Pattern p = Pattern.compile(regex);
		Matcher matcher = p.matcher(content);

		// keeps the last match
		while (matcher.find()) {
			result = matcher.group(1);
		}
		return result;
	}

}
