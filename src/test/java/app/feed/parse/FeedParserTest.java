/*
 * Checks that the feed parsers turn RSS 2.0, Atom, RDF and JSON Feed input into Article lists,
 * using inline fixtures and exact expected field values. Each test feeds text through FeedParser
 * or JsonFeedParser, via a stream or an already parsed Jsoup document, and asserts the article
 * count, then the fields of chosen articles. Items with too little data are expected to be
 * dropped, so counts come out below the number of items. Expected times are epoch milliseconds in
 * UTC, derived from each fixture's date string.
 */
package app.feed.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import core.app.common.data.entity.Article;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.parser.Parser;
import org.junit.Test;

public class FeedParserTest {

    /**
     * Encodes the fixture as UTF-8 bytes, so the parsers read it from an in-memory stream the same
     * way they would read a downloaded body.
     */
    static ByteArrayInputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Three items: the first has content:encoded with a script and a relative image, the second
     * has an email author, an offset date, a description, a media thumbnail and an audio
     * enclosure, and the third has only a link and is expected to be dropped.
     */
    static final String RSS = "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
            + " xmlns:content=\"http://purl.org/rss/1.0/modules/content/\" xmlns:media=\"http://search.yahoo.com/mrss/\">"
            + "<channel><title>Feed</title>"
            + "<item><title>First</title><link>https://news.test/a/1</link><dc:creator>Ann</dc:creator>"
            + "<pubDate>Tue, 10 Jun 2025 04:00:00 GMT</pubDate>"
            + "<content:encoded><![CDATA[<p>Body one<script>x()</script><img src=\"/img/1.jpg\"></p>]]></content:encoded></item>"
            + "<item><title>Second</title><link>http://news.test/a/2</link><author>bob@news.test</author>"
            + "<pubDate>Wed, 11 Jun 2025 10:30:00 +0200</pubDate><description>Plain text</description>"
            + "<media:thumbnail url=\"http://news.test/t2.png\"/>"
            + "<enclosure url=\"http://news.test/e2.mp3\" type=\"audio/mpeg\"/></item>"
            + "<item><link>http://news.test/a/3</link></item>"
            + "</channel></rss>";

    @Test
    public void rssItemsGiveArticlesAndEmptyItemIsDropped() throws Exception {
        // The feed id 7 passed here is expected on every article.
        List<Article> articles = new FeedParser().parseFeed(7, stream(RSS));
        assertEquals(2, articles.size());
        Article first = articles.get(0);
        assertEquals(7, first.feedId);
        assertEquals("First", first.title);
        assertEquals("Ann", first.author);
        assertEquals("https://news.test/a/1", first.link);
        // The item has no guid element, so the guid is expected to equal the link.
        assertEquals(first.link, first.guid);
        // Tue 10 Jun 2025 04:00:00 GMT is 1749513600 s for midnight plus 14400 s for four hours,
        // which gives 1749528000000 ms.
        assertEquals(1749528000000L, first.publishedAt);
        assertEquals("https://news.test/img/1.jpg", first.imageUrl);
        // The script element is expected to be removed from the stored content.
        assertTrue(first.content.contains("Body one") && !first.content.contains("script"));
        // The summary is the plain text of the content, so it holds no script text and no image
        // markup.
        assertEquals("Body one", first.summary);

        Article second = articles.get(1);
        assertEquals("bob@news.test", second.author);
        // 10:30 at +0200 is 08:30 UTC on 11 Jun, which is 1749600000 + 30600 s, giving
        // 1749630600000 ms.
        assertEquals(1749630600000L, second.publishedAt);
        assertEquals("http://news.test/t2.png", second.imageUrl);
        // The thumbnail's image HTML is expected at the start of the content, ahead of the
        // enclosure's audio element.
        assertTrue(second.content.startsWith(MediaHelper.imageHtml("http://news.test/t2.png")));
        assertTrue(second.content.contains("<audio controls src=\"http://news.test/e2.mp3\">"));
        assertEquals("Plain text", second.summary);
    }

