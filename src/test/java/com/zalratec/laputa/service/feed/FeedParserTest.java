/*
 * Feeds fixed Atom/OPDS strings through the app's feed parsers and checks the NetPageInfo each one
 * builds: the feed title and paging link, the per-entry price, buy link, summary defaults,
 * language, subject and author. It also checks the MOBI link in a feed that names a DTD which
 * cannot be loaded. The last test starts StandInServer and uses the network overload of parse with
 * a user agent and sign-in.
 */
package com.zalratec.laputa.service.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalratec.laputa.model.netdata.NetCategoryInfo;
import com.zalratec.laputa.model.netdata.NetPageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedParserTest {

    /**
     * Built so each rule is tested: entry one carries its own rel='next' that must not become the
     * page link, and Language/Subject lines in its text content. Entry two has an author,
     * dc:language and an OPDS buy link with a price.
     */
    private static final String FEED = "<?xml version='1.0'?><feed xmlns='http://www.w3.org/2005/Atom'"
            + " xmlns:opds='http://opds-spec.org/2010/catalog' xmlns:dc='http://purl.org/dc/terms/'>"
            + "<title>Books</title><link rel='next' type='application/atom+xml' href='/p2'/>"
            + "<entry><title>Free one</title><id>1</id><content type='text'>Language: en\nSubject: Tales\n</content>"
            + "<link rel='next' href='/not-the-page'/><link type='application/epub+zip' href='http://x/1.epub'/></entry>"
            + "<entry><title>Paid one</title><id>2</id><author><name>Ann</name></author><dc:language>fr</dc:language>"
            + "<link rel='http://opds-spec.org/acquisition/buy' type='text/html' href='http://x/buy/2'>"
            + "<opds:price currencycode='USD'>2.99</opds:price></link></entry></feed>";

    /** The page link is the feed's own rel="next"; price and buy link default to free and none. */
    @Test
    public void feedGivesPagingLinkAndPriceDefaults() throws Exception {
        // A null constructor argument is enough when parsing a stream.
        ParseSmashWordsFeedBehavior parser = new ParseSmashWordsFeedBehavior(null);
        parser.parse(new ByteArrayInputStream(FEED.getBytes("UTF-8")));
        NetPageInfo page = parser.getSortedNetPageInfo();
        assertEquals("Books", page.getTitle());
        // Only the feed-level link counts, so "/p2" wins over the entry's "/not-the-page".
        assertEquals("/p2", page.getNexPageUrl());
        NetCategoryInfo free = page.getCategoryList().get(0);
        // An entry with no price becomes "FREE", and one with no buy link gets
        // DEFAULT_DOWNLOAD_URL.
        assertEquals("FREE", free.getPrice());
        assertEquals(NetCategoryInfo.DEFAULT_DOWNLOAD_URL, free.getPaidLink());
        // Values are taken after the colon with the leading space kept: "Language: en" gives "
        // en".
        assertEquals(" en", free.getCategoryExtend().getLanguage());
        assertEquals(" Tales", free.getCategoryExtend().getCategory());
        NetCategoryInfo paid = page.getCategoryList().get(1);
        assertEquals("2.99", paid.getPrice());
        assertEquals("http://x/buy/2", paid.getPaidLink());
        // The paid entry has no content element, so its summary falls back to DEFAULT_SUMMARY.
        assertEquals(NetCategoryInfo.DEFAULT_SUMMARY, paid.getSummary());

        // The daily parser reads the same bytes. It must take the author from author/name and the
        // language from dc:language, and leave the author null for the entry that has none.
        ParseDailyRecommendFeedBehavior daily = new ParseDailyRecommendFeedBehavior(null);
        daily.parse(new ByteArrayInputStream(FEED.getBytes("UTF-8")));
        NetCategoryInfo book = daily.getSortedNetPageInfo().getCategoryList().get(1);
        assertEquals("Ann", book.getCategoryExtend().getBookAuthorName());
        assertEquals("fr", book.getCategoryExtend().getLanguage());
        assertNull(daily.getSortedNetPageInfo().getCategoryList().get(0).getCategoryExtend().getBookAuthorName());
    }

    /** A feed naming a DTD that is not on the device still parses, and a MOBI link is read as one. */
    @Test
    public void everyParserReadsADoctypedFeedAndItsMobiLink() throws Exception {
        // The DOCTYPE points at a file that does not exist; every parser must still parse the feed
        // rather than fail on the missing DTD.
        String feed = "<?xml version='1.0'?><!DOCTYPE feed SYSTEM 'file:///absent/atom.dtd'>"
                + "<feed xmlns='http://www.w3.org/2005/Atom'><title>Books</title><entry><title>One</title>"
                + "<link type='application/x-mobipocket-ebook' href='http://x/1.mobi'/></entry></feed>";
        // All five parsers must map the type application/x-mobipocket-ebook to
        // getLinkDownloadMOBI.
        for (IParseFeedBehavior parser : new IParseFeedBehavior[] {new ParseFeedBookFeedBehavior(null),
                new ParseShucangFeedBehavior(null), new ParseBlazerFeedBehavior(null),
                new ParseSmashWordsFeedBehavior(null), new ParseDailyRecommendFeedBehavior(null)}) {
            parser.parse(new ByteArrayInputStream(feed.getBytes("UTF-8")));
            NetCategoryInfo book = parser.getSortedNetPageInfo().getCategoryList().get(0);
            assertEquals("http://x/1.mobi", book.getCategoryExtend().getLinkDownloadMOBI());
        }
    }

    /** The overload with a user agent and a sign-in reaches a guarded list. */
    @Test
    public void signedInParseReadsAGuardedFeed() throws Exception {
        StandInServer.start();
        for (IParseFeedBehavior parser : new IParseFeedBehavior[] {new ParseSmashWordsFeedBehavior(null),
                new ParseDailyRecommendFeedBehavior(null)}) {
            // The arguments are the address, the user agent, then the sign-in name and password.
            // Both parsers must find two entries behind the sign-in.
            parser.parse("http://www.shucang.com/s/myshucang.php", "LaputaReader", "reader", "secret");
            assertEquals(2, parser.getSortedNetPageInfo().getCategoryList().size());
        }
    }
}
