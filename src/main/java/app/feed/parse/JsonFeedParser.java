/*
 * Turns a JSON feed body into Article rows, and falls back to the XML reading inherited from
 * FeedParser whenever the text does not start with "{". A raw stream is read into one string
 * first, so the same text can be tested and then parsed either way; a Jsoup document is tested on
 * its body text. parseJson walks the items array, builds sanitized HTML content, takes an image
 * from the content or from the item's own image fields, and fills in a summary, with MediaHelper
 * doing the image and cleanup steps.
 */
package app.feed.parse;

import android.text.TextUtils;

import app.util.AppUtils;
import app.util.DateParser;

import core.app.common.data.entity.Article;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * Parses JSON feeds (JSON Feed 1.1: items with url, title, content_html or content_text, summary,
 * image, date_published, author or authors) into the same Article shape as FeedParser. A body that
 * is not JSON, such as an XML search result, is read by FeedParser.
 */
public class JsonFeedParser extends FeedParser {

    public List<Article> parseStream(int feedId, InputStream stream) throws IOException {
        String text = AppUtils.streamToString(stream);
        if (!isJson(text)) {
            // The stream has already been read, so the text is turned back into UTF-8 bytes for
            // the XML path.
            return parseFeed(feedId, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        }
        try {
            return parseJson(feedId, new JSONObject(text));
        } catch (JSONException e) {
            // Malformed JSON is reported here as an IOException, whereas parseDocument returns an
            // empty list instead.
            throw new IOException(e);
        }
    }

    /** A document whose body text is the JSON feed; any other document is read as XML. */
    public List<Article> parseDocument(int feedId, Document document) {
        // A document without a body counts as "", which is then read as XML.
        String text = document.body() != null ? document.body().text() : "";
        if (isJson(text)) {
            try {
                return parseJson(feedId, new JSONObject(text));
            } catch (JSONException e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }
        return super.parseDocument(feedId, document);
    }

    /** Items that fail are skipped on their own; an item with neither title nor content is dropped. */
    public List<Article> parseJson(int feedId, JSONObject json) {
        List<Article> articles = new ArrayList<>();
        JSONArray items = json.optJSONArray("items");
        // A missing or non-array "items" gives an empty list.
        for (int i = 0; items != null && i < items.length(); i++) {
            try {
                JSONObject item = items.getJSONObject(i);
                String title = item.optString("title");
                String link = item.optString("url", item.optString("external_url", item.optString("id")));
                String pubDate = item.optString("date_published", item.optString("date_modified"));
                // The date is 0 when neither date field is present.
                long date = TextUtils.isEmpty(pubDate) ? 0 : DateParser.parseDate(pubDate, false);

                String content = item.optString("content_html");
                if (TextUtils.isEmpty(content) && !TextUtils.isEmpty(item.optString("content_text"))) {
                    // Plain text is wrapped in one paragraph so that it goes through the same HTML
                    // steps as content_html.
                    content = "<p>" + item.optString("content_text") + "</p>";
                }
                // Parsing "" still gives an empty body, so an item without text ends with content
                // "".
                Element body = Jsoup.parse(content, "", Parser.htmlParser()).body();
                MediaHelper.sanitize(body);
                content = body.html();

                // Relative img sources are resolved against the item's link.
                String imgUrl = MediaHelper.getImageUrl(body.select("img"), link);
                if (TextUtils.isEmpty(imgUrl)) {
                    imgUrl = item.optString("image", item.optString("banner_image"));
                    if (!TextUtils.isEmpty(imgUrl)) {
                        // The item image (or banner_image when image is missing) is put in front
                        // of the content so that the article body shows it.
                        content = MediaHelper.imageHtml(imgUrl) + content;
                    }
                }
                // This check comes after the image step, so an item with no title and no text but
                // with an image is kept.
                if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
                    continue;
                }
                String summary = item.optString("summary");
                articles.add(new Article(feedId, title, author(item), pubDate, date, link, imgUrl, content,
                        TextUtils.isEmpty(summary) ? makeSummary(content) : summary, 1, 0, 0));
            } catch (Exception e) {
                // One bad entry, such as an element of items that is not an object, is logged and
                // skipped while the rest are still read.
                e.printStackTrace();
            }
        }
        return articles;
    }

    private static String author(JSONObject item) {
        JSONObject author = item.optJSONObject("author");
        JSONArray authors = item.optJSONArray("authors");
        if (author == null && authors != null) {
            // Only the first entry of authors is used, and only when there is no single author
            // object.
            author = authors.optJSONObject(0);
        }
        return author != null ? author.optString("name") : "";
    }

    private static boolean isJson(String text) {
        // Leading whitespace is ignored; a body whose top level is an array "[...]" is not taken
        // as JSON.
        return text.trim().startsWith("{");
    }
}