    @Test
    public void atomEntriesGiveArticles() throws Exception {
        String atom = "<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\">"
                + "<entry><title>Atom one</title><link rel=\"alternate\" href=\"https://blog.test/1\"/>"
                + "<link rel=\"enclosure\" type=\"image/jpeg\" href=\"https://blog.test/1.jpg\"/>"
                + "<author><name>Carl</name></author><published>2024-03-01T12:00:00Z</published>"
                + "<content type=\"html\">&lt;p&gt;Atom body&lt;/p&gt;</content></entry>"
                + "<entry><title>Atom two</title><link href=\"https://blog.test/2\"/><updated>2024-03-02T08:15:30.250+01:00</updated>"
                + "<summary>Short</summary></entry></feed>";
        FeedParser parser = new FeedParser();
        List<Article> articles = parser.parseFeed(3, stream(atom));
        // After Atom input, the parser's isRss flag is expected to read false.
        assertEquals(false, parser.isRss);
        assertEquals(2, articles.size());
        assertEquals("Carl", articles.get(0).author);
        assertEquals("https://blog.test/1", articles.get(0).link);
        // 2024-03-01T12:00:00Z is 1709251200 + 43200 s, giving 1709294400000 ms.
        assertEquals(1709294400000L, articles.get(0).publishedAt);
        // The link with rel="enclosure" and an image type supplies imageUrl, while the
        // rel="alternate" link supplies the article link.
        assertEquals("https://blog.test/1.jpg", articles.get(0).imageUrl);
        assertEquals("Atom body", articles.get(0).summary);
        assertEquals("https://blog.test/2", articles.get(1).link);
        // With no published element, updated is used: 08:15:30.250 at +01:00 is 07:15:30 UTC, or
        // 1709337600 + 26130 s, and the expected value leaves out the 250 ms fraction.
        assertEquals(1709363730000L, articles.get(1).publishedAt);
        // When an entry has no image, imageUrl is expected to be an empty string, not null.
        assertEquals("", articles.get(1).imageUrl);
    }

    @Test
    public void rdfItemsGiveArticles() throws Exception {
        String rdf = "<?xml version=\"1.0\"?><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
                + " xmlns=\"http://purl.org/rss/1.0/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<channel><title>R</title></channel>"
                + "<item><title>Rdf one</title><link>http://rdf.test/1</link><dc:creator>Dee</dc:creator>"
                + "<dc:date>2023-05-04T10:00:00+00:00</dc:date><description>&lt;b&gt;Rdf&lt;/b&gt; text</description></item>"
                + "<item><title>Rdf two</title><link>http://rdf.test/2</link></item></rdf:RDF>";
        // Uses an already parsed Jsoup XML document and parseDocument, so no stream is involved.
        List<Article> articles = new FeedParser().parseDocument(5, Jsoup.parse(rdf, "", Parser.xmlParser()));
        assertEquals(2, articles.size());
        assertEquals("Dee", articles.get(0).author);
        // 2023-05-04T10:00:00+00:00 is 1683158400 + 36000 s, giving 1683194400000 ms.
        assertEquals(1683194400000L, articles.get(0).publishedAt);
        // The escaped "<b>" in the description is expected to be stripped, leaving only the text.
        assertEquals("Rdf text", articles.get(0).summary);
        assertEquals("http://rdf.test/2", articles.get(1).link);
    }

    @Test
    public void jsonFeedGivesArticlesFromStreamDocumentAndObject() throws Exception {
        // The third item has only an id and is expected to be dropped, which leaves two articles.
        String json = "{\"version\":\"https://jsonfeed.org/version/1.1\",\"items\":["
                + "{\"id\":\"1\",\"url\":\"https://j.test/1\",\"title\":\"Json one\",\"content_html\":\"<p>Hello <img src='https://j.test/1.png'></p>\","
                + "\"date_published\":\"2024-01-02T03:04:05Z\",\"authors\":[{\"name\":\"Eve\"}]},"
                + "{\"id\":\"https://j.test/2\",\"content_text\":\"Text only\",\"summary\":\"Sum\",\"image\":\"https://j.test/2.png\",\"author\":{\"name\":\"Fay\"}},"
                + "{\"id\":\"3\"}]}";
        JsonFeedParser parser = new JsonFeedParser();
        List<Article> articles = parser.parseStream(9, stream(json));
        assertEquals(2, articles.size());
        Article one = articles.get(0);
        assertEquals("Json one", one.title);
        // The guid is expected to come from url, not from the id "1".
        assertEquals("https://j.test/1", one.guid);
        assertEquals("Eve", one.author);
        // 2024-01-02T03:04:05Z is 1704067200 + 86400 + 11045 s, giving 1704164645000 ms.
        assertEquals(1704164645000L, one.publishedAt);
        assertEquals("https://j.test/1.png", one.imageUrl);
        // The summary is the text of content_html, with the img tag and surrounding whitespace
        // removed.
        assertEquals("Hello", one.summary);
        Article two = articles.get(1);
        // This item has no url, so its link is expected to come from its id, which is itself a
        // URL.
        assertEquals("https://j.test/2", two.link);
        assertEquals("Fay", two.author);
        assertEquals("Sum", two.summary);
        // The item's image field is expected to be placed as image HTML at the start of the
        // content.
        assertTrue(two.content.startsWith(MediaHelper.imageHtml("https://j.test/2.png")));

        // The JSON is also accepted as the body text of an HTML document, and as an already built
        // JSONObject.
        assertEquals(2, parser.parseDocument(9, Jsoup.parse("<html><body>" + json + "</body></html>")).size());
        assertEquals(2, parser.parseJson(9, new JSONObject(json)).size());
        // an XML body, as a source's search results may be, is read as a feed
        assertEquals(2, parser.parseStream(9, stream(RSS)).size());
    }
}
