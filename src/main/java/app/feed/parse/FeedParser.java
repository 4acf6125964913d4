/*
 * Turns RSS, Atom and RDF feed XML into Article objects. parseFeed reads a stream into a string
 * and parses it, while parseDocument starts from a jsoup Document it is given; both pick the item
 * elements, set the isRss field from the detected format and run each item through the getters for
 * title, author, date, link and content. Each item's content is reparsed as HTML, passed to
 * MediaHelper, given a lead image URL and summarised by makeSummary. isRss is shared state: it is
 * written before the item loop and decides which tag names getAuthor, getLink and getContent look
 * for.
 */
package app.feed.parse;

import android.text.TextUtils;

import core.app.common.data.entity.Article;
import app.util.AppUtils;
import app.util.DateParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

public class FeedParser {

    /**
     * True after a parse unless the items came from Atom feed/entry elements; RDF and feed/item
     * documents also leave it true, so they are read with RSS tag names. It is public and
     * rewritten by every parse call, so parses running at the same time on one instance share it.
     */
    public boolean isRss = true;

    /**
     * Returns plain text of at most 157 characters: the HTML is cut to its first 2048 characters,
     * parsed, reduced to its text, and that text is cut to 156 characters plus an ellipsis. For
     * example, 300 characters of text give the first 156 and "…". Null or empty input, or a parse
     * error, gives an empty string.
     */
    public final String makeSummary(String html) {
        String summary = "";
        if (!TextUtils.isEmpty(html)) {
            try {
                // The cut may split a tag, which the lenient HTML parser tolerates; it bounds the
                // parsing work on long articles.
                if (html.length() > 2048)
                    html = html.substring(0, 2048);
                summary = Jsoup.parse(html, "", Parser.htmlParser()).text();
                final int limit = 156;
                if (summary.length() > limit)
                    summary = summary.substring(0, limit) + "…";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return summary;
    }

    /**
     * Reads the whole stream into memory as one string before parsing, and leaves an IOException
     * to the caller. An error inside one item is printed and drops only that item. Articles come
     * back in document order, and the list may be empty.
     */
    public List<Article> parseFeed(int feedId, InputStream stream) throws IOException {
        List<Article> articles = new ArrayList<>();

        String xmlContent = AppUtils.streamToString(stream);

        // The XML parser keeps names such as dc:creator and content:encoded as whole tag names,
        // which the "ns|tag" selectors in the getters match.
        Document xmlDoc = Jsoup.parse(xmlContent, "", Parser.xmlParser());

        // Detection order: items under channel, then entries under feed, then items under rdf:rdf,
        // then items under feed. These selects find descendants at any depth, not only direct
        // children. Only the Atom branch clears isRss.
        ArrayList<Element> items = xmlDoc.select("channel").select("item");
        // Reset before detection so that an earlier Atom parse does not leave it false.
        isRss = true;
        if (items.isEmpty()) {
            items = xmlDoc.select("feed").select("entry");
            if (items.isEmpty()) {
                items = xmlDoc.select("rdf|rdf").select("item");
                if(items.isEmpty()){
                    items = xmlDoc.select("feed").select("item");
                }
            } else {
                isRss = false;
            }
        }

        // Each item has its own try block, so one malformed item is skipped without losing the
        // rest.
        for (Element item : items) {
            try {
                String title = selectText(item, "title");

                String author = getAuthor(item, isRss);

                String pubDate = getPubDate(item);

                // 0 means the item had no date text; pubDate keeps the raw string either way.
                long date = 0;
                if (!TextUtils.isEmpty(pubDate)) {
                    date = DateParser.parseDate(pubDate, false);
                }

                String link = getLink(item, isRss);

                String content = getContent(item, isRss);

                // The content is reparsed as an HTML body so MediaHelper can work on it; from here
                // on the stored content is the re-serialised body.
                Document contentDoc = Jsoup.parse(content, "", Parser.htmlParser());

                Element body = contentDoc.body();

                MediaHelper.sanitize(body);

                content = body.html();

                // The image is first looked for among img tags in the sanitised content, with the
                // item link passed along.
                String imgUrl = MediaHelper.getImageUrl(body.select("img"), link);

                // Fallback to the raw feed item: a URL found there is also prepended to the
                // content as image markup. An exception here leaves imgUrl as it was and keeps the
                // item.
                if (TextUtils.isEmpty(imgUrl)) {
                    try {
                        imgUrl = MediaHelper.getItemImageUrl(item, link);
                        if (!TextUtils.isEmpty(imgUrl)) {
                            content = MediaHelper.imageHtml(imgUrl) + content;
                        }
                    } catch (Exception ignored) {
                    }
                }

                // An item is dropped only when both title and content are empty; a link or date
                // alone does not keep it.
                if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content))
                    continue;

                // makeSummary runs on the final content, including any prepended image markup.
                articles.add(new Article(feedId, title, author, pubDate, date, link, imgUrl, content,
                        makeSummary(content), 1, 0, 0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return articles;
    }

    /**
     * Runs the same format detection and per-item steps as parseFeed, but on a Document the caller
     * has already parsed, and throws no checked exception. A change to the pipeline has to be made
     * in both methods to keep their results alike.
     */
    public List<Article> parseDocument(int feedId, Document xmlDoc) {
        List<Article> articles = new ArrayList<>();

        ArrayList<Element> items = xmlDoc.select("channel").select("item");
        isRss = true;
        if (items.isEmpty()) {
            items = xmlDoc.select("feed").select("entry");
            if (items.isEmpty()) {
                items = xmlDoc.select("rdf|rdf").select("item");
                if(items.isEmpty()){
                    items = xmlDoc.select("feed").select("item");
                }
            } else {
                isRss = false;
            }
        }

        // As in parseFeed, an exception drops only the current item.
        for (Element item : items) {
            try {
                String title = selectText(item, "title");

                String author = getAuthor(item, isRss);

                String pubDate = getPubDate(item);

                long date = 0;
                if (!TextUtils.isEmpty(pubDate)) {
                    date = DateParser.parseDate(pubDate, false);
                }

                String link = getLink(item, isRss);

                String content = getContent(item, isRss);

                Document contentDoc = Jsoup.parse(content, "", Parser.htmlParser());

                Element body = contentDoc.body();

                MediaHelper.sanitize(body);

                content = body.html();

                String imgUrl = MediaHelper.getImageUrl(body.select("img"), link);

                if (TextUtils.isEmpty(imgUrl)) {
                    try {
                        imgUrl = MediaHelper.getItemImageUrl(item, link);
                        if (!TextUtils.isEmpty(imgUrl)) {
                            content = MediaHelper.imageHtml(imgUrl) + content;
                        }
                    } catch (Exception ignored) {
                    }
                }

                if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content))
                    continue;

                articles.add(new Article(feedId, title, author, pubDate, date, link, imgUrl, content,
                        makeSummary(content), 1, 0, 0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return articles;
    }

    /**
     * Returns the text of the first match whose parent has the same tag name as element, or ""
     * when nothing qualifies or an error is printed. This keeps, for example, a title inside an
     * Atom entry's source element from being taken as the entry title, because its parent is
     * source. Tag names are compared rather than identity, so a match nested under another element
     * with the same tag name is also accepted.
     */
    public final String selectText(Element element, String tag) {
        String text = "";
        try {
            ArrayList<Element> items = element.select(tag);
            if (!items.isEmpty()) {
                for (Element item : items) {
                    // text() gives all nested text with whitespace normalised, not only the
                    // element's own text node.
                    if (item != null && item.parent().tagName().equals(element.tagName())) {
                        return item.text();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * RSS reads a direct dc:creator; Atom reads the first name inside the first author element
     * found anywhere in the item. Both fall back to the full text of a direct author child, which
     * for an Atom author without a name includes every nested field.
     */
    public final String getAuthor(Element item, boolean isRss) {

        String text = "";

        if (isRss) {
            text = selectText(item, "dc|creator");
        } else {
            Element ele = item.getElementsByTag("author").first();
            if (ele != null) {
                ele = ele.getElementsByTag("name").first();
                if (ele != null)
                    text = ele.text();
            }
        }

        if (TextUtils.isEmpty(text)) {
            text = selectText(item, "author");
        }

        return text;
    }

    /**
     * Body precedence: fulltext, then content:encoded (RSS) or content (Atom), then description
     * (RSS) or summary (Atom). Audio and video markup from getOtherContents is appended in every
     * case, so an item with no text body can still have content. The result is never null.
     */
    public final String getContent(Element item, boolean isRss) {
        String text = selectText(item, "fulltext");

        if (TextUtils.isEmpty(text)) {
            text = selectText(item, isRss ? "content|encoded" : "content");

            if (TextUtils.isEmpty(text)) {
                text = selectText(item, isRss ? "description" : "summary");
            }
        }

        text = text + getOtherContents(item);

        return text;
    }

    /**
     * Audio is added first, then video. Each kind has its own try block, so a failure for one
     * still keeps the other; null and whitespace-only results are dropped.
     */
    private String getOtherContents(Element item) {

        String otherContent = "";

        //audio
        try {
            String audioCont = MediaHelper.mediaHtml(item, "audio");
            if (audioCont != null && audioCont.trim().length() > 0) {
                otherContent += audioCont;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        //video
        try {
            String videoCont = MediaHelper.mediaHtml(item, "video");
            if (videoCont != null && videoCont.trim().length() > 0) {
                otherContent += videoCont;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return otherContent;

    }


    /**
     * Returns the raw text of the first non-empty tag in this order: pubDate, dc:date, published,
     * updated, atom:updated, atom:published, a10:updated, date, publishedDate. It returns "" when
     * none is found, and turning the text into a timestamp is left to the callers.
     */
    public final String getPubDate(Element item) {

        String text = selectText(item, "pubDate");

        if (TextUtils.isEmpty(text)) {
            text = selectText(item, "dc|date");

            if(TextUtils.isEmpty(text)){
                text = selectText(item, "published");
                if(TextUtils.isEmpty(text)){
                    text = selectText(item, "updated");
                    if(TextUtils.isEmpty(text)){
                        // <atom:updated>
                        text = selectText(item, "atom|updated");
                        if(TextUtils.isEmpty(text)){
                            // <atom:published>
                            text = selectText(item, "atom|published");
                            if(TextUtils.isEmpty(text)){
                                // <a10:updated>
                                text = selectText(item, "a10|updated");
                                if(TextUtils.isEmpty(text)){
                                    text = selectText(item, "date");
                                    if(TextUtils.isEmpty(text)){
                                        text = selectText(item, "publishedDate");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return text;
    }


    /**
     * RSS uses the text of a direct link child. Atom uses the href of a link, preferring
     * rel="alternate", then type="text/html", then any link with an href. Only a candidate whose
     * parent has the item's tag name counts. If the first non-empty group has no such candidate,
     * the later groups are not tried and text stays "".
     */
    public final String getLink(Element item, boolean isRss) {

        String text = "";

        if (isRss) {
            text = selectText(item, "link");

        } else {

            ArrayList<Element> items = item.select("link[rel=alternate]");

            if (items.isEmpty()) {
                items = item.select("link[type=text/html]");

                if (items.isEmpty()) {
                    items = item.select("link[href]");
                }
            }

            if (!items.isEmpty()) {
                for (Element itm : items) {
                    if (itm != null && itm.parent().tagName().equals(item.tagName())) {
                        text = itm.attr("href");
                        break;
                    }
                }
            }
        }

        // Fallbacks when no link was found: feedburner:origLink text, then guid, whatever its
        // isPermaLink attribute, then id.
        if (TextUtils.isEmpty(text)) {

            //feedburner original link
            text = selectText(item, "feedburner|origLink");

            if (TextUtils.isEmpty(text)) {
                try {
                    // <guid isPermaLink="true">
                    String id = selectText(item, "guid");
                    if (TextUtils.isEmpty(id)) {
                        // <id>
                        id = selectText(item, "id");
                    }

                    //check result if its a link
                    if (id.matches("^http(s{0,1})://[a-zA-Z0-9_/\\-\\.]+\\.([A-Za-z/]{2,5})[a-zA-Z0-9_/\\&\\?\\=\\-\\.\\~\\%]*"))
                        text = id;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return text;
    }

}
